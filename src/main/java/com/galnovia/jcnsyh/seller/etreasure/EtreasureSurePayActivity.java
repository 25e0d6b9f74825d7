/*
 * Confirms and submits a purchase paid by wallet money, a third-party channel, or both. Amounts
 * and product data arrive as intent extras. onClick picks a payChannel from needPayMoney and the
 * selected payment method. It submits right away when the third-party amount equals the total;
 * otherwise it asks for the pay password, and onActivityResult repeats the channel choice and
 * submits with the returned payAuthId. submitPay records billCode and payTradeNo, which make the
 * back button ask before leaving, then moves to the success screen either at once or when the
 * third-party payment reports success.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.pay.adapter.PaymentMethodAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.ListViewForScrollView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtreasureSurePayActivity extends BaseActivity2 {

    private String productName = "";
    private String totalMoney = "";
    private String needPayMoney = "";
    private String electronicMoney = "";
    private String cardCode = "";
    /**
     * Set in onCreate and cleared in onDestroy; EtreasurePaySuccessActivity uses it to finish this
     * screen from outside.
     */
    public static EtreasureSurePayActivity currentInstance = null;
    /**
     * Both stay empty until submitPay stores the server response; while either is empty, the back
     * button simply finishes.
     */
    private String billCode = ""; //上一个交易流水
    private String payTradeNo = ""; //上一个交易的支付流水

    private TitleView titleView;
    private ImageView bankIcon;
    private TextView productNameText;
    private TextView totalMoneyText;
    private TextView electronicMoneyText;
    private TextView needMoneyText;
    private ListViewForScrollView payWayList;
    private Button payButton;

    private PaymentMethodAdapter payWayAdapter;
    private LinearLayout payStatusLayout;

    private String imageUrl = "";
    private String payChannel = "07"; // 全部电子货币支付的，payChannel = 05

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etreasurepay);
        currentInstance = this;
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points at this object, so an older instance destroyed
        // after a newer one was created does not wipe the newer reference.
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        Intent intent = getIntent();
        cardCode = intent.getStringExtra("CardCode");
        imageUrl = intent.getStringExtra("ImageUrl");
        productName = intent.getStringExtra("producName");
        totalMoney = intent.getStringExtra("totalMoney");
        electronicMoney = intent.getStringExtra("electronicMoney");
        needPayMoney = intent.getStringExtra("needpaymoney");

        titleView = (TitleView) this.findViewById(R.id.tit);
        payStatusLayout = (LinearLayout) findViewById(R.id.ll_ispay);
        bankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        totalMoneyText = (TextView) findViewById(R.id.tv_total_money);
        electronicMoneyText = (TextView) findViewById(R.id.tv_electronic_money);
        needMoneyText = (TextView) findViewById(R.id.tv_need_money);
        payWayList = (ListViewForScrollView) findViewById(R.id.lv_pay_way);
        payButton = (Button) findViewById(R.id.pay);

        productNameText.setText(productName);
        totalMoneyText.setText("¥" + FormatUtils.formatMoney(totalMoney));
        if (FormatUtils.parseValue(0.00D, electronicMoney) == 0) { // 电子货币为0，不显示
            findViewById(R.id.ll_electronic_money).setVisibility(View.GONE);
        } else {
            electronicMoneyText.setText("¥" + FormatUtils.formatMoney(electronicMoney));
        }
        needMoneyText.setText("¥" + FormatUtils.formatMoney(needPayMoney));
        // This is an exact string comparison, so only the literal "0.00" keeps the method list
        // hidden; a value written as "0" would show it.
        if (!"0.00".equals(needPayMoney)) { // 需要第三方支付的，显示支付方式列表
            payStatusLayout.setVisibility(View.VISIBLE);
        }

        // 产品图片
        ImageUtils.displayImageWithPlaceholder(imageUrl,bankIcon,R.drawable.shopico_hl);

        payWayAdapter = new PaymentMethodAdapter(activityContext);
        payWayList.setAdapter(payWayAdapter);
        try {
            // The adapter gets a fixed two-entry list with thirdPayType 1 and 2. getSelectedType
            // later reports the chosen entry, and the pay handlers map it to channels "07" and
            // "01".
            payWayAdapter.setPayWays(new JSONArray("[{thirdPayType:1,desc:\"推荐微信用户使用\"},{thirdPayType:2,desc:\"推荐有支付宝账户的用户使用\"}]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        payButton.setOnClickListener(this);
        titleView.setListener(new TitleView.TitleListener() {
            @Override
            public void onRightClick(Context activityContext) {

            }

            @Override
            public void onBack(Context arg0) {
                // billCode and payTradeNo are only filled by submitPay, so before any submission
                // back closes the screen directly; after one, the user must confirm cancelling.
                if (!billCode.equals("") && !payTradeNo.equals("")) {
                    showCancelDialog();
                } else {
                    finish();
                }
            }
        });
    }


    private void showCancelDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Asks the server to close the pending transaction identified by billCode and
                // payTradeNo. Only a billStatus of "04" dismisses the dialog and finishes; any
                // other status leaves the dialog open.
                String reqUrl = ApiConfig.ServerUrls.CardUrls.creditPhoneDelivery + "?billCode=" + billCode + "&payTradeNo=" + payTradeNo;
                HttpHelper.get(reqUrl, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        //交易状态 "04": 交易已关闭
                        String BillStatus = getString(response, "billStatus");
                        if ("04".equals(BillStatus)) {
                            dialog.dismiss();
                            finish();
                        }
                    }
                });
            }
        });
        builder.setTitle("是否取消本次支付！");
        builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                // Channel selection: needPayMoney "0.00" gives "05"; otherwise selected type 1
                // gives "07", type 2 gives "01", and any other value breaks out of the switch so
                // nothing is submitted.
                if ("0.00".equals(needPayMoney)) { // 全部电子货币支付
                    payChannel = "05";
                } else {
                    if (payWayAdapter.getSelectedType() == 1) { // 微信支付
                        payChannel = "07";
                    } else if (payWayAdapter.getSelectedType() == 2) { // 支付宝支付 "01"
                        payChannel = "01";
                    } else {
                        break;
                    }
                }

                // The two amounts are compared as formatted strings. Example: totalMoney 200 and
                // needPayMoney 200 go straight to submitPay without a payAuthId, while a
                // needPayMoney of 0.00 or 150 differs from 200 and first goes through the
                // pay-password check.
                if (FormatUtils.formatMoney(totalMoney).equals(FormatUtils.formatMoney(needPayMoney))) { // 第三方支付金额等于总额，不需要与电子钱包支付
                    StringBuffer reqUrl = new StringBuffer(ApiConfig.ServerUrls.CardUrls.sendReflectVerify);
                    reqUrl.append("?cardCode=").append(cardCode); // 业务流水号
                    reqUrl.append("&walletMoney=").append(electronicMoney); // 钱包支付金额
                    reqUrl.append("&thirdPayMoney=").append(needPayMoney); // 第三方支付金额
                    reqUrl.append("&payChannel=").append(payChannel); // 支付通道
                    submitPay(reqUrl.toString());
                } else {
                    // 先校验支付密码，结果在 onActivityResult 中返回
                    PayHelper.verifyPayPassword();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Request code 100 carries the pay-password result; CANCELED_AUTH_ID means the
                // user backed out, and the break leaves the payment unsubmitted.
                String str = data.getStringExtra("payAuthId");//str即为回传的值
                if (CheckPhonePasswrodActivity.CANCELED_AUTH_ID.equals(str)) {
                    break;
                }
                // The channel is chosen again because this path does not reuse the value from
                // onClick; the rules are the same, so a missing method selection still stops
                // submission.
                if ("0.00".equals(needPayMoney)) { // 全部电子货币支付
                    payChannel = "05";
                } else {
                    if (payWayAdapter.getSelectedType() == 1) { // 微信支付
                        payChannel = "07";
                    } else if (payWayAdapter.getSelectedType() == 2) { // 支付宝支付 "01"
                        payChannel = "01";
                    } else {
                        break;
                    }
                }

                StringBuffer reqUrl = new StringBuffer(ApiConfig.ServerUrls.CardUrls.sendReflectVerify);
                reqUrl.append("?cardCode=").append(cardCode); // 业务流水号
                reqUrl.append("&walletMoney=").append(electronicMoney); // 钱包支付金额
                reqUrl.append("&thirdPayMoney=").append(needPayMoney); // 第三方支付金额
                reqUrl.append("&payChannel=").append(payChannel); // 支付通道
                // Unlike the direct path in onClick, this request adds the payAuthId returned by
                // the password screen.
                reqUrl.append("&payAuthId=").append(str);
                submitPay(reqUrl.toString());
                break;
            default:
                break;
        }
    }

    /**
     * 提交支付
     */
    private void submitPay(String reqUrl) {
        HttpHelper.get(reqUrl, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // Kept final so both success paths, including the later pay callback, can pass it
                // to the success screen.
                final String createTime = getString(response, "createTime");
                // Storing these makes the title-bar back button show the cancel dialog from now
                // on.
                billCode = getString(response, "billCode");
                payTradeNo = getString(response, "payTradeNo");
                JSONObject resp = getObject(response, "thirdResp");
                // With nothing owed to a third party, the success screen opens straight from the
                // server response; otherwise the "result" string from thirdResp is handed to
                // CommonAction together with the selected method type.
                if ("0.00".equals(needPayMoney)) { // 全部使用电子货币交易，不需要第三方调用
                    Intent intent = new Intent(activityContext, EtreasurePaySuccessActivity.class);
                    intent.putExtra("totalMoney", totalMoney);
                    intent.putExtra("createTime", createTime);
                    startActivity(intent);
                } else {
                    CommonAction.getInstance().handlePayment(EtreasureSurePayActivity.this,
                            payWayAdapter.getSelectedType(), getString(resp, "result"));
                    // The result callback is registered after the hand-off. Only code 65536 opens
                    // the success screen; any other code leaves the user on this screen.
                    PayUtils.setResultCallback(new PayUtils.PayCallback() {
                        @Override
                        public void onResult(int arg0, int code) {
                            // 65536：支付成功
                            if (code == 65536) {
                                Intent intent = new Intent(activityContext, EtreasurePaySuccessActivity.class);
                                intent.putExtra("totalMoney", totalMoney);
                                intent.putExtra("createTime", createTime);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }
}
