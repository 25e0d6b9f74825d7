/*
 * Fetches shop data over HTTP through the inherited mHttpServ and hands the results to
 * ValueCallbacks through setReceiveValue. getShopInfo parses a raw reply into a Bundle of four
 * text fields. getShopListData turns each entry of the reply's "dataList" array into a
 * FavorableShopBean and delivers the whole list at once.
 */
package com.galnovia.jcnsyh.serv.data;

import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.model.FavorableShopBean;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServ extends BaseServ {

	public ShopServ(Context context) {
		super(context);
	}

	public void checkQRCode(String shopCode, ValueCallback<Bundle> back) {
	}

	public void getShopInfo(String shopCode, final ValueCallback<Bundle> back) {
		// The shop code is joined with "&", not "?", and is not URL-encoded.
		String url = UrlUtils.getInstance().shopDetail() + "&shopCode="+shopCode;
		mHttpServ.getHttp2(url, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
				try {
					JSONObject j = new JSONObject(response);
					Bundle data = new Bundle();
					data.putString("shopDesc", HttpResponse.getValue(j, "shopDesc"));
					data.putString("trafficGuide", HttpResponse.getValue(j, "trafficGuide"));
					data.putString("topService", HttpResponse.getValue(j, "topService"));
					data.putString("openTime", HttpResponse.getValue(j, "openTime"));
					
					// On a JSONException the callback is never called; the error text goes to
					// T.testShow instead, so receivers get no null to react to.
					setReceiveValue(back, data);
				} catch (JSONException e) {
					e.printStackTrace();
					T.testShow(mContext, e.toString());
				}
			}
		});
	}

	/**
	 * Receivers must handle a null list: on an HTTP error the callback gets null. On a
	 * JSONException while parsing, the callback gets null as well.
	 */
	public void getShopListData(String url, boolean showWaitDialog, final ValueCallback<List<FavorableShopBean>> back) {
				mHttpServ.getHttp2(url, showWaitDialog,
				new HttpResponse() {
							public void start(int what) {
								super.start(what);
							};
							@Override
							public void success(int what, org.json.JSONObject data) {
									try {
										// One malformed entry makes the whole list fail, not just
										// that entry.
										JSONArray ary = getJArray(data, "dataList");
										List<FavorableShopBean> list = new ArrayList<FavorableShopBean>();
										for (int i = 0; i < ary.length(); i++) {
											JSONObject jb = ary.getJSONObject(i);
											FavorableShopBean bean = new FavorableShopBean();
											bean.setId(jb.optString("id"));
											bean.setCode(jb.optString("code"));
											bean.setName(jb.optString("name"));
											bean.setArea_name(jb.optString("area_name"));
											// For code "S01" and img_name "a.jpg" this gives
											// Config.fileUrl + "/upload/bank/shop/S01/a.jpg"; a
											// missing img_name makes optString return "", so the
											// URL ends in "/S01/".
											bean.setImg_name(Config.fileUrl+"/upload/bank/shop/"+jb.optString("code")+"/"+jb.optString("img_name"));
											bean.setConsume_count(jb.optString("consume_count"));
											bean.setMark_count(jb.optString("mark_count"));
											bean.setLatitude(jb.optString("latitude"));
											bean.setLongitude(jb.optString("longitude"));
											bean.setDistance(jb.optString("distance"));
											bean.setMark(jb.optString("mark"));
											bean.setCard_code(jb.optString("card_code"));
											bean.setHold_num(jb.optString("hold_num"));
											bean.setVip_discount_rate(jb.optString("vip_discount_rate"));
											bean.setDiscount_info(jb.optString("discount_info"));
											bean.setBill_rate(jb.optString("bill_rate"));//返折率
											bean.abbreviation = jb.optString("abbreviation");
											// A missing key already gives "" from optString, but a
											// JSON null comes back as the text "null", so it is
											// mapped to an empty string here.
											if(bean.abbreviation.equals("null")){
												bean.abbreviation = "";
											}
											list.add(bean);
										}
										setReceiveValue(back, list);
									} catch (JSONException e) {
										e.printStackTrace();
										setReceiveValue(back, null);
									}
									
								
							};


					@Override
					public void error(int what, int errorCode, String msg) {
						// The base handling runs first, then receivers get null so they can stop
						// waiting.
						super.error(what, errorCode, msg);
						setReceiveValue(back, null);
					}
        });
	}
}
