/*
 * Alternative base callback that prefixes the test message with the server code, except for code
 * 56789. getHttpNew calls success only on HttpResponse instances, so success here is not reached
 * from that path.
 */
package com.galnovia.jcnsyh.http;

import android.content.Context;

import com.galnovia.jcnsyh.utils.T;

import org.json.JSONObject;

/**
 * 网络返回接口
 * 
 */
public abstract class HttpResponseOld implements IHttpResponse {
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void error(int what, int code, String msg) {
		if (context != null) {
			if (56789 == code) {
				T.testShow(context, msg);
			} else {
				T.testShow(context, "服务端错误[" + code + "]" + msg);
			}
			if (56789 != code && code != 30003) {
				T.showShort(context, msg);
			} else if (code == 30003) {
				T.showShort(context, "服务端程序执行出错");
			}

		}
	}

	public void start(int what) {
	}

	public void end(int what) {

	}

	public void cache(int what, JSONObject cacheData) {

	}

	public void success(int what, JSONObject resultData) {

	}

	public void process(int what, int process) {

	}
}
