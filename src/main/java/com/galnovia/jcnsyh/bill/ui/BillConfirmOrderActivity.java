/*
 * Lets a user enter a bill amount for one shop, shows that shop's discount and subsidy, and
 * creates a frozen bill before opening the payment screen. On start it fetches the shop's discount
 * rule, which supplies thresholds and labels. Each change to the amount either resets the figures
 * locally or, after a 600 ms pause in typing, asks the server for discount and subsidy amounts.
 * The embedded payment fragment reports how the payable amount is split through a listener, which
 * stores the values in fields. Tapping pay sends all of these fields to the server and, on an OK
 * reply, starts PayActivity with the bill data and finishes.
 */
package com.galnovia.jcnsyh.bill.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.FavorableShopBean;
import com.galnovia.jcnsyh.model.pay.BillPayBean;
import com.galnovia.jcnsyh.pay.ui.AllWayPayFrgm;
import com.galnovia.jcnsyh.pay.ui.PayActivity;
import com.galnovia.jcnsyh.serv.action.pay.PayServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单界面
 */

public class BillConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cash part still to pay, as last reported by the payment fragment. It is shown in tv_need_pay
     * and sent as cashAmt.
     */
    private String needValue = "";
    private String useRed = "";
    private int useIntegral = 0;
    private String useEleBalance = "";
    protected String useIntegralAmount = "";
    /**
     * Replaced by the list the fragment reports. comfirm joins it into the comma-separated
     * bonusCodes parameter.
     */
    protected ArrayList<String> useBoundsCode = new ArrayList<>();
    /**
     * Null when the activity was started with only a shop code, until the discount rule request
     * succeeds or fails and builds one.
     */
    private FavorableShopBean bean;
    private TextView tv_shop_name, tv_discount, tv_favorable, tv_subsidy_money, tv_need_pay, tv_fav_info;
    private EditText et_input_money;
    private Button btn_pay;
    private AllWayPayFrgm awpf;
    /**
     * Set in comfirm to the smaller of usePayMoney and useRed.
     */
    private Double bonusAmt = 0.00;
    /**
     * Thresholds from the discount rule. An amount at or above either one triggers a server
     * calculation, and below both the pay button is enabled with no discount.
     */
    private Double minConsumeAmt = 0.00;
    private Double subsidyMinConsumeAmt = 0.00;
    /**
     * Parsed input amount, defaulting to 0.0. Responses for any other amount are ignored by
     * calculatePayAmt.
     */
    protected Double etMoney = 0.00;
    /**
     * Input amount minus discount and subsidy after a matching server reply. Otherwise it equals
     * etMoney.
     */
    protected Double usePayMoney = 0.00;
    protected Double cashAmt;
    protected String subsidyType;
    protected String discountAmt;
    /**
     * Formatted subsidy amount from the last matching reply. It is reset to "0.0" when the amount
     * falls below both thresholds.
     */
    protected String bankSubsidyAmt = "0.0";
    protected String payTradeNo;
    protected String discount;


    /**
     * Time of the previous qualifying keystroke, used to decide whether a pending delayed
     * calculation should be dropped.
     */
    private long lastInputTime = System.currentTimeMillis();
    private String shopCode = "";
    private String name = "";
    private int useShopScoreNum;
    /**
     * Stays null until the fragment reports. It is then sent as "0.00" and parsed as 0.00.
     */
    private String shopScoreAmt = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorable_pay);
        // actionStart always puts a bundle holding either "bean" or "shopCode", so getExtras is
        // non-null when started that way.
        bean = (FavorableShopBean) getIntent().getExtras().getSerializable("bean");
        // Views and the fragment must be bound before initData and initListener use them.
        initView();
        if (bean != null) {
            initData();
        } else {
            shopCode = getIntent().getExtras().getString("shopCode");
        }

        initListener();
        // Runs for both start paths. When bean is null, initData is deferred until this request
        // answers.
        findBillDiscountRuleByCode();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findBillDiscountRuleByCode() {
        // A passed-in bean's code takes priority over the shopCode extra.
        if (bean != null) shopCode = bean.getCode();
        StringBuilder sb = new StringBuilder();
        sb.append(UrlUtils.getInstance().findBillDiscountRuleByCode());
        sb.append("?shopCode=").append(shopCode);
        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(sb.toString(), new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                try {
                    subsidyType = getValue(data, "subsidyType");
                    // Subsidy type "02" shows the random-subsidy label instead of an amount. Later
                    // steps also keep its subsidy at 0 in the pay calculation.
                    if ("02".equals(subsidyType)) {
                        tv_subsidy_money.setText("随机补贴");
                    }
                    // The rate is scaled to the tenths form shown before "折": for example, a rate
                    // of 0.85 gives "8.5", shown as "8.5折". A missing rate defaults to 1.0, giving
                    // "10.0".
                    discount = getValue(1.0, data, "discountRate") * 10 + "";
                    minConsumeAmt = getValue(0.00, data, "minConsumeAmt");
                    subsidyMinConsumeAmt = getValue(0.00, data, "subsidyMinConsumeAmt");
                    // A rate of exactly 1.0, including a missing one, shows the no-discount label.
                    if (getValue(1.0, data, "discountRate") == 1.00) {
                        tv_discount.setText("暂无优惠");
                    } else {
                        tv_discount.setText(MathUtils.format(discount, "0.0#") + "折");
                    }
                    String str = getValue(data, "disAndSubInfo");
                    tv_fav_info.setText("提示：" + str);
                    name = getValue(data, "shopName");
                    tv_shop_name.setText(name);
                    // Only in the shop-code path: a bean is built from the response so the
                    // fragment URL and later requests have a code and name.
                    if (bean == null) {
                        bean = new FavorableShopBean();
                        bean.setCode(shopCode);
                        bean.setName(name);
                        initData();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int what, int errorCode, String msg) {
                super.error(what, errorCode, msg);
                // On failure the bean still gets the code so later requests can run. Its name
                // stays unset, and comfirm falls back to it only when name is "".
                if (bean == null) {
                    bean = new FavorableShopBean();
                    bean.setCode(shopCode);
                    initData();
                }
            }
        });
    }

    private void initData() {
        // The fragment starts with a total of 0 until an amount is entered.
        awpf.setTotalValue(0.0);
        // The fragment loads the user's usable values for this shop from this URL, with bonusUse
        // fixed at 05.
        awpf.setUrl(UrlUtils.getInstance().getVipUserBonusAndScore() + "?bonusUse=05&shopCode=" + bean.getCode());
        tv_shop_name.setText(bean.getName() == null ? "" : bean.getName());
    }


    private void initListener() {
        btn_pay.setOnClickListener(this);

        awpf.setDataChangeListener(new AllWayPayFrgm.DataChangeListener() {
            @Override
            public void resultNeedRealValue(Bundle bundle) {
                // The fragment hands back its whole split as a Bundle. Each call overwrites all
                // stored payment fields, which comfirm later sends.
                needValue = bundle.getString("needValue");
                useRed = bundle.getString("useRed");
                useIntegral = bundle.getInt("useIntegral");
                useIntegralAmount = bundle.getString("useIntegralAmount");
                useEleBalance = bundle.getString("useEleBalance");
                useBoundsCode = bundle.getStringArrayList("useBoundsCode");
                useShopScoreNum = bundle.getInt("useShopIntegral");
                shopScoreAmt = bundle.getString("useShopIntegralAmount");
                tv_need_pay.setText("" + "¥" + MathUtils.format(needValue));
            }
        });

        et_input_money.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Typing "." into an empty field inserts "0." instead.
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                // Once the text already has two digits after the point (e.g. "12.25", where the
                // part from the point is ".25"), further insertions after the point are dropped.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String substring = dest.toString().substring(index);
                    if (substring.length() == 3 && dstart > index) {
                        return "";
                    }
                }
                return null;
            }
        }});
        et_input_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String money = s.toString();
                if (money.length() > 0) {
                    et_input_money.setTextSize(26);
                } else {// 默认大小
                    et_input_money.setTextSize(17);
                }
                // Strips a single leading zero that is not before a point, for example "05" → "5",
                // while "0.5" is kept.
                money = removeFristZero(money);
                // Drops the last character when more than two digits follow the point, for example
                // "1.234": the point is at index 1, which is < 5 - 3, giving "1.23".
                if (money.indexOf(".") != -1 && money.indexOf(".") < money.length() - 3) {
                    money = money.substring(0, money.length() - 1);
                }
                // setText fires this watcher again with the corrected text. On that pass the text
                // already matches, so it does not loop, and the cursor is moved to the end.
                if (!money.equals(et_input_money.getText().toString().trim())) {
                    et_input_money.setText(money);
                    Editable etext = et_input_money.getText();
                    Selection.setSelection(etext, etext.length());
                }
                etMoney = MathUtils.parse(0.0, money);
                usePayMoney = etMoney;
                // Empty or zero input resets the fragment and shown amounts and disables pay.
                if ("".equals(money) || etMoney <= 0) {
                    awpf.setInputValue(etMoney, true);
                    awpf.setTotalValue(usePayMoney);
                    tv_favorable.setText("-¥0.00");
                    if (!"02".equals(subsidyType)) {
                        tv_subsidy_money.setText("-¥0.00");
                    }
                    btn_pay.setEnabled(false);
                } else if (etMoney >= minConsumeAmt || etMoney >= subsidyMinConsumeAmt) {
                    btn_pay.setEnabled(false);
                    long delayedTime = 600;
                    // A keystroke within 600 ms of the last one cancels the pending calculation,
                    // so only the amount left after a 600 ms pause is sent.
                    if (System.currentTimeMillis() - lastInputTime < delayedTime) {
                        if (handler.hasMessages(0)) {
                            handler.removeMessages(0);
                        }
                    }
                    handler.sendEmptyMessageDelayed(0, delayedTime);
                    lastInputTime = System.currentTimeMillis();
                } else if (etMoney < minConsumeAmt && etMoney < subsidyMinConsumeAmt) {
                    discountAmt = null;
                    bankSubsidyAmt = "0.0";
                    awpf.setInputValue(etMoney, true);
                    awpf.setTotalValue(usePayMoney);
                    tv_favorable.setText("-¥0.00");
                    if (!"02".equals(subsidyType)) {
                        tv_subsidy_money.setText("-¥0.00");
                    }
                    btn_pay.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            private String removeFristZero(String money) {
                if (money.length() > 1) {
                    if (money.charAt(0) == '0') {
                        if (money.charAt(1) != '.') {
                            money = money.substring(1);
                        }
                    }
                } else if (money.length() > 0) {
                    if (money.charAt(0) == '.') {
                        money = "0" + money;
                    }
                }
                return money;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            calculatePayAmt(etMoney);
        }
    };

    /**
     * Fetches discount and subsidy for totalAmt and applies them only if the input still equals
     * that amount when the reply arrives.
     */
    private void calculatePayAmt(final double totalAmt) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlUtils.getInstance().calculatePayAmt());
        sb.append("?totalAmt=").append(totalAmt);
        sb.append("&shopCode=").append(bean.getCode());
        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(sb.toString(), false, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                try {
                    // Only an "OK" reply for the current amount updates the amounts. Otherwise the
                    // pay button stays as the input handler left it.
                    if ("OK".equals(getValue(data, "msg")) && totalAmt == etMoney) {
                        // For example, etMoney 100 with discountAmt 15 and bankSubsidyAmt 5 gives
                        // usePayMoney 80. With subsidy type "02" the subsidy stays 0, giving 85.
                        double discountAmt = getValue(0.0, data, "discountAmt");
                        double bankSubsidyAmt = 0;
                        tv_favorable.setText("-¥" + MathUtils.format(discountAmt));
                        if (!"02".equals(subsidyType)) {
                            bankSubsidyAmt = getValue(0.0, data, "bankSubsidyAmt");
                            tv_subsidy_money.setText("-¥" + MathUtils.format(bankSubsidyAmt));
                        }
                        usePayMoney = etMoney - discountAmt - bankSubsidyAmt;
                        awpf.setInputValue(etMoney, true);
                        awpf.setTotalValue(usePayMoney);
                        // Stored as formatted strings because comfirm and BillPayBean parse them
                        // back.
                        BillConfirmOrderActivity.this.discountAmt = MathUtils.format(discountAmt);
                        BillConfirmOrderActivity.this.bankSubsidyAmt = MathUtils.format(bankSubsidyAmt);
                        btn_pay.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void end(int what) {
                super.end(what);
            }
        });
    }


    private void initView() {
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_fav_info = (TextView) findViewById(R.id.tv_fav_info);
        et_input_money = (EditText) findViewById(R.id.et_input_money);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_favorable = (TextView) findViewById(R.id.tv_favorable);
        tv_subsidy_money = (TextView) findViewById(R.id.tv_subsidy_money);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        tv_need_pay = (TextView) findViewById(R.id.tv_need_pay);
        // Later code uses awpf without a null check, so the layout must contain this fragment.
        awpf = (AllWayPayFrgm) getFragmentManager().findFragmentById(R.id.f_pay_math);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                comfirm();

                break;
        }
    }


    private void comfirm() {
        // Cash above 50,000 is refused with a message before any request is made.
        if (needValue != null && Double.valueOf(needValue) > 50000) {
            T.showShort(mContext, "现金支付金额不能超过5万元");
            return;
        }
        String bonusCodes = "";
        // For example, ["A","B"] becomes ",A,B", and the leading comma is then removed to give
        // "A,B".
        for (String i : useBoundsCode) {
            bonusCodes += "," + i;
        }
        if (!"".equals(bonusCodes))
            bonusCodes = bonusCodes.substring(1);
        // The useRed amount is capped at the payable amount: for example, usePayMoney 80 with
        // useRed 100 gives bonusAmt 80.
        if (usePayMoney - MathUtils.str2dou(useRed) <= 0) {
            bonusAmt = usePayMoney;
        } else {
            bonusAmt = MathUtils.str2dou(useRed);
        }
        StringBuffer url = new StringBuffer();
        url.append(UrlUtils.getInstance().createFrozenBillDiscount());
        url.append("?totalAmt=").append(etMoney);
        // For example, 100 entered, 15 discount and 3 of shop score gives payAmt 82.00. A null
        // discountAmt or shopScoreAmt counts as 0.00.
        url.append("&payAmt=").append(MathUtils.format(etMoney - MathUtils.parse(0.00, discountAmt) - MathUtils.parse(0.00, shopScoreAmt)));
        url.append("&shopCode=").append(bean.getCode());
        url.append("&scoreNum=").append(useIntegral);
        url.append("&cashAmt=").append(needValue);
        url.append("&vaccAmt=").append(useEleBalance);
        url.append("&scoreAmt=").append(useIntegralAmount);
        url.append("&bonusCodes=").append(bonusCodes);
        url.append("&bonusAmt=").append(bonusAmt);
        url.append("&subsidyAmt=").append(bankSubsidyAmt);
        url.append("&shopScoreNum=").append(useShopScoreNum);
        url.append("&shopScoreAmt=").append(shopScoreAmt == null ? "0.00" : shopScoreAmt);
        url.append("&appType=ANDROID");
        HttpServ httpServ = new HttpServ(mContext);
        // The raw response string is parsed here rather than through the JSON callback.
        httpServ.getHttp2(url.toString(), new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {
                try {
                    int result = new JSONObject(response).optInt("result");
                    String resultCode;
                    // A top-level result of 1 means failure, and its msg is shown. Otherwise the
                    // bill is read from data.
                    if (result == 1) {
                        T.showShort(mContext, new JSONObject(response).optString("msg"));
                    } else {
                        JSONObject obj = new JSONObject(response).getJSONObject("data");
                        resultCode = obj.optString("msg");
                        // Only an OK msg continues. Any other value does nothing visible.
                        if ("OK".equals(resultCode)) {
                            PayServ ps = new PayServ(mContext);
                            BillPayBean billPayBean = new BillPayBean();
                            JSONObject billJson = obj.getJSONObject("bill");
                            // Amounts in the bill come from the server reply, while the "old"
                            // fields keep the values the user chose, so both can be passed on.
                            cashAmt = HttpResponse.getValue(0.0, billJson, "cashAmt");
                            payTradeNo = HttpResponse.getValue(billJson, "payTradeNo");
                            billPayBean.orderTradeNo = payTradeNo;
                            billPayBean.oldCashAmt = MathUtils.str2dou(needValue);
                            billPayBean.cashPayMoney = cashAmt;
                            billPayBean.chargeMoney = usePayMoney;
                            billPayBean.subsidyAmt = HttpResponse.getValue(0.00, billJson, "bankSubsidyAmt");
                            billPayBean.subsidyType = subsidyType;
                            billPayBean.discountAmt = MathUtils.str2dou(discountAmt);
                            billPayBean.totalAmt = etMoney;
                            billPayBean.discount = MathUtils.parse(0.0, discount);
                            billPayBean.vaccAmt = HttpResponse.getValue(0.00, billJson, "vaccAmt");
                            billPayBean.oldVaccAmt = MathUtils.str2dou(useEleBalance);
                            billPayBean.useIntegralAmount = MathUtils.str2dou(useIntegralAmount);
                            billPayBean.bonusAmt = HttpResponse.getValue(0.00, billJson, "bonusAmt");
                            billPayBean.pfBonusAmt = HttpResponse.getValue(0.00, billJson, "pfBonusAmt");
                            billPayBean.code = HttpResponse.getValue(billJson, "code");
                            // The shop name from the rule response is preferred, with the bean's
                            // name used when that was never set.
                            billPayBean.shopName = "".equals(name) ? bean.getName() : name;
                            billPayBean.shopCode = bean.getCode();
                            billPayBean.shopScoreNum = useShopScoreNum;
                            billPayBean.shopScoreAmt = MathUtils.parse(0.00, shopScoreAmt);
                            Intent it = new Intent();
                            // PayServ turns the bean into the extras PayActivity reads.
                            it.putExtras(ps.getBillPayNeedData(billPayBean));
                            it.setClass(mContext, PayActivity.class);
                            startActivity(it);
                            // Finishing removes this screen, so going back from payment does not
                            // return to this order.
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts with a bean and no shop code.
     */
    public static void actionStart(Activity activity, FavorableShopBean bean) {
        actionStart(activity, bean, null);
    }

    /**
     * 启动当前activity<br/>
     * 
     * @param activity  *            启动当前activity的上下文<br/>
     * @param bean  *            item中的数据<br/>
     * @param code
     */
    public static void actionStart(Activity activity, FavorableShopBean bean, String code) {
        Bundle bundle = new Bundle();
        // Exactly one extra is stored: "shopCode" when bean is null, otherwise "bean". onCreate
        // reads them in the same way.
        if (bean == null) {
            bundle.putString("shopCode", code);
        } else {
            bundle.putSerializable("bean", bean);
        }
        Intent intent = new Intent(activity, BillConfirmOrderActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
