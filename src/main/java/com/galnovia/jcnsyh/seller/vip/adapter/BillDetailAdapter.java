/*
 * Feeds a list view with consumption records, one row per ConsumeRecord, using the
 * item_seller_bill_detail_list2 row layout. getView inflates a row only when no recycled view is
 * offered. It caches the row's text views in a ViewHolder stored as the view's tag. On every call
 * it rewrites all texts from the record at that position.
 */
package com.galnovia.jcnsyh.seller.vip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.vip.bean.ConsumeRecord;

import java.util.ArrayList;
import java.util.List;

public class BillDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * This empty list is replaced by the constructor's argument, which is kept by reference.
     * Changes the caller makes to it show after notifyDataSetChanged. It must not be null, since
     * getCount calls size on it.
     */
    private List<ConsumeRecord> items = new ArrayList<ConsumeRecord>();
    private LayoutInflater inflater;

    public BillDetailAdapter(Context context, List<ConsumeRecord> items) {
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
        // The position doubles as the id, so an id does not follow its record when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_seller_bill_detail_list2, null);
            holder.moneyView = (TextView) view.findViewById(R.id.money);
            holder.cashierNumberView = (TextView) view.findViewById(R.id.cashier_number);
            holder.cashierTimeView = (TextView) view.findViewById(R.id.cashierTime);
            holder.codeView = (TextView) view.findViewById(R.id.code);
            holder.cardNumberView = (TextView) view.findViewById(R.id.tv_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Texts are set on every call, not only after inflation, because a recycled row still
        // shows the previous record's values. The record fields map to views as value3 to money,
        // value2 to cashier number, value4 to code and value1 to time.
        holder.cardNumberView.setText("卡号： ");

        holder.moneyView.setText(items.get(position).getValue3());
        holder.cashierNumberView.setText(items.get(position).getValue2());
        holder.codeView.setText(items.get(position).getValue4());
        holder.cashierTimeView.setText(items.get(position).getValue1());
        return view;
    }

    private static class ViewHolder {
        private TextView cashierNumberView;
        private TextView moneyView;
        private TextView cashierTimeView;
        private TextView codeView;
        private TextView cardNumberView;
    }
}
