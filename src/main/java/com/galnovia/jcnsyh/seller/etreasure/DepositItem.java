/*
 * Holds one deposit's display values as strings. Every field except the boolean starts as an empty
 * string, so readers get a non-null value until a setter stores null. Both deposit adapters read
 * it by position. DepositListAdapter also reads status and the withdrawable flag.
 */
package com.galnovia.jcnsyh.seller.etreasure;

public class DepositItem {

    private String logoUrl;
    private String title;
    private String holderName;
    private String depositCode;
    private String subject;
    private String productName;
    private String status;
    /**
     * Kept as text: the adapters pass it to FormatUtils.formatMoney for display, and
     * DepositListAdapter forwards it unchanged as the depositAmt intent extra.
     */
    private String money;
    private String capitalAmount;
    private String term;
    private String interestRate;
    private String interest;
    private String startDate;
    private String dueDate;
    
    /**
     * Public and read directly rather than through a getter; DepositListAdapter shows the row's
     * withdraw link only when this is true, and it starts false.
     */
    public boolean withdrawable;

    public DepositItem() {
    	this.logoUrl = "";
    	this.title = "";
    	this.holderName = "";
    	this.depositCode = "";
    	this.subject = "";
    	this.productName = "";
    	// DepositListAdapter calls equals on this value against "02" and "04", so it must not be
    	// set to null.
    	this.status = "";
    	this.money = "";
    	this.capitalAmount = "";
    	this.term = "";
    	this.interestRate = "";
    	this.interest = "";
    	this.startDate = "";
    	this.dueDate = "";
    	
    	this.withdrawable = false;
    }
    
	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getDepositCode() {
		return depositCode;
	}

	public void setDepositCode(String depositCode) {
		this.depositCode = depositCode;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getProductName() {
		return productName;
	}

	public String getStatus(){
		return status;
	}

	/**
	 * @param productName the productName to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Only "02" and "04" switch the list row to the yidaoqi_ico icon; every other value gives
	 * weidaoqi_ico.
	 */
	public void setStatus(String status){
		this.status = status;
	}
	
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCapitalAmount() {
		return capitalAmount;
	}

	public void setCapitalAmount(String capitalAmount) {
		this.capitalAmount = capitalAmount;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(String interestRate) {
		this.interestRate = interestRate;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	
}
