/*
 * Turns a server JSON list of payment types into selectable rows and tracks which single row is
 * chosen. setPayWays maps each known type code to a fixed icon and name, and the row click handler
 * moves the selection and redraws. getSelectedType reports the chosen type code back to the pay
 * screen.
 */
package com.galnovia.jcnsyh.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.pay.model.PaymentMethod;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodAdapter extends BaseListAdapter<PaymentMethod> {

	/**
	 * The selection starts at 0, so the first row is preselected. setPayWays does not reset it.
	 */
	private int selectedIndex = 0;

	public PaymentMethodAdapter(Context context) {

		super(context, R.layout.item_paymentmethod);

	}

	@Override
	public void bindView(View view, List<PaymentMethod> data, int position) {

		ImageView ico = (ImageView) this.findView(R.id.payicon);
		TextView paymethodname = (TextView) this.findView(R.id.paymethodname);
		TextView paymethoddescriptiuon = (TextView) this.findView(R.id.paymethoddescriptiuon);
		ImageView ischosed = (ImageView) this.findView(R.id.payMethodIsChosed);

		ico.setImageResource(((PaymentMethod) this.getItem(position)).iconRes);
		paymethodname.setText(((PaymentMethod) this.getItem(position)).name);
		paymethoddescriptiuon.setText(((PaymentMethod) this.getItem(position)).desc);
		// Only the row whose position equals selectedIndex gets the selected drawable, so exactly
		// one mark shows while that index is in range.
		ischosed.setImageResource(selectedIndex == position ? R.drawable.red_selected : R.drawable.red_unselected);

		bindClickListener(view);

	}

	@Override
	protected void onItemClick2(View view, int position) {
		selectedIndex = position;
		// The redraw is needed to move the mark, because bindView is the only place where the icon
		// is chosen.
		this.notifyDataSetChanged();
	}

	/**
	 * @category 获取选中的支付选型结果
	 * @return 支付方式
	 */
	public int getSelectedType() {

		// This check guards an empty list or a shorter replacement list. For example, if index 2
		// is selected and the list is replaced with two entries, 2 >= 2 and the method returns -1.
		if (selectedIndex >= this.getCount()) {
			return -1;
		}

		return ((PaymentMethod) this.getItem(selectedIndex)).type;
	}

	/**
	 * 支付方式处理
	 */
	public void setPayWays(JSONArray payWayList) throws JSONException {

		List<PaymentMethod> paymentmethods = new ArrayList<PaymentMethod>();

		for (int i = 0; i < payWayList.length(); i++) {

			JSONObject o = payWayList.getJSONObject(i);
			// A missing or unknown thirdPayType falls through every branch, so that entry is
			// skipped and gets no row.
			int thirdPayType = ResponseCallback.getValue(-1, o, "thirdPayType");

			if (thirdPayType == 1) {
				PaymentMethod m = new PaymentMethod();
				m.type = 1;
				m.iconRes = R.drawable.weixin_ico;
				m.name = "微信";
				m.desc = ResponseCallback.getString(o, "desc");
				paymentmethods.add(m);
			} else if (thirdPayType == 2) {
				PaymentMethod m = new PaymentMethod();
				m.type = 2;
				m.iconRes = R.drawable.zhifubao_ico;
				m.name = "支付宝";
				m.desc = ResponseCallback.getString(o, "desc");
				paymentmethods.add(m);
			} else if (thirdPayType == 3) {
				PaymentMethod m = new PaymentMethod();
				m.type = 3;
				m.iconRes = R.drawable.yinlian_ico;
				m.name = "银联";
				m.desc = ResponseCallback.getString(o, "desc");
				paymentmethods.add(m);
			}
		}

		this.setItems(paymentmethods);
	}
}
