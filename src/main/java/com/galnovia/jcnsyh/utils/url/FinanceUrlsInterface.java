package com.galnovia.jcnsyh.utils.url;

/** 金融模块*/
public interface FinanceUrlsInterface {
	/** 计算按揭贷款
	 * */
	String calculateMortgageForHouse(); //WITH
	/** 贷款申请
	 * */
	String loan();
	/** 贷款审批列表
	 * 项目搜索，采用缺省值，方便以后扩展地址 直接新增
	 * */
	String queryCommunity(); //WITH


}
