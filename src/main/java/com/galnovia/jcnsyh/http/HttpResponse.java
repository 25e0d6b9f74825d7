/*
 * Base callback for HttpServ requests. error shows the server code and message through T, and the
 * other callbacks are no-ops for subclasses to override. The static helpers read values along a
 * nested key path with a typed default, and build success and error strings in the {result, code,
 * msg, data} shape that HttpServ.getHttpNew parses.
 */
package com.galnovia.jcnsyh.http;

import android.content.Context;

import com.galnovia.jcnsyh.utils.T;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络返回接口
 * 
 */
public abstract class HttpResponse implements IHttpResponse {
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * With no context nothing is shown. testShow always gets the code, and the short toast shows
	 * msg for every code except 56789 (test display only) and 30003 (a fixed text).
	 */
	public void error(int what, int code, String msg) {
		if (context != null) {
			T.testShow(context, "[" + code + "]" + msg);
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

	public void successOld(int what, String result) {
		if (context != null) {
		}
	}

	public void cache(int what, JSONObject resultCacheData) {

	}

	public void process(int what, int process) {

	}

	/**
	 * key名称是否存在 不支持key相同的和json数组
	 * 
	 * @return 存在返回true
	 * @throws JSONException
	 */
	public static boolean has(JSONObject json, String... key)
			throws JSONException {
		// Every key except the last must lead to a JSONObject. For example, has(json, "a", "b") is
		// true for {"a":{"b":1}} and false for {"a":1}.
		boolean reslut = false;

		if (key != null && json != null) {
			int length = key.length;
			for (int i = 0; i < length - 1; i++) {
				if (json != null && json.has(key[i])) {
					Object object = json.get(key[i]);
					if (object instanceof JSONObject) {
						json = (JSONObject) object;
					} else {
						return reslut;
					}
				} else {
					return reslut;
				}
			}
			if (json != null && json.has(key[length - 1])) {
				reslut = true;
			}
		}
		return reslut;
	}

	public static JSONArray getJArray(String content){
		JSONArray reslut = null;
		try {
			// Text that does not parse yields an empty array, so callers never get null.
			reslut = new JSONArray(content);
		} catch (JSONException e) {
			e.printStackTrace();
			reslut = new JSONArray();
		}
		return reslut;
	}
	
	public static JSONArray getJArray(JSONObject json, String... key) {
		JSONArray reslut = null;

		try {
			// The empty JSONArray default both selects the array getter and is what a missing path
			// returns.
			reslut = getValue(new JSONArray(), json, key);
		} catch (JSONException e) {
			e.printStackTrace();
			reslut = new JSONArray();
		}
		return reslut;
	}

	/**
	 * @throws JSONException
	 */
	public static String getValue(JSONObject json, String... key)
			throws JSONException {
		String defult = "";
		// Missing keys and empty strings both yield "".
		return getValue(defult, json, key);
	}

	/**
	 * @param defult
	 *            默认值
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public static <E> E getValue(E defult, JSONObject json, String... key)
			throws JSONException {
		// The runtime type of defult picks the getter. For example,
		// getValue(Integer.valueOf(56789), json, "code") returns 12 for {"code":12} and 56789 when
		// code is absent. A null default, or one of an unlisted type, comes back unchanged. A
		// value that cannot be converted throws JSONException.
		if (key != null && json != null) {
			int length = key.length;
			for (int i = 0; i < length - 1; i++) {
				if (json != null && json.has(key[i])) {
					Object object = json.get(key[i]);
					if (object instanceof JSONObject) {
						json = (JSONObject) object;
					} else {
						return defult;
					}
				} else {
					return defult;
				}
			}
			if (json != null && json.has(key[length - 1])) {
				if (defult instanceof String) {
					String r = json.getString(key[length - 1]);
					// An empty string leaves the default in place.
					if (r != null && !r.equals(null) && !r.equals("")) {
						defult = (E) r;
					}
				} else if (defult instanceof Integer) {
					defult = (E) Integer.valueOf(json.getInt(key[length - 1]));
				} else if (defult instanceof Boolean) {
					defult = (E) Boolean
							.valueOf(json.getBoolean(key[length - 1]));
				} else if (defult instanceof Long) {
					defult = (E) Long.valueOf(json.getLong(key[length - 1]));
				} else if (defult instanceof Double) {
					defult = (E) Double.valueOf(json.getDouble(key[length - 1]));
				} else if (defult instanceof JSONObject) {
					defult = (E) json.getJSONObject(key[length - 1]);
				} else if (defult instanceof JSONArray) {
					defult = (E) json.getJSONArray(key[length - 1]);
				}
			}
		}
		return defult;
	}

	/**
	 * Produces {"result":0,"data":{...}}, the shape getHttpNew treats as success.
	 */
	public static String setSuccess(Map<String, Object> data) {
		JSONObject json = new JSONObject();
		try {
			json.put("result", 0);
			json.put("data", new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
			return "{\"result\":0,\"code\":88888,\"msg\":\"无法想像\"}";
		}
		return json.toString();
	}

	public static String setError(int code, String errorMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put("result", 1);
			json.put("code", code);
			// The msg key is omitted when errorMsg is null or empty.
			if (errorMsg != null && !errorMsg.equals("")) {
				json.put("msg", errorMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "{\"result\":0,\"code\":56789,\"msg\":\"无法想像\"}";
		}
		return json.toString();
	}

	public static String setError(String errorMsg) {
		return setError(56789, errorMsg);
	}
}
