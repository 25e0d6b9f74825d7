/*
 * Runs requests on HttpThread and receives the outcome on a Handler created by the calling thread,
 * so calls must come from a thread with a Looper. Each public overload fills in defaults and ends
 * in one getHttp2 or uploadFile method. That method optionally shows a progress dialog, calls
 * response.start and starts the thread. Its handler stops the dialog, calls end and passes the
 * Message to getHttpNew, which parses the response envelope and dispatches success, cache, error
 * or progress callbacks, or shows a toast. The deprecated getHttpPlain path reports raw text
 * through HttpCallBack listeners instead.
 */
package com.galnovia.jcnsyh.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局的接口的执行带回调
 * 
 */
@SuppressLint("HandlerLeak")
public class HttpServ {

	/**
	 * Used for the progress dialog and toasts, and handed to each response and HttpThread.
	 */
	private Context mContext;

	public HttpServ(Context context) {
		mContext = context;
	}

	// 成功的返回
	@Deprecated
	public interface SuccessPlainListener {
		@Deprecated
		void onSuccessPlain(int statusCode, String plain);
	}

	// 失败的返回
	@Deprecated
	public interface FailurePlainListener {
		@Deprecated
		void onFailurePlain(int statusCode, String plain);
	}

	@Deprecated
	public class HttpCallBack {
		private SuccessPlainListener successPlainListener;
		private FailurePlainListener failurePlainListener;

		@Deprecated
		public void setSuccessPlainListener(
				SuccessPlainListener successPlainListener) {
			if (successPlainListener != null) {
				this.successPlainListener = successPlainListener;
			}
		}

		@Deprecated
		public void setFailurePlainListener(
				FailurePlainListener failurePlainListener) {
			if (failurePlainListener != null) {
				this.failurePlainListener = failurePlainListener;
			}
		}
	}

	/**
	 * get请求返回的是文本流
	 * 
	 * @param connectionTimeout
	 *            连接超时
	 * @param requestUrl
	 *            请求动作
	 * @param back
	 *            回调
	 * @param needLoadingAnimation
	 *            是否需要动画
	 */
	@Deprecated
	private void getHttpPlain(int connectionTimeout,
			final String requestUrl, final boolean needLoadingAnimation,
			final HttpCallBack back) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (needLoadingAnimation) {
					Utils.stopProgressDialog();
				}
				// Every message other than WHAT_SUCCESS, whatever its kind, goes to the failure
				// listener.
				if (msg.what == HttpThread.WHAT_SUCCESS) {
					if (back != null && back.successPlainListener != null) {
						back.successPlainListener.onSuccessPlain(0, msg.getData()
								.getString("result"));// 状态码固定为0
					}
				} else {
					if (back != null && back.failurePlainListener != null) {
						back.failurePlainListener.onFailurePlain(0, ""); // 备用
					}
				}
			};
		};

		if (needLoadingAnimation) {
			Utils.startProgressDialog(mContext, null);
		}
		HttpThread httpThread = new HttpThread(mContext, handler);
		httpThread.doStart(requestUrl);
	}

	/**
	 * get请求返回的是文本流
	 * 
	 * @param requestUrl
	 *            请求动作
	 * @param back
	 *            回调
	 * @param needLoadingAnimation
	 *            是否需要动画
	 */
	@Deprecated
	public void getHttpPlain(String requestUrl, final boolean needLoadingAnimation,
			final HttpCallBack back) {
		getHttpPlain(40000, requestUrl, needLoadingAnimation, back);
	}

	/*********************************************************/
	/**
	 * 默认显示加载动画
	 * 
	 * @param requestUrl
	 *            请求动作
	 * @param response
	 *            回调
	 */
	public void getHttp2(String requestUrl, IHttpResponse response) {
		// Uses what = 0 and shows the loading dialog.
		getHttp2(0, requestUrl, true, response);
	}

	public void getHttp2(String requestUrl, boolean needLoadingAnimation,
			IHttpResponse response) {
		getHttp2(0, requestUrl, needLoadingAnimation, response);
	}

	public void getHttp2(String requestUrl, int timeout,
			boolean needLoadingAnimation, IHttpResponse response) {
		// The single timeout is used for both the connection and the socket.
		getHttp2(0, requestUrl, timeout, timeout, needLoadingAnimation, response);
	}

	/**
	 * 
	 * @param what
	 *            请求类型
	 * @param requestUrl
	 *            请求动作
	 * @param response
	 *            回调
	 */
	public void getHttp2(int what, String requestUrl, boolean needLoadingAnimation,
			IHttpResponse response) {
		// Defaults both timeouts to 15000.
		getHttp2(what, requestUrl, 15000, 15000, needLoadingAnimation, response);
	}

	/**
	 * 
	 * @param what
	 *            请求类型
	 * @param url
	 *            请求动作
	 * @param connectionTimeout
	 *            连接超时
	 * @param response
	 *            回调
	 * @param needLoadingAnimation
	 *            是否需要动画
	 */
	public void getHttp2(int what, String url, int connectionTimeout, int socketTimeout,
			boolean needLoadingAnimation, IHttpResponse response) {
		// Passes the mode string "POST_" to HttpThread.
		getHttp2(what, url, connectionTimeout, socketTimeout, needLoadingAnimation,
				response, "POST_");
	}

	/**
	 * 
	 * @param what
	 *            请求类型
	 * @param requestUrl
	 *            请求动作
	 * @param connectionTimeout
	 *            连接超时
	 * @param response
	 *            回调
	 * @param needLoadingAnimation
	 *            是否需要动画
	 * @param requestMode
	 *            请求方式
	 */
	public void getHttp2(int what, final String requestUrl, int connectionTimeout,
			int socketTimeout, final boolean needLoadingAnimation,
			final IHttpResponse response, String requestMode) {

		// Invalid input returns silently, before any start or end callback.
		if (requestUrl == null || requestUrl.equals("") || response == null) {
			return;
		}

		// Lets the response's error method show toasts.
		response.setContext(mContext);
		final int requestWhat = what;
		// The no-argument Handler binds to the calling thread's Looper. Dialog stop and end run
		// for every message, including upload progress ones.
		final Handler handler = new Handler() {
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				if (needLoadingAnimation) {
					Utils.stopProgressDialog();
				}
				response.end(requestWhat);
				getHttpNew(msg, requestWhat, requestUrl, response);
			};
		};

		if (needLoadingAnimation) {
			Utils.startProgressDialog(mContext, null);
		}
		// start runs after the dialog appears and before the thread begins.
		response.start(what);
		HttpThread httpThread = new HttpThread(mContext, requestMode, handler,
				connectionTimeout, socketTimeout);
		httpThread.doStart(requestUrl);
	}

	private void getHttpNew(Message msg, int what, final String requestUrl,
			IHttpResponse response) {
		String reslut = null;
		// Progress and cancel messages skip reading the result. Any other message without a
		// "result" string is turned into WHAT_CANCEL and ends in the toast branch.
		if (HttpThread.WHAT_UPLOAD_PROCESS != msg.what && HttpThread.WHAT_CANCEL != msg.what) {// 进度和异常（网络超时、打开等等）不走结果处理
			Bundle bundle = msg.getData();
			if (bundle != null) {
				reslut = bundle.getString("result");
			}
			if (reslut != null) {
				Log.i("http", "请求响应：" + requestUrl + "〖" + reslut.replace("\r", "").replace("\n", "") + "〗");
			} else {
				msg.what = HttpThread.WHAT_CANCEL;
				Log.i("http", "请求响应：" + requestUrl + "-------响应为null系统智能取消-----");
			}
		}
		switch (msg.what) {
		case HttpThread.WHAT_SUCCESS:// 服务端返回结果
			try {

				// Every IHttpResponse gets the raw text first; only HttpResponse subclasses also
				// get the parsed dispatch below.
				response.successOld(what, reslut); // 直接返回数据
				if (response instanceof HttpResponse) {
					JSONObject json = new JSONObject(reslut);
					HttpResponse hrps = (HttpResponse) response;
					// A missing result reads as "1". For example, {"result":0,"data":{"x":1}}
					// gives success with {"x":1}, and an absent data node gives an empty
					// JSONObject.
					if ("0".equals(HttpResponse.getValue("1", json, "result"))) { // 成功
						hrps.success(what, HttpResponse.getValue(new JSONObject(), json, "data")); // 返回数据节点
						if (json.has("needCache")) {
							hrps.cache(what, HttpResponse.getValue(new JSONObject(), json, "needCache")); // 返回缓存节点
						}
					} else if ("1".equals(HttpResponse.getValue("1", json, "result"))) { // 错误
						// MathUtils.parse receives 56789 as its default together with the code
						// text.
						int code = MathUtils.parse(56789,
								HttpResponse.getValue(json, "code"));
						String codeMsg = HttpResponse.getValue("error", json, "msg");
						
						// In debug mode the URL is appended to the message.
						if (C.set.IS_DEBUG_MODE) {
							codeMsg += "|" + requestUrl;
						}
						hrps.error(what, code, codeMsg);
					}
				}
			} catch (JSONException e) {
				// A body that is not a JSON object becomes error 56789 with "80000" followed by
				// the URL.
				e.printStackTrace();
				response.error(what, 56789, "80000" + requestUrl);
			} catch (Exception e) {
				e.printStackTrace();
				response.error(what, 56789, e.toString() + requestUrl);
			}

			break;
		// Parsed for any IHttpResponse; a parse failure is only printed, and no callback runs.
		case HttpThread.WHAT_NEW_ERROR:// 服务端返回错误
			try {
				JSONObject json = new JSONObject(reslut);
				if (json.getInt("result") == 1) {
					int code = HttpResponse.getValue(Integer.valueOf(56789), json, "code");
					String codeMsg = HttpResponse.getValue("error", json, "msg");
					response.error(what, code, codeMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// arg1 carries the progress value, which is passed only to HttpResponse subclasses.
		case HttpThread.WHAT_UPLOAD_PROCESS:// 返回进度
			if (response instanceof HttpResponse) {
				HttpResponse hr = ((HttpResponse) response);
				hr.process(what, msg.arg1);
			}
			break;
		// Only a toast is shown here; end is the only response callback that runs.
		case HttpThread.WHAT_CANCEL:// 跟服务端连接异常等一些状态
			if (reslut != null && !reslut.equals("")) {
				T.showShort(mContext, reslut);
				Log.i("http", reslut);
			} else {
				T.showShort(mContext, "好像没有网络噢");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param paramMap
	 *            文件参数
	 * @param files
	 *            上传的文件
	 */
	public void uploadFile(Map<String, String> paramMap, IHttpResponse response,
			final HttpFile... files) {
		// Always posts to the fixed UrlUtils.uploadGoodsCommentImgs() address.
		uploadFile(0, UrlUtils.getInstance().uploadGoodsCommentImgs(), paramMap, response, files);
	}

	/**
	 * 上传文件带动作
	 * 
	 * @param url
	 *            地址
	 * @param paramMap
	 *            文件参数
	 * @param files
	 *            上传的文件
	 */
	public void uploadFile(String url, Map<String, String> paramMap, IHttpResponse response,
			final HttpFile... files) {
		uploadFile(0, url, paramMap, response, files);
	}

	/**
	 * 文件上传
	 * 
	 * @param what
	 *            类型
	 * @param url
	 *            地址
	 * @param paramMap
	 *            文件参数
	 * @param files
	 *            上传的文件
	 */
	private void uploadFile(int what, String url, Map<String, String> paramMap,
			IHttpResponse response, final HttpFile... files) {
		// Uploads show no loading dialog and use 15000 for both timeouts.
		uploadFile(what, url, paramMap, false, 15000, 15000, response, files);

	}

	private void uploadFile(int what, final String requestUrl, Map<String, String> paramMap,
			boolean needLoading, int connectionTimeout, int socketTimeout,
			final IHttpResponse response, final HttpFile... files) {

		if (requestUrl == null || requestUrl.equals("") || response == null) {
			return;
		}

		response.setContext(mContext);
		final int requestWhat = what;
		final Handler handler = new Handler() {
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// Called on every message whether or not a dialog was started.
				Utils.stopProgressDialog();
				response.end(requestWhat);
				getHttpNew(msg, requestWhat, requestUrl, response);
			};
		};

		if (needLoading) {
			Utils.startProgressDialog(mContext, null);
		}
		response.start(what);
		// This constructor takes the form fields and files instead of a request mode.
		HttpThread httpThread = new HttpThread(mContext, handler, paramMap,
				connectionTimeout, socketTimeout, files);
		httpThread.doStart(requestUrl);
	}

}
