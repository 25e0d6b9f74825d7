package com.galnovia.jcnsyh.utils.url;

public interface DeprecatedUrlsInterface {//DEPRECATED


	/** 获取首页信息*/
	String GetListPdtHome() ; //DEPRECATED
	/** 获取首页周末独选等信息*/
	String ThisWeekChoiceUrl(); //DEPRECATED
	/** 获取首页搜索信息*/
	String SearchListUrl(); //DEPRECATED
	/** 获取用户及相关信息*/
	String GetUserMainData(); //DEPRECATED
	/** 我的地址 */
	String ListAddress(); //DEPRECATED
	/** 删除地址 */
	String DeltAddress(); //DEPRECATED
	/** 地址设为默认 */
	String SetDefaultAddress(); //DEPRECATED
	/** 我的购物车 */
	String CartGoodsClient(); //DEPRECATED
	/** 修改购物车信息 */
	String ChangeBankGoodsNumberClient(); //DEPRECATED
	/** 删除购物车信息 */
	String RemoveBankGoodsClient(); //DEPRECATED
	/** 购物车结算
	 * 购物车信息进行保存
	 * 填写订单订单信息提交-订单号验证
	 * */
	String MainCartGoodsOrderSubmitApx(); //DEPRECATED
	String LastApply(); //DEPRECATED
	/** 银行卡在线支付 */
	String BankList(); //DEPRECATED
	/** 显示可选支付卡 */
	String bankPdtView(); //废弃
	/** 物流推送测试*/
	String PushMsgUrl(); //DEPRECATED
	/** 验证是否可以进行PUSH操作
	 * 验证成功:返回 商家信息
	 * */
	String chenckVipCardRule(); //DEPRECATED
	/** 提交卡信息
	 * 返回 商家信息
	 * */
	String pushVipCard2upmp(); //DEPRECATED
	/** 判断用户是否可以评论信息*/
	String shopComments(); //DEPRECATED
	/** 获取最后一次活动数据
	 * @return  活动数据*/
	String getLastShopActivitys(); //DEPRECATED
	/** 提交图片信息
	 * @return  提交图片信息*/
	String uploadShopActivityImgs(); //DEPRECATED
	/** 删除活动图片 */
	String deleteShopActivityImgs(); //DEPRECATED
	/**
	 * 收银员维护
	 */
	String shopCashierModify();//DEPRECATED
}
