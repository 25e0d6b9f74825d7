/*
 * Logs in with a phone number and password. pwdLogin checks the phone number and the optional
 * referrer number, then sends a GET request with the encoded password, the device model and the
 * device id. On result 0, setNeedCache copies the needCache fields into the stored User and sets
 * the static login flags; on result 1 the server message is shown.
 */
package com.galnovia.jcnsyh.serv.action;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.utils.AppManagerUtil;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServ extends BaseServ {

	public LoginServ(Context context) {
		super(context);

	}

	public void pwdLogin(final String userType, final String phone,
			String password, String recomdMobile) {
		// isMatched returns true for a valid number, so phoneEmpty really means the number is well
		// formed. Only the phone number is validated here, even though the message also mentions
		// the password.
		boolean phoneEmpty = ParamUtils.isMatched(phone, 1);
		boolean recomdEmpty = TextUtils.isEmpty(recomdMobile);// 可以为空

		if (!phoneEmpty) {
			T.showShort(mContext, "手机号码或密码格式不对！");
			return;
		}

		// The referrer number is optional and is validated only when it is not empty.
		if (!recomdEmpty && !ParamUtils.isMatched(recomdMobile, 1)) {
			T.showShort(mContext, "推荐人手机号码不对！");
			return;
		}

		StringBuffer url = new StringBuffer();
		url.append(UrlUtils.getInstance().LoginPerson());
		url.append("?userName=").append(phone);
		url.append("&password=").append(ParamUtils.encode(password));
		url.append("&userType=").append(userType);
		// The referrer is appended without encoding; a null value is written by StringBuffer as
		// the text "null".
		url.append("&recomdMobile=").append(recomdMobile);

		url.append("&deviceMsg=").append(ParamUtils.encode(Build.MODEL));
		url.append("&deviceSN=").append(
				AppManagerUtil.getDeviceId(mContext));
		
		mHttpServ.getHttp2(url.toString(), false, new HttpResponseOld() {

			@Override
			public void successOld(int what, String msg) {
				JSONObject jsonOBJ;
				try {
					jsonOBJ = new JSONObject(new String(msg));

					// Result values other than 0 and 1 are ignored without any message.
					int result = Integer.valueOf(jsonOBJ.getString("result"));

					switch (result) {
					case 0:// 登录成功
						setNeedCache(jsonOBJ, phone);
						break;
					case 1:// 登录错误
						T.showShort(mContext, jsonOBJ.getString("msg"));
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mContext, "登录失败，请稍后重试！");
				}
			}
		});

	}

	private void setNeedCache(JSONObject jsonOBJ, String telephone)
			throws JSONException {
		String userCode = HttpResponse
				.getValue(jsonOBJ, "needCache", "userCode");
		String userId = HttpResponse.getValue(jsonOBJ, "needCache", "userId");
		String userType = HttpResponse.getValue(jsonOBJ, "needCache",
				"userType");
		// The static flags are set first; the user is then saved, and getUserData is called only
		// after the new code, id, type and phone are stored.
		User.isLogin = true;// 登录成功
		User.canGetAwardBonus = true;

		UserServ us = new UserServ(mContext);
		User user = us.getUser();
		user.code = userCode;
		// A userId that cannot be parsed is stored as 0.
		user.id = MathUtils.parse(0L, userId).longValue();
		user.userType = userType;
		user.telephone = telephone;
		us.saveUser(user);
		us.getUserData();
	}

}
