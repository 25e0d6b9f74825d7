/*
 * Binds cashier records into list rows and runs a refund for one row. The amount's sign and colour
 * follow the tab type the activity sets. A tap on a row's refund button stores that row's position
 * and opens the phone password check. When the host later calls refund with the returned pay auth
 * id, that row's business code and type go to the server. On success the record is marked refunded
 * in place and the list is redrawn, so refund depends on onItemClick2 having stored a position
 * first.
 */
package com.galnovia.jcnsyh.seller.cashierdesk.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.model.cashier.CashierRecord;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls.OrderUrls;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerCashierAdapter extends BaseListAdapter<CashierRecord>
{
    /**
     * Id of the tab this list belongs to, 0 until setTabType is called. 6 gives a minus sign in
     * green, any other value a plus sign in the main colour, and 0 also turns on the refund-state
     * styling below.
     */
    private int tabType;

    private final int textGreen;
    private final int mainColor;
    private final int textBlack;
    private final int textGray;

    public SellerCashierAdapter(Context context)
    {
        super(context, R.layout.seller_cashier_item);
        // Colours are resolved once here so bindView does not look them up for every row.
        textGreen = ColorUtils.getColorCompat(R.color.textgreen);
        mainColor = ColorUtils.getColorCompat(R.color.mainColor);
        textBlack = ColorUtils.getColorCompat(R.color.textblack);
        textGray = ColorUtils.getColorCompat(R.color.textgray_);
    }

    public void setTabType(int tabType)
    {
        this.tabType = tabType;
    }

    @Override
    public void bindView(View convertView, List<CashierRecord> items, int position)
    {
        TextView typeText = findCachedView(convertView, R.id.tv_type);
        TextView subDescText = findCachedView(convertView, R.id.tv_sub_desc);
        TextView moneyText = findCachedView(convertView, R.id.tv_money);
        TextView timeText = findCachedView(convertView, R.id.tv_time);
        TextView time2Text = findCachedView(convertView, R.id.tv_time2);
        Button refundBtn = findCachedView(convertView, R.id.btn_refund);
        TextView remarkText = findCachedView(convertView, R.id.tv_remark);

        typeText.setText(getItem(position).typeName);
        subDescText.setText(getItem(position).subDesc);
        // An empty remark hides the remark line. Otherwise the remark is shown with three leading
        // spaces.
        if(!"".equals(getItem(position).remark))
        {
            remarkText.setText("   " + getItem(position).remark);
            remarkText.setVisibility(View.VISIBLE);
        }else
        {
            remarkText.setVisibility(View.GONE);
        }

        // 退款页签
        if (tabType == 6)
        {
            moneyText.setText("-¥" + getItem(position).amount);
            moneyText.setTextColor(textGreen);
        } else
        {
            moneyText.setText("+¥" + getItem(position).amount);
            moneyText.setTextColor(mainColor);
        }

        // 全部页签
        if (tabType == 0)
        {
            // Only the all tab restyles rows by refund state. Rows are recycled views, so each
            // branch resets the colours and image visibility that the other branch changes.
            ImageView refundedImage = findCachedView(convertView, R.id.iv_refunded);
            if (getItem(position).status == 3)
            {
                typeText.setTextColor(textGray);
                moneyText.setTextColor(textGray);

                refundedImage.setVisibility(View.VISIBLE);

                // The badge image follows refundStatus. refund() sets status 3 and this first
                // value together after a successful call.
                if ("已退款".equals(getItem(position).refundStatus))
                {
                    refundedImage.setImageResource(R.drawable.yituikuan);
                }
                if ("退款中".equals(getItem(position).refundStatus))
                {
                    refundedImage.setImageResource(R.drawable.tuikuanzhong);
                }
                if ("退款失败".equals(getItem(position).refundStatus))
                {
                    refundedImage.setImageResource(R.drawable.tuikuanshibai);
                }
            } else
            {
                typeText.setTextColor(textBlack);
                moneyText.setTextColor(mainColor);

                refundedImage.setVisibility(View.GONE);
            }
        }

        // Status 2 rows show the refund button and move the time into tv_time2. Every other status
        // hides the button and shows the time in tv_time, and both branches set all three
        // visibilities because the view may be reused.
        if (getItem(position).status == 2)
        {
            refundBtn.setVisibility(View.VISIBLE);
            time2Text.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);

            time2Text.setText(getItem(position).time);

            bindClickListener(refundBtn);

        } else
        {
            refundBtn.setVisibility(View.GONE);
            time2Text.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);

            timeText.setText(getItem(position).time);
        }
    }

    /**
     * Position of the row whose refund button was last tapped, -1 until then. refund() reads it
     * only after the password screen returns, so if the list is reloaded in between, the same
     * index can point at a different record.
     */
    private int refundPosition = -1;

    @Override
    protected void onItemClick2(View view, int position)
    {
        if (view.getId() == R.id.btn_refund)
        {
            // Stored because the auth id comes back later through the activity's result, not
            // through this call.
            refundPosition = position;

            new Navigator(context).openPhonePasswordCheck();
        }
    }

    public void refund(String payAuthId)
    {
        // Returns quietly when no button was tapped yet (-1) or when the list has since shrunk
        // below the stored index.
        if (refundPosition < 0 || refundPosition >= this.getCount())
        {
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("bizCode", getItem(refundPosition).bizCode);
        params.put("bizType", getItem(refundPosition).bizType);
        params.put("payAuthId", payAuthId);

        // Held as a final reference so the callback updates this same record object even if
        // positions change before the response.
        final CashierRecord record = getItem(refundPosition);

        HttpHelper.get(OrderUrls.againPay, params, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response) throws JSONException
            {
                ToastUtils.show(context, "退款成功");

                // Setting status 3 and the refunded text makes the next bind gray the row and show
                // the refunded badge on the all tab.
                record.status = 3;
                record.refundStatus = "已退款";
                notifyDataSetChanged();
            }
        });
    }
}
