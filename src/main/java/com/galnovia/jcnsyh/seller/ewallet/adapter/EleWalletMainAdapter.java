/*
 * Fills one list row per electronic-wallet money-flow entry. The row layout is passed to the
 * superclass constructor, and getItemView fills the type label, balance line, amount and time from
 * the item at the given position. The three colors are resolved once per adapter instance and
 * reused for every row.
 */
package com.galnovia.jcnsyh.seller.ewallet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.shopper.EleWalletMainBean;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.utils.ColorUtils;

import java.util.List;

public class EleWalletMainAdapter extends BaseAdapter<EleWalletMainBean> {

    /**
     * Green goes with amounts shown with a minus sign, mainColor with a plus sign, and auxiliary
     * with amounts shown without a sign.
     */
    private final int textgreen = ColorUtils.getColorCompat(R.color.textgreen);
    private final int textmaincolor = ColorUtils
            .getColorCompat(R.color.mainColor);
    private final int textauxiliary = ColorUtils
            .getColorCompat(R.color.auxiliary);

    public EleWalletMainAdapter(Context mContext) {
        super(mContext, R.layout.seller_elewallet_item);
    }

    @Override
    public void getItemView(View v, List<EleWalletMainBean> list, int position) {
        TextView tv_type = (TextView) findView(v, R.id.tv_type);
        TextView tv_sub_desc = (TextView) findView(v, R.id.tv_sub_desc);
        TextView tv_money = (TextView) findView(v, R.id.tv_money);
        TextView tv_time = (TextView) findView(v, R.id.tv_time);
        tv_sub_desc.setText(getItem(position).sub_desc);
        tv_type.setText(getItem(position).changeTypeValue);

        // sign and color of the amount depend on changeType (and ioType for 09)
        if ("08".equals(getItem(position).changeType)) {
            tv_money.setText("-¥" + getItem(position).money);
            tv_money.setTextColor(textgreen);
        } else if("10".equals(getItem(position).changeType)){
            tv_money.setText("¥" + getItem(position).money);
            tv_money.setTextColor(textauxiliary);
        } else if("11".equals(getItem(position).changeType)){
            tv_money.setText("¥" + getItem(position).money);
            tv_money.setTextColor(textauxiliary);
        } else if("09".equals(getItem(position).changeType)){
            if("01".equals(getItem(position).ioType)){
                tv_money.setText("+¥" + getItem(position).money);
                tv_money.setTextColor(textmaincolor);
            } else{
                tv_money.setText("-¥" + getItem(position).money);
                tv_money.setTextColor(textgreen);
            }
        } else {
            tv_money.setText("+¥" + getItem(position).money);
            tv_money.setTextColor(textmaincolor);
        }
        tv_time.setText(getItem(position).time);
    }

}
