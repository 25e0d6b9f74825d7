/*
 * An OkHttp cookie jar that keeps cookies in a PersistentCookieStore and, before each request,
 * writes area, token, session and device cookies into that store for the URL and returns
 * everything stored for it. tokenId and jSessionId are static, so all instances share them. They
 * are seeded from preferences in the constructor and updated by saveSomeCookies whenever a
 * response carries TID or JSESSIONID. A needLogin=Y response cookie received while logged in
 * schedules a logout on the current activity's UI thread, which clears the user and both static
 * values and returns to the main screen.
 */
package com.galnovia.jcnsyh.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.utils.AppManagerUtil;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.PrefsUtils;

import java.util.List;

import com.galnovia.jcnsyh.utils.http.PersistentCookieStore;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/* 设置cookies的自定义cookiesManager */
public class CookiesManager implements CookieJar {
    private Context mContext;
    private PersistentCookieStore cookieStore;

    /**
     * Static so the constructor, every request and the logout runnable read and write one shared
     * value; an empty string means no token is known.
     */
    public static String tokenId = ""; // 登陆唯一id
    public static String jSessionId = ""; // session id

    public CookiesManager() {
		// Needs the application singleton to exist before any instance is built.
		mContext = VtoBankApplication.getInstance().getApplicationContext();
		cookieStore = new PersistentCookieStore(mContext);
		// Any exception is only printed, and the static fields then keep their previous values,
		// which start as "".
		try {
			tokenId = (String) PrefsUtils.getPref(mContext, "TID", "");
			jSessionId = (String) PrefsUtils.getPref(mContext, "JSESSIONID", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The cookies are stored before saveSomeCookies runs, so the log shows the merged store
        // for the URL, not just this response's cookies.
        cookieStore.add(url, cookies);
        saveSomeCookies(cookies);
        Log.d("http", "cookies:response=【" + cookiesToString(cookieStore.get(url)) + "】; url = " + url);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {

        // Re-added on every request so the stored cookie always follows the current User.areaCode.
        cookieStore.add(url, Cookie.parse(url, "areaCode=" + User.areaCode));

        if (!User.isLogin) {
            // While logged out, each request gets a new MathUtils.randomDigit(20) value; it
            // replaces the static tokenId but is not written to preferences.
            tokenId = MathUtils.randomDigit(20);
            cookieStore.add(url, Cookie.parse(url, "TID=" + tokenId));
        } else {
            // Logged in with no known token: no TID is added, and any TID already in the store is
            // sent as it is.
            if (!"".equals(tokenId)) {
                cookieStore.add(url, Cookie.parse(url, "TID=" + tokenId));
            }
        }
        // JSESSIONID is sent even when it is still empty.
        // 两套接口共用一个存储：已有会话号（服务端下发或新接口写入，路径 "/"）时沿用它，不以本类记下的旧值覆盖
        boolean hasSession = false;
        // Any stored cookie named JSESSIONID that matches this URL counts, whatever its value.
        for (Cookie c : cookieStore.get(url)) {
            hasSession |= "JSESSIONID".equals(c.name());
        }
        if (!hasSession) {
            // With Path=/ the cookie matches every path on the host.
            cookieStore.add(url, Cookie.parse(url, "JSESSIONID=" + jSessionId + "; Path=/"));
        }
        // The device and app cookies are rewritten on every request, so changed values take effect
        // immediately.
        cookieStore.add(url, Cookie.parse(url, "deviceModel=" + Build.MODEL));
        cookieStore.add(url, Cookie.parse(url, "systemVer=" + Build.VERSION.RELEASE));
        cookieStore.add(url, Cookie.parse(url, "appVer=" + AppManagerUtil.getVersionName(mContext)));
        cookieStore.add(url, Cookie.parse(url, "appType=android"));
        cookieStore.add(url, Cookie.parse(url, "DSN=" + AppManagerUtil.getDeviceId(mContext)));

        // The returned list holds everything stored for the URL, including cookies from earlier
        // responses.
        List<Cookie> cookies = cookieStore.get(url);
        Log.d("http", "cookies:request=【" + cookiesToString(cookies) + "】;  url = " + url);
        return cookies;
    }

    // 仅用于日志输出，会话凭证的值不输出
    private String cookiesToString(List<Cookie> cookies) {
        StringBuffer sb = new StringBuffer("");
        for (Cookie cookie : cookies) {
            sb.append(cookie.name()).append("=");
            if ("TID".equals(cookie.name()) || "JSESSIONID".equals(cookie.name())) {
                sb.append("***").append(";");
            } else {
                sb.append(cookie.value()).append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Only TID, JSESSIONID and needLogin are acted on; all other cookies are just kept in the
     * store.
     */
    private void saveSomeCookies(List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            if ("TID".equals(cookie.name())) {
                String tokenId_n = cookie.value();
                // Only writes to PrefsUtils when the value actually changes, which avoids a disk
                // write on every response.
                if (!tokenId_n.equals(tokenId)) {
                    tokenId = tokenId_n;
                    PrefsUtils.putPref(mContext, "TID", tokenId_n);
                }
            } else if ("JSESSIONID".equals(cookie.name())) {
                String jSessionId_n = cookie.value();
                if (!jSessionId_n.equals(jSessionId)) {
                    jSessionId = jSessionId_n;
                    PrefsUtils.putPref(mContext, "JSESSIONID", jSessionId_n);
                }
            } else if (cookie.name().equals("needLogin")) {
				String nl = cookie.value();
				if ("Y".equals(nl)) {
					Activity aty = BaseApplication.getInstance().currentActivity();
					// Nothing is scheduled when there is no current activity or the user is
					// already logged out.
					if (aty != null && User.isLogin) {
						aty.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Several responses can each post this runnable. The first one
								// clears isLogin, so any later ones return without repeating the
								// logout.
								if (!User.isLogin) {
									return;
								}
								User.isLogin = false;
								Log.d("thread=" + Thread.currentThread().getName());
								UserServ us = new UserServ(mContext);
								us.clearUser();
								tokenId = "";
								jSessionId = "";
								// MainActivity switches in place; any other activity starts the
								// main screen and is then finished.
								if (aty instanceof MainActivity) {
									((MainActivity) aty).goTable(1);
								} else {
									new StartAtyServ(aty).goMain(1);
									BaseApplication.getInstance().finishActivity(aty);
								}
							};
						});
					}
				}
			}
        }
    }

}
