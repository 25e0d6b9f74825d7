/*
 * Sends and checks SMS verification codes through HttpHelper. One static attempt counter is shared
 * by all screens. getCheckNum and every successful send reset it to five, and each checkCode call
 * spends one attempt before its request is sent. At zero, checks are refused locally with a toast
 * until a new code is sent.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;

import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 短信验证码：发送、校验，并限制每个页面的校验次数
 */
public class ValidateCodeUtils {

	/** 每次进入页面或重新获取验证码后允许校验的次数 */
	private static final int MAX_CHECK_NUM = 5;

	private static int checkNum = MAX_CHECK_NUM;

	public interface CallBack {
		void success();
	}

	/** 进入页面时重置可校验次数，返回该次数 */
	public static int getCheckNum(Context context) {
		checkNum = MAX_CHECK_NUM;
		return checkNum;
	}

	/** 给 phone 发送 validType 类验证码，用户类型取当前登录用户 */
	public static void sendCode(final Context context, String phone, String validType) {
		// A phone number failing ParamUtils rule 1 stops here with a toast, and no request is
		// made.
		if (!ParamUtils.isMatched(phone, 1)) {
			T.showShort(context, "请输入正确的手机号码");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", phone);
		params.put("validType", validType);
		params.put("userType", new UserServ(context).getUser().userType);
		HttpHelper.get(ServerUrls.FileUrls.queryVerifySMS, params, new ResponseCallback(context) {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				checkNum = MAX_CHECK_NUM;
				// A prompt field in the reply replaces the default success message.
				if (hasPath(response, "prompt")) {
					T.showShort(context, getString(response, "prompt"));
				} else {
					T.showShort(context, "验证码发送成功");
				}
			}
		});
	}

	/** 向服务端校验验证码，通过后回调 callBack.success() */
	public static void checkCode(Context context, String userType, String phone, String code,
								 String validType, final CallBack callBack) {
		if (checkNum <= 0) {
			T.showShort(context, "验证次数过多，请重新获取验证码");
			return;
		}
		// The attempt is counted before the reply arrives, so failed requests and wrong codes each
		// use one. After five calls, the sixth is refused.
		checkNum--;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", phone);
		params.put("captcha", code);
		params.put("validType", validType);
		params.put("userType", userType);
		HttpHelper.get(ServerUrls.FileUrls.sengBindPhoneVerify, params, new ResponseCallback(context) {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// Only a successful response reaches the callback; anything else is left to
				// ResponseCallback.
				callBack.success();
			}
		});
	}
}
