/*
 * Lets a merchant import points to a customer identified by mobile number. On start it fetches the
 * shop's point settings and shows the prompt only when the point price is positive, and the submit
 * button stays enabled only while both fields are non-empty. A click validates the phone and the
 * amount, asks for confirmation in a dialog, then sends the import request. On success it passes
 * phone, amount and the returned balance to InterVipIntegralSuccessAty with result 1 and closes
 * itself.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterVipIntegralAty extends BaseActivity implements FormView.EmptyListener {
    private Context context;

    private FormView phoneView;
    private FormView integralView;
    private TextView descView;
    private Button submitButton;
    private LinearLayout promptLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_inter_vipintegral);
        context = this;

        // Views must be looked up before initData and initListeners, because both the request
        // callback and the listeners write to these fields.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        phoneView = (FormView) findViewById(R.id.fv_phone);
        integralView = (FormView) findViewById(R.id.fv_integral);
        descView = (TextView) findViewById(R.id.tv_desc);
        submitButton = (Button) findViewById(R.id.btn);
        promptLayout = (LinearLayout) findViewById(R.id.llPrompt);
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        HttpHelper.get(ServerUrls.OrderUrls.changePhoneOpenStatusRequest, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // The price is read with 0.0 passed as the default; a zero or negative price hides
                // the prompt, and importScoreDesc is read and shown only when the price is
                // positive.
                double shopScorePrice = getValue(Double.valueOf(0.0), response, "shopScorePrice").doubleValue();
                if (shopScorePrice <= 0) {
                    promptLayout.setVisibility(View.GONE);
                } else {
                    promptLayout.setVisibility(View.VISIBLE);

                    String importScoreDesc = getString(response, "importScoreDesc");
                    descView.setText(importScoreDesc);
                }
            }
        });
    }

    private void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneView.getText();
                final String integral = integralView.getText();

                // Rejects the phone unless it matches validation pattern 1; the toast asks for a
                // correct mobile number.
                if (!ValidateUtils.matchesPattern(phone, 1)) {
                    ToastUtils.show(context, "请输入正确的手机号码");
                    return;
                }
                // Amounts that parse to zero or less are rejected, e.g. "0" or "-5"; parseValue
                // receives 0 as its first argument.
                if (FormatUtils.parseValue(0, integral) <= 0) {
                    ToastUtils.show(context, "请输入有效的积分数量");
                    return;
                }
                showImportConfirm(phone, integral);
            }
        });

        phoneView.setEmptyListener(this);
        integralView.setEmptyListener(this);
    }

    private void showImportConfirm(final String phone, final String integral) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);

        // Phone and amount are placed inside font tags so that Html.fromHtml renders both in the
        // highlight colour.
        String msg = "您确定给<font color=\"#FF4600\">" + phone + "</font>的客户导入积分，积分数为<font color=\"#FF4600\">" + integral + "</font>";

        builder.setTitle("提示")
                .setMessage(Html.fromHtml(msg))
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        importIntegral(phone, integral);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void importIntegral(final String phone, final String integral) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        map.put("scoreNum", integral);
        // Mobile and scoreNum are sent as request parameters; only onSuccess is overridden here,
        // so only a successful reply moves on.
        HttpHelper.get(ServerUrls.OrderUrls.orderOperationRequest, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                Intent intent = new Intent();
                intent.setClass(context, InterVipIntegralSuccessAty.class);
                intent.putExtra("result", 1);
                intent.putExtra("telephone", phone);
                intent.putExtra("integral", integral);
                // accountScoreNum from the response becomes the balance extra shown on the result
                // page.
                String score = getString(response, "accountScoreNum");
                intent.putExtra("score", score);
                startActivity(intent);
                // Finishing removes this form, so the result page's continue button opens a fresh,
                // empty form.
                finish();
            }
        });
    }

    @Override
    public void onEmptyChanged(boolean isEmpty) {
        // Registered on both fields, so an empty-state change in either one rechecks both, and the
        // button is enabled only when neither is empty.
        boolean anyEmpty = FormView.anyEmpty(phoneView, integralView);
        submitButton.setEnabled(!anyEmpty);
    }
}
