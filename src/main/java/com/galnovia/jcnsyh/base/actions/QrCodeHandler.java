/*
 * Turns a scanned QR string into a Bundle with QrBundleParser and acts on its integer "QR_TYPE":
 * type 3 carries a coupon password to redeem, and type 2 carries a VIP card ID to look up. Both
 * paths need UserInfo.loggedIn; otherwise they show a toast and open the login screen with role
 * "03" through a Navigator built on the same context. Successful server responses are passed as
 * JSON strings in a "data" extra to the matching seller screen.
 */
package com.galnovia.jcnsyh.base.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.base.BaseAction;
import com.galnovia.jcnsyh.mmbcard.ui.SellerCardCollectionActivity;
import com.galnovia.jcnsyh.ticket.verify.ui.SellerVerifyCodeCheckActivity;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.QrBundleParser;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeHandler extends BaseAction {

	private Navigator navigator;

	public QrCodeHandler(Context context) {
		super(context);
		navigator = new Navigator(context);
	}

	public boolean handleQrCode(String qrCodeValue) {
		Bundle data = QrBundleParser.parseQrBundle(qrCodeValue);
		// All three handlers run before the results are combined, so each one sees the Bundle; the
		// result is true when any handler claimed the code.
		boolean b1 = handlePasswordCode(data);
		boolean b2 = handleVipCode(data);
		boolean b3 = handleInvalidCode(data);

		return b1 || b2 || b3;
	}

	private boolean handleInvalidCode(Bundle data) {
		int type = data.getInt("QR_TYPE");
		if (type == -1) {
		}
		return false;
	}

	private boolean handleVipCode(Bundle data) {
		int type = data.getInt("QR_TYPE");
		// The code counts as handled once its type matches, even when the user is only sent to log
		// in.
		if (type == 2) {
			if (!UserInfo.loggedIn) {
				ToastUtils.show(context, "请以商户身份登录");
				navigator.openLogin("03");
			} else
				queryVipCard(data.getString("vipQrCodeId"));

			return true;
		}

		return false;
	}

	private void queryVipCard(final String vipQrCodeId) {
		// The ID is URI-encoded before it is appended as a query parameter, so reserved characters
		// cannot break the URL.
		HttpHelper.get(ServerUrls.ShopUrls.queryQrCodeForShop + "?vipQrCodeId=" + Uri.encode(vipQrCodeId), new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				Integer valid = getValue(0, response, "isValid");
				// Only an "isValid" of 1 opens the card collection screen; any other value shows a
				// toast instead.
				boolean isValid = valid == 1;
				if (isValid) {
					Intent i = new Intent(context, SellerCardCollectionActivity.class);
					i.putExtra("data", response.toString());
					i.putExtra("vipQrCodeId", vipQrCodeId);
					context.startActivity(i);
				} else
					ToastUtils.show(context, "请扫描有效的农商银行联名卡");
			}
		});
	}

	public boolean handlePasswordCode(Bundle data) {
		int type = data.getInt("QR_TYPE");
		if (type == 3) {
			if (!UserInfo.loggedIn) {
				ToastUtils.show(context, "请以商户身份登录");
				navigator.openLogin("03");
			} else
				redeemCoupon(data.getString("usePassword"));

			return true;
		}

		return false;
	}

	private void redeemCoupon(String password) {
		// The coupon password is encoded and sent as captchaCode; on success, the full response is
		// logged and forwarded in the "data" extra to the verification screen.
		HttpHelper.get(ServerUrls.OrderUrls.routOrder + "?captchaCode=" + Uri.encode(password),
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject response) throws JSONException {
						AppLogger.warnTagged("券消费", response.toString());
						Intent i = new Intent(context, SellerVerifyCodeCheckActivity.class);
						Bundle b = new Bundle();
						b.putString("data", response.toString());
						i.putExtras(b);
						context.startActivity(i);
					}
				});
	}
}
