/*
 * Builds a max-age=0 OkHttp CacheControl, which HttpHelper puts on its form requests.
 */
package com.galnovia.jcnsyh.utils.http;

import java.util.concurrent.TimeUnit;

public class CacheControlFactory {
	public okhttp3.CacheControl buildCacheControl() {
		return new okhttp3.CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build();
	}
}
