/*
 * Lists recharge records in the same item_seller_bill_detail_list2 row layout used for consumption
 * bills, one row per ChargeRecord. Rows are inflated once and cached through a ViewHolder tag.
 * Each bind sets the code text to 充值, colors the amount with mainColor, and fills amount, time and
 * cashier number from the record.
 */
package com.galnovia.jcnsyh.seller.vip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.vip.bean.ChargeRecord;
import com.galnovia.jcnsyh.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * This list is replaced by the constructor's argument and kept by reference. It must be
     * non-null for getCount to work.
     */
    private List<ChargeRecord> items = new ArrayList<ChargeRecord>();
    private LayoutInflater inflater;

    public RechargeRecordAdapter(Context context, List<ChargeRecord> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id does not follow a record that moves.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_seller_bill_detail_list2, null);
            holder.codeView = (TextView) view.findViewById(R.id.code);
            holder.moneyView = (TextView) view.findViewById(R.id.money);
            holder.cashierNumberView = (TextView) view.findViewById(R.id.cashier_number);
            holder.cashierTimeView = (TextView) view.findViewById(R.id.cashierTime);
            holder.cardNumberView = (TextView) view.findViewById(R.id.tv_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The fixed texts and the color are applied on every bind, not only after inflation, so a
        // row looks the same whichever record it showed before. Unlike the consumption adapter,
        // the code view shows a constant instead of record data.
        holder.codeView.setText("充值");
        holder.cardNumberView.setText("卡号： ");
        holder.moneyView.setText(items.get(position).getMoney());
        holder.moneyView.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
        holder.cashierTimeView.setText(items.get(position).getCashierTime());
        holder.cashierNumberView.setText(items.get(position).getCashierNumber());
        return view;
    }

    private static class ViewHolder {
        private TextView cashierNumberView;
        private TextView codeView;
        private TextView moneyView;
        private TextView cashierTimeView;
        private TextView cardNumberView;

    }
}
