/*
 * Binds wallet flow entries into rows of the seller_elewallet_item layout. Each entry's name, type
 * and extra fill the title, sub-description and time views. Its value string is shown as the
 * amount and coloured by its leading sign, using three colours that are resolved once per adapter
 * instance.
 */
package com.galnovia.jcnsyh.seller.ewallet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.entity.ItemInfo;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.ColorUtils;

import java.util.List;

/**
 * Description: 钱包流水adapter
 */
public class WalletFlowAdapter extends BaseListAdapter<ItemInfo> {
    /**
     * A "-" amount gets the textgreen colour, a "+" amount gets mainColor, and anything else gets
     * auxiliary.
     */
    private final int negativeColor = ColorUtils.getColorCompat(R.color.textgreen);
    private final int positiveColor = ColorUtils.getColorCompat(R.color.mainColor);
    private final int neutralColor = ColorUtils.getColorCompat(R.color.auxiliary);

    public WalletFlowAdapter(Context context) {
        super(context, R.layout.seller_elewallet_item);
    }

    @Override
    public void bindView(View view, List<ItemInfo> list, int position) {
        TextView tv_type = (TextView) findCachedView(view, R.id.tv_type);
        TextView tv_sub_desc = (TextView) findCachedView(view, R.id.tv_sub_desc);
        TextView tv_money = (TextView) findCachedView(view, R.id.tv_money);
        TextView tv_time = (TextView) findCachedView(view, R.id.tv_time);

        // WalletFlowFragment stores afterMoney in type, so the sub-description shows the balance
        // after the change.
        tv_sub_desc.setText(((ItemInfo) getItem(position)).type);
        tv_type.setText(((ItemInfo) getItem(position)).name);
        tv_time.setText(((ItemInfo) getItem(position)).extra);

        //正负号的判断
        String text = ((ItemInfo) getItem(position)).value;
        tv_money.setText(text);
        // value must be non-null and non-empty, because only its first character picks the colour.
        // For example, "-12.00" gives negativeColor and "12.00" gives neutralColor.
        switch (text.substring(0, 1)) {
            case "+":
                tv_money.setTextColor(positiveColor);
                break;
            case "-":
                tv_money.setTextColor(negativeColor);
                break;
            default:
                tv_money.setTextColor(neutralColor);
                break;
        }
    }
}
