/*
 * Read-only record of a loan referral: fields are private with getters only, so values arrive
 * through deserialization rather than setters. Amounts are doubles in yuan. createTime is a nested
 * timestamp object, while feedbackTime stays plain text.
 */
package com.galnovia.jcnsyh.model;

import java.io.Serializable;

/**
 * 贷款营销记录（由接口 JSON 解析）
 */
public class MKLoanDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contact;
	private String telephone;
	/**
	 * A nested object whose getTime gives milliseconds; it stays null if the response omits it.
	 */
	private CreateTimeEntity createTime;
	/** 奖励金额 */
	private double awardMoney;
	/** 奖励发放状态，02 已发放 */
	private String awardGrant;
	/** 实际放款金额（元） */
	private double actualAmount;
	/** 推荐贷款金额（元） */
	private double recAmount;
	/** 状态名称 */
	private String statusValue;
	/** 反馈信息 */
	private String feedback;
	private String feedbackTime;

	public String getContact() {
		return contact;
	}

	public String getTelephone() {
		return telephone;
	}

	public CreateTimeEntity getCreateTime() {
		return createTime;
	}

	public double getAwardMoney() {
		return awardMoney;
	}

	public String getAwardGrant() {
		return awardGrant;
	}

	public double getActualAmount() {
		return actualAmount;
	}

	public double getRecAmount() {
		return recAmount;
	}

	public String getStatusValue() {
		return statusValue;
	}

	public String getFeedback() {
		return feedback;
	}

	public String getFeedbackTime() {
		return feedbackTime;
	}
}
