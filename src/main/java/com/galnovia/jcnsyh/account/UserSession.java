/*
 * Keeps the logged-in user both in a static in-memory UserInfo and in the private "LOGINFO"
 * preferences. There it is stored as Gson JSON passed through FormatUtils.encodeBase64Reversed,
 * beside an "afterToken" marker. getUser reads the cache first, then the preferences, and falls
 * back to an empty UserInfo with UserInfo.loggedIn false. syncUserInfo merges server JSON into
 * that user and saves it, while clearUser wipes the stored user and the TID and JSESSIONID session
 * cookies.
 */
package com.galnovia.jcnsyh.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galnovia.jcnsyh.base.BaseAction;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.utils.http.CookiesManager;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存取用户登录状态
 */
public class UserSession extends BaseAction {

	private static UserInfo currentUser = null;
	
	public UserSession(Context context){
		super(context);
	}
	
	/**
	 *  同步用户信息
	 */
	public void syncUserInfo(String baseUserInfo){
		try {
			// The ResponseCallback is used only for its field helpers: onSuccess is called
			// directly on the parsed string, so no request is made here. A malformed string throws
			// JSONException before onSuccess runs, and nothing changes.
			new ResponseCallback(){
				@Override
				public void onSuccess(JSONObject object) throws JSONException {
					// Fields are written onto the current user rather than a fresh object, so any
					// field not set below keeps its previous value.
					UserInfo info = getUser();
					info.userType = getString(object, "userType");
					info.userName = getString(object, "userName");
					info.mobile = getString(object, "mobile");
					info.shopName = getString(object, "shopName");
					info.shopType = getString(object, "shopType");
					info.shopCode = getString(object, "shopCode");
					info.score = getValue(5.0, object, "mark");

					info.shopStatus = getValue("", object, "shopStatus");
					info.certified = getValue(0, object, "isUserCert") == 1;
					// When isUserCert is not 1, realName and idNum are left as they were.
					if(info.certified){
						info.realName = getString(object, "realName");
						info.idNum = getString(object, "idNum");
					}
					info.bankCardBound = getValue(0, object, "isBindBankCard") == 1;
					info.loginPwdSet = getValue(0, object, "isSetLoginPwd") == 1;
					info.payPwdSet = getValue(0, object, "isSetPayPwd") == 1;
					info.tradeTip = getValue(0, object, "isTradeTip") == 1;
					info.pushEnabled = getValue(0, object, "isPush") == 1;

					saveUser(info);
				}
			}.onSuccess(new JSONObject(baseUserInfo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存注册返回的商户信息：与同步用户信息相同的字段，解析后存为当前用户
	 */
	public void saveShopInfo(String shopInfo){
		syncUserInfo(shopInfo);
	}

	public void saveUser(UserInfo userInfo){
		currentUser = userInfo;
		SharedPreferences sharedPreferences = context.getSharedPreferences("LOGINFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Gson gson = new Gson();
		String sJson = gson.toJson(userInfo);
		// getUser accepts the stored user only while this marker is "1".
		editor.putString("afterToken", "1");
		editor.putString("userType", userInfo.userType);
		String user = FormatUtils.encodeBase64Reversed(sJson);
		editor.putString("user", user);
		// commit writes synchronously, so the values are stored before the method returns.
		editor.commit();
	}
	
	public UserInfo getUser(){
		if(currentUser == null){
			try{
				SharedPreferences sharedPreferences = context.getSharedPreferences("LOGINFO",
					Context.MODE_PRIVATE);

				String user = sharedPreferences.getString("user", "");
				String afterToken = sharedPreferences.getString("afterToken", "");
				AppLogger.debug("afterToken = " + afterToken);
				// An empty stored user or a marker other than "1" means there is no session; a
				// wrong marker also clears the stored user and the cookies.
				if("".equals(user)
						|| !afterToken.equals("1")){
					if (!afterToken.equals("1")){
						AppLogger.debug("clearUser = " + afterToken);
						clearUser();
					}
				}else{
					String sJson = FormatUtils.decodeBase64Reversed(user);
					Gson gson = new Gson();
					UserInfo userInfo = gson.fromJson(sJson, UserInfo.class);
					if(userInfo != null){
						UserInfo.loggedIn = true;
						currentUser = userInfo;
						return currentUser;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Reached on every failure path. The empty user is cached, so later calls return it
			// without rereading preferences until clearUser resets the cache.
			currentUser = new UserInfo();
			UserInfo.loggedIn = false;
		}
		return currentUser;
	}
	
	public void clearUser(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("LOGINFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only the user entries are removed; the afterToken marker stays.
		editor.remove("user");
		editor.remove("userType");
		editor.commit();
		currentUser = null;
		UserInfo.loggedIn = false;
		// 退出时也要清除cookies
		PrefsUtils.removePref(context,"TID");
		PrefsUtils.removePref(context,"JSESSIONID");
		CookiesManager.tid = "";
		CookiesManager.jsessionId = "";
	}
}
