/*
 * Keeps cookies in one static ConcurrentHashMap shared by every instance, keyed by
 * name@domain+path, and mirrors each entry into the cookie_store preferences. The first instance
 * constructed loads the preferences into memory under a class lock; later instances only open the
 * same file. add stores or deletes an entry depending on its expiry. get and getAll drop expired
 * cookies from both places while collecting their results.
 */
package com.galnovia.jcnsyh.utils.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie 存储：内存中按 名称@域名路径 保存，同时写入 SharedPreferences（cookie_store），
 * 重启后仍在。所有实例共用一份数据，新旧两套请求（utils.http、http）都用它。
 */
public class PersistentCookieStore {
	private static final String PREFS_NAME = "cookie_store";
	private static final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();
	private static boolean loaded = false;

	private final SharedPreferences prefs;

	public PersistentCookieStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		synchronized (PersistentCookieStore.class) {
			if (!loaded) {
				load();
				loaded = true;
			}
		}
	}

	// 每项保存为 "域名|Set-Cookie 文本"
	private void load() {
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String value = String.valueOf(entry.getValue());
			int sep = value.indexOf('|');
			// Values with no separator, or with nothing before it, are skipped and stay in
			// preferences.
			if (sep <= 0) {
				continue;
			}
			// The domain is wrapped in an http URL only to give Cookie.parse a host to check the
			// Set-Cookie text against.
			HttpUrl url = HttpUrl.parse("http://" + value.substring(0, sep) + "/");
			Cookie cookie = url == null ? null : Cookie.parse(url, value.substring(sep + 1));
			if (cookie != null && !isExpired(cookie)) {
				cookies.put(entry.getKey(), cookie);
			} else {
				// Entries that fail to parse or have expired are deleted, so they are not read
				// again at the next launch.
				prefs.edit().remove(entry.getKey()).apply();
			}
		}
	}

	private static String keyOf(Cookie cookie) {
		return cookie.name() + "@" + cookie.domain() + cookie.path();
	}

	private static boolean isExpired(Cookie cookie) {
		return cookie.expiresAt() < System.currentTimeMillis();
	}

	/** 保存（同名同域同路径的替换），已过期的则删除 */
	public void add(HttpUrl url, Cookie cookie) {
		if (cookie == null) {
			return;
		}
		String key = keyOf(cookie);
		if (isExpired(cookie)) {
			cookies.remove(key);
			prefs.edit().remove(key).apply();
		} else {
			cookies.put(key, cookie);
			// Stored as domain|Set-Cookie text, the same format that load splits back apart.
			prefs.edit().putString(key, cookie.domain() + "|" + cookie.toString()).apply();
		}
	}

	public void add(HttpUrl url, List<Cookie> list) {
		for (Cookie cookie : list) {
			add(url, cookie);
		}
	}

	/** 该地址可用的未过期 cookie */
	public List<Cookie> get(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		// Removing entries during this loop is allowed, because ConcurrentHashMap iterators do not
		// throw when the map changes.
		for (Cookie cookie : cookies.values()) {
			if (isExpired(cookie)) {
				remove(cookie);
			} else if (cookie.matches(url)) {
				result.add(cookie);
			}
		}
		return result;
	}

	/** 全部未过期 cookie */
	public List<Cookie> getAll() {
		List<Cookie> result = new ArrayList<Cookie>();
		for (Cookie cookie : cookies.values()) {
			if (isExpired(cookie)) {
				remove(cookie);
			} else {
				result.add(cookie);
			}
		}
		return result;
	}

	private void remove(Cookie cookie) {
		String key = keyOf(cookie);
		cookies.remove(key);
		prefs.edit().remove(key).apply();
	}
}
