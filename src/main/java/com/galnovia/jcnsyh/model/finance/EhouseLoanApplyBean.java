/*
 * Public-field Serializable form data for an e-house loan application. Unlike CarLoanApplyBean,
 * every value is a string, including the area and the mortgage amount. Area and community each
 * carry both a display name and a code.
 */
package com.galnovia.jcnsyh.model.finance;

import java.io.Serializable;

/**
 * e房贷申请
 */
public class EhouseLoanApplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 联系人 */
	public String contact;
	/** 身份证号 */
	public String personId;
	public String telephone;
	/** 区域 */
	public String areaName;
	public String areaCode;
	/** 小区 */
	public String communityName;
	public String communityCode;
	/** 房屋面积 */
	public String houseArea;
	/** 按揭余额（元） */
	public String mortgageAmt;
	/** 产品代码 */
	public String pdtCode;
	/** 申请编号，修改申请时使用 */
	public String applyCode;
}
