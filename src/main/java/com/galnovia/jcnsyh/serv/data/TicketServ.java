package com.galnovia.jcnsyh.serv.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.serv.BaseServ;
import com.galnovia.jcnsyh.ticket.verify.ui.SellerVerifyCodeCheckActivity;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketServ extends BaseServ {

	public TicketServ(Context context) {
		super(context);
	}

	/**
	 * A password counts as valid only when code is "0" and result is "OK", both compared
	 * case-insensitively. Only then does the verification screen open, with the reply (the ticket's
	 * details) under the "data" extra. Every other outcome shows the result text.
	 */
	public void checkQRCode(final String usePassword, final ValueCallback<Bundle> back) {
		String url = UrlUtils.getInstance().NewShopTicket()+ "?usePassword=" + usePassword;
		mHttpServ.getHttp2(url, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
			   try {
			        JSONObject json = new JSONObject(response);
			        String code = HttpResponse.getValue(json, "code");
			        String msg = HttpResponse.getValue(json, "msg");
					String result = HttpResponse.getValue(json, "result");
					
					if("0".equalsIgnoreCase(code)){
				        if("OK".equalsIgnoreCase(result)){
							Intent intent = new Intent(mContext, 
									SellerVerifyCodeCheckActivity.class);
							Bundle bundle = new Bundle();
							// 验证页从 "data" 读取券的信息（即本次返回的内容）
							bundle.putString("data", response);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
				        	T.showShort(mContext, msg);
				        } else {
				        	T.showShort(mContext, result);
				        }
					} else {
						T.showShort(mContext, result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mContext, "验证出错");
				}
			}
		});
	}
	
	
	

}
