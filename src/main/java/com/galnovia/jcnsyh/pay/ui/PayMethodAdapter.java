/*
 * Binds the payment-method rows built in PayActivity.getPayWays and marks one of them as chosen.
 * getItemView fills each row from the entry's icon, name and description keys and shows the
 * selected or unselected mark. setSelected moves the mark and redraws the list.
 */
package com.galnovia.jcnsyh.pay.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Description:支付方式适配器
 * </p>
 */
public class PayMethodAdapter extends BaseAdapter<HashMap<String, Object>> {
	/**
	 * Index of the marked row; it starts at 0, which matches PayActivity's default payWay taken
	 * from entry 0.
	 */
	private int selected = 0;

	public PayMethodAdapter(Context context, ArrayList<HashMap<String, Object>> funList) {
		super(funList, context, R.layout.item_paymentmethod);
	}

	@Override
	public void getItemView(View v, List<HashMap<String, Object>> funList, int position) {
		ImageView payicon = (ImageView) findView(v, R.id.payicon);
		TextView paymethodname = (TextView) findView(v, R.id.paymethodname);

		TextView paymethoddescriptiuon = (TextView) findView(v, R.id.paymethoddescriptiuon);
		ImageView payMethodIsChosed = (ImageView) findView(v, R.id.payMethodIsChosed);

		HashMap<String, Object> map = funList.get(position);
		// The icon is stored in the map as an Integer resource id; it is turned into text and
		// parsed back before use.
		payicon.setImageResource(Integer.valueOf(map.get("payicon").toString()));
		paymethodname.setText(map.get("paymethodname").toString());
		paymethoddescriptiuon.setText(map.get("paymethoddescriptiuon").toString());
		if (selected == position) {
			payMethodIsChosed.setImageResource(R.drawable.red_selected);
		} else {
			payMethodIsChosed.setImageResource(R.drawable.red_unselected);
		}
	}

	public void setSelected(int selected) {
		// Out-of-range positions fall back to row 0; for example, with two entries, setSelected(5)
		// marks the first row.
		if (selected < 0 || selected >= getCount()) {
			selected = 0;
		}
		this.selected = selected;
		notifyDataSetChanged();
	}

}
