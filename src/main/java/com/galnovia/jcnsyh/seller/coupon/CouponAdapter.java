/*
 * Binds CouponInfo rows to item_coupon views and lets the seller withdraw a coupon. getView fills
 * each row through a ViewHolder cached in the view's tag and attaches a cancel click that opens a
 * confirmation dialog. Confirming calls cancelCoupon, which sends the coupon's period value (the
 * server "code") to couponCancel and removes the row only when the server answers. The list is the
 * caller's own object, so a removal also changes the activity's list.
 */
package com.galnovia.jcnsyh.seller.coupon;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponAdapter extends BaseAdapter {
	private List<CouponInfo> coupons = new ArrayList<CouponInfo>();
	private int selectedPosition = -1;
	private Context context;
	private LayoutInflater inflater;

	public CouponAdapter(Context mContext,
			List<CouponInfo> coupons) {
		this.context = mContext;
		// Keeps the caller's list reference, which replaces the field's initial empty list.
		this.coupons = coupons;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return coupons.size();
	}

	public Object getItem(int position) {
		return coupons.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a removal.
		return position;
	}

	private static class ViewHolder {
		TextView moneyText; // 面值
		TextView remainText; // 满多少元可用
		TextView countText; // 剩余张数|已领数
		TextView validText; // 有效天数
		TextView timeText;
		TextView cancelText;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new view is inflated and searched with findViewById; a recycled view reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_coupon, null);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.remainText = (TextView) convertView
					.findViewById(R.id.tv_kymoney);
			holder.countText = (TextView) convertView
					.findViewById(R.id.tv_munber);
			holder.validText = (TextView) convertView.findViewById(R.id.tv_day);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.cancelText = (TextView) convertView
					.findViewById(R.id.tv_chexiao);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Amounts go through FormatUtils.formatMoney, while counts and days are shown as the raw
		// strings from the server.
		holder.moneyText.setText(FormatUtils.formatMoney(coupons
				.get(position).getAmount()));
		holder.remainText.setText("满"
				+ FormatUtils.formatMoney(coupons.get(position)
						.getUsableAmount()) + "元可用");
		holder.countText.setText("剩余" + coupons.get(position).getRemainCount()
				+ "张|已领" + coupons.get(position).getReceivedCount());
		holder.validText.setText("有效期："
				+ coupons.get(position).getValidDays() + "天");
		holder.timeText.setText("活动起止时间：" + coupons.get(position).getActivityTime());
		// The listener is set again on every bind. A recycled view therefore cancels the coupon
		// now at this position, not the one it showed before.
		holder.cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showCancelDialog(position, coupons
						.get(position).getPeriod());
			}
		});

		return convertView;
	}

	private void showCancelDialog(final int position, final String period) {
		com.galnovia.jcnsyh.view.CommonDialog.Builder builder = new com.galnovia.jcnsyh.view.CommonDialog.Builder(
				context);
		// 取消按钮
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 确认按钮
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelCoupon(position, period);
						dialog.dismiss();
					}
				});
		// The title reads the remaining count at the moment the dialog opens.
		builder.setTitle("本次促销还有" + coupons.get(position).getRemainCount()
				+ "个红包未被领取，是否确认撤销？");
		builder.buildDialog(
				R.layout.dialog_certificate_layout, R.id.ivContent,
				R.id.sure_tv, R.id.cancel_tv).show();
	}

	private void cancelCoupon(final int position, String code) {
		final CouponInfo coupon = coupons.get(position);
		// The code is appended to the URL as it is; the row stays in the list until the callback
		// runs.
		HttpHelper.get(ApiConfig.ServerUrls.UserUrls.couponCancel + "?code="
				+ code, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject jo) throws JSONException {
				// The row is removed locally only after the server confirms, using the item
				// captured when the cancel was requested.
				coupons.remove(coupon);
				// Redraws the rows after the removal from the shared list.
				notifyDataSetChanged();
			}
		});
	}
}
