/*
 * Base class for HttpHelper callers: subclasses implement onSuccess and may override handleError,
 * onProgress and the dialog hooks. The constructor keeps a context, falling back to the top
 * activity and then to the application context. Flags split into a two-bit mode and a bit that
 * suppresses the loading dialog. beginRequest and endRequest share a static count across all
 * instances, so overlapping requests show one dialog. Static helpers read nested JSON paths with
 * typed defaults and build small RetCode JSON strings.
 */
package com.galnovia.jcnsyh.utils.http;

import android.content.Context;

import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.NetworkUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseCallback {
	
	private Context context = null;
	private int mode;
	private int flags;
	private File cacheFile = null;
    /**
     * Shared by every callback instance; it counts requests that are showing the loading dialog.
     */
    private static int requestCount = 0;

	/**
	 * An exception from getTopActivity is printed and ignored, and the application context is used
	 * instead.
	 */
	public ResponseCallback(int flags, Context context) {
		setFlags(flags);
		if (context == null) {
		    try {
                this.context = BaseApplication.getInstance().getTopActivity();
            }catch(Exception e){
		        e.printStackTrace();
            }
            if(this.context==null){
                this.context = BaseApplication.getInstance().getApplicationContext();
            }
        } else {
            this.context = context;
        }
	}
	
	public ResponseCallback() {
		this(0);
	}
	
	public ResponseCallback(Context context) {
		this(0, context);
	}
	
	public ResponseCallback(int flags) {
		this(flags, null);
	}

	/**
	 * Example: flags 5 (binary 101) gives mode 1 and the dialog bit 4, so no dialog is shown.
	 * Flags 2 gives mode 2 and shows the dialog. Bits above 4 are dropped.
	 */
	protected final void setFlags(int flags) {
		mode = flags & 3;
		this.flags = flags & 4;
	}
	
	/**
	 * Returns only the two-bit mode, never the dialog bit.
	 */
	protected final int getFlags() {
		return mode;
	}
	
	/**
	 * Must be paired with endRequest. With two overlapping requests the first shows the dialog and
	 * the count reaches 2; the dialog closes only after the second endRequest. The reset to 0
	 * clears any negative count left from earlier.
	 */
	protected void beginRequest() {
		if (flags == 0) {
		    if(requestCount<=0){
                showDialog();
                requestCount = 0;
            }
            requestCount++;
		}
	}

	public abstract void onSuccess(JSONObject jsonData) throws JSONException;
	
	/**
	 * "80000" first checks connectivity: when offline it cancels every call on the shared client.
	 * "E01006" shows nothing. Unlisted codes show the message cut to 40 characters, or nothing
	 * when it is null.
	 */
	public void handleError(String errorCode, String errorMessage) {
        if("80000".equals(errorCode)){
            if (!NetworkUtils.isNetworkConnected(context)) {
                showToast("网络不给力，请重试");
                HttpHelper.cancelAll();
                return;
            }
            if(errorMessage!=null){
                // A message of 30 or more characters is cut to its first 30, so a 45-character
                // message shows 30.
                if(errorMessage.length()>=30){
                    showToast("服务响应出错，请重试【"+errorMessage.substring(0,30)+"】");
                }else{
                    showToast("服务响应出错，请重试【"+errorMessage+"】");
                }
            }else{
                showToast("服务响应出错，请重试");
            }
        }else if("80001".equals(errorCode)){
            showToast("服务响应出错，请重试【"+errorMessage+"】");
        }else if("80003".equals(errorCode)){
            showToast("服务通讯超时，请检查网络后重试");
        }else if("80005".equals(errorCode)){
            showToast("服务连接出错，请检查网络后重试");
        }else if("E01006".equals(errorCode)){
        }else{
            if(errorMessage != null){
                if(errorMessage.length()>=40){
                    showToast(errorMessage.substring(0,40));
                }else{
                    showToast(errorMessage);
                }
            }
        }
	}

	/**
	 * Null or empty messages are skipped, so no blank toast appears.
	 */
	protected void showToast(String msg){
	    if(msg!=null && !"".equals(msg)) {
            ToastUtils.showLong(msg);
        }
    }

	/**
	 * The clamp to 0 keeps extra endRequest calls from leaving a negative count, which would delay
	 * the next dialog.
	 */
	protected void endRequest() {
		if (flags == 0) {
            requestCount--;
		    if(requestCount<=0){
                dismissDialog();
                requestCount = 0;
            }
		}
	}
	
	/**
	 * Does nothing by default; override it to show transfer progress.
	 */
	protected void onProgress (long bytesRorW, long contentLength, boolean done) {
		
	}

	public final void setCacheFile(File cacheFile) {
		this.cacheFile = cacheFile;
	}
	
	protected final File getCacheFile() {
		return this.cacheFile;
	}

	public void showDialog() {
        AppState.showLoading(context, "");
	}

	public void dismissDialog() {
        AppState.dismissLoading();
	}
	
	/**
	 * 判断JSONObject中是否有指定路径的子节点
	 */
	public static boolean hasPath(JSONObject jsonObject, String... paths) throws JSONException {
		// Every segment except the last must name a JSONObject. For {"a":{"b":1}}, ("a","b") is
		// true and ("a","b","c") is false because b is not an object.
		JSONObject jo = jsonObject;
		
		if (paths == null || jsonObject == null) {
			return false;
		}
		
		int i;
		for (i = 0; i < paths.length - 1; i++) {
			if (jo != null && jo.has(paths[i])) {
				Object obj = jo.get(paths[i]);
				if (obj instanceof JSONObject) {
					jo = (JSONObject) obj;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return jo != null && jo.has(paths[i]);
	}

	/**
	 * 从JSONObject中获取指定路径的JSONArray对象
	 */
	public static JSONArray getArray(JSONObject jsonObject, String... paths) throws JSONException {
		// Missing paths give a new empty JSONArray, never null.
		return getValue(new JSONArray(), jsonObject, paths);
	}
	
	/**
	 * 从JSONObject中获取指定路径的JSONObject对象
	 */
	public static JSONObject getObject(JSONObject jsonObject, String... paths) throws JSONException {
		return getValue(new JSONObject(), jsonObject, paths);
	}
	
	/**
	 * 从JSONObject中获取指定路径的字符串对象
	 */
	public static String getString(JSONObject jsonObject, String... paths) throws JSONException {
		return getValue("", jsonObject, paths);
	}
	
	/**
	 * 从JSONObject中获取指定路径的对象
	 * @param def		默认值
	 */
	@SuppressWarnings("unchecked")
	public static <E> E getValue(E def, JSONObject jsonObject, String... paths) throws JSONException {
		// The class of def picks the getter, so getValue(0L, json, "n") reads a long. A missing
		// path or a non-object in the middle returns def. A value that exists but can't be
		// converted makes the org.json getter throw JSONException. A def of any other type,
		// including null, is returned unchanged even when the key exists.
		JSONObject jo = jsonObject;
		
		E result = def;
		
		// An empty path is a missing path: it returns def.
		if (paths == null || paths.length == 0 || jsonObject == null) {
			return result;
		}
		
		int i;
		for (i = 0; i < paths.length - 1; i++) {
			if (jo != null && jo.has(paths[i])) {
				Object obj = jo.get(paths[i]);
				if (obj instanceof JSONObject) {
					jo = (JSONObject) obj;
				} else {
					return result;
				}
			} else {
				return result;
			}
		}
		if (jo == null || !jo.has(paths[i])) {
			return result;
		}
		if (def instanceof String) {
			result = (E) jo.getString(paths[i]);
			// For strings, an empty value also falls back to def; with getString's "" default this
			// gives "".
			if (result == null || result.equals(null) || result.equals("")) {
				result = def;
			}
		} else if (def instanceof Integer) {
			result = (E) Integer.valueOf(jo.getInt(paths[i]));
		} else if (def instanceof Boolean) {
			result = (E) Boolean.valueOf(jo.getBoolean(paths[i]));
		} else if (def instanceof Long) {
			result = (E) Long.valueOf(jo.getLong(paths[i]));
		} else if (def instanceof Double) {
			result = (E) Double.valueOf(jo.getDouble(paths[i]));
		} else if (def instanceof JSONObject) {
			result = (E) jo.getJSONObject(paths[i]);
		} else if (def instanceof JSONArray) {
			result = (E) jo.getJSONArray(paths[i]);
		}
		
		return result;
	}

	/**
	 * 将JSOTNArray中的所有JSONObject转换成HashMap<String, String>放入到数组中
	 */
	public static ArrayList<HashMap<String, String>> toMapList(JSONArray arr) throws JSONException {
		// A null array gives null, not an empty list. Every element must be a JSONObject, or
		// getJSONObject throws. Values go through getString, so [{"a":1}] becomes [{a="1"}].
		ArrayList<HashMap<String, String>> list = null;
		if (arr == null) {
			list = null;
		} else {
			list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jo = arr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = jo.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, jo.getString(key));
				}
				list.add(map);
			}
		}
		return list;
	}

	public static String successJson() {
	    return "{\"RetCode\":0}";
    }

	public static String errorJson(String errorCode, String errorMsg) {
	    // Both arguments are inserted verbatim. The result is valid JSON only if errorCode is a
	    // number and errorMsg is already a JSON literal, e.g. ("5", "\"bad\"") gives
	    // {"RetCode":5,"RetMsg":"bad"}.
	    return "{\"RetCode\":" + errorCode + ",\"RetMsg\":" + errorMsg + "}";
    }

}
