/*
 * Withdraws part of the balance to the user's bank card. onCreate takes the available balance from
 * the "mayUseMoney" extra and requests card details, this month's withdrawal count, a
 * per-withdrawal maximum and a description, which fill the card panel. The amount field enables
 * the withdraw button for a non-zero amount. A click checks the amount against the maximum and
 * then calls apiClient.openPhonePasswordCheck(). onActivityResult handles request code 100 by
 * reading payAuthId; unless that id is the cancel marker, the withdrawal request is sent. On
 * success WithdrawSuccessAty shows the response, a broadcast is sent and this page finishes.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawCashAty
        extends BaseActivity
        implements View.OnClickListener {
    private FormView amountForm;
    private TextView bankNameView, cardNumberView;
    private TextView balanceView, descView;
    private ImageView bankLogoView;
    private TextView withdrawAllView, withdrawHelpView;
    private LinearLayout bankTipLayout;
    private Button withdrawButton;
    /**
     * maxAvailable comes from the intent, or -1 when the extra is absent. maxDrawAmount comes from
     * the response's maxDrawAmt. When maxDrawAmount is 0 or less, onClick skips the per-withdrawal
     * limit check.
     */
    private double maxDrawAmount, maxAvailable;
    /**
     * monthWithdrawCount appears in the balance line; both counts are set from the card response.
     */
    private int monthWithdrawCount, monthNoFeeCount;
    /**
     * Kept after loading so that the success page can show the same bank logo.
     */
    private String bankLogoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_cash_aty);
        this.initViews();
        this.loadBankCard();
        this.initListeners();
        this.registerAction(new Intent("com.galnovia.jcnsyh.seller.ui"),
                new ActionCallback() {
                    @Override
                    public void onAction(Intent data) {
                    }
                });
    }

    private void initViews() {
        bankLogoView = (ImageView) findViewById(R.id.iv_bank_ico);
        bankNameView = (TextView) findViewById(R.id.tv_bank_name);
        cardNumberView = (TextView) findViewById(R.id.tv_card_number);

        balanceView = (TextView) findViewById(R.id.tv_balances_money);
        withdrawAllView = (TextView) findViewById(R.id.tvbtn_all_withdraw);
        amountForm = (FormView) findViewById(R.id.fv_withraw_cash);
        withdrawHelpView = (TextView) findViewById(R.id.tvbtn_withdraw_help);
        bankTipLayout = (LinearLayout) this.findViewById(R.id.ll_jinetishi);
        withdrawButton = (Button) findViewById(R.id.btn);

        bankTipLayout.setVisibility(View.VISIBLE);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    private void loadBankCard() {
        // This value is set synchronously, before the request returns. initListeners runs right
        // after loadBankCard and already passes it to setMaxMoney, long before the response
        // arrives.
        maxAvailable = this.getIntent().getDoubleExtra("mayUseMoney", -1);
        HttpHelper.get(ApiConfig.ServerUrls.FileUrls.getDefaultIcon,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        String bankName = ResponseCallback.getString(result,
                                "cardBankName");//开户行名称
                        String cardNo = ResponseCallback.getString(result,
                                "cardNo");//银行卡号
                        bankLogoUrl = ResponseCallback.getString(result,
                                "bankLogo");//开户行logo
                        monthWithdrawCount = ResponseCallback.getValue(0,
                                result, "monthWithdrawCount");//当月已提现次数
                        monthNoFeeCount = ResponseCallback.getValue(0,
                                result, "monthNoFeeCount");//当月免费提现次数
                        double fee = ResponseCallback.getValue(0.0, result,
                                "feeRate");// 费率
                        maxDrawAmount = ResponseCallback.getValue(0.0, result,
                                "maxDrawAmt");// 最大提款金额
                        String desc = ResponseCallback.getString(result,
                                "drawDesc");//提现说明
                        ImageUtils.displayImageWithPlaceholder(bankLogoUrl,
                                bankLogoView, R.drawable.my_defult_banklogo);
                        bankNameView.setText(bankName);
                        // Only the last four characters are shown, e.g. cardNo "12345678" (length
                        // 8) gives substring(4) = "5678", displayed as "尾号5678". Numbers shorter
                        // than four characters are shown whole.
                        int cardAll = cardNo.length();
                        cardNumberView.setText("尾号" + (cardAll >= 4 ? cardNo.substring(cardAll - 4) : cardNo));
                        balanceView.setText(FormatUtils.formatMoney(maxAvailable)
                                + "元");
                        // This overwrites the text set just above. It combines the month's
                        // withdrawal count with the formatted available balance, and the text
                        // watcher rebuilds the same string on every edit.
                        balanceView.setText("您当月已提现" + monthWithdrawCount
                                + "次,可用余额:¥" + FormatUtils.formatMoney(maxAvailable));
                        // The description replaces the layout's text only when the server sent a
                        // non-empty value.
                        if (desc != null && !"".equals(desc)) {
                            descView.setText(desc);
                        }
                    }
                });
    }

    private void initListeners() {
        withdrawAllView.setOnClickListener(this);
        withdrawHelpView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        amountForm.setChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // FormatUtils.isZero decides the button state: a zero amount disables withdraw and
                // any other amount enables it. The balance text is rebuilt in both cases.
                String text = amountForm.getText();
                if (FormatUtils.isZero(text)) {
                    withdrawButton.setEnabled(false);
                    balanceView.setText("您当月已提现" + monthWithdrawCount + "次,可用余额:¥"
                            + FormatUtils.formatMoney(maxAvailable));
                } else {
                    withdrawButton.setEnabled(true);
                    double inputValue = Double.valueOf(text);
                    balanceView.setText("您当月已提现" + monthWithdrawCount + "次,可用余额:¥"
                            + FormatUtils.formatMoney(maxAvailable));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The amount field is given maxAvailable as its maximum, which is -1 when the intent
        // lacked "mayUseMoney".
        amountForm.setMaxMoney(maxAvailable);
    }

    @Override
    public void onClick(View v) {
        // Returns early when DebounceUtils reports a rapid repeat click on the same view id, so a
        // double tap does not open the password check twice.
        if (DebounceUtils.isRapidClickById(v.getId())) return;
        switch (v.getId()) {
            case R.id.tvbtn_all_withdraw://全部提现
                // Fills the field with the formatted full balance. The text watcher then enables
                // the button when that value is non-zero.
                amountForm.setText(FormatUtils.formatMoney(maxAvailable));
                break;
            case R.id.tvbtn_withdraw_help://提现说明
                showWithdrawHelp();
                break;
            case R.id.btn:
                // The limit applies only when the server gave a positive maxDrawAmt. The
                // comparison is strict, so with a maximum of 5000 an input of 6000 shows the toast
                // and stops, while 5000 passes on to the password check.
                if (maxDrawAmount > 0) {
                    double inputValue = Double.parseDouble(amountForm.getText());
                    if (inputValue > maxDrawAmount) {
                        ToastUtils.show(context, "单次提现金额应低于"
                                + maxDrawAmount + "元");
                        return;
                    }
                }
                apiClient.openPhonePasswordCheck();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 100 is handled, and a null data intent is ignored, so no
            // withdrawal is sent.
            case 100:
                if (data == null) break;
                String payAuthId = data.getStringExtra("payAuthId");
                submitWithdraw(payAuthId);
                break;
        }
    }

    private void submitWithdraw(String payAuthId) {
        // A payAuthId equal to CheckPhonePasswrodActivity.CANCELED_AUTH_ID means the check was
        // cancelled, and nothing is sent. Otherwise the amount and id are appended as query
        // parameters, e.g. amount "100.00" gives "...?withdrawMoney=100.00&payAuthId=" followed by
        // the id.
        if (!CheckPhonePasswrodActivity.CANCELED_AUTH_ID.equals(payAuthId)) {
            String amount = amountForm.getText();
            StringBuffer sb = new StringBuffer(ApiConfig.ServerUrls.OrderUrls.againPayShop);
            sb.append("?withdrawMoney=").append(amount);
            sb.append("&payAuthId=").append(payAuthId);
            HttpHelper.get(sb.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) throws JSONException {
                    // The whole response goes to WithdrawSuccessAty as a JSON string, which that
                    // page parses, together with bankLogoUrl. The broadcast carries
                    // isWithDarw=true under the wallet page's action name before this page
                    // finishes.
                    Intent intent = new Intent(context, WithdrawSuccessAty.class);
                    intent.putExtra("data", result.toString());
                    intent.putExtra("bankLogo", bankLogoUrl);
                    startActivity(intent);
                    sendBroadcast(new Intent("com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty")
                            .putExtra("isWithDarw", true));
                    finish();
                }
            });
        }
    }

    /**
     * 弹框展示提现说明
     */
    private void showWithdrawHelp() {
        // Both dialog buttons only dismiss the dialog. The content comes from
        // withdrawdes_dialog_layout, with sure_tv and cancel_tv passed to buildDialog.
        CommonDialog.Builder withdrawDesDialog = new CommonDialog.Builder(this);
        withdrawDesDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        withdrawDesDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        withdrawDesDialog.buildDialog(R.layout.withdrawdes_dialog_layout,
                -1, R.id.sure_tv, R.id.cancel_tv).show();
    }
}
