/*
 * Plain holder for one coupon's display values, all kept as strings as received. Every field
 * starts as an empty string rather than null, so a getter returns "" until its setter is called.
 * CouponAdapter2 reads the amount, threshold, counts, valid days and activity time from it.
 */
package com.galnovia.jcnsyh.seller.coupon;

public class CouponInfo {
    private String amount = "";//券面值
    private String usableAmount = "";//满多少元可用
    private String remainCount = "";//剩余张数
    private String receivedCount = "";//已领张数
    private String note = "";
    private String activityTime = "";//活动起止时间
    /**
     * Kept alongside validDays. Only its getter and setter touch it here.
     */
    private String period = "";
    /**
     * Number of days a coupon stays valid. The adapter shows it as 有效期：N天.
     */
    private String validDays = "";

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUsableAmount() {
        return usableAmount;
    }

    public void setUsableAmount(String usableAmount) {
        this.usableAmount = usableAmount;
    }

    public String getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(String remainCount) {
        this.remainCount = remainCount;
    }

    public String getReceivedCount() {
        return receivedCount;
    }

    public void setReceivedCount(String receivedCount) {
        this.receivedCount = receivedCount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getValidDays() {
        return validDays;
    }

    public void setValidDays(String validDays) {
        this.validDays = validDays;
    }
}
