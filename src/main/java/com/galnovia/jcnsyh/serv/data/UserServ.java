/*
 * Keeps one cached User in a static field shared by every instance, backed by an encoded JSON
 * string stored under "user" in the "LOGINFO" preferences. getUserData refreshes the user with two
 * chained requests, the account reply and then the cert check, and saves and delivers it only
 * after the second one. getUser rebuilds the cache whenever the stored string differs from
 * mUserData, so writes made by other code are picked up. clearUser wipes the preferences file, the
 * cached user and the stored session tokens.
 */
package com.galnovia.jcnsyh.serv.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galnovia.jcnsyh.http.CookiesManager;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UserServ extends BaseServ {

	private static User mUser = null;
	/** mUser 读自或写入的存储内容；登录、退出由 account/UserSession 改写它时据此重新读取 */
	private static String mUserData = null;

	public UserServ(Context context) {
		super(context);
	}

	public void getUserData(){
		getUserData(null);
	}
	public void getUserData(final ValueCallback<User> back) {
		String url = UrlUtils.getInstance().UserAccount() ;
		// show the loading indicator while no cached user data is available
		boolean first = mUser == null || mUser.userName.length()==0 || mUser.telephone.length()==0;
		mHttpServ.getHttp2(url, first, new HttpResponseOld(){
			public void successOld(int what, String response) {
				try {
					// getUser returns the cached instance itself, so the fields set below change
					// the shared mUser even before saveUser runs.
					final User user = getUser();
					JSONObject json = new JSONObject(response);
					user.userName = HttpResponse.getValue(json, "userName");
					user.telephone = HttpResponse.getValue(json, "telephone");
					String s = HttpResponse.getValue("0", json, "bankCardNum");
					user.bankCardNum = MathUtils.parse(0, s).intValue();
					// Reads the nested scoreAccount.synToHoyi value; a missing value defaults to
					// "N" and counts as not bound, while any other value, even an empty one,
					// counts as bound.
					user.isBindIntegral = !"N".equals(HttpResponse.getValue("N", json, "scoreAccount" , "synToHoyi"));
				
					String url = UrlUtils.getInstance().userCertCheck() ;

					// The second request never shows the loading indicator.
					mHttpServ.getHttp2(url, false, new HttpResponse(){
						@Override
						public void success(int what, JSONObject data) {
							try {
								user.isSetCert = !"N".equals(getValue("N", data, "isCert"));
								user.hasPayPwd = !"N".equals(getValue("N", data, "isSetPwd"));
								user.isBindCard = !"N".equals(getValue("N", data, "isBindCard"));
								// password, realName and idNum come from the first (account)
								// reply, not from the cert-check data; anything other than exactly
								// "N" means a login password is set.
								if(getValue(json, "password").equals("N")){
									user.hasLoginPwd = false;
								}else{
									user.hasLoginPwd = true;
								}
								if(user.isSetCert ){
									user.realName = getValue(json, "realName");
									user.idNum = getValue(json, "idNum");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void end(int what) {
							// Saving and the callback sit here, after the cert-check reply, so the
							// receiver sees fields from both replies.
							saveUser(user);
							setReceiveValue(back, user);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void saveUser(User user) {
		mUser = user;
		SharedPreferences sp = mContext.getSharedPreferences("LOGINFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Gson gson = new Gson();
		// 与 UserSession 共用这条记录：保留它存的字段（UserInfo），只写入 User 的字段
		JsonObject json = new JsonObject();
		try {
			// When nothing is stored or the stored text cannot be decoded, the merge starts from
			// an empty object.
			json = JsonParser.parseString(MathUtils.getShipNumber(sp.getString("user", ""))).getAsJsonObject();
		} catch (Exception e) {
			Log.d("user", "no stored user to merge");
		}
		// User fields overwrite same-named keys. Gson leaves out null fields by default, so a null
		// field in user keeps the stored value.
		for (Map.Entry<String, JsonElement> e : gson.toJsonTree(user).getAsJsonObject().entrySet()) {
			json.add(e.getKey(), e.getValue());
		}
		// Remembering the exact stored string lets the next getUser see no change and keep this
		// mUser instead of parsing it again.
		mUserData = MathUtils.setShipNumber(json.toString());
		editor.putString("userType", user.userType);
		editor.putString("user", mUserData);
		editor.commit();
	}

	public User getUser() {
		Log.d("user", "getUser");
		String u = mContext.getSharedPreferences("LOGINFO", Context.MODE_PRIVATE).getString("user", "");
		// Rebuilds when there is no cache or the stored string changed. After clearUser, for
		// example, mUser is null and the stored value is "", so a blank logged-out user is
		// created.
		if (mUser == null || !u.equals(mUserData)) {
			mUserData = u;
			try {
				Log.d("user", "create mUser");
				if (!"".equals(u)) {
					String data = MathUtils.getShipNumber(u);
					Gson gson = new Gson();
					User user = gson.fromJson(data, User.class);

					if (user != null) {
						User.isLogin = true;

						mUser = user;
						Log.d("user", "get mUser ok");
						return mUser;
					}
				}
			} catch (Exception e) {
				Log.d("user", "get mUser fail");
				e.printStackTrace();
			}
			// mUserData keeps the unreadable string, so it is not parsed again on each call; the
			// blank user stays until the stored string changes.
			mUser = new User();
			User.isLogin = false;
			mUser.clearAll();
			Log.d("user", "new mUser");
		}
		return mUser;
	}

	public void clearUser(){
		Log.d("clearUser 开始~~~");
		SharedPreferences sp = mContext.getSharedPreferences("LOGINFO",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clears the whole LOGINFO file, including userType, not just the user record.
		editor.clear();
		editor.commit();
		if(mUser!= null){
			mUser.clearAll();
			mUser = null;
		}
		User.isLogin = false;
		// The in-memory token and the stored TID and JSESSIONID are dropped as well, so later
		// requests carry no old session.
		CookiesManager.tokenId = "";
		PrefsUtils.removePref(mContext,"TID");
		PrefsUtils.removePref(mContext,"JSESSIONID");
		Log.d("clearUser 结束~~~");
	}

    private void removeCookie(Context context) {

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
	}
}
