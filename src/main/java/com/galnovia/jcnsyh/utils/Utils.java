/*
 * Holds static state shared by older screens: the city list, the matched city, coordinates, card
 * codes and a balance. It also manages one process-wide loading dialog bound to the Activity that
 * opened it. loginOut clears the locally stored user before running Navigator's logout.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Activity;
import android.content.Context;

import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.model.home.CityModel;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 旧页面共用的状态（城市、定位、会员卡）与加载框、退出登录
 */
public class Utils {

	/** 首页加载的可选城市 */
	public static ArrayList<CityModel> cityList = new ArrayList<CityModel>();
	/** 与定位地址（AppState.address）匹配的城市 */
	public static String cityName;
	public static String cityCode;
	/** 当前位置 [纬度, 经度]，未定位时为 0；即定位写入的 AppState.coordinates */
	public static double[] latlon = AppState.coordinates;
	/** 定位地图页是否已关闭 */
	public static boolean isGpsActivityOver = true;
	/** 购卡/充值时暂存的 cardCode、userCode，用完置空 */
	public static HashMap<String, String> hmCardCode;
	/** 会员卡详情页读到的账户余额(格式化后) */
	public static String carBalance;

	private static LoadingDialog progressDialog;
	/** 加载框所在的页面 */
	private static Activity progressActivity;

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** 显示加载框，同一时间只有一个；非 Activity 或页面已结束时不显示 */
	public static void startProgressDialog(Context context, String message) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		// A dialog still owned by another Activity is dismissed first, so a new one is built for
		// this context instead of reusing another screen's window.
		if (progressDialog != null && progressActivity != context) {
			stopProgressDialog();
		}
		if (progressDialog == null) {
			progressDialog = LoadingDialog.show((Activity) context);
			progressActivity = (Activity) context;
		}
		// When the same Activity calls again, the existing dialog is reused and only its message
		// changes.
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在页面已销毁
				AppLogger.warnTagged("Utils", e.toString());
			}
			// The fields are cleared even when dismiss threw, so the next start builds a fresh
			// dialog.
			progressDialog = null;
			progressActivity = null;
		}
	}

	/** 退出登录：清掉旧版缓存的用户，再走 Navigator 的退出流程(通知服务端、清会话、回登录页) */
	public static void loginOut(Context context) {
		new UserServ(context).clearUser();
		new Navigator(context).logout();
	}
}
