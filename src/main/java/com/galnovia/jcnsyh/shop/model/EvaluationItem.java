/*
 * Holds one product review as plain text fields plus its image URLs; the mark stays a string and
 * is parsed only when it is shown.
 */
package com.galnovia.jcnsyh.shop.model;

import java.util.List;

/**
 * @描述 商品评价对象
 * 
 */
public class EvaluationItem {
	/**
	 * Text fields start empty rather than null, while images starts null, which EvaluationAdapter
	 * treats like an empty list.
	 */
	private String userName = "";
	private String time = "";
	private String mark = "";
	private String content = "";
	private List<String> images = null;

	public String getUserName() {
		return userName;
	}

	public String getTime() {
		return time;
	}

	public String getMark() {
		return mark;
	}

	public String getContent() {
		return content;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

}
