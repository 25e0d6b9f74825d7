package com.galnovia.jcnsyh.utils.http;

import java.util.concurrent.TimeUnit;

public class CacheControlFactory {
	/**
	 * Applied to every request from buildRequest; uploads do not get it.
	 */
	public b.d buildCacheControl() {
		return new b.d.a_2().a(0, TimeUnit.SECONDS).c();
	}
}
