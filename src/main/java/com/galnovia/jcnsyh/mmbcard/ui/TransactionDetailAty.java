/*
 * Shows one membership-card transaction, passed in as a Serializable extra, in one of two states:
 * unconfirmed, with a confirm button, or confirmed, with success text, share data and a second,
 * newer detail list. onCreate binds views, fills them from the bean, attaches click listeners and
 * may show a reward dialog. Confirming goes through the password-check screen; its result triggers
 * a confirm request, and on "OK" the screen switches to the confirmed state and shows the returned
 * reward message. The card balance and the share fields arrive by separate asynchronous requests
 * and are written into the views or fields when the responses come back.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.TransactionBean;
import com.galnovia.jcnsyh.shop.ui.ShopDetailActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.evaluation.ui.EvaluationActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.utils.AppManagerUtil;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ShareUtils;
import com.galnovia.jcnsyh.utils.SoundPlayer;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易详情
 */
public class TransactionDetailAty extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "transaction" extra in initData; actionStart refuses to launch without it.
     */
    TransactionBean bean;
    private TextView tv_shop_name;
    private TextView tv_success_consume_right;
    private TextView tv_success_discount;
    private TextView tv_success_favorable;
    private TextView tv_success_catual_money_right;
    private TextView tv_card_success_number_right;
    private TextView tv_card_success_time_right;
    private TextView tv_card_success_tran_number_right;
    private TextView tv_success_catual_money_type;
    private TextView tv_success_catual_money_left;
    private TextView tv_success_score_right;
    private TextView tv_money;
    /**
     * Taken from the "confirm" extra (default false) and set to true by setIsConfirm.
     */
    private boolean isConfirm;
    private Button btn_ok;
    private Context mContext;
    private View include_share;
    private LinearLayout ll_info_success;// 交易详细
    private LinearLayout ll_bill_success;// 交易成功
    //分享字段
    private String shareUrl, shareTitle, shareDescribe;
    private TextView tbtn_left, tbtn_right;
    private TextView tv_success_consume_number_right;
    private View line8;
    private LinearLayout ll_success_money;
    private RelativeLayout rl_shop_name;
    private TextView tv_desc;

    // 新的消费详情
    private LinearLayout llNewList;
    private RelativeLayout rlShopName;
    private TextView tvShopName;
    private TextView tvSuccessConsumeRight;
    private TextView tvActualAmt;
    private TextView tvDiscountAmt;
    private TextView tvBonusReward;
    private TextView tvBalance;
    private TextView tvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transaction_details);
        // initView must run first: it sets mContext and every view field that initData and
        // initListeners use.
        initView();
        initData();
        initListeners();
        // Shows a dialog here only if the bean passed in already carries a non-empty rewardMsg.
        showRewardMsg();
    }

    private void initData() {
        bean = (TransactionBean) getIntent().getSerializableExtra("transaction");
        isConfirm = getIntent().getBooleanExtra("confirm", false);
        // The state setters run before the fields below are filled, so bean must already be set;
        // setIsConfirm reads its account number and paid amount.
        if (isConfirm) {// 确认
            setIsConfirm();
        } else {// 未确认
            setNoConfirm();
        }
        tv_shop_name.setText(bean.getShopName());
        tv_success_consume_right.setText("¥" + MathUtils.format(bean.getConsumption_amt()));
        // The discount rate is a fraction shown as a tenths figure: 0.85 × 10 gives "8.5", so the
        // text reads "商家优惠8.5折". A rate of exactly 1 is replaced by "暂无优惠".
        tv_success_discount.setText("商家优惠" + MathUtils.format(bean.getDiscount_rate() * 10, "0.0") + "折");
        if (bean.getDiscount_rate() == 1) {
            tv_success_discount.setText("暂无优惠");
        }
        tv_success_favorable.setText("-¥" + MathUtils.format(bean.getFav_amt()));
        tv_success_catual_money_right.setText("-¥" + MathUtils.format(bean.getReality_amt()));// 实付金额
        tv_card_success_number_right.setText("¥" + MathUtils.format(bean.getCard_balance()));
        tv_card_success_time_right.setText(bean.getConsumption_time());
        tv_card_success_tran_number_right.setText(bean.getTransaction_num());
        tv_success_score_right.setText(bean.getCreateShopScore());
        tvShopName.setText(bean.getShopName());
        tvSuccessConsumeRight.setText("¥" + MathUtils.format(bean.getConsumption_amt()));
        tvActualAmt.setText("¥" + MathUtils.format(bean.getReality_amt()));
        tvDiscountAmt.setText("¥" + MathUtils.format(bean.getFav_amt()));
        tvBonusReward.setText(bean.getCreateShopScore());
        tvDate.setText(bean.getConsumption_time());
        tv_money.setText("¥" + MathUtils.format(bean.getReality_amt()));
        // Runs in both states; the balance views are filled only when the response arrives.
        getCardTotalMoney();
    }

    private void setNoConfirm() {
        btn_ok.setVisibility(View.VISIBLE);
        ll_info_success.setVisibility(View.GONE);
        llNewList.setVisibility(View.GONE);
        tv_success_catual_money_type.setText("等待交易");
        btn_ok.setClickable(false);
    }

    /**
     * Confirmed layout; reached from initData when the extra says confirmed, and again after a
     * successful confirm request.
     */
    private void setIsConfirm() {
        SoundPlayer.play(mContext, R.raw.qian, 4);
        getCardTotalMoney();
        ll_info_success.setVisibility(View.GONE);
        btn_ok.setVisibility(View.GONE);
        ll_bill_success.setVisibility(View.VISIBLE);
        line8.setVisibility(View.VISIBLE);
        ll_success_money.setVisibility(View.GONE);
        llNewList.setVisibility(View.VISIBLE);
        tv_success_catual_money_type.setText("交易成功");
        tv_success_catual_money_left.setText("实付金额");
        tv_success_catual_money_right.setTextColor(getResources().getColor(R.color.greentextColor));
        tv_money.setText("¥" + MathUtils.format(bean.getReality_amt()));

        // Set here so the flag is also true when this is reached from userShopVipAccountReciveCfm.
        isConfirm = true;
        // 获取支付成功描述和分享信息
        String url = UrlUtils.getInstance().vipConsumeSucShare() + "?accountNo=" + bean.getAccountNo();
        // The response fills the description and the share fields asynchronously.
        new HttpServ(mContext).getHttp2(url, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                try {
                    String paySucDescribe = getValue(data, "paySucDescribe");
                    // Breaks the text after the first full-width comma and drops its last
                    // character: "A，BC" becomes "A，", a newline, then "B". Text without that comma
                    // is shown unchanged.
                    if (paySucDescribe.contains("，")) {
                        int start = paySucDescribe.indexOf("，");
                        String str = paySucDescribe.substring(0, start + 1);
                        str += "\n" + paySucDescribe.substring(start + 1, paySucDescribe.length() - 1);
                        tv_desc.setText(str);
                    } else {
                        tv_desc.setText(paySucDescribe);
                    }
                    // A JSONException from any getValue call skips the assignments after it, so
                    // those share fields keep their earlier values.
                    shareDescribe = getValue(data, "shareDescribe");
                    shareTitle = getValue(data, "shareTitle");
                    shareUrl = getValue(data, "shareUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the account's available balance and writes the same formatted value into three views
     * across both layouts, so whichever layout is visible shows it.
     */
    private void getCardTotalMoney() {
        String url = UrlUtils.getInstance().getShopVipAccByNo() + "?accountNo=" + bean.getAccountNo();
        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(url, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                String totalAmt = data.optString("availAmt");
                tv_success_consume_number_right.setText("¥" + MathUtils.format(totalAmt));
                tv_card_success_number_right.setText("¥" + MathUtils.format(totalAmt));
                tvBalance.setText("¥" + MathUtils.format(totalAmt));
            }
        });
    }

    /**
     * Binds both the older and the newer view sets; mContext is set first because later calls pass
     * it to HTTP, sound and dialog helpers.
     */
    private void initView() {
        this.mContext = this;
        rl_shop_name = (RelativeLayout) findViewById(R.id.rl_shop_name);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_success_consume_right = (TextView) findViewById(R.id.tv_success_consume_right);
        tv_success_discount = (TextView) findViewById(R.id.tv_success_discount);
        tv_success_favorable = (TextView) findViewById(R.id.tv_success_favorable);
        tv_success_catual_money_right = (TextView) findViewById(R.id.tv_success_catual_money_right);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_card_success_number_right = (TextView) findViewById(R.id.tv_card_success_number_right);
        tv_card_success_time_right = (TextView) findViewById(R.id.tv_card_success_time_right);
        tv_card_success_tran_number_right = (TextView) findViewById(R.id.tv_card_success_tran_number_right);
        tv_success_catual_money_type = (TextView) findViewById(R.id.tv_success_catual_money_type);
        tv_success_catual_money_left = (TextView) findViewById(R.id.tv_success_catual_money_left);
        include_share = findViewById(R.id.include_share);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        ll_info_success = (LinearLayout) findViewById(R.id.ll_info_success);
        tv_success_score_right = (TextView) findViewById(R.id.tv_success_score_right);
        ll_bill_success = (LinearLayout) findViewById(R.id.ll_bill_success);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tbtn_left = (TextView) findViewById(R.id.tbtn_left);
        tbtn_right = (TextView) findViewById(R.id.tbtn_right);
        tv_success_consume_number_right = (TextView) findViewById(R.id.tv_success_consume_number_right);
        line8 = findViewById(R.id.line8);
        ll_success_money = (LinearLayout) findViewById(R.id.ll_success_money);

        llNewList = (LinearLayout) findViewById(R.id.llNewList);
        rlShopName = (RelativeLayout) findViewById(R.id.rlShopName);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvSuccessConsumeRight = (TextView) findViewById(R.id.tvSuccessConsumeRight);
        tvActualAmt = (TextView) findViewById(R.id.tvActualAmt);
        tvDiscountAmt = (TextView) findViewById(R.id.tvDiscountAmt);
        tvBonusReward = (TextView) findViewById(R.id.tvBonusReward);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvDate = (TextView) findViewById(R.id.tvDate);
    }

    /**
     * The share buttons inside the share panel get their listeners later, when tbtn_left is
     * tapped.
     */
    private void initListeners() {
        btn_ok.setOnClickListener(this);
        rl_shop_name.setOnClickListener(this);
        rlShopName.setOnClickListener(this);
        tbtn_left.setOnClickListener(this);
        tbtn_right.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Confirmation is skipped when the password check screen returns doNothing as "1".
        if (CheckPhonePasswrodActivity.REQUEST_CODE == requestCode) {
            // The returned Intent must carry extras with a "doNothing" entry, because it is
            // dereferenced without a null check.
            if (CheckPhonePasswrodActivity.RESULT_CODE == resultCode && !data.getExtras().get("doNothing").equals("1")) {
                userShopVipAccountReciveCfm();
            }
        }
    }

    /**
     * 确认消费
     */
    private void userShopVipAccountReciveCfm() {
        // The transaction number is sent as the consume code, together with the app type and
        // version name.
        String url = UrlUtils.getInstance().userShopVipAccountReciveCfm() + "?consumeCode=" + bean.getTransaction_num() + "&appType=ANDROID&appVersion=" + AppManagerUtil.getVersionName(this);
        HttpServ httpServ = new HttpServ(mContext);
        // This callback gets the raw response string and parses it here. Status "OK" switches to
        // the confirmed layout and shows the reward; any other status shows the server's message
        // as a toast.
        httpServ.getHttp2(url, new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    if ("OK".equals(obj.optString("status"))) {
                        setIsConfirm();
                        if (bean == null) {
                            bean = new TransactionBean();
                        }
                        // Stored on the bean so that showRewardMsg, which reads only the bean, can
                        // display it.
                        bean.rewardMsg = HttpResponse.getValue(obj, "rewardMsg");
                        showRewardMsg();
                    } else {
                        T.showShort(mContext, obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // When DebounceUtils reports a rapid click, every case below is skipped.
        if (!DebounceUtils.isRapidClick()) {//避免过快点击
            switch (view.getId()) {
                case R.id.rl_shop_name:
                case R.id.rlShopName:
                    // The old and new shop rows both open the shop detail page for the bean's shop
                    // code.
                    ShopDetailActivity.actionStart(this, null, bean.getShopCode());
                    break;
                case R.id.btn_ok:
                    // 跳转输入密码页面
                    CheckPhonePasswrodActivity.actionStartForResult((Activity) mContext);
                    break;
                case R.id.tbtn_right:
                    //去评论
                    String code = bean.getTransaction_num();
                    // The check is asynchronous; this screen is left only if the server allows a
                    // comment.
                    gotoEvaluation(code);
                    break;
                case R.id.tbtn_left:
                    // Shows the share panel with just the two WeChat targets. qq is GONE, while
                    // qq_zone is INVISIBLE and so still keeps its space in the layout.
                    include_share.setVisibility(View.VISIBLE);
                    findViewById(R.id.weixin).setOnClickListener(this);
                    findViewById(R.id.weixin_pengyou).setOnClickListener(this);
                    findViewById(R.id.qq).setVisibility(View.GONE);
                    findViewById(R.id.qq_zone).setVisibility(View.INVISIBLE);
                    break;
                case R.id.weixin:
                    // shareUrl is set only by the request made in setIsConfirm, so in the
                    // unconfirmed state these taps do nothing.
                    if (shareUrl != null && !shareUrl.equals("")) {
                        ShareUtils.wx(mContext, shareUrl, shareTitle, shareDescribe, R.drawable.app_logo);
                    }
                    break;
                case R.id.weixin_pengyou:
                    if (shareUrl != null && !shareUrl.equals("")) {
                        ShareUtils.wxfriend(mContext, shareUrl, shareTitle, shareDescribe, R.drawable.app_logo);
                    }
                    break;
            }
        }
    }

    //判断是否可以评论
    private void gotoEvaluation(final String code) {
        HttpServ hs = new HttpServ(mContext);
        String utl = UrlUtils.getInstance().isCanCommentConsumeList() + "?consumeCode=" + code;
        hs.getHttp2(utl, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                try {
                    // True opens EvaluationActivity with the code and evalutionType 2, then
                    // finishes this screen. False, or a JSONException, shows the same toast
                    // instead.
                    if (getValue(false, data, "isCanComment")) {
                        Intent intent = new Intent(TransactionDetailAty.this, EvaluationActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("code", code);
                        extras.putInt("evalutionType", 2);
                        intent.putExtras(extras);
                        startActivity(intent);
                        finish();
                    } else {
                        T.showShort(mContext, "商户已经退款或者其他问题暂时不能评论");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(mContext, "商户已经退款或者其他问题暂时不能评论");
                }
            }
        });
    }

    /**
     * 展示奖励信息
     */
    private void showRewardMsg() {
        // Needs a non-null bean and a non-empty rewardMsg; otherwise no dialog is shown.
        if (bean != null && bean.rewardMsg != null && bean.rewardMsg.length() > 0) {
            CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
            builder.setMessage(bean.rewardMsg);
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CommonDialog noticeDialog = builder.buildDialog(R.layout.dialog_defult, -1, R.id.btn_positive, R.id.btn_negative);
            noticeDialog.show();
        }
    }

    /**
     * Static launcher; a null bean is rejected up front because initData dereferences it right
     * away. The bean is read back with getSerializableExtra under the key "transaction".
     */
    public static void actionStart(Activity activity, TransactionBean bean, boolean confirm) {
        if (bean == null) {
            throw new IllegalArgumentException("TransactionBean为空");
        }
        Intent intent = new Intent(activity, TransactionDetailAty.class);
        intent.putExtra("transaction", bean);
        intent.putExtra("confirm", confirm);
        activity.startActivity(intent);
    }
}
