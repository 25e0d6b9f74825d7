/*
 * Shows the summary of a single bill and lets the seller either report an error or confirm the
 * bill. loadBillDetail fetches queryOherOrderDetailRequest by billCode. It fills the date, eight
 * money amounts and the trade count, and shows the button row only for billStatus "01". The error
 * button opens SellerReconcileErrorDealActivity with the bill code. The confirm button sends
 * resultType 03, then opens the result screen, finishes this activity and sends a broadcast.
 * billCode and billDate are set while loading and read later by the click handlers.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerReconcileBillFragment extends BaseFragment2 implements View.OnClickListener {

    private TextView dateText;
    private TextView arrivedText;
    private TextView transitText;
    private TextView tradeText;
    private TextView feeText;
    private TextView noArriveText;
    private TextView ecText;
    private TextView prevText;
    private TextView prevEcText;
    private TextView tradeNumText;

    private Button errorButton;
    private Button confirmButton;

    private RelativeLayout buttonLayout;

    /** 账单编号 */
    private String billCode;

    /** 对账单日期 */
    private String billDate = "";

    @Override
    public int getLayoutId() {
        return R.layout.tab_seller_reconciliation_a;
    }

    @Override
    public void initView() {
        bindViews();
        bindListeners();

        // Runs last because its callback writes into views that bindViews assigns.
        loadBillDetail();
    }

    private void loadBillDetail() {
        // billCode is kept in a field because both the error button and confirmReconcile reuse it.
        billCode = getArguments().getString("code");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("billCode", billCode);
        HttpHelper.get(ServerUrls.OrderUrls.queryOherOrderDetailRequest, params, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // Parses the server date and reformats it to yyyy-MM-dd. The same string is shown
                // here and later sent to the result screen.
                billDate = DateUtil.format(DateUtil.parse(ResponseCallback.getString(json, "billDate")), "yyyy-MM-dd");
                dateText.setText(billDate);
                // 1
                arrivedText.setText(formatMoney(ResponseCallback.getString(json, "arrivedMoney")));
                // 2
                transitText.setText(formatMoney(ResponseCallback.getString(json, "transingMoney")));
                // 3
                tradeText.setText(formatMoney(ResponseCallback.getString(json, "tradeMoney")));
                // 4
                feeText.setText(formatMoney(ResponseCallback.getString(json, "sevfeeMoney")));
                // 5
                noArriveText.setText(formatMoney(ResponseCallback.getString(json, "noArriveMoney")));
                // 6
                ecText.setText(formatMoney(ResponseCallback.getString(json, "ecMoney")));
                // 7
                prevText.setText(formatMoney(ResponseCallback.getString(json, "prevMoney")));
                // 8
                prevEcText.setText(formatMoney(ResponseCallback.getString(json, "prevEcMoney")));
                // xxx
                tradeNumText.setText(ResponseCallback.getValue("0", json, "tradeNum"));

                // The confirm and error buttons appear only when billStatus is exactly "01". Any
                // other value, or a missing one, hides the whole row.
                if ("01".equals(ResponseCallback.getString(json, "billStatus"))) {
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                }
            }

        });

    }

    private String formatMoney(String v) {
        // Wraps FormatUtils.formatMoney and turns its result into a String by concatenation, so
        // each money field can go straight into setText.
        return "" + FormatUtils.formatMoney(v);
    }

    private void bindListeners() {
        errorButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindViews() {
        dateText = (TextView) findView(R.id.tab_seller_reconciliation_a_date);
        arrivedText = (TextView) findView(R.id.tab_seller_reconcilization_a_num1);
        transitText = (TextView) findView(R.id.tab_seller_reconcilization_a_num2);
        tradeText = (TextView) findView(R.id.tab_seller_reconcilization_a_num3);
        feeText = (TextView) findView(R.id.tab_seller_reconcilization_a_num4);
        noArriveText = (TextView) findView(R.id.tab_seller_reconcilization_a_num5);
        ecText = (TextView) findView(R.id.tab_seller_reconcilization_a_num6);
        prevText = (TextView) findView(R.id.tab_seller_reconcilization_a_num7);
        prevEcText = (TextView) findView(R.id.tab_seller_reconcilization_a_num8);
        tradeNumText = (TextView) findView(R.id.tab_seller_reconcilization_a_numxxx);
        errorButton = (Button) findView(R.id.tab_seller_reconciliation_a_btn1);
        confirmButton = (Button) findView(R.id.tab_seller_reconciliation_a_btn2);
        buttonLayout = (RelativeLayout) findView(R.id.button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_seller_reconciliation_a_btn1:
                // Passes the bill code to the error-handling screen under the key "code".
                Intent intent = new Intent(getActivity(), SellerReconcileErrorDealActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("code", billCode);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tab_seller_reconciliation_a_btn2:
                confirmReconcile();
                break;

            default:
                break;
        }
    }

    private void confirmReconcile() {
        // Builds the query string by hand, appending billCode and the fixed resultType 03 to the
        // URL instead of using a params map.
        HttpHelper.get(ServerUrls.OrderUrls.queryOrderUserInfoRequest + "?billCode=" + billCode + "&resultType=03",
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject json) throws JSONException {
                        ToastUtils.show(SellerReconcileBillFragment.this.context, "");
                        Bundle bundle = new Bundle();
                        // The keys "type" (1) and "date" match what ReconcileResultFragment reads
                        // from its arguments. The fragment context is cast to Activity here and
                        // below, so this fragment must be hosted by an Activity.
                        bundle.putInt("type", 1);
                        bundle.putString("date", billDate);
                        CommonFrgmAty.startWithData((Activity) SellerReconcileBillFragment.this.context, 6, bundle);
                        ((Activity) SellerReconcileBillFragment.this.context).finish();
                        ((Activity) SellerReconcileBillFragment.this.context).sendBroadcast(new Intent(
                                "com.galnovia.jcnsyh.seller.checking.ui.SellerReconcileActivity"));
                    }

                });
    }
}
