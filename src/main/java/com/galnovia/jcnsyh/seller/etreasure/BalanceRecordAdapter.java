/*
 * Turns a list of WithdrawRecord objects into item_etreasure3 rows for a ListView, reusing
 * recycled rows through a view holder stored in each row's tag. For each position, getView shows
 * the record's billStatusValue as the type. The same value picks the money prefix and colour. The
 * second line shows the available cash amount and the third the submit date. DepositDetailAdapter
 * creates one of these once its record request succeeds.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class BalanceRecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * The constructor replaces this empty list with the caller's list, so the adapter reads
	 * whatever that list holds; it must not be null because getCount calls size on it.
	 */
	private List<WithdrawRecord> records = new ArrayList<WithdrawRecord>();

	// 构造方法
	public BalanceRecordAdapter(Context context, List<WithdrawRecord> records) {
		this.context = context;
		this.records = records;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow a row's place in the list rather than the record
		// itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 通过ViewHolder显示控件
		BalanceRecordViewHolder holder = null;
		// With no recycled row, a new row is inflated and its four text views are cached in a
		// holder set as the tag; otherwise the holder is read back from the tag instead of
		// searching the views again.
		if (convertView == null) {
			holder = new BalanceRecordViewHolder();
			convertView = inflater.inflate(R.layout.item_etreasure3, null);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_sub_desc);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (BalanceRecordViewHolder) convertView.getTag();
		}
		
		holder.typeView.setText(records.get(position).getBillStatusValue());
		// Each branch sets both text and colour, so a recycled row never keeps the previous
		// record's colour. Matching is exact: "提现成功" gives "-¥" in textgreen, "提现失败" gives "¥" in
		// mainColor, "提现金额解冻" gives "+¥" in mainColor, and any other value gives "¥" in
		// bluetextColor.
		if("提现成功".equals(records.get(position).getBillStatusValue())){
			holder.moneyView.setText("-¥" + FormatUtils.formatMoney(records.get(position).getWithdrawMoney()));
			holder.moneyView.setTextColor(context.getResources().getColor(R.color.textgreen));
		}else if("提现失败".equals(records.get(position).getBillStatusValue())){
			holder.moneyView.setText("¥" + FormatUtils.formatMoney(records.get(position).getWithdrawMoney()));
			holder.moneyView.setTextColor(context.getResources().getColor(R.color.mainColor));
		}else if("提现金额解冻".equals(records.get(position).getBillStatusValue())){
			holder.moneyView.setText("+¥" + FormatUtils.formatMoney(records.get(position).getWithdrawMoney()));
			holder.moneyView.setTextColor(context.getResources().getColor(R.color.mainColor));
		}else{
			holder.moneyView.setText("¥" + FormatUtils.formatMoney(records.get(position).getWithdrawMoney()));
			holder.moneyView.setTextColor(context.getResources().getColor(R.color.bluetextColor));
		}
		// This line differs from WithdrawRecordAdapter: it shows availCashAmt behind the "余额：¥"
		// label instead of the deposit code.
		holder.descView.setText("余额：¥" + FormatUtils.formatMoney(records.get(position).getAvailCashAmt()));
		holder.timeView.setText(records.get(position).getSubmitDate());

		return convertView;
	}

	private static class BalanceRecordViewHolder {
		TextView typeView;
		TextView moneyView;
		TextView descView;
		TextView timeView;
	}

}
