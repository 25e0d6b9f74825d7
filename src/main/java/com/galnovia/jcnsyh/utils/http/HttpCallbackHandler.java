/*
 * Turns OkHttp callbacks, which arrive on a background thread, into Messages that handleMessage
 * delivers to a ResponseCallback on the thread owning this Handler. what=1 carries a successful
 * body, what=2 a failure text with an optional category in arg1, and what=3 progress values in a
 * Bundle. The constructor calls beginRequest, and endRequest follows every success or failure
 * message but not progress. Successful bodies are read as text or streamed to the callback's cache
 * file, then parsed as JSON unless the callback's flags are 1.
 */
package com.galnovia.jcnsyh.utils.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.galnovia.jcnsyh.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class HttpCallbackHandler extends Handler implements Callback {

	/**
	 * When null, neither callback method posts a message.
	 */
	private ResponseCallback callback = null;

	//是否保存到文件中
	private boolean saveToFile = false;

	public HttpCallbackHandler(ResponseCallback cb, boolean saveToFile) {
		// The no-argument Handler constructor binds to the current thread's Looper, so this must
		// be created on a thread that has one.
		super();
		this.saveToFile = saveToFile;

		callback = cb;

		if (callback != null) {
			if(this.saveToFile){
				// Flag 4 marks file mode; only flag 1 skips JSON parsing, so the JSON returned by
				// the file save is parsed like a server reply.
				callback.setFlags(4);
			}
			callback.beginRequest();
		}
	}

	public HttpCallbackHandler(ResponseCallback cb) {
		this(cb, false);
	}

	@Override
	public void onFailure(Call arg0, IOException arg1) {
		AppLogger.infoTagged("http", "请求：" + arg0.request().toString());

		if (callback != null) {
			Message msg = obtainMessage();
			msg.what = 2;

			// When the call was cancelled the cancellation text is used whatever arg1 is.
			if (!arg0.isCanceled()) {
				if (arg1 != null) {
					// For example a timeout yields "SocketTimeoutException" as the error text.
					msg.obj = arg1.getClass().getSimpleName();
				}
			} else {
				msg.obj = "请求被取消";
			}

			if( arg1 != null ){

				if (arg1 instanceof SocketTimeoutException) {
					// In handleMessage, 11 maps to error code "80003", 12 to "80005", and anything
					// else to "80000".
					msg.arg1 = 11;
				}else if (arg1 instanceof ConnectException) {
					msg.arg1 = 12;
				}

				AppLogger.debugTagged("Http Fail", arg1.getMessage());
			}
			// Reached when the call was not cancelled and no exception was given.
			if(msg.obj == null){
				msg.obj = "服务响应出错";
			}
			sendMessage(msg);
		}
	}

	@Override
	public void onResponse(Call arg0, Response arg1) throws IOException {
		if (callback != null) {
			Message msg = obtainMessage();
			String strResponse = "";

			// Only 200 counts as success; any other code, even 201, becomes a failure with arg1 0,
			// hence error "80000".
			switch (arg1.code()) {
				case 200:
					msg.what = 1;
					if(saveToFile){
						strResponse = saveResponseToFile(arg1, callback.getCacheFile());
					}else{
						// string() reads the whole body into memory and closes it.
						strResponse = arg1.body().string();
					}

					Bundle bundle = new Bundle();
					bundle.putString("strRequestData", arg1.request().toString());
					bundle.putString("strResponseData", strResponse);
					msg.setData(bundle);
					break;
				default:
					msg.what = 2;
					// The unread body is closed to release the connection.
					arg1.body().close();
					break;
			}
			// For failures this text is what handleError receives.
			msg.obj = "响应码：" + arg1.code();
			AppLogger.infoTagged("http", msg.obj);
			sendMessage(msg);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				handleResponse(msg);
				// handleResponse catches its own exceptions, so endRequest still runs when parsing
				// or onSuccess throws.
				callback.endRequest();
				break;
			case 2:
				if (msg.arg1 == 11) {
					callback.handleError("80003", msg.obj.toString());
				}else if (msg.arg1 == 12) {
					callback.handleError("80005", msg.obj.toString());
				}else{
					callback.handleError("80000", msg.obj.toString());
				}
				callback.endRequest();
				break;
			case 3:
				Bundle bundle = msg.getData();
				long bytesRorW = bundle.getLong("bytesRorW");
				long contentLength = bundle.getLong("contentLength");
				boolean done = bundle.getBoolean("done");

				callback.onProgress(bytesRorW, contentLength, done);
				break;
			default:
				break;
		}
	}

	private void handleResponse(Message msg) {
		try {
			String strRequestData = msg.getData().getString("strRequestData");
			String strResponse = msg.getData().getString("strResponseData");
			if (strRequestData != null && strResponse != null) {
				if (!strResponse.equals(null)) {
					AppLogger.warnTagged("http", "请求响应：\n" + strRequestData + "\nResponse"
							+ strResponse);
				}
			}

			// Flag 1 passes the raw text unparsed, wrapped as {"result": text}.
			if (callback.getFlags() == 1) {
				JSONObject json = new JSONObject();
				json.put("result", strResponse);
				callback.onSuccess(json);
			} else {
				JSONObject json = new JSONObject(strResponse);

				String result = ResponseCallback.getString(json, "result");
				String strode = ResponseCallback.getString(json, "RetCode");
				String msgStr = ResponseCallback.getString(json, "RetMsg");

				// RetCode "0" takes RetData, otherwise result "0" takes data; a missing object
				// gives {}, so {"RetCode":"0"} calls onSuccess({}).
				if ("0".equals(strode)) {
					json = json.optJSONObject("RetData");
					if (json == null) {
						json = new JSONObject();
					}
					callback.onSuccess(json);

				} else if("0".equals(result)){

					json = json.optJSONObject("data");

					if (json == null) {
						json = new JSONObject();
					}
					callback.onSuccess(json);

				} else {
					callback.handleError(strode, msgStr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.debugTagged("Http resp error", e.getMessage());
			// A non-JSON body ends here as "80001" with the exception class name, for example
			// "JSONException".
			callback.handleError("80001", e.getClass().getSimpleName());
		}
	}

	/**
	 * 下载文件到文件夹目录中
	 */
	private String saveResponseToFile(Response response, File file) {
		String res = null;
		InputStream is = null;
		byte[] buf = new byte[2048];
		int len = 0;
		FileOutputStream fos = null;
		try {
			// With no target file the body is closed and an "80002" error JSON is returned instead
			// of a read.
			if (file != null) {
				is = response.body().byteStream();

				fos = new FileOutputStream(file);
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				res = ResponseCallback.successJson();
			} else {
				response.body().close();
				AppLogger.debugTagged("http", "80002|保存文件路径不存在");
				res = ResponseCallback.errorJson("80002", "下载失败，请稍后重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.debugTagged("http", "80002|" + e.toString());
			res = ResponseCallback.errorJson("80002", "下载失败，请稍后重试");
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output close.
			try {
				if (is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null){
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return res;
	}
}
