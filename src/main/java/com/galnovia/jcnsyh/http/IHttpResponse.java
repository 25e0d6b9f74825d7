/*
 * Callbacks for a request's events, each tagged with an int id: start, end, JSON success or cache,
 * error code and text, progress, raw-string success.
 */
package com.galnovia.jcnsyh.http;

import android.content.Context;

import org.json.JSONObject;

public interface IHttpResponse {
	void setContext(Context context);
	void start(int what);
	void success(int what, JSONObject response);
	void error(int what,int rspCode, String rspDesc);
	void end(int what);
	
	void process(int what, int process);
	void cache(int what, JSONObject response);
	
	void successOld(int what,String respone);
}
