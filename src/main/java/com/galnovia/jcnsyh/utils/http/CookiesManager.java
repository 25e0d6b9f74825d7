/*
 * Acts as the OkHttp cookie jar and keeps two static session values, TID and JSESSIONID, mirrored
 * in preferences. On each request it adds them and fixed device and app cookies to the persistent
 * store before returning the store's cookies for the URL. On each response it stores the cookies,
 * updates the static values, and forces a logout when the server sends needLogin=Y. A static
 * helper copies every stored cookie into the WebView cookie manager.
 */
package com.galnovia.jcnsyh.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;

import java.util.List;

public class CookiesManager implements CookieJar {
	/**
	 * Static, so every instance and both jar callbacks share one value; each constructor call
	 * reloads both from preferences and overwrites what earlier instances held.
	 */
	public static String tid = "";
	public static String jsessionId = "";

	/**
	 * Field initializers run before the constructor body, so the store is already built from this
	 * context when the preferences are read.
	 */
	private Context context = VtoBankApplication.getInstance2().getApplicationContext();
	private PersistentCookieStore cookieStore = new PersistentCookieStore(context);

	public CookiesManager(){
		try {
			// If a stored value is not a String the cast throws, the exception is printed, and the
			// static fields keep whatever they held before.
			tid =  (String) PrefsUtils.getPref(context, "TID", "");
			AppLogger.infoTagged("CookiesManager", "TID = " + ("".equals(tid) ? "" : "***"));

			jsessionId  = (String) PrefsUtils.getPref(context, "JSESSIONID", "");
			AppLogger.infoTagged("CookiesManager", "jSessionId = " + ("".equals(jsessionId) ? "" : "***"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppLogger.infoTagged("CookiesManager", "jSessionId 1111 = " + ("".equals(jsessionId) ? "" : "***"));
	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		// The store gets the response cookies first; processCookies then updates the static
		// values, which the next request re-adds.
		cookieStore.add(url, cookies);//加到存储器，由存储器管理
		processCookies(cookies);
		AppLogger.infoTagged("http", "cookies:response=【" + cookiesToString(cookieStore.get(url)) + "】; url = " + url);
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		//未登录： 每次都是新的tid
		if(!UserInfo.loggedIn){
			// While logged out, a fresh 20-digit TID replaces the previous one on every request,
			// including any TID a response just set.
			tid = FormatUtils.randomDigits(20);
		}
		// When logged in with no TID ever received, the value is empty and no TID cookie is added.
		if(!"".equals(tid)){
			cookieStore.add(url, Cookie.parse(url, "TID="+tid));
		}

		AppLogger.infoTagged("CookiesManager", "loadForRequest JSESSIONID = " + ("".equals(jsessionId) ? "" : "***"));
		// These values are added to the store on every request, alongside server-set cookies.
		// 路径统一为 "/"：存储中只留一个会话号，免得别的路径下的旧会话号随请求发出
		cookieStore.add(url, Cookie.parse(url, "JSESSIONID="+jsessionId+"; Path=/"));
		cookieStore.add(url, Cookie.parse(url,"deviceModel="+ Build.MODEL));
		cookieStore.add(url, Cookie.parse(url,"systemVer="+ Build.VERSION.RELEASE));
		cookieStore.add(url, Cookie.parse(url,"appVer="+ ScreenUtil.getVersionName(context)));
		cookieStore.add(url, Cookie.parse(url,"appType=android"));
		cookieStore.add(url, Cookie.parse(url,"BID="+ AppConfig2.bankCode));
		cookieStore.add(url, Cookie.parse(url,"DSN="+ ScreenUtil.getDeviceId(context)));

		List<Cookie> cookies = cookieStore.get(url);
		AppLogger.infoTagged("http", "cookies:request=【" + cookiesToString(cookies) + "】;  url = " + url);

		return cookies;
	}

	/**
	 * Builds "name=value;" pairs with a trailing semicolon, for example
	 * "TID=***;appType=android;".
	 */
	private String cookiesToString(List<Cookie> cookies){
		StringBuffer cookieValue = new StringBuffer("");
		for (Cookie cookie : cookies) {
			cookieValue.append(cookie.name()).append("=");
			//会话标识不写入日志
			boolean secret = "TID".equals(cookie.name()) || "JSESSIONID".equals(cookie.name());
			cookieValue.append(secret ? "***" : cookie.value()).append(";");
		}
		return cookieValue.toString();
	}


	/**
	 * 从cookies中保存处理tid、sessionId
	 */
	private void processCookies(List<Cookie> cookies){
		for (Cookie cookie : cookies) {
			if("TID".equals(cookie.name())){
				String tempTid = cookie.value();
				// Preferences are written only when the value changes, so a repeated cookie costs
				// no write.
				if(!tempTid.equals(tid)){
					tid = tempTid; //更新tid
					PrefsUtils.putPref(context, "TID", tempTid);
				}
			} else if("JSESSIONID".equals(cookie.name())){
				String sessionId = cookie.value();
				if(!sessionId.equals(jsessionId)){
					jsessionId = sessionId; //更新jsessionId
					PrefsUtils.putPref(context, "JSESSIONID", sessionId);
				}
			} else if(cookie.name().equals("needLogin")){
				if("Y".equals(cookie.value())) {
					final Activity activity = BaseApplication.getInstance().getTopActivity();
					// Nothing happens when no activity is on top or the user is already logged
					// out.
					if(activity != null && UserInfo.loggedIn) {

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Checked again on the UI thread because several responses can
								// each post this runnable; the first clears the flag and the rest
								// return here.
								if (!UserInfo.loggedIn) {
									return;
								}
								//自动退登处理
								UserInfo.loggedIn = false;
								AppLogger.info("thread=" + Thread.currentThread().getName());
								// On the login screen only the flag is cleared; elsewhere pending
								// calls are cancelled, the login screen opened and the current
								// activity finished, in that order.
								if(!(activity instanceof LoginActivity)) {
									ToastUtils.show(context, "你已在其他地方登录，请您重新登录");
									HttpHelper.cancelAll();
									new Navigator(activity).openLogin("1");
									BaseApplication.getInstance().finishActivity(activity);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * H5 Webview cookie同步
	 */
	public static void syncWebCookies(Context context, String url){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Below Lollipop the sync manager must exist before the getInstance().sync() call
			// further down.
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Each sleep blocks the calling thread for 200 ms, 400 ms per call in total.
		SystemClock.sleep(200);
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		List<Cookie> cookies = cookieStore.getAll();

		StringBuffer sb = new StringBuffer();
		for (int i=0; i<cookies.size(); i++) {
			// Joins pairs with ";" and no leading separator, for example "TID=1;appType=android".
			sb.append(i==0 ? "":";").append(cookies.get(i).name());
			sb.append("=").append(cookies.get(i).value());
		}
		cookieManager.setCookie(url, sb.toString());

		// BID is set separately from the joined stored cookies.
		cookieManager.setCookie(url, "BID="+AppConfig2.bankCode);

		SystemClock.sleep(200);
		// CookieSyncManager exists only where it was created above; from Lollipop on CookieManager flushes itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}
}
