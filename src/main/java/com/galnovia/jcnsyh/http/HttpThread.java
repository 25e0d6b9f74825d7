/*
 * Runs one HTTP request on its own thread with OkHttp and reports the outcome to a Handler as a
 * Message whose Bundle may carry a "result" string. The caller builds an instance, then calls
 * doStart, which checks connectivity, takes the GET_/POST_ prefix off the URL, gathers parameters,
 * RSA-encrypts selected fields and only then starts the thread. run builds a client with the
 * timeouts, the shared cookie jar and client-certificate TLS for https URLs, and sends a form,
 * multipart or GET request. handlerResult fills the Bundle, and run's finally block sends exactly
 * one message.
 */
package com.galnovia.jcnsyh.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.NetworkUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.RSAUtils;
import com.galnovia.jcnsyh.utils.Time;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpThread extends Thread {
	/**
	 * Message.what values: run starts at SUCCESS and switches to NEW_ERROR on failure, while
	 * doStart sends CANCEL without starting the thread.
	 */
	public final static int WHAT_SUCCESS = 0x1;
	public final static int WHAT_NEW_ERROR = 0x2;
	public final static int WHAT_CANCEL = 0x4;
	public final static int WHAT_UPLOAD_PROCESS = 0x3;

	private Context context;
	/**
	 * Shared across instances: cleared for 5 seconds once a no-network message carries its text,
	 * so other requests cancelled in that window send an empty Bundle.
	 */
	private static boolean isCheckNet = true;
	/**
	 * One cookie jar for every client run builds, so cookies from one request go out with later
	 * ones although each thread creates a new OkHttpClient.
	 */
	private static CookiesManager cookiesManager = new CookiesManager();

	private Handler handler = null;
	/**
	 * Milliseconds; run applies a timeout only when it is above zero, so -1 keeps OkHttp's
	 * default.
	 */
	private int connectionTimeout = -1;
	private int socketTimeout = -1;
	private String urlStr = null;
	/**
	 * A GET_ or POST_ prefix on the URL given to doStart overrides this value.
	 */
	private String requestMode = "POST_";
	/**
	 * Null means parameters are parsed from the URL query; for a non-empty POST form doStart
	 * stores the final map here for run to write as the body.
	 */
	private Map<String, String> paramMap = null;

	private HttpFile[] httpFiles = null;
	private boolean isUpload = false;// 是否是文件上传

	public HttpThread(Context context,Handler handler) {
		this.context=context;
		this.handler = handler;
	}

	/**
	 * The map goes into the URL query unencoded and the files into a multipart body, but files are
	 * sent only while the mode stays POST_; a GET_ prefix turns this into a plain GET.
	 */
	public HttpThread(Context context, Handler handler,
			Map<String, String> map, int connectionTimeout, int socketTimeout,
			HttpFile[] httpFiles) {
		this.context=context;
		paramMap = map;
		this.handler = handler;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		this.httpFiles = httpFiles;
		isUpload = true;
	}

	public HttpThread(Context context,String requestMode, 
			Handler handler, int connectionTimeout, int socketTimeout) {
		this.context=context;
		this.requestMode = requestMode;
		this.handler = handler;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
	}

	/**
	 * A non-empty map replaces any query written in the URL rather than merging with it.
	 */
	public HttpThread(Context context,Map<String, String> map,
			Handler handler, int connectionTimeout, int socketTimeout) {
		this.context=context;
		requestMode = "POST_";
		paramMap = map;
		this.handler = handler;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
	}

	// url可以GET_或POST_开头（大小写区分），用于指定请求方式
	public void doStart(String schema) {
		// Null or empty input sends WHAT_CANCEL with no Bundle, and the thread is never started.
		urlStr = schema;
		
		Log.d("http", "start");
		if (urlStr == null || urlStr.equals("")) {
			handler.sendEmptyMessage(WHAT_CANCEL);
			return;
		}

		//第一步就处理网络异常
		if(context!=null){
			NetworkUtils.showProxyWarning(context);
			if(!NetworkUtils.isNetworkConnected(context)){
				Message msg=new Message();
				Bundle b=new Bundle();
				msg.what=WHAT_CANCEL;
				// 5秒内只提示一次无网络
				if(isCheckNet){
					isCheckNet=false;
					Time.delayExecute(5000, new Time.CallBack(){
						@Override
						public void run() {
							isCheckNet=true;
						}
					});
					b.putString("result", "未检测到网络连接，请确认网络是否连接正常");
				}
				msg.setData(b);
				handler.sendMessage(msg);
				return;
			}
		}

		// A caller's map is used as is, so the encoding and encryption below change that caller's
		// own map.
		Map<String, String> map;
		if (paramMap == null) {
			map = get2map(urlStr);
		} else {
			map = paramMap;
		}

		if (urlStr.startsWith("POST_")) {
			urlStr = urlStr.replaceFirst("POST_", "");
			requestMode = "POST_";
		} else if (urlStr.startsWith("GET_")) {
			urlStr = urlStr.replaceFirst("GET_", "");
			requestMode = "GET_";
		}

		// With no parameters the URL, query included, is sent as written and no field is
		// encrypted.
		if (map.size() > 0) {
			int wen = urlStr.indexOf("?");
			// 先从url读出参数，然后加上其他参数，再根据不同模式拼接
			addRsaParams(map);
			// 设置带参数的内容
			if (isUpload && httpFiles != null) {
				// Upload parameters replace any existing query and are not encoded.
				if (wen != -1) {
					urlStr = urlStr.substring(0, wen) + map2get(map);
				} else {
					urlStr = urlStr + map2get(map);
				}
			} else {
				if ("GET_".equals(requestMode)) {
					// Values are encoded in place, keys are not; encrypted values are encoded only
					// here, since useRSAEncode encodes only in POST mode.
					for(String key : map.keySet()){
						String value = ParamUtils.encodeQueryValue(map.get(key));
						map.put(key, value);
					}
					
					if (wen != -1) {
						// 用编码后的参数替换原有的参数部分
						urlStr = urlStr.substring(0, wen) + map2get(map);
					} else {
						urlStr = urlStr + map2get(map);
					}
				} else if ("POST_".equals(requestMode)) {
					// 去掉正文中的 参数部分
					if (wen != -1) {
						// POST keeps just the path; the parameters travel in the body run builds
						// from paramMap.
						urlStr = urlStr.substring(0, wen);
					}

					paramMap = map;
				}
			}
		}
		// Thread.start may run once per instance, so a second doStart on the same object throws
		// IllegalThreadStateException.
		start();
	}
	
	@Override
	public void run() {
		Log.d("http","request start, url = "+urlStr);
		
		// Starts as success; handlerResult or a catch block may change what and fill b, and
		// finally sends it, so the handler gets a message even when an exception is thrown.
		Message msg = new Message();
		msg.what = WHAT_SUCCESS;
		Bundle b = new Bundle();
		try {
			OkHttpClient.Builder ob = new OkHttpClient.Builder();
			if(connectionTimeout>0){
				ob.connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS);
			}
			if(socketTimeout>0){
				ob.readTimeout(socketTimeout, TimeUnit.MILLISECONDS);
			}
			
			if(isUpload && httpFiles!=null){
				//上传的话，这个10秒会太短，时间调长
				ob.writeTimeout(60000, TimeUnit.MILLISECONDS);
			}
			//加入cookies管理
			ob.cookieJar(cookiesManager);
			//https支持
			useHttps(ob);
			OkHttpClient client = ob.build();
			// addHeaders parses the URL, so a malformed one ends in the IOException handler as
			// NEW_ERROR.
			Request.Builder rb = addHeaders();
			
			if("POST_".equals(requestMode)){
				if (isUpload && httpFiles != null) {
					MultipartBody.Builder mb = new MultipartBody.Builder();
					for (HttpFile httpFile : httpFiles) {
						String filename = httpFile.getFileName();
						String name = httpFile.getHttpUploadKEY();
						RequestBody fileBody = RequestBody.create(
								httpFile.getMediaType(), httpFile.getFile());
						mb.addFormDataPart(name, filename, fileBody);
					}
					rb.post(mb.build());
					
				}else{
					// Pairs are joined in the map's iteration order without encoding, so values
					// must already be encoded; {a=1, b=2} gives "a=1&b=2&" and the trailing '&' is
					// cut below. An empty or null map sends an empty body.
					StringBuffer sb = new StringBuffer();
					if(paramMap!=null){
						for(String key:paramMap.keySet()){
							sb.append(key+"="+paramMap.get(key)+"&");
						}
					}
					
					String str=sb.toString();
					int index=str.lastIndexOf("&");
					if(index!=-1 && index==(str.length()-1)){
						str=str.substring(0, str.length()-1);
					}
					
					RequestBody body =RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),str);
					rb.post(body);
				}
			}else{
				rb.get();
			}
			
			Request request = rb.build();
			Response response = client.newCall(request).execute();
			
			handlerResult(msg, b, response, client);
			Log.d("http","response ok,url = "+urlStr+"; "+"返回码："+response.code());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("http","response error,url = "+urlStr+"; "+(e != null ? e.toString() : "IOException"));
			
			msg.what = WHAT_NEW_ERROR;
			b.putString("result", HttpResponse.setError("80000网络异常"));
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("http","response error,url = "+urlStr+"; "+(e != null ? e.toString() : "Exception"));
			
			msg.what = WHAT_NEW_ERROR;
			b.putString("result", HttpResponse.setError("80000网络异常"));
		}finally {
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Non-2xx responses become NEW_ERROR with code 56789 and the body closed unread. A 2xx upload
	 * reply is plain text: text starting with ERROR becomes an error payload while what stays
	 * SUCCESS, other text is wrapped under msg. Other 2xx bodies pass through raw, and an empty
	 * one becomes NEW_ERROR.
	 */
	private void handlerResult(Message msg, Bundle b, Response response, OkHttpClient client)
			throws IOException {
		response.code();

		if (response.isSuccessful()) {
			if(isUpload && httpFiles!=null){
				// 上传的返回内容按纯文本处理
				String resultMsg=response.body().string();
				if(resultMsg.startsWith("ERROR")){
					b.putString("result", HttpResponse.setError("80000"+resultMsg));
				}else{
					HashMap<String,Object> map=new HashMap<String,Object>();
					map.put("msg", resultMsg);
					b.putString("result", HttpResponse.setSuccess(map));
				}
				
			}else{
				String responseText = response.body().string();
				if(responseText!=null && !responseText.equals("")){
					b.putString("result", responseText);
				}else{
					msg.what=WHAT_NEW_ERROR;
					b.putString("result", HttpResponse.setError("80000数据为空"));
				}
			}
		} else {
			msg.what = WHAT_NEW_ERROR;
			response.body().close();
			if(isUpload){
				b.putString("result", HttpResponse
						.setError(56789, "服务器网络故障，请稍后再试"));
			}else{
				b.putString("result", HttpResponse
						.setError(56789, "服务器网络故障，请稍后再试"));
			}
		}
	}
	
	private Request.Builder addHeaders() throws MalformedURLException {
		Request.Builder builder = new Request.Builder();
		builder.addHeader("connection", "keep-alive");
		builder.addHeader("Cache-Control", "no-cache");
		builder.addHeader("Content-type",
				"application/x-www-form-urlencoded; charset=utf-8");
		builder.url(new URL(urlStr));
		return builder;
	}

	/**
	 * Builds "?k1=v1&k2=v2" in iteration order without encoding, so {a=1} gives "?a=1"; an empty
	 * map gives "" and a null value appears as the text null.
	 */
	public static String map2get(Map<String, String> map) {
		String params = "";
		int i = 0;
		for (String key : map.keySet()) {
			params += (i == 0 ? "?" : "&");
			params += key;
			params += "=";
			params += map.get(key);

			i++;
		}

		return params;
	}

	/**
	 * Parses the query after the first '?' without decoding, a later duplicate key overwriting an
	 * earlier one. "a=1&b&c=x=y" gives a=1 and b="", while c is dropped because it splits into
	 * three parts. No '?', a '?' at index 0, or null input (the exception is caught) gives an
	 * empty map.
	 */
	public static Map<String, String> get2map(String getUrl) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		try {
			int index = getUrl.indexOf("?");
			if (index > 0) {
				getUrl = getUrl.substring(index + 1);
				
				String[] keyEqualsValue = getUrl.split("&");
				for (int i = 0; i < keyEqualsValue.length; i++) {
					String[] kv = keyEqualsValue[i].split("=");
					if (kv.length == 2) {
						paramsMap.put(kv[0], kv[1]);
					} else if (kv.length == 1) {
						paramsMap.put(kv[0], "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("参数转换异常");
		}
		return paramsMap;
	}
	
	// 根据接口地址对敏感参数做RSA加密
	private void addRsaParams(Map<String, String> paramMap) {
		// Without a public key nothing is encrypted. Endpoints match by path substring in this
		// order and the first match wins; the two code endpoints are checked first, and unmatched
		// URLs pass unchanged.
		if(C.publicKey!=null){
			if(!urlStr.contains("/validMobileCode.") && !urlStr.contains("/sendValidCode.")){
				if(urlStr.contains("/loginPerson.") || urlStr.contains("/checkPaypwd.")
						|| urlStr.contains("/findPasswordStep3.") || urlStr.contains("/shopMobileLogin.")){
					this.useRSAEncode(paramMap, "password", "userName");
				}else if(urlStr.contains("/loginMobile.") || urlStr.contains("/createSyncPersonUser.")
						|| urlStr.contains("/findPasswordStep2.") || urlStr.contains("/mobileNoSet.")){
					this.useRSAEncode(paramMap, "telephone", "recomdMobile");
				}else if(urlStr.contains("/loginPasswordSet.") || urlStr.contains("/payPasswordSet")){
					this.useRSAEncode(paramMap, "password", "currentPassword");
				}else if(urlStr.contains("/checkPayPassword.") || urlStr.contains("/setPayPasswd.")){
					this.useRSAEncode(paramMap, "payPassword", "payPasswd");
				}else if(urlStr.contains("addShopCashier.apx")){
					this.useRSAEncode(paramMap, "passWord");
				}else if(urlStr.contains("/userRealNameAuth.")){
					this.useRSAEncode(paramMap, "idNum", "realName");
				}else if(urlStr.contains("/bindUserBankCard.")){
					this.useRSAEncode(paramMap, "cardNo", "subBankName");
				}
			}else{
				this.useRSAEncode(paramMap, "code", "number");
			}
		}
	}
	
	/**
	 * Encrypts each listed key that is present with a non-null value and lists it in rsaParams, so
	 * with password and userName both present rsaParams becomes "password,userName" once the
	 * leading comma is cut. A key whose encryption throws keeps its plain value and is not listed;
	 * rsaParams is added only if some key succeeded.
	 */
	private void useRSAEncode(Map<String, String> paramMap,String... keys){
		if(keys!=null && keys.length>0){
			String rsaParams = "";
			for(String key:keys){
				if(paramMap.containsKey(key)){
					String value = paramMap.get(key);
					if(value!=null){
						try {
							value = RSAUtils.encryptByPublicKey(value, C.publicKey);
							// The POST body is joined unencoded, so the Base64 text is encoded here.
							paramMap.put(key, "POST_".equals(requestMode) ? ParamUtils.encode(value) : value);
							rsaParams += ","+key;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if(!rsaParams.equals("")){
				paramMap.put("rsaParams", rsaParams.substring(1));
			}
		}
	}
	
	private static  final String KEY_STORE_TYPE_BKS = "bks";
	private static final String KEY_STORE_PASSWORD = "123456";
	private static final String KEY_STORE_TRUST_PASSWORD = "123456";
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";

	/**
	 * Builds a TLS socket factory for two-way authentication: the trust stream loads as a
	 * default-type KeyStore to check the server, the client stream as PKCS12 to present a client
	 * key. The finally block closes both streams; on any exception the trace is printed and null
	 * is returned.
	 */
	public static SSLSocketFactory getSocketFactory(Context context,
			InputStream trust_input, InputStream client_input) {
		SSLSocketFactory socketFactory = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(trust_input,
					KEY_STORE_TRUST_PASSWORD.toCharArray());

			KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);
			keyStore.load(client_input, KEY_STORE_PASSWORD.toCharArray());

			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(trustStore);
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, KEY_STORE_PASSWORD.toCharArray());

			sslContext.init(keyManagerFactory.getKeyManagers(),
					trustManagerFactory.getTrustManagers(),
					new SecureRandom());
			socketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				trust_input.close();
				client_input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return socketFactory;
	}
	private final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
          boolean ret = false;
          try {
              String host = new java.net.URL(urlStr).getHost();
              if ( host.equals(hostname)) {
                  return true;
              } else {
                  ret = OkHostnameVerifier.INSTANCE.verify(hostname, session);
              }

          } catch (MalformedURLException e) {
              e.printStackTrace();
              ret = OkHostnameVerifier.INSTANCE.verify(hostname, session);
          }

          return ret;
      }
  };  
	
	/**
	 * Only https URLs get a socket factory; the raw trust and client resources are chosen by URL
	 * substring, checked in order with the last pair as fallback. Resources come through context,
	 * so with a null context an https request ends as NEW_ERROR in run.
	 */
	private void useHttps(OkHttpClient.Builder ob) throws KeyManagementException, NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException {
		if(urlStr.startsWith("https://")){
			InputStream trust_input;
			InputStream client_input;
			
			if (urlStr.indexOf("guyangrcb") != -1) {
				trust_input = this.context.getResources().openRawResource(
						R.raw.trustguyang);
				client_input = this.context.getResources().openRawResource(
						R.raw.clientguyang);
			} else if (urlStr.indexOf("xxnsyh") != -1) {
				trust_input = this.context.getResources().openRawResource(
						R.raw.trustxiaxian);
				client_input = this.context.getResources().openRawResource(
						R.raw.clientxiaxian);
			} else if (urlStr.indexOf("turcb") != -1) {
				trust_input = this.context.getResources().openRawResource(
						R.raw.turcb);
				client_input = this.context.getResources().openRawResource(
						R.raw.clientturcb);
			} else if (urlStr.indexOf("86669666") != -1) {
				trust_input = this.context.getResources().openRawResource(
						R.raw.trustdafeng);
				client_input = this.context.getResources().openRawResource(
						R.raw.clientdafeng);
			}  else {
				trust_input = this.context.getResources().openRawResource(
						R.raw.trust178);

				client_input = this.context.getResources().openRawResource(
						R.raw.client178);
			}
			
			ob.sslSocketFactory(getSocketFactory(context,trust_input, client_input));
			ob.build();
		}
	}
}
