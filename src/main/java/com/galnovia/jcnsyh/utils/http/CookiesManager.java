package com.galnovia.jcnsyh.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import b.l;
import b.m;
import b.r;

import com.galnovia.jcnsyh.account.user.UserInfo;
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

/**
 * tid and jsessionId are static, shared by every instance; each constructor reloads both from
 * prefs.
 */
public class CookiesManager implements m {
	public static String tid = "";
	public static String jsessionId = "";

	private Context context = VtoBankApplication.getInstance2().getApplicationContext();
	private PersistentCookieStore cookieStore = new PersistentCookieStore(context);

	public CookiesManager(){
		try {
			tid =  (String) PrefsUtils.getPref(context, "TID", "");
			// Only presence is logged; values are masked.
			AppLogger.infoTagged("CookiesManager", "TID = " + ("".equals(tid) ? "" : "***"));

			jsessionId  = (String) PrefsUtils.getPref(context, "JSESSIONID", "");
			AppLogger.infoTagged("CookiesManager", "jSessionId = " + ("".equals(jsessionId) ? "" : "***"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppLogger.infoTagged("CookiesManager", "jSessionId 1111 = " + ("".equals(jsessionId) ? "" : "***"));
	}

	@Override
	public void a(r url, List<l> cookies) {
		// Stored before processing so the log shows what the store now holds.
		cookieStore.add(url, cookies);//加到存储器，由存储器管理
		processCookies(cookies);
		AppLogger.infoTagged("http", "cookies:response=【" + cookiesToString(cookieStore.get(url)) + "】; url = " + url);
	}

	@Override
	public List<l> a(r url) {
		//未登录： 每次都是新的tid
		if(!UserInfo.needLogin){
			// While not logged in, every request gets a fresh 20-digit tid.
			tid = FormatUtils.randomDigits(20);
		}
		// An empty tid sends no TID cookie, but JSESSIONID is added even when empty.
		if(!"".equals(tid)){
			cookieStore.add(url, l.a(url, "TID="+tid));
		}

		AppLogger.infoTagged("CookiesManager", "loadForRequest JSESSIONID = " + ("".equals(jsessionId) ? "" : "***"));
		// These values are added to the store on every request, alongside server-set cookies.
		cookieStore.add(url, l.a(url, "JSESSIONID="+jsessionId));
		cookieStore.add(url, l.a(url,"deviceModel="+ Build.MODEL));
		cookieStore.add(url, l.a(url,"systemVer="+ Build.VERSION.RELEASE));
		cookieStore.add(url, l.a(url,"appVer="+ ScreenUtil.getAppVersion(context)));
		cookieStore.add(url, l.a(url,"appType=android"));
		cookieStore.add(url, l.a(url,"BID="+ AppConfig2.bid));
		cookieStore.add(url, l.a(url,"DSN="+ ScreenUtil.getDeviceSn(context)));

		List<l> cookies = cookieStore.get(url);
		AppLogger.infoTagged("http", "cookies:request=【" + cookiesToString(cookies) + "】;  url = " + url);

		return cookies;
	}

	private String cookiesToString(List<l> cookies){
		StringBuffer cookieValue = new StringBuffer("");
		for (l cookie : cookies) {
			cookieValue.append(cookie.a()).append("=");
			//会话标识不写入日志
			boolean secret = "TID".equals(cookie.a()) || "JSESSIONID".equals(cookie.a());
			cookieValue.append(secret ? "***" : cookie.b()).append(";");
		}
		return cookieValue.toString();
	}


	/**
	 * 从cookies中保存处理tid、sessionId
	 */
	private void processCookies(List<l> cookies){
		for (l cookie : cookies) {
			if("TID".equals(cookie.a())){
				String tempTid = cookie.b();
				// Prefs are written only when the value changes, not once per response.
				if(!tempTid.equals(tid)){
					tid = tempTid; //更新tid
					PrefsUtils.putPref(context, "TID", tempTid);
				}
			} else if("JSESSIONID".equals(cookie.a())){
				String sessionId = cookie.b();
				if(!sessionId.equals(jsessionId)){
					jsessionId = sessionId; //更新jsessionId
					PrefsUtils.putPref(context, "JSESSIONID", sessionId);
				}
			} else if(cookie.a().equals("needLogin")){
				if("Y".equals(cookie.b())) {
					final Activity activity = BaseApplication.getInstance().getTopActivity();
					// Forced logout needs a logged-in user and a top activity; on LoginActivity
					// only the flag is reset.
					if(activity != null && UserInfo.needLogin) {

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//自动退登处理
								UserInfo.needLogin = false;
								AppLogger.info("thread=" + Thread.currentThread().getName());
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
		// Before Lollipop CookieSyncManager must exist before CookieManager is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Each sleep blocks the calling thread 200 ms, 400 ms per call.
		SystemClock.sleep(200);
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		List<l> cookies = cookieStore.getAll();

		StringBuffer sb = new StringBuffer();
		for (int i=0; i<cookies.size(); i++) {
			// Joined as "a=1;b=2" and set in one call.
			sb.append(i==0 ? "":";").append(cookies.get(i).a());
			sb.append("=").append(cookies.get(i).b());
		}
		cookieManager.setCookie(url, sb.toString());

		cookieManager.setCookie(url, "BID="+AppConfig2.bid);

		SystemClock.sleep(200);
		CookieSyncManager.getInstance().sync();
	}
}
