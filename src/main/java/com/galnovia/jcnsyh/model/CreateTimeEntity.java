/*
 * Holds a millisecond timestamp read from a time key; it has only a getter.
 */
package com.galnovia.jcnsyh.model;

import java.io.Serializable;

/**
 * 接口返回的时间对象，time 为毫秒时间戳
 */
public class CreateTimeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private long time;

	public long getTime() {
		return time;
	}
}
