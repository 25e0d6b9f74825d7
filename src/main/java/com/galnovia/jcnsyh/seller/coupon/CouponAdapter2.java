/*
 * Binds a list of CouponInfo objects to rows of the item_coupon layout for a list view. getView
 * inflates a row only when no recycled view is passed in, and caches its child views in a
 * ViewHolder kept in the row's tag. On every bind it resets the row to the gray style with the
 * cancel view hidden, then fills the texts from the coupon at that position.
 */
package com.galnovia.jcnsyh.seller.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, which is held by reference
     * and not copied, so later changes to that list show up on the next redraw.
     */
    private List<CouponInfo> items = new ArrayList<>();
    private int selectedPosition = -1;
    public CouponAdapter2(Context context , List<CouponInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        // The id is just the position, so ids do not stay attached to a coupon when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no recycled row to offer, so a new row is inflated
        // and its views are looked up once. A recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.item_coupon, null);
            holder.background = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.usableView = (TextView) convertView.findViewById(R.id.tv_kymoney);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_munber);
            holder.validDayView = (TextView) convertView.findViewById(R.id.tv_day);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.cancelView = (TextView) convertView.findViewById(R.id.tv_chexiao);
            holder.unitView = (TextView) convertView.findViewById(R.id.tv_qian);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Styles are set on every bind, not only at inflation, so a recycled row never keeps the
        // look left over from the coupon it showed before.
        holder.cancelView.setVisibility(View.GONE);
        //灰色
        holder.background.setBackgroundResource(R.drawable.bg_gray);
        holder.unitView.setTextColor(0xff999999);
        holder.moneyView.setTextColor(0xff999999);
        holder.usableView.setTextColor(0xff999999);
        holder.countView.setTextColor(0xff999999);
        holder.validDayView.setTextColor(0xff999999);
        holder.timeView.setTextColor(0xff999999);

        holder.moneyView.setText(FormatUtils.formatMoney(items.get(position).getAmount()));
        holder.usableView.setText("满"+FormatUtils.formatMoney(items.get(position).getUsableAmount())+"元可用");
        // Counts are plain strings joined into one line; remainCount "5" and receivedCount "3"
        // give 剩余5张|已领3.
        holder.countView.setText("剩余"+items.get(position).getRemainCount()+"张|已领"+items.get(position).getReceivedCount());
        holder.validDayView.setText("有效期："+items.get(position).getValidDays()+"天");
        holder.timeView.setText("活动起止时间："+items.get(position).getActivityTime());
        return convertView;
    }

    /**
     * Holds the looked-up child views of one row so scrolling does not repeat findViewById calls.
     */
    private static class ViewHolder {
        LinearLayout background; //背景
        TextView moneyView; //金额
        TextView usableView;
        TextView countView; //数量
        TextView validDayView; //有效期
        TextView timeView; //活动时间
        TextView cancelView; //撤销
        TextView unitView; //钱单位符号
    }
}
