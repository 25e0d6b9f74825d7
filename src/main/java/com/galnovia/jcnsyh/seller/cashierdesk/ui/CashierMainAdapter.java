/*
 * Renders cashier transaction rows and runs the refund for a chosen row. getItemView fills each
 * row from a CashierMainBean, choosing sign and colour by consumType, and for refundable rows
 * wires a button that stores the row index in positions and opens the phone/password check screen.
 * tuiKuan later reads positions and dispatches by refundType to one of three request methods. On
 * success, each of them clears the bean's canRefund, sets refunded and calls notifyDataSetChanged,
 * so getItemView redraws that row without the button. The row refunded is the one stored by the
 * most recent click, or row 0 if there was none.
 */
package com.galnovia.jcnsyh.seller.cashierdesk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.shopper.CashierMainBean;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierMainAdapter extends BaseAdapter<CashierMainBean> {
    BroadcastReceiver bReceiver;
    IntentFilter iFilter;

    public CashierMainAdapter(Context context) {
        super(context, R.layout.seller_cashier_item);
    }

    /**
     * Colours are resolved once per adapter instance, when the field initialisers run after the
     * superclass constructor, and are reused for every row.
     */
    private final int textgreen = ColorUtils.getColorCompat(R.color.textgreen);
    private final int textmaincolor = ColorUtils.getColorCompat(R.color.mainColor);
    private final int textblack = ColorUtils.getColorCompat(R.color.textblack);
    private final int textgray_ = ColorUtils.getColorCompat(R.color.textgray_);
    /**
     * Selects the row style: 6 shows amounts as -¥ in green, 0 also enables the refund badge and
     * grey styling, and any other value shows +¥ in the main colour. Defaults to 0 until
     * setConsumType is called.
     */
    private int consumType;

    /**
     * Does not redraw anything; rows already on screen keep the old style until they are bound
     * again.
     */
    public void setConsumType(int consumType) {
        this.consumType = consumType;
    }

    @Override
    public void getItemView(View v, List<CashierMainBean> list, final int position) {
        TextView tv_type = findView(v, R.id.tv_type);
        TextView tv_sub_desc = findView(v, R.id.tv_sub_desc);
        TextView tv_money = findView(v, R.id.tv_money);
        TextView tv_time = findView(v, R.id.tv_time);
        TextView tv_time2 = findView(v, R.id.tv_time2);
        Button btn_refund = findView(v, R.id.btn_refund);

        tv_type.setText(getItem(position).type);
        tv_sub_desc.setText(getItem(position).sub_desc);
        // Example: money "12.50" shows as "-¥12.50" when consumType is 6 and as "+¥12.50"
        // otherwise; the stored string is used without any formatting.
        if (consumType == 6) {
            tv_money.setText("-¥" + getItem(position).money);
            tv_money.setTextColor(textgreen);
        } else {
            tv_money.setText("+¥" + getItem(position).money);
            tv_money.setTextColor(textmaincolor);
        }

        // Only in consumType 0 is iv_refunded looked up and its visibility set; a refunded row
        // turns both type and amount grey, overriding the amount colour chosen just above.
        if (consumType == 0) {
            ImageView iv_refunded = (ImageView) findView(v, R.id.iv_refunded);
            if (getItem(position).refunded) {
                tv_type.setTextColor(textgray_);
                tv_money.setTextColor(textgray_);
                iv_refunded.setVisibility(View.VISIBLE);
                // The badge image is chosen by exact match on refundInfo; when none of the three
                // texts matches, the view keeps the image it already holds.
                if ("已退款".equals(getItem(position).refundInfo)) {
                    iv_refunded.setImageResource(R.drawable.yituikuan);
                }
                if ("退款中".equals(getItem(position).refundInfo)) {
                    iv_refunded.setImageResource(R.drawable.tuikuanzhong);
                }
                if ("退款失败".equals(getItem(position).refundInfo)) {
                    iv_refunded.setImageResource(R.drawable.tuikuanshibai);
                }
            } else {
                tv_type.setTextColor(textblack);
                tv_money.setTextColor(textmaincolor);
                iv_refunded.setVisibility(View.GONE);
            }
        }

        // Refundable rows show the button and put the time in tv_time2; other rows hide the button
        // and use tv_time, so exactly one time view is visible per row.
        if (getItem(position).canRefund) {
            btn_refund.setVisibility(View.VISIBLE);
            tv_time2.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
            tv_time2.setText(getItem(position).time);
            // The listener captures this row's position, and a new listener replaces the old one
            // each time the view is bound.
            btn_refund.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click that DebounceUtils reports as a fast repeat does nothing, so the
                    // check screen is not opened twice.
                    if (!DebounceUtils.isRapidClick()) {
                        // remember the row; the refund runs after the password check returns
                        positions = position;
                        // The cast requires the adapter to have been built with an Activity
                        // context; nothing in this adapter starts the refund until tuiKuan is
                        // called.
                        CheckPhonePasswrodActivity.actionStartForResult((Activity) mContext);
                    }
                }
            });
        } else {
            btn_refund.setVisibility(View.GONE);
            tv_time2.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(getItem(position).time);
        }

    }

    /**
     * Index of the row whose refund button was clicked last. It is written by the click listener,
     * read by tuiKuan, and starts at 0.
     */
    private int positions;

    /**
     * Chooses the endpoint by refundType: "01" discount, "02" vip, and "03" or "04" the combined
     * endpoint, which also receives the type. Any other refundType, or a call that DebounceUtils
     * treats as rapid, does nothing and shows no message.
     */
    public void tuiKuan() {
        if (!DebounceUtils.isRapidClick()) {

            String code = getItem(positions).refundCode;
            String refundType = getItem(positions).refundType;
            if ("01".equals(refundType)) {
                discountRefund(positions, code);
            } else if ("02".equals(refundType)) {
                vipRefund(positions, code);
            } else if ("03".equals(refundType) || "04".equals(refundType)) {
                wxZfbRefund(positions, code, refundType);
            }
        }
    }


//    包括微信、支付宝
    private void wxZfbRefund(final int position, String code, String refundType) {
        String refundPayUrl = UrlUtils.getInstance().refundWxZfbPayBill();
        // Example: code "A1" with refundType "03" gives "<refund
        // url>?consumeCode=A1&refundType=03"; the values are appended without URL encoding.
        String requestUrl = refundPayUrl + "?consumeCode=" + code + "&refundType=" +refundType;
        Log.i("sssadaaaa", requestUrl);

        HttpServ action = new HttpServ(mContext);
        action.getHttp2(requestUrl, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    // optInt yields 0 when result is missing or not a number, so only an explicit
                    // 1 counts as failure and shows the server's msg; every other value is treated
                    // as success.
                    int result = ob.optInt("result");
                    if (result == 1) {
                        T.showShort(mContext, ob.optString("msg"));
                    } else {
                        T.showShort(mContext, "退款成功");
                        // Fired before the row is updated; its response is ignored, so it never
                        // changes the outcome shown here.
                        ifNeedConsumerConfirm();
                        // Marking the bean and notifying makes getItemView hide the refund button
                        // and, in consumType 0, grey the row and show the badge.
                        getList().get(position).canRefund = false;
                        getList().get(position).refunded = true;
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object is only logged; the row stays refundable
                    // and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int what, int errorCode, String msg) {
                super.error(what, errorCode, msg);
                // Shows the message passed in after the base handling; the row is left unchanged,
                // so the refund can be tried again.
                T.showShort(mContext, msg);
                Log.i("mimii1", msg);
            }

        });

    }

//    vip 退款
    protected void vipRefund(final int position, String code) {
        String refundVipUrl = UrlUtils.getInstance().vipConsumeRefund();
        String requestUrl = refundVipUrl + "?consumeCode=" + code;
        HttpServ action = new HttpServ(mContext);
        action.getHttp2(requestUrl, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    int result = ob.optInt("result");
                    if (result == 1) {
                        T.showShort(mContext, ob.optString("msg"));
                    } else {
                        T.showShort(mContext, "退款成功");
                        ifNeedConsumerConfirm();

                        getList().get(position).canRefund = false;
                        getList().get(position).refunded = true;
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int what, int errorCode, String msg) {
                super.error(what, errorCode, msg);
                T.showShort(mContext, msg);
            }

        });
    }

    /**
     * Sends a request to a fixed URL with no parameters and discards the reply; called after the
     * vip and combined refunds succeed.
     */
    protected void ifNeedConsumerConfirm() {
        String url = UrlUtils.getInstance().userShopVipAccountReciveReq();
        HttpServ hs = new HttpServ(mContext);
        hs.getHttp2(url, false, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
            }
        });
    }

    //    折扣退款
    private void discountRefund(final int position, String code) {
        // Example: code "A1" requests "<discount url>?consumeCode=A1".
        String discountRefundUrl = UrlUtils.getInstance().billRefundDiscount();
        String requestUrl = discountRefundUrl + "?consumeCode=" + code;
        HttpServ action = new HttpServ(mContext);
        action.getHttp2(requestUrl, new HttpResponseOld() {
                    @Override
                    public void successOld(int what, String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            // Unlike the other refund paths, this uses getInt, so a missing or
                            // non-numeric result throws; the catch then shows a failure message and
                            // leaves the row. This path does not call ifNeedConsumerConfirm().
                            int result = object.getInt("result");
                            if (result == 1) {
                                T.showShort(mContext, object.optString("msg"));
                            } else {
                                T.showShort(mContext, "退款成功");


                                getList().get(position).canRefund = false;
                                getList().get(position).refunded = true;
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Any Exception is caught, including one thrown while updating the row
                            // in the success branch, so that also ends in the failure toast.
                            T.showShort(mContext, "退款失败");
                        }

                    }

                    @Override
                    public void error(int what, int errorCode, String msg) {
                        super.error(what, errorCode, msg);
                        T.showShort(mContext, msg);
                    }
                }

        );
    }


}
