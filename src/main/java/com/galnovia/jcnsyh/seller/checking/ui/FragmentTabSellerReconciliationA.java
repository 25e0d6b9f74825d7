/*
 * Shows the summary of one reconciliation bill and lets the seller either report a discrepancy or
 * confirm the bill. onCreateView finds the views and wires both buttons to onClick. initData then
 * reads the bill id from the arguments, requests the summary and hands the reply to handleDatas,
 * which fills the date and amount fields. The id, the formatted date and the HttpServ created in
 * initData are kept in fields for the button handlers, so the buttons depend on initData having
 * run. Confirming sends the id and then finishes the host activity whatever the reply is.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabSellerReconciliationA extends Fragment implements View.OnClickListener {
    private Context context;
    private TextView tab_seller_reconciliation_a_date;
    private TextView tab_seller_reconcilization_a_num1;
    private TextView tab_seller_reconcilization_a_num2;
    private TextView tab_seller_reconcilization_a_num3;
    private TextView tab_seller_reconcilization_a_num4;
    private TextView tab_seller_reconcilization_a_num5;
    private TextView tab_seller_reconcilization_a_num6;
    private TextView tab_seller_reconcilization_a_num7;
    private TextView tab_seller_reconcilization_a_num8;
    private TextView tab_seller_reconcilization_a_numxxx;
    private Button tab_seller_reconciliation_a_btn1;
    private Button tab_seller_reconciliation_a_btn2;
    /**
     * Bill id from the fragment arguments, used by the summary request, the confirm request and
     * the discrepancy screen.
     */
    private String _id;

    /**
     * Formatted bill date; it stays empty until the summary reply arrives and is passed on when
     * confirming.
     */
    private String date = "";
    /**
     * Created in initData and reused by confirmHandle.
     */
    private HttpServ hs;
    private RelativeLayout buttonLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initListeners, which uses the buttons, and before initData,
        // which sets buttonLayout visibility.
        context = getActivity();
        View v = inflater.inflate(R.layout.tab_seller_reconciliation_a, null);
        initViews(v);
        initListeners();
        initData();
        return v;
    }

    /**
     * 获取数据
     */
    private void initData() {
        // The arguments must carry an "id"; a fragment created without arguments fails here on the
        // null bundle.
        Bundle bundle = getArguments();
        _id = bundle.getString("id");

        String action = UrlUtils.getInstance().basicMess();
        String url = action + "?id=" + _id;
        hs = new HttpServ(getActivity());
        HttpResponseOld hr = new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                handleDatas(response);
            }
        };
        // The reply arrives later, so the fields keep their layout text until handleDatas runs.
        hs.getHttp2(url, true, hr);

        bundle.getInt("type", 0);

        // The button row is shown only when needToDo is true; a missing key reads as false and
        // hides it.
        boolean needToDo = bundle.getBoolean("needToDo");
        if (needToDo) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 处理返回来的数据
     */
    private void handleDatas(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            // billDate is parsed by Time.str2Date and reformatted as yyyy-MM-dd; the result is
            // also handed to the page opened after confirming.
            date = Time.format(Time.str2Date(HttpResponse.getValue(jObj, "billDate")), "yyyy-MM-dd");
            tab_seller_reconciliation_a_date.setText(date);
            // Amounts go through value2show and so get a ¥ prefix, while the trade count below is
            // shown as returned, without the prefix.
            tab_seller_reconcilization_a_num1.setText(value2show(HttpResponse.getValue(jObj, "arrivedAmount")));
            tab_seller_reconcilization_a_num2.setText(value2show(HttpResponse.getValue(jObj, "transingAmount")));
            tab_seller_reconcilization_a_num3.setText(value2show(HttpResponse.getValue(jObj, "tradeAmount")));
            tab_seller_reconcilization_a_num4.setText(value2show(HttpResponse.getValue(jObj, "sevfeeAmount")));
            tab_seller_reconcilization_a_num5.setText(value2show(HttpResponse.getValue(jObj, "notArriveAmount")));
            tab_seller_reconcilization_a_num6.setText(value2show(HttpResponse.getValue(jObj, "ecAmount")));
            tab_seller_reconcilization_a_num7.setText(value2show(HttpResponse.getValue(jObj, "lastAmount")));
            tab_seller_reconcilization_a_num8.setText(value2show(HttpResponse.getValue(jObj, "lastEcAmount")));
            tab_seller_reconcilization_a_numxxx.setText(HttpResponse.getValue("0", jObj, "tradeNum"));
        } catch (JSONException e) {
            // If parsing fails, fields set before the failure keep their new text and the rest
            // keep their previous text.
            e.printStackTrace();
        }

    }

    /**
     * Adds "¥" in front of whatever MathUtils.format returns for the raw amount string.
     */
    private String value2show(String value) {
        return "¥" + MathUtils.format(value);
    }

    /**
     * 设置监听
     */
    private void initListeners() {
        tab_seller_reconciliation_a_btn1.setOnClickListener(this);
        tab_seller_reconciliation_a_btn2.setOnClickListener(this);
    }

    /**
     * 初始化布局文件
     */
    private void initViews(View v) {
        tab_seller_reconciliation_a_date = (TextView) v.findViewById(R.id.tab_seller_reconciliation_a_date);
        tab_seller_reconcilization_a_num1 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num1);
        tab_seller_reconcilization_a_num2 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num2);
        tab_seller_reconcilization_a_num3 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num3);
        tab_seller_reconcilization_a_num4 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num4);
        tab_seller_reconcilization_a_num5 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num5);
        tab_seller_reconcilization_a_num6 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num6);
        tab_seller_reconcilization_a_num7 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num7);
        tab_seller_reconcilization_a_num8 = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_num8);
        tab_seller_reconcilization_a_numxxx = (TextView) v.findViewById(R.id.tab_seller_reconcilization_a_numxxx);
        tab_seller_reconciliation_a_btn1 = (Button) v.findViewById(R.id.tab_seller_reconciliation_a_btn1);
        tab_seller_reconciliation_a_btn2 = (Button) v.findViewById(R.id.tab_seller_reconciliation_a_btn2);
        buttonLayout = (RelativeLayout) v.findViewById(R.id.button);
    }

    @Override
    public void onClick(View v) {
        // btn1 opens the discrepancy screen and btn2 confirms the bill.
        switch (v.getId()) {
            case R.id.tab_seller_reconciliation_a_btn1:
                Intent intent = new Intent(getActivity(), SellerReconcileErrorDealActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", _id);
                // tradeNum is read back from the displayed text, so before the summary arrives it
                // is whatever the layout shows.
                bundle.putString("tradeNum", tab_seller_reconcilization_a_numxxx.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tab_seller_reconciliation_a_btn2:
                confirmHandle();
                break;
        }
    }

    /**
     * Sends the confirmation for _id through the shared hs; the reply is compared as plain text
     * and is not parsed as JSON.
     */
    private void confirmHandle() {
        String action = UrlUtils.getInstance().confirmHandle();
        String url = action + "?id=" + _id;
        HttpResponseOld hr = new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                String result = response;
                // The comparison ignores case, so "ok" also counts as success; any other body,
                // including an empty one, counts as failure.
                if ("OK".equalsIgnoreCase(result)) {
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(context, "提交成功", 1).show();
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    b.putString("date", date);
                    // On success the follow-up page is opened with type 1 and the bill date; the
                    // host activity is finished just after, in either case.
                    CommonFrgmAty.startWithData(getActivity(), 6, b);
                } else {
                    Toast.makeText(context, "提交失败", 1).show();
                }
                ((Activity) context).finish();
            }
        };
        hs.getHttp2(url, true, hr);
    }

}
