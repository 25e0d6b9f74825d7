/*
 * Plain holder for one message's title, body and time; the getters return "" until a setter is
 * called.
 */
package com.galnovia.jcnsyh.user.message.model;

/**
 * 
 * 消息中心
 *
 */
public class MessageItem {
	private String title = "";
	private String body = "";
	private String time = "";
	
	/**
	 * Public fields with no accessors, read and written directly.
	 */
	public String code = "";
	public String message = "";

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getTime() {
		return time;
	}
}
