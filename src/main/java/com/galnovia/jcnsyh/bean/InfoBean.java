/*
 * Serializable holder with only public fields and no methods, combining a generic set of display
 * values with the inputs of a loan application so one object can carry both.
 */
package com.galnovia.jcnsyh.bean;

import java.io.Serializable;

public class InfoBean implements Serializable {
    public double amount;

    public String title;
    public String subtitle;

    public String description;

    public String code;
    public int count;
    public String remark;

    // 贷款申请：申贷页填写、申贷结果页从详情接口读回后带回申贷页修改
    public String applyCode;
    public String applyUser;
    public String applyUserTel;
    /** 申贷金额（元） */
    public double loanMoney;
    /** 贷款期限（月） */
    public int timeLimit;
    /** 用途 */
    public String loanUse;
    public String pdtCode;
}
