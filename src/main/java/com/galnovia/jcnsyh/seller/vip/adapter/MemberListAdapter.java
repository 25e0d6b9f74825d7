/*
 * Shows the shop's member accounts in a list, one item_seller_member_all row per AccountInfo: card
 * number, phone, points, total spending, balance and referrer. Row views are inflated once and
 * their text views cached in a ViewHolder kept as the view's tag, so recycled rows only get their
 * texts rewritten.
 */
package com.galnovia.jcnsyh.seller.vip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.vip.bean.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    private Context context;
    /**
     * This list is replaced by the constructor's argument, which is held by reference. It must be
     * non-null because getCount calls size on it.
     */
    private List<AccountInfo> items = new ArrayList<AccountInfo>();
    private LayoutInflater inflater;

    public MemberListAdapter(Context context, List<AccountInfo> items) {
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
        // Ids are just positions and are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params on the row's root element are
            // not applied.
            view = inflater.inflate(R.layout.item_seller_member_all, null);
            holder.cardNumberView = (TextView) view.findViewById(R.id.tv_number);
            holder.cashBalanceView = (TextView) view.findViewById(R.id.tv_cashBalanse);
            holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
            holder.integralView = (TextView) view.findViewById(R.id.tv_integral);
            holder.addConsumeView = (TextView) view.findViewById(R.id.tv_addConsume);
            holder.accountBalanceView = (TextView) view.findViewById(R.id.tv_accountBalance);
            holder.rcmdPhoneView = (TextView) view.findViewById(R.id.tv_rcmd_phone);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // All fields are rewritten on each call so a recycled row never keeps the previous
        // member's values.
        holder.cardNumberView.setText(items.get(position).getCardNumber()); // 卡号
        holder.phoneView.setText(items.get(position).getPhone()); // 手机号码
        holder.integralView.setText(items.get(position).getIntegral()); // 积分
        holder.addConsumeView.setText(items.get(position).getAddConsume()); // 累计消费
        holder.accountBalanceView.setText(items.get(position).getAccountBalance()); // 账户余额
        holder.rcmdPhoneView.setText(items.get(position).getRcmdPhone()); // 推荐人
        // cashBalanceView gets a fixed label rather than a value; the balance itself goes to
        // accountBalanceView above.
        holder.cashBalanceView.setText("账户余额");
        return view;
    }

    private static class ViewHolder {
        private TextView cardNumberView;
        private TextView cashBalanceView;
        private TextView phoneView;
        private TextView integralView;
        private TextView addConsumeView;
        private TextView accountBalanceView;
        private TextView rcmdPhoneView;
    }
}
