/*
 * Member card data for the card screens. checkQRCode asks the server whether a scanned member QR
 * code is valid and opens card collection when it is. The card-display methods each fetch one card
 * product by cardCode through loadCardInfo, then write into the views they were given. parseCard
 * maps a card JSON object to VIPCardBean for both the list and the card face. cardImageUrl builds
 * the image path under Config.fileUrl from the shop code, card code and image name.
 */
package com.galnovia.jcnsyh.serv.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.mmbcard.ui.SellerCardCollectionActivity;
import com.galnovia.jcnsyh.model.VIPCardBean;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.vip.VIPView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联名卡（会员卡）Serv
 */
public class VIPServ extends BaseServ {

	public VIPServ(Context context) {
		super(context);
	}

	/**
	 * 商户扫描会员的联名卡二维码：有效时进入联名卡收款，否则提示。back 收到 isValid 与返回的数据 data（JSON 文本）
	 */
	public void checkQRCode(final String vipQrCodeId, final ValueCallback<Bundle> back) {
		// The QR id is URI-encoded because it is put straight into the query string.
		HttpHelper.get(ServerUrls.ShopUrls.queryQrCodeForShop + "?vipQrCodeId=" + Uri.encode(vipQrCodeId), new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				// Only an isValid value of exactly 1 counts as valid; 0 or any other number takes
				// the toast branch.
				boolean isValid = getValue(0, response, "isValid") == 1;
				if (isValid) {
					Intent i = new Intent(mContext, SellerCardCollectionActivity.class);
					i.putExtra("data", response.toString());
					i.putExtra("vipQrCodeId", vipQrCodeId);
					mContext.startActivity(i);
				} else {
					T.showShort(mContext, "请扫描有效的农商银行联名卡");
				}
				// back gets the same bundle in both branches, after the screen has been opened or
				// the toast shown.
				Bundle data = new Bundle();
				data.putBoolean("isValid", isValid);
				data.putString("data", response.toString());
				setReceiveValue(back, data);
			}
		});
	}

	/**
	 * 商户可推荐（开通）的联名卡
	 */
	public void getOtherVipCard(String shopCode, final ValueCallback<List<VIPCardBean>> back) {
		String url = UrlUtils.getInstance().getOtherVipCard() + "?shopCode=" + shopCode;
		mHttpServ.getHttp2(url, false, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// getJSONArray throws if "dataList" is missing, and a bad item also throws.
					// Either way the catch sends an empty list, so cards parsed before the failure
					// are dropped.
					JSONArray jArray = data.getJSONArray("dataList");
					List<VIPCardBean> list = new ArrayList<VIPCardBean>();
					for (int i = 0; i < jArray.length(); i++) {
						list.add(parseCard(jArray.getJSONObject(i)));
					}
					setReceiveValue(back, list);
				} catch (JSONException e) {
					e.printStackTrace();
					setReceiveValue(back, new ArrayList<VIPCardBean>());
				}
			}
		});
	}

	/**
	 * 在卡面上显示联名卡，back 收到卡的其他优惠说明（没有时为 ""）
	 *
	 * @param discountRate 账户的折扣率（0-1），无效时用卡产品的折扣率
	 * @param accountNo    卡号
	 */
	public void getMemberCardInfoAndShow(final VIPView view, String cardCode, final double discountRate,
										 final String accountNo, final ValueCallback<String> back) {
		loadCardInfo(cardCode, new ValueCallback<JSONObject>() {
			@Override
			public void onReceiveValue(JSONObject data) {
				try {
					VIPCardBean card = parseCard(data);
					// The account rate wins only when strictly between 0 and 1. For example, 0.85
					// is used as is, while 0 or 1 falls back to the card product's discount_rate.
					double rate = (discountRate > 0 && discountRate < 1) ? discountRate : card.getDiscount_rate();
					// The rate is shown as a number of 折 by multiplying by 10 and formatting with
					// "0.0#", so 0.85 is passed as 8.5. If neither rate is in (0, 1), the discount
					// text is "".
					String discount = (rate > 0 && rate < 1) ? MathUtils.format(rate * 10, "0.0#") : "";
					int level = MathUtils.parse(1, card.getCard_level()).intValue();
					view.init(card.getShop_name(), discount, accountNo, level, cardImageUrl(card));
					// A null discount_info becomes "", so back never receives null.
					setReceiveValue(back, card.getDiscount_info() == null ? "" : card.getDiscount_info());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 卡说明与年化收益率，无收益率时隐藏收益率一栏
	 */
	public void getMemberCardDiscount(String cardCode, final TextView description, final TextView interestRate,
									  final RelativeLayout interestRateLayout) {
		loadCardInfo(cardCode, new ValueCallback<JSONObject>() {
			@Override
			public void onReceiveValue(JSONObject data) {
				try {
					description.setText(rule(HttpResponse.getValue(data, "card_summary")));
					String rate = HttpResponse.getValue(data, "interest_rate");
					// The length check comes before parsing, so an empty rate never reaches
					// MathUtils.parse. A rate that is "" or parses to 0 hides the row; any other
					// value is shown formatted with a trailing "%".
					if (rate.length() == 0 || MathUtils.parse(0.0, rate).doubleValue() == 0) {
						interestRateLayout.setVisibility(View.GONE);
					} else {
						interestRate.setText(MathUtils.format(rate) + "%");
						interestRateLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 积分规则
	 */
	public void getMemberCardScore(String cardCode, final TextView ruleInfo) {
		loadCardInfo(cardCode, new ValueCallback<JSONObject>() {
			@Override
			public void onReceiveValue(JSONObject data) {
				try {
					ruleInfo.setText(rule(HttpResponse.getValue(data, "score_rule")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 等级（升级）规则
	 */
	public void getMemberCardUpdate(String cardCode, final TextView upgradeInfo) {
		loadCardInfo(cardCode, new ValueCallback<JSONObject>() {
			@Override
			public void onReceiveValue(JSONObject data) {
				try {
					upgradeInfo.setText(rule(HttpResponse.getValue(data, "upgrade_rule")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 联名卡产品信息 */
	private void loadCardInfo(String cardCode, final ValueCallback<JSONObject> back) {
		// back is called only from success, so when the request fails the callers' views keep
		// whatever they showed before.
		String url = UrlUtils.getInstance().getVipCardInfo() + "?cardCode=" + cardCode;
		mHttpServ.getHttp2(url, false, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				setReceiveValue(back, data);
			}
		});
	}

	/** 规则文字前加"・ "，没有时为"・ 无" */
	private static String rule(String text) {
		// For example, "" gives "・ 无" and "满100送10" gives "・ 满100送10".
		return "・ " + (text.length() == 0 ? "无" : text);
	}

	private static String cardImageUrl(VIPCardBean card) {
		// A null or empty card_img gives "", so the view never receives a path that ends in
		// "/imgs/".
		if (card.getCard_img() == null || card.getCard_img().length() == 0) {
			return "";
		}
		return Config.fileUrl + "/upload/bank/shop/" + card.getShop_code() + "/vipcard/"
				+ card.getCard_code() + "/imgs/" + card.getCard_img();
	}

	/**
	 * Shared by the list and the card face. discount_rate is read as a double with 0.0 passed as
	 * the default, hold_num as an int with 0, and deposit_type_value is assigned straight to its
	 * public field.
	 */
	private static VIPCardBean parseCard(JSONObject jo) throws JSONException {
		VIPCardBean bean = new VIPCardBean();
		bean.setId(HttpResponse.getValue(jo, "id"));
		bean.setCard_code(HttpResponse.getValue(jo, "card_code"));
		bean.setCard_name(HttpResponse.getValue(jo, "card_name"));
		bean.setCard_level(HttpResponse.getValue(jo, "card_level"));
		bean.setCard_summary(HttpResponse.getValue(jo, "card_summary"));
		bean.setCard_img(HttpResponse.getValue(jo, "card_img"));
		bean.setShop_code(HttpResponse.getValue(jo, "shop_code"));
		bean.setShop_name(HttpResponse.getValue(jo, "shop_name"));
		bean.setMin_open_amt(HttpResponse.getValue(jo, "min_open_amt"));
		bean.setDiscount_info(HttpResponse.getValue(jo, "discount_info"));
		bean.setDiscount_rate(HttpResponse.getValue(0.0, jo, "discount_rate"));
		bean.setInterest_rate(HttpResponse.getValue(jo, "interest_rate"));
		bean.setHold_num(HttpResponse.getValue(0, jo, "hold_num"));
		bean.deposit_type_value = HttpResponse.getValue(jo, "deposit_type_value");
		return bean;
	}
}
