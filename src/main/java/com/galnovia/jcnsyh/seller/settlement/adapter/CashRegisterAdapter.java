/*
 * Binds cash-box record rows. For each position, the item's preformatted type, sub-description,
 * amount and time strings are copied into the four TextViews of seller_cash_register_item.
 */
package com.galnovia.jcnsyh.seller.settlement.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.shopper.CashRegisterItemBean;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;

import java.util.List;

public class CashRegisterAdapter extends BaseAdapter<CashRegisterItemBean> {

	public CashRegisterAdapter(Context context) {
		super(context, R.layout.seller_cash_register_item);
	}

	@Override
	public void getItemView(View v, List<CashRegisterItemBean> list, int position) {
		TextView tv_type = (TextView) findView(v, R.id.tv_type);
		TextView tv_sub_desc = (TextView) findView(v, R.id.tv_sub_desc);
		TextView tv_money = (TextView) findView(v, R.id.tv_money);
		TextView tv_time = (TextView) findView(v, R.id.tv_time);

		// The strings arrive ready to display (CashRegisterFrgm builds them with their prefixes
		// and currency signs), so nothing is formatted here.
		tv_type.setText(getItem(position).type);
		tv_sub_desc.setText(getItem(position).sub_desc);
		tv_money.setText(getItem(position).money);
		tv_time.setText(getItem(position).time);

	}

}
