/*
 * Holds paging state for list requests: begin is the zero-based offset of the first item, length
 * the page size, nowPage the one-based page number. nextPage changes this object and returns it.
 */
package com.galnovia.jcnsyh.http;

/**
 *
 * <h1>分页bean</h1>
 * <h3>使用此类对请求参数进行分页</h3>
 *
 */

public class Page {
	
	private int begin = 0;// 开始默认0
	private int length = 12;// 每页显示数量
	private int nowPage = 1;// 显示当前第几页

	private boolean isLast = false;


	private Page(int nowPage, int begin, int length){
		this.nowPage = nowPage;
		this.begin = begin;
		this.length = length;
	}

	public Page() {
		this(1, 0, 12);
	}

	/**
	 * Page 3 with size 10 starts at offset 20.
	 */
	public Page(int nowPage, int size) {
		this(nowPage, (nowPage - 1) * size, size);
	}

	/**
	 * 如果下一页没有数据，返回的page对象中的数据不会变化
	 *
	 * @return Page
	 */
	public Page nextPage() {
		if (!this.isLast) {
			this.begin += this.length;
			this.nowPage++;
		}
		return this;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getNowPage() {
		return this.nowPage;
	}
	
	public int getBegin() {
		return begin;
	}

	public boolean isLast() {
		return isLast;
	}
}
