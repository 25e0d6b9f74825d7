/*
 * Shows the withdraw screen for one card account and sends the withdrawal. onCreate runs initView,
 * initData and addEvent in that order. initData reads the available amount, account number and
 * shop name from the starting intent, then loads the bound bank card and this month's fee
 * counters; addEvent wires typing and clicks to those values. Typing an amount updates the submit
 * button and a fee preview. Submit first opens the phone-password check, and only its result in
 * onActivityResult calls withdraw(), which opens the success screen when the server returns a
 * trade number.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：提现
 *
 */
public class CardWithdrawAty extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so that the HTTP helper and the record-screen intent are built from this activity.
     */
    private Context context;
    /**
     * Created in initData and reused for both the card lookup and the withdraw request.
     */
    private HttpServ hs;
    /**
     * Read from the intent extra mayUseMoney, -1 when that extra is absent; it is also the form's
     * maximum and the all-withdraw amount.
     */
    private double mayUseMoney;//可用额度
    /**
     * Account code sent with both requests and passed on to the record screen.
     */
    private String accountno;
    private TextView tvbtn_all_withdraw;// 全部提现
    private TextView tvbtn_withdraw_help;//提现描述
    /**
     * Filled from the card lookup's cardNo; it is shown as its last four characters and sent as
     * cardNo when withdrawing.
     */
    private String bankcard_number;
    private ImageView iv_bank_ico;
    private TextView tv_bank_name;
    private TextView tv_card_number;
    private TitleView tit;
    private FormView fv_withraw_cash;
    private Button btn;
    private TextView tv_balances_money;
    private String shopName;

    /**
     * Parsed from the server's feeRate text, 0.0 when missing; any value above zero switches the
     * balance line to the fee wording.
     */
    private double feeRate;// 提现手续费
    /**
     * Both counters stay 0 until the card lookup returns, and default to 0 when the server omits
     * them.
     */
    private int monthCount = 0;//超过此次数开始收取手续费
    private int withdrawCount = 0;//当月提现次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_cash_aty);
        context = this;

        // Order matters: addEvent hands mayUseMoney to the form as its limit, so initData must
        // read it from the intent first.
        initView();
        initData();
        addEvent();
    }

    private void initView() {
        tit = (TitleView)findViewById(R.id.tit);
        iv_bank_ico = (ImageView)findViewById(R.id.iv_bank_ico);
        tv_bank_name = (TextView)findViewById(R.id.tv_bank_name);
        tv_card_number = (TextView)findViewById(R.id.tv_card_number);
        tv_balances_money = (TextView)findViewById(R.id.tv_balances_money);
        tvbtn_all_withdraw = (TextView)findViewById(R.id.tvbtn_all_withdraw);
        fv_withraw_cash = (FormView)findViewById(R.id.fv_withraw_cash);
        tvbtn_withdraw_help = (TextView)findViewById(R.id.tvbtn_withdraw_help);
        btn = (Button)findViewById(R.id.btn);
        // The all-withdraw shortcut is made visible only when the user's type is "01".
        if(user.userType.equals("01")){
            tvbtn_all_withdraw.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        hs = new HttpServ(context);
        mayUseMoney = getIntent().getDoubleExtra("mayUseMoney", -1);
        accountno = getIntent().getStringExtra("accountno");
        shopName = getIntent().getStringExtra("shopName");
        // Asks for the card and fee data of accountno; the reply fills the card views and the
        // balance line.
        String url = UrlUtils.getInstance().getWithDrawData() + "?accountCode=" + accountno;
        hs.getHttp2(url, new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A result of 1 carries a server message to show; a reply without data, or
                    // with an error field in data, is also only shown as a message, and the card
                    // views are not filled.
                    if (obj.has("result") && obj.getInt("result") == 1) {
                        T.showShort(mContext, obj.getString("msg"));
                    } else if (!obj.has("data")) {
                        T.showShort(mContext, "服务器出错啦");
                    } else if (obj.getJSONObject("data").has("error")) {  //错了
                        T.showShort(mContext, obj.getJSONObject("data").getString("error"));
                    } else { //正常数据
                        String bank_name = HttpResponse.getValue(obj.getJSONObject("data"), "cardBankName");
                        String cardBank = HttpResponse.getValue(obj.getJSONObject("data"), "cardBank");
                        bankcard_number = HttpResponse.getValue(obj.getJSONObject("data"), "cardNo");
                        String cardLogo = HttpResponse.getValue(obj.getJSONObject("data"), "cardLogo");
                        // A local icon is set first, then the network logo replaces it, with
                        // bank_default_icon as its placeholder.
                        iv_bank_ico.setImageResource(R.drawable.nonghang_ico_green);
                        tv_bank_name.setText(bank_name);
                        String urlbehind;
                        // With no cardLogo, the icon path is built from the bank code alone;
                        // otherwise it is built from the bank code and the logo file name. Both
                        // paths sit under Config.subUrl.
                        if ("".equals(cardLogo)) {
                            urlbehind = "/css/html5/style_2016/imgs/bank/bank-" + cardBank + "-icon.png";
                        } else {
                            urlbehind = "/upload/bank/bank/banklogo/" + cardBank + "/" + cardLogo;
                        }
                        String url = Config.subUrl + urlbehind;
                        ImageUtils.displayImageWithPlaceholder(url, iv_bank_ico, R.drawable.bank_default_icon);
                        int len = bankcard_number.length();
                        // Shows only the last four characters, so a 16-digit number ending in 5678
                        // becomes 尾号5678; a number shorter than four characters is shown whole.
                        tv_card_number.setText("尾号" + (len >= 4 ? bankcard_number.substring(len - 4) : bankcard_number));

                        feeRate = Double.parseDouble(HttpResponse.getValue("0.0", obj.getJSONObject("data"), "feeRate"));
                        monthCount = HttpResponse.getValue(0, obj.getJSONObject("data"), "monthCount");
                        withdrawCount = HttpResponse.getValue(0, obj.getJSONObject("data"), "withdrawCount");
                        // The threshold wording appears only when a fee can apply at all.
                        if (feeRate > 0) {
                            tv_balances_money.setText("您当月已提现" + withdrawCount + "次，超过" + monthCount + "次开始收取手续费,可用余额:¥" + MathUtils.format(mayUseMoney));
                        } else {
                            tv_balances_money.setText("您当月已提现" + withdrawCount + "次，可用余额:¥" + MathUtils.format(mayUseMoney));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The title's right button opens the record screen at position 3 for this account.
        tit.setRightText("提现记录");
        tit.setListener(new TitleView.TitleListener() {
            @Override
            public void onRightClick(Context context) {
                Intent intent = new Intent(CardWithdrawAty.this,ChargeConsumeRecordAty.class);
                intent.putExtra("accountNo",accountno);
                intent.putExtra("position",3);
                startActivity(intent);

            }
        });
    }

    private void addEvent() {
        tvbtn_all_withdraw.setOnClickListener(this);
        tvbtn_withdraw_help.setOnClickListener(this);
        btn.setOnClickListener(this);
        // Toggles submit with the field's emptiness unless the card number is exactly an empty
        // string; in that case the button is left as it is.
        fv_withraw_cash.setEmptyListener(new FormView.OnEmptyListener() {
            @Override
            public void cleckEmpty(boolean _isEmpty) {
                if (!"".equals(bankcard_number)) {
                    btn.setEnabled(!_isEmpty);
                }
            }
        });
        fv_withraw_cash.setChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each edit recomputes the button state and the balance line from the current
                // text.
                String cashAmt = fv_withraw_cash.getText();
                // A zero amount disables submit and restores the plain balance line in place of a
                // fee preview.
                if(MathUtils.isZero(cashAmt)){
                    btn.setEnabled(false);
                    if (feeRate > 0) {
                        tv_balances_money.setText("您当月已提现" + withdrawCount + "次，超过" + monthCount + "次开始收取手续费，可用余额:¥" + MathUtils.format(mayUseMoney));
                    } else {
                        tv_balances_money.setText("您当月已提现" + withdrawCount + "次，可用余额:¥" + MathUtils.format(mayUseMoney));
                    }
                }else{
                    // Any non-zero amount enables submit; the click handler checks again that the
                    // amount is above zero.
                    btn.setEnabled(true);
                    double amt = Double.valueOf(cashAmt);
                    if (feeRate > 0) {
                        // The fee is previewed as feeRate × amount once withdrawCount has reached
                        // monthCount, e.g. 0.006 × 500 gives 3. Below that it is shown as zero.
                        tv_balances_money.setText("您当月已提现" + withdrawCount + "次，超过" + monthCount + "次开始收取手续费,此次提现手续费为" + MathUtils.format(withdrawCount >= monthCount ? feeRate*amt : 0) + "元");
                    } else {
                        tv_balances_money.setText("您当月已提现" + withdrawCount + "次，可用余额:¥" + MathUtils.format(mayUseMoney));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // The available amount becomes the form's maximum; with no intent extra this is -1.
        fv_withraw_cash.setMaxMoney(mayUseMoney);
    }

    @Override
    public void onClick(View v) {
        // Clicks that come in quick succession are dropped before any branch runs.
        if (DebounceUtils.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn:
                // Only a positive amount goes on to the password check; the withdrawal itself
                // waits for onActivityResult.
                if (Double.valueOf(fv_withraw_cash.getText()) > 0) {
                    CheckPhonePasswrodActivity.actionStartForResult(this);
                } else {
                    T.showShort(this, "输入金额有误！");
                }
                break;
            case R.id.tvbtn_all_withdraw:
                // Fills the field with the full available amount, formatted by MathUtils.
                fv_withraw_cash.setText(MathUtils.format(mayUseMoney));
                break;
            case R.id.tvbtn_withdraw_help:
                showDescriptionDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CheckPhonePasswrodActivity.REQUEST_CODE:
                // Withdraws only on the password screen's result code and only when its doNothing
                // extra is not "1"; any other result leaves the form unchanged.
                if(resultCode == CheckPhonePasswrodActivity.RESULT_CODE) {
                    if (!data.getExtras().get("doNothing").equals("1")) {
                        withdraw();
                    }
                }
                break;
        }
    }

    private void withdraw() {
        // Captured once, so the success screen receives the same amount text that was sent.
        final String cashAmt = fv_withraw_cash.getText();
        // The channel is fixed at 03, and the amount is sent exactly as typed in the field.
        String requestUrl = UrlUtils.getInstance().vipWithDraw() + "?accountNo=" + accountno + "&cashAmt=" + cashAmt + "&drawChannel=03&cardNo=" + bankcard_number;
        hs.getHttp2(requestUrl, new HttpResponseOld() {
            @Override
            public void successOld(int what, String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Same reply checks as the card lookup; success is then decided by a non-empty
                    // tradeNo, not by the result field alone.
                    if (obj.has("result") && obj.getInt("result") == 1) {
                        T.showShort(mContext, obj.getString("msg"));
                    } else if (!obj.has("data")) {
                        T.showShort(mContext, "服务器出错啦");
                    } else {
                        JSONObject obj1 = new JSONObject(data).optJSONObject("data");
                        String no = obj1.optString("tradeNo");
                        if (!ParamUtils.isEmpty(no)) {
                            // The success screen receives the shop name, available balance,
                            // withdrawn amount, trade number and type 1.
                            Intent intent = new Intent(CardWithdrawAty.this, ChargeCardSuccess.class);
                            intent.putExtra("shopName",shopName);
                            intent.putExtra("availCashAmt",mayUseMoney);
                            intent.putExtra("withdrawAmt",cashAmt);
                            intent.putExtra("TradeNo", no);
                            intent.putExtra("type", 1);
                            // A missing feeAmount is passed on as an empty string.
                            intent.putExtra("feeAmount",obj1.optString("feeAmount"));
                            startActivity(intent);
                        } else {
                            T.showShort(CardWithdrawAty.this, "提现失败！");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the withdraw rules layout in a dialog whose two buttons only close it.
     */
    private void showDescriptionDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        CommonDialog noticeDialog = builder.buildDialog(R.layout.withdrawdes_dialog_layout, -1, R.id.sure_tv, R.id.cancel_tv);
        noticeDialog.show();
    }
}
