/*
 * Routes scanned QR content to an action by the QR_TYPE that QrBundleParser reads from it: 1 is a
 * shop, 2 a VIP code, 3 a ticket and 4 a recommended VIP card. The choice also depends on the
 * static User.isLogin and on user.userType, where "01" users are sent to shop and card pages and
 * other users to code checks. For a "01" user, a shop scan chains requests:
 * getVipAccountByShopCode picks either the bill discount path or the co-branded card lookup. Each
 * sao method parses the content again and returns true only when it handled its own type.
 */
package com.galnovia.jcnsyh.serv.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnovia.jcnsyh.bill.ui.BillConfirmOrderActivity;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.mmbcard.ui.MemberCardGoodsDetailAty;
import com.galnovia.jcnsyh.mmbcard.ui.SellerCardCollectionActivity;
import com.galnovia.jcnsyh.model.FavorableShopBean;
import com.galnovia.jcnsyh.model.VIPCardBean;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.serv.data.TicketServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.serv.data.VIPServ;
import com.galnovia.jcnsyh.shop.ui.ShopDetailActivity;
import com.galnovia.jcnsyh.utils.QrBundleParser;
import com.galnovia.jcnsyh.utils.JSONHelper;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描二维码
 */
public class CaptureSaoQRServ extends BaseServ {

	private UserServ us;
	private User user;
	private StartAtyServ sas;

	public CaptureSaoQRServ(Context context) {
		super(context);
		us = new UserServ(context);
		// The user is fetched once here, and every userType check in this instance uses it.
		user = us.getUser();
		sas = new StartAtyServ(context);
	}

	/**
	 * All five checks run without short-circuiting. Each one matches a different QR_TYPE, so at
	 * most one of them acts, and saoOther only ever logs.
	 */
	public boolean saoAll(String content) {
		boolean shop = saoShop(content);
		boolean ticket = saoTicket(content);
		boolean vip = saoVip(content);
		boolean recommendVip = saoRecommendVip(content);
		boolean other = saoOther(content);
		return shop || ticket || vip || recommendVip || other;
	}

	private boolean saoRecommendVip(String content) {
		boolean result = false;
		Bundle b = QrBundleParser.parseQrBundle(content);
		if (b.getInt("QR_TYPE") == 4) {
			Log.i("QRCode", "recommendvip-->" + content);
			// If nobody is logged in, the scan still counts as handled: a prompt is shown and the
			// "01" login screen opens.
			if (User.isLogin) {
				if ("01".equals(user.userType)) {
					String cardCode = QrBundleParser.parseQrBundle(content).getString(
							"cardCode");
					sas.goVipGoodsDetail(cardCode);
				} else {
					T.showShort(mContext, "请退出当前账户，以个人身份登录");
				}
			} else {
				T.showShort(mContext, "请登录");
				sas.goLogin("01");
			}
			result = true;
		}
		return result;
	}

	/**
	 * Logs content whose QR_TYPE is -1 and always returns false, so unrecognized codes stay
	 * unhandled for the caller.
	 */
	public boolean saoOther(String content) {
		Bundle b = QrBundleParser.parseQrBundle(content);
		if (b.getInt("QR_TYPE") == -1) {
			Log.i("QRCode", "other-->" + content);
		}
		return false;
	}

	/**
	 * Handles the same type 4 codes as saoRecommendVip but skips the login check and starts
	 * MemberCardGoodsDetailAty directly. saoAll does not call it.
	 */
	public boolean saoVipDetail(String content) {
		boolean result = false;
		Bundle b = QrBundleParser.parseQrBundle(content);
		if (b.getInt("QR_TYPE") == 4) {
			Log.i("QRCode", "saoVipDetail-->" + content);
			if ("01".equals(user.userType)) {
				String cardCode = b.getString("cardCode");
				Intent intent = new Intent(mContext,
						MemberCardGoodsDetailAty.class);
				intent.putExtra("cardCode", cardCode);
				mContext.startActivity(intent);
			} else {
				T.showShort(mContext, "请退出当前账户，以个人身份登录");
			}
			result = true;
		}
		return result;
	}

	public boolean saoVip(String content) {
		boolean result = false;
		Bundle b = QrBundleParser.parseQrBundle(content);
		// "01" users are told to switch to a merchant account; any other logged-in user has
		// vipQrCodeId checked by VIPServ, with no callback.
		if (b.getInt("QR_TYPE") == 2) {
			Log.i("QRCode", "vip-->" + content);
			if (User.isLogin) {
				if ("01".equals(user.userType)) {
					T.showShort(mContext, "请退出当前账户，以商户身份登录");
				} else {
					new VIPServ(mContext).checkQRCode(b.getString("vipQrCodeId"), null);
				}
			} else {
				T.showShort(mContext, "请以商户身份登录");
				sas.goLogin("03");
			}
			result = true;
		}
		return result;
	}

	public boolean saoTicket(String content) {
		boolean result = false;
		final Bundle b = QrBundleParser.parseQrBundle(content);
		if (b.getInt("QR_TYPE") == 3) {
			Log.i("QRCode", "ticket-->" + content);
			if (User.isLogin) {
				if ("01".equals(user.userType)) {
					T.showShort(mContext, "请退出当前账户，以商户身份登录");
				} else {
					TicketServ ts = new TicketServ(mContext);
					// Ticket codes are checked by their usePassword value; as with VIP codes, "01"
					// users are turned away.
					ts.checkQRCode(b.getString("usePassword"), null);
				}
			} else {
				T.showShort(mContext, "请以商户身份登录");
				sas.goLogin("03");
			}
			result = true;
		}
		return result;
	}

	public boolean saoShop(String content) {
		boolean result = false;
		final Bundle b = QrBundleParser.parseQrBundle(content);
		if (b.getInt("QR_TYPE") == 1) {
			Log.i("QRCode", "shop-->" + content);
			if (User.isLogin) {
				// "01" users go through the account lookup by shop code, and every other user
				// opens the shop detail page directly.
				if ("01".equals(user.userType)) {
					getVipAccountByShopCode(b);
				} else {
					sas.goShopDetail(b.getString("code"));
				}
			} else {
				T.showShort(mContext, "请登录");
				sas.goLogin("01");
			}
			result = true;
		}
		return result;
	}

	/**
	 * 账单优惠规则
	 * 
	 * @param b
	 */
	private void getBillRule(final Bundle b) {
		String url = UrlUtils.getInstance().findBillDiscountRuleByCode()
				+ "?shopCode=" + b.getString("code");
		HttpServ hs = new HttpServ(mContext);
		hs.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					FavorableShopBean shop = new FavorableShopBean();
					shop.setCode(b.getString("code"));
					shop.setName(getValue(data, "shopName"));
					// The cast requires the context to be an Activity, although BaseServ accepts
					// any Context.
					BillConfirmOrderActivity.actionStart((Activity) mContext,
							shop);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(int what, int errorCode, String msg) {
				super.error(what, errorCode, msg);
				// Error 40097 shows the server's message; any other error falls back to the shop
				// detail page for the same shop code.
				if (errorCode == 40097) {
					T.showShort(mContext, msg);
				} else {
					ShopDetailActivity.actionStart((Activity) mContext, null,
							b.getString("code"));
				}
			}
		});
	}

	private void getVipAccountByShopCode(final Bundle b) {
		String url = UrlUtils.getInstance().getVipAccountByShopCode()
				+ "?shopCode=" + b.getString("code");
		HttpServ hs = new HttpServ(mContext);
		hs.getHttp2(url, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// optInt returns 0 when "result" is missing, so a reply without it takes the
					// card branch. 1 leads to the bill rule, and any other value does nothing.
					int result = obj.optInt("result");
					if (result == 1) {
						// 账单
						getBillRule(b);
					} else if (result == 0) {
						// 联名卡
						Log.i("QRCode", "联名卡");
						String accountNo = obj.getJSONObject("data").optString(
								"accountNo");
						getVipCardInfo(accountNo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 联名卡信息
	 * 
	 * @param accountNo
	 */
	protected void getVipCardInfo(final String accountNo) {
		String url = UrlUtils.getInstance().getShopVipAccByNo()
				+ "?accountNo=" + accountNo;
		HttpServ hs = new HttpServ(mContext);
		hs.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				// If parsing fails, card stays null: the intent is built, but only the "empty
				// card" toast is shown and nothing starts.
				VIPCardBean card = null;
				try {
					card = JSONHelper.parseVIPCard(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mContext,
						SellerCardCollectionActivity.class);
				intent.putExtra("vipCard", card);
				intent.putExtra("state", 1);
				if (accountNo != null) {
					intent.putExtra("accountNo", accountNo);
				}
				if (card == null) {
					T.showShort(mContext, "联名卡为空");
					return;
				}
				mContext.startActivity(intent);
			}
		});
	}
}
