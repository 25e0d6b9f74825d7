/*
 * Holds one promotion publish record as plain strings, each defaulting to an empty string so
 * getters return "" rather than null until a setter is called; the two history activities fill one
 * instance per element of the server's publishList array.
 */
package com.galnovia.jcnsyh.seller.marketing.model;

public class PublishRecord {
	private String id = "";              // 记录ID
	private String createTime = "";      // 创建时间
	private String content = "";         // 内容
	private String status = "";          // 状态
	/**
	 * Begin and end of the promotion period, kept exactly as the server sends them with no parsing
	 * or range checks.
	 */
	private  String begDate ="";         //开始时间
	private  String endDate ="";         //结束时间
	
	
	
	public String getBegDate() {
		return begDate;
	}
	public void setBegDate(String begDate) {
		this.begDate = begDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
