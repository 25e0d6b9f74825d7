package com.galnovia.jcnsyh.seller.etreasure;

/**
 * One entry of the dataList array. The deposit adapters fill each field from the JSON key of the
 * same name.
 */
public class WithdrawRecord {

    private String billCode;
    private String billStatus;
    private String submitDate;
    private String depositCode;
    private String depositType;
    private String afterMoney;
    private String availCashAmt;
    private String withdrawMoney;
    private String interestMoney;
    private String billStatusValue;

    /**
     * All fields start empty, so a getter returns null only if a setter was given null.
     */
    public WithdrawRecord() {
    	this.billCode = "";
    	this.billStatus = "";
    	this.submitDate = "";
    	this.depositCode = "";
    	this.depositType = "";
    	this.afterMoney = "";
    	this.availCashAmt = "";
    	this.withdrawMoney = "";
    	this.interestMoney = "";
    	this.billStatusValue = "";
    }

    /**
     * @param billCode the billCode to set
     */
    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    /**
     * @param billStatus the billStatus to set
     */
    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    /**
     * @return the depositCode
     */
    public String getDepositCode() {
        return depositCode;
    }

    /**
     * @param depositCode the depositCode to set
     */
    public void setDepositCode(String depositCode) {
        this.depositCode = depositCode;
    }

    /**
     * @param depositType the depositType to set
     */
    public void setDepositType(String depositType) {
        this.depositType = depositType;
    }

    public String getSubmitDate(){
    	return submitDate;
    }
    /**
     * @param submitDate the submitDate to set
     */
    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    /**
     * @param afterMoney the afterMoney to set
     */
    public void setAfterMoney(String afterMoney) {
        this.afterMoney = afterMoney;
    }

    /**
     * @param availCashAmt the availCashAmt to set
     */
    public void setAvailCashAmt(String availCashAmt) {
        this.availCashAmt = availCashAmt;
    }

    public String getAvailCashAmt(){
    	return availCashAmt;
    }
    
    /**
     * @param withdrawMoney the withdrawMoney to set
     */
    public void setWithdrawMoney(String withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public String getWithdrawMoney(){
    	return withdrawMoney;
    }
    
    /**
     * @param interestMoney the interestMoney to set
     */
    public void setInterestMoney(String interestMoney) {
        this.interestMoney = interestMoney;
    }

	/**
	 * This text decides the sign and colour of the amount in both record adapters, matched exactly
	 * against fixed labels.
	 */
	public String getBillStatusValue() {
		return billStatusValue;
	}

	public void setBillStatusValue(String billStatusValue) {
		this.billStatusValue = billStatusValue;
	}
    
    
}
