/*
 * Plain Serializable holder with public fields for a car loan application, with the amount as a
 * double and the term in whole months.
 */
package com.galnovia.jcnsyh.model.finance;

import java.io.Serializable;

/**
 * 车贷（快速贷款 / 汽车按揭）申请
 */
public class CarLoanApplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 联系人 */
	public String contact;
	public String telephone;
	/** 贷款金额（元） */
	public double loanAmount;
	/** 贷款期限（月） */
	public int timeLimit;
	/** 贷款用途 */
	public String loanTarget;
	/** 产品代码 */
	public String pdtCode;
	/** 申请编号，修改申请时使用 */
	public String applyCode;
}
