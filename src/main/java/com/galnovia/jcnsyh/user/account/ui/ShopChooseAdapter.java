/*
 * Lists shops held as string maps and shows each one's "shopName". Tapping a row returns that
 * row's "shopCode", together with the loginAuthId set through setLoginAuthId, to the caller as
 * RESULT_OK and finishes it. The context must be an Activity, because onItemClick2 casts it.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;

import java.util.HashMap;
import java.util.List;

public class ShopChooseAdapter extends BaseListAdapter<HashMap<String,String>> {
	/**
	 * Put into every result; if setLoginAuthId was never called, the result carries null.
	 */
	private String loginAuthId;
	
	public void setLoginAuthId(String loginAuthId) {
		this.loginAuthId = loginAuthId;
	}
	
	public ShopChooseAdapter(Context context) {
		super(context, R.layout.item_merchants_choose);
	}
	
	@Override
	public void bindView(View convertView,
			List<HashMap<String, String>> data,
			int pos) {
		TextView tv = (TextView) findView(R.id.text_children);
		tv.setText(data.get(pos).get("shopName"));
		
		bindClickListener(convertView);
	}

	@Override
	protected void onItemClick2(View v, int pos) {
		Intent intent = new Intent();
		intent.putExtra("shopCode", this.getItem(pos).get("shopCode"));
		intent.putExtra("loginAuthId", loginAuthId);
		((Activity) context).setResult(Activity.RESULT_OK, intent);
		((Activity) context).finish();
		
	}
}
