/*
 * Checks search text against the fixed testKeys list, ignoring case, and runs the debug action for
 * the matched index. The actions turn the connection test or logging on or off, or show the device
 * id, UUID, package name, server address or location. debugTest returns true for any match,
 * including index 0, which does nothing.
 */
package com.galnovia.jcnsyh.serv.action;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.utils.AppManagerUtil;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Utils;

import org.apache.log4j.Level;

/**
 * 
 * 搜索Serv
 * 
 */
@SuppressLint("DefaultLocale")
public class SearchServ extends BaseServ {

	public SearchServ(Context context) {
		super(context);
	}

	public boolean debugTest(String content) {
		// 临时测试内容
		int testKeyIndex = indexOfTestKey(content);
		boolean result = false;

		if (testKeyIndex != -1) {
			switch (testKeyIndex) {
			case 1:// 打开连接测试
				T.showLong(mContext, "openTest");
				VtoBankApplication.setConnectTest(true);
				break;
			// Closing the connection test also logs the user out and restarts the app.
			case 2:// 关闭连接测试
				T.showLong(mContext, "closeTest");
				VtoBankApplication.setConnectTest(false);
				Utils.loginOut(mContext);
				AppManagerUtil.restartApp();
				break;
			case 0:
				break;
			case 3:
				Log.open = true;
				Log.init();
				// Logging is switched on, then initialized, and then set to show every level.
				Log.setShowLevel(Level.ALL);
				break;
			case 4:
				Log.open = false;
				break;
			case 5:
				T.showLong(mContext, AppManagerUtil.getDeviceId(mContext));
				break;
			case 6:
				T.showLong(mContext, AppManagerUtil.getUUID(mContext));
				break;
			case 7:
				T.showLong(mContext, mContext.getPackageName());
				break;
			case 8:
				T.showLong(mContext, Config.subUrl);
				break;
			case 9:
				// Case 9 falls through into default, which only breaks.
				T.showLong(mContext, "lat=" + Utils.latlon[0] + ";lon=" + Utils.latlon[1]);
			default:
				break;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Each key's position is its case label in debugTest, so reordering this array changes which
	 * action a key triggers.
	 */
	private static final String[] testKeys = new String[] { "yinfeng2012",
			"yinfeng2016", "yinfeng2013", "openLog", "closeLog", "deviceId",
			"029029029", "package", "serviceAddr", "location" };

	/**
	 * 是否有测试内容
	 * 
	 * @param content
	 * @return
	 */
	private int indexOfTestKey(String content) {
		for (int i = 0; i < testKeys.length; i++) {
			// The whole content must equal a key; a null content never matches and yields -1.
			if (testKeys[i].equalsIgnoreCase(content)) {
				return i;
			}
		}
		return -1;
	}
}
