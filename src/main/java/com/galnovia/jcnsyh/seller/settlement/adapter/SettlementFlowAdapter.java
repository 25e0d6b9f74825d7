/*
 * Binds settlement flow rows and routes row clicks to other screens. Each row shows the amount as
 * "+¥" plus the formatted value, the extra field as its date, and the type. In flow type 2 it also
 * shows the sub-shop name. A click in type 1 opens the sub-settlement screen with date and amount
 * when tradeType is "03", and the cashier desk with the date otherwise. A click in type 2 opens
 * the cashier desk with the date and the sub-shop name and code.
 */
package com.galnovia.jcnsyh.seller.settlement.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.entity.ItemDetail;
import com.galnovia.jcnsyh.seller.cashierdesk.ui.SellerCashierDeskActivity;
import com.galnovia.jcnsyh.seller.settlement.ui.SellerSubSettlementManagementAty;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.FormatUtils;

import java.util.List;

/** 结算流水适配器 */
public class SettlementFlowAdapter extends BaseListAdapter<ItemDetail> {
	// 流水类型: 1 或 2, 决定显示与点击跳转
	private int flowType = 1;
	/**
	 * Only compared with "03", and only when flowType is 1.
	 */
	private String tradeType = "";

	public SettlementFlowAdapter(Context mContext, String tradeType) {
		super(mContext, R.layout.seller_settlement_flow_item);
		this.tradeType = tradeType;
	}

	@Override
	public void bindView(View view, List<ItemDetail> sdItems, int position) {
		ItemDetail sdItem = getItem(position);

		TextView tv_sub_shopname = (TextView) findCachedView(view, R.id.tv_sub_shopname);
		TextView tv_total = (TextView) findCachedView(view, R.id.tv_total);
		TextView tv_money = (TextView) findCachedView(view, R.id.tv_money);
		TextView tv_time = (TextView) findCachedView(view, R.id.tv_time);

		tv_money.setText("+¥" + FormatUtils.formatMoney(sdItem.value));
		tv_time.setText(sdItem.extra);
		tv_total.setText(sdItem.type);

		// Visibility is only ever set to visible here and never reset, so rows in type 1 keep the
		// layout's default visibility.
		if (flowType == 2) {
			tv_sub_shopname.setText(sdItem.name);
			tv_sub_shopname.setVisibility(View.VISIBLE);
		}
		bindClickListener(view);
	}

	@Override
	protected void onItemClick2(View view, int position) {
		ItemDetail sdItem = getItem(position);
		if (flowType == 1) {
			if ("03".equals(tradeType)) {
				Intent intent = new Intent(context,
						SellerSubSettlementManagementAty.class);
				intent.putExtra("tradeDate", sdItem.extra);
				intent.putExtra("money", sdItem.value);
				context.startActivity(intent);
			} else {
				context.startActivity(new Intent(context,
						SellerCashierDeskActivity.class).putExtra("tranDate",
						sdItem.extra));
			}
		} else {
			// A flowType other than 1 or 2 makes row clicks do nothing.
			if (flowType != 2) {
				return;
			}

			Intent intent = new Intent(context,
					SellerCashierDeskActivity.class);
			intent.putExtra("tranDate", sdItem.extra);
			intent.putExtra("subShopName", sdItem.name);
			intent.putExtra("subShopCode", sdItem.id);
			context.startActivity(intent);
		}
	}

	/**
	 * Only stores the type and does not refresh the list. Rows already bound change their look
	 * only when they are bound again.
	 */
	public void inflateView(int flowType) {
		this.flowType = flowType;
	}

}
