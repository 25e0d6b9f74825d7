/*
 * Base class for the serv helpers: it holds a required context and an HttpServ built from it,
 * passes values to optional callbacks, and closes the screen when the context is an Activity.
 */
package com.galnovia.jcnsyh.serv;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

import com.galnovia.jcnsyh.http.HttpServ;

/**
 * Serv基类
 */
public class BaseServ {

	protected Context mContext;

	protected HttpServ mHttpServ;

	public BaseServ(Context context) {
		mContext = context;
		// A null context stops construction with an exception before any HttpServ is created.
		if (mContext == null) {
			throw new UnsupportedOperationException("上下文不能为空");
		}
		mHttpServ = new HttpServ(mContext);
	}

	/**
	 * 设置返回值
	 * 
	 * @param back
	 * @param value
	 */
	protected <E> void setReceiveValue(ValueCallback<E> back, E value) {
		// A null callback is allowed; the value is then dropped.
		if(back != null){
			back.onReceiveValue(value);
		}
	}
	
	/**
	 * 关闭界面
	 */
	public void finish() {
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

}
