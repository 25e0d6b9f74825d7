/*
 * Shows one membership card account, picked by the accountNo, cardCode and shopCode extras. From
 * it the user can recharge, withdraw, set password-free payment, upgrade the card level or open
 * the shop. Each onResume reloads the account; its response chains requests for card rules, shop
 * info and the main bank card, and restarts the QR cycle. That cycle fetches a new payment QR code
 * every 60 seconds and, for each code, polls the consume status every 5 seconds until a
 * consumption shows up, then opens its transaction detail and closes. qrActive and the shared
 * Handler bind both loops to the resumed state.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.karics.library.zxing.encode.CodeCreator;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.TransactionBean;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.serv.data.ShopServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.serv.data.VIPServ;
import com.galnovia.jcnsyh.shop.ui.ShopDetailActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.user.account.ui.AddCardAty;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.user.account.ui.UpdatePwdActivity;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.TextUtil;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.StarBar;
import com.galnovia.jcnsyh.view.vip.VIPView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡详情
 *
 */
public class MyMembershipCardDetailsAty extends BaseActivity implements
        View.OnClickListener {

    /**
     * Self-reference used as the Context for intents built inside onClick, where this would name
     * nothing else but is kept explicit.
     */
    private MyMembershipCardDetailsAty instance = this;
    private String currStatus = "";

    private TextView title;
    private RelativeLayout rl_recharge; // 充值按钮
    private ImageView iv_recharge;//充值图标
    private TextView tv_recharge;//充值文字
    private TextView tv_QR_title;//二维码标题
    private TextView tv_nopassword_details;
    private ImageView iv_withdraw;// 提现按钮
    private RelativeLayout rl_withdraw;// 提现按钮
    private TextView tv_withdraw;// 提现文字
    private TextView tv_withdraw_details;// 提现详情
    private ImageView iv_card;
    private ImageView iv_deposit;
    private TextView tv_deadline;//联名卡组合存取方式
    private RelativeLayout rl_interest_rate;//利率容器
    private TextView tv_interest_rate;//利率详情
    private TextView tv_cash;//消费券剩余
    private TextView tv_blance;//储值余额剩余
    private RelativeLayout rl_integral;//积分
    private TextView tv_integral;//积分剩余
    private ImageView iv_level;//等级
    private ImageView iv_refresh;//刷新
    private RelativeLayout rl_level;//等级点击容器详情
    private TextView tv_level;//等级名称
    private TextView tv_level2;//等级名称2
    private TextView level;//等级名称全称
    private ImageView iv_level_icon;//等级图标
    private ImageView iv_QR;//二维码
    private TextView bank_tv;//银行
    private RelativeLayout rl_card_description;// 卡说明容器
    private TextView tv_description_info; // 卡说明
    private TextView tv_award_info; // 充值规则
    private TextView tv_rule_info;//积分规则
    private TextView tv_upgrade_info;//等级规则
    private RelativeLayout rl_shop_info;// 商户信息容器
    private TextView tv_introduce_info; // 经营简介
    private TextView tv_traffic_info;// 交通信息
    private TextView tv_serve_info; // 导购领卡
    private TextView tv_open_time_info; // 营业时间
    private TextView tv_recharge_details;//没有充值记录
    private LinearLayout ll_refresh;//点击刷新二维码
    private TextView tv_refresh;//一分钟自动更新
    private TextView tv_chongzhi;
    private TextView tv_vipcard_help;//会员卡使用帮助
    private RelativeLayout rlRechargeArrow;
    private RelativeLayout rlWithdrawArrow;
    private RelativeLayout rl_right_arrow;
    private Bundle bundle;
    private String cardCode;
    private String accountNo;
    private Context mContext;
    /**
     * Comma-joined info of the main bank card: bank name, card number, card type and cardBank
     * value. Set only by getMainBankCode; while it is empty, withdrawal shows the bind-card
     * dialog.
     */
    private String mCardInfo;
    private HttpServ httpServ;
    private ShopServ ss;
    private VIPServ vs;
    private VIPView vipCardView;
    protected String shopId;
    /**
     * Price fraction from the account response; a value below 1 adds the "享受 x 折" part to the QR
     * title, and the same value is passed on to the card view.
     */
    protected double discountRate;
    protected double yearRate;
    protected int amtHoldDays;
    protected String deposit_type_value;
    private String shopCode;

    /**
     * Request code for the pay password screen opened by updatePwd.
     */
    private static final int REQUEST_CODE_SET_PAY_PASSWORD = 0;

    private RelativeLayout rl_balance;//储值明细

    private String latitude;//商家纬度
    private String longitude;//商家经度
    private String shopTelephone;//商家电话
    private String shopName;//商家名称
    private String addresstext;//商家地址

    TextView tv_shop_name;//商家名称
    StarBar ratingbar;//评价
    TextView tv_score;//评价
    TextView address_text;//商家地址
    TextView telephone_text;//商家电话
    LinearLayout address;//商家地址容器
    LinearLayout telephone;//商家电话容器
    RelativeLayout shop_name;//商家名称容器

    LinearLayout llShop;//商家信息
    private LinearLayout llShopName;//店名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_card_details);
        // initViews must run first: it sets mContext and binds every view, which initData then
        // uses to build services and draw the withdraw entry, and initListeners attaches to the
        // bound fields.
        initViews();
        initData();
        initListeners();
    }

    private void initListeners() {
        rl_recharge.setOnClickListener(this);
        rl_withdraw.setOnClickListener(this);
        ll_refresh.setOnClickListener(this);
        tv_vipcard_help.setOnClickListener(this);
        tv_chongzhi.setOnClickListener(this);
        //消费流水
        findViewById(R.id.rl_top_up).setOnClickListener(this);
        findViewById(R.id.rl_level).setOnClickListener(this);
        findViewById(R.id.rl_nopassword).setOnClickListener(this);
        findViewById(R.id.surrounding_back).setOnClickListener(this);
        address.setOnClickListener(this);
        telephone.setOnClickListener(this);
        shop_name.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so balances, rules, shop data and the bank card are fetched again
        // after returning from recharge, withdraw, password or upgrade screens.
        getShopVipAccByNo();
        // 提现、免密支付按用户的支付密码、实名认证、绑卡状态分支（onClick 读取保存的用户）：每次回到本页时更新
        us.getUserData();
        // qrActive is set before posting so that the QR response is allowed to start status
        // polling; post runs the 60-second runnable at once, and it then reschedules itself.
        qrActive = true;
        handler.post(runnable);
    }

    private void initData() {
        title.setText("联名卡详情");
        // Services and ids are set only when extras exist; the rest of the screen reads these
        // fields.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            cardCode = bundle.getString("cardCode");
            shopCode = bundle.getString("shopCode");
            accountNo = bundle.getString("accountNo");
            httpServ = new HttpServ(this);
            vs = new VIPServ(mContext);
            ss = new ShopServ(mContext);
            // The withdraw entry starts greyed and disabled; only a positive drawAmt in the
            // account response enables it.
            initRlWithdrawView(false);
        }
    }

    /**
     * 获取绑定的银行卡列表
     *
     */
    private void getMainBankCode() {
        HttpServ hs = new HttpServ(this);
        String url = UrlUtils.getInstance().bankCardList();
        hs.getHttp2(url, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONArray array = new JSONObject(response)
                            .getJSONArray("cards");

                    // Walks the cards in order and keeps the first with isMainCard "Y". For
                    // example, bank "A", number "123", type "D" and cardBank "X" give "A,123,D,X".
                    // return ends the loop; with no main card, mCardInfo keeps its earlier value.
                    for (int i = 0; i < array.length(); i++) {
                        String bank_name = HttpResponse.getValue(
                                array.getJSONObject(i), "cardBankName");
                        String bankcard_type = HttpResponse.getValue(
                                array.getJSONObject(i), "cardType");
                        boolean isMainCard = "Y".equals(HttpResponse.getValue(
                                array.getJSONObject(i), "isMainCard"));
                        String bankcard_number = HttpResponse.getValue(
                                array.getJSONObject(i), "cardNo");
                        String cardBank = array.optJSONObject(i).optString("cardBank");
                        if (isMainCard) {
                            mCardInfo = bank_name + "," + bankcard_number + ","
                                    + bankcard_type + "," + cardBank;
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initShopInfo() {
        String url = UrlUtils.getInstance().shopDetail() + "&shopCode=" + shopCode;
        HttpServ httpServ = new HttpServ(mContext);
        httpServ.getHttp2(url, new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    // result 1 means the shop does not exist: a toast is shown and the whole shop
                    // block is hidden. A JSON parse failure hides the block too.
                    if (j.optInt("result") == 1) {
                        com.galnovia.jcnsyh.utils.T.showShort(mContext, "商户信息不存在");
                        llShop.setVisibility(View.GONE);
                    } else {
                        shopDetailResult(j);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    llShop.setVisibility(View.GONE);
                }
            }
        });
    }

    private void shopDetailResult(JSONObject j) throws JSONException {
        // Both coordinates fall back to "0.0" when the keys are absent. They are kept for later
        // use and are not shown here.
        latitude = HttpResponse.getValue("0.0", j, "tLatitude");
        longitude = HttpResponse.getValue("0.0", j, "tLongitude");
        shopTelephone = HttpResponse.getValue(j, "telephone");
        addresstext = HttpResponse.getValue(j, "address");
        address_text.setText(addresstext);
        telephone_text.setText(shopTelephone);

        shopName = HttpResponse.getValue(j, "name");
        tv_shop_name.setText(shopName);
        // mark is parsed with 0.0 as the fallback. The star bar gets the raw value and the text a
        // one-decimal form; for example, 4.56 is shown as "4.6 分".
        double mark = MathUtils.parse(0.0, HttpResponse.getValue(j, "mark")).doubleValue();
        ratingbar.setStarMark((float) mark);
        tv_score.setText(MathUtils.format(mark,"0.0")+" 分");
    }

    /**
     * 查询车主会员账户信息
     *
     */
    private void getShopVipAccByNo() {
        String url = UrlUtils.getInstance().getShopVipAccByNo() + "?accountNo=" + accountNo;
        HttpServ httpServ = new HttpServ(this);
        httpServ.getHttp2(url, true, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                // noCheckAmt is the password-free limit per payment; drawAmt is kept in a field
                // because onClick checks it again before opening withdrawal.
                int noCheckAmt = data.optInt("noCheckAmt");
                drawAmt = data.optDouble("drawAmt");//可提现余额
                // A positive withdrawable amount enables the withdraw entry; otherwise only its
                // arrow is hidden.
                if (drawAmt > 0) {
                    initRlWithdrawView(true);
                } else {
                    rlWithdrawArrow.setVisibility(View.INVISIBLE);
                }

                tv_withdraw_details.setText("可提现金额¥" + MathUtils.format(drawAmt));

                //账户余额
                Utils.carBalance = MathUtils.format(data.optDouble("availAmt"));
                // availAmt is shown here and also kept in a field below; recharge passes that
                // field on as "totalAmt".
                tv_blance.setText("¥" + MathUtils.format(data.optDouble("availAmt")));
                //消费券余额
                tv_cash.setText("¥" + MathUtils.format(data.optDouble("availCashAmt")));
                //积分余额
                tv_integral.setText(data.optString("availScore"));
                // cardLevel is stored before initVIPUpdateView reads it to pick the level name.
                cardLevel = data.optInt("cardLevel");
                discountRate = data.optDouble("discountRate");

                vs.getMemberCardInfoAndShow(vipCardView, cardCode, discountRate, accountNo, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // A non-empty text from the card info query reveals the extra bullet row;
                        // an empty string leaves that row hidden.
                        if (!"".equals(value)) {
                            findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_other)).setText("・ " + value);
                        }
                    }
                });

                // Rebuilt from scratch on each response, so repeated resumes do not stack text.
                // Only a discount adds styled parts.
                tv_QR_title.setText(TextUtil.getText("出示给商家扫码支付", DensityUtil.sp2px(mContext, 13), ColorUtils.getColorCompat(R.color.favorite_title_black)));
                // Example: discountRate 0.85 gives 8.5; if the format yields "8.5", the "8" is
                // drawn at 16sp in the main colour and ".5" at 13sp, giving "享受 8.5 折". A rate of
                // 1 or more adds nothing.
                if (discountRate < 1) {
                    String rate = MathUtils.format(discountRate * 10, "0.0#");
                    tv_QR_title.append(TextUtil.getText("享受 ", DensityUtil.sp2px(mContext, 13), ColorUtils.getColorCompat(R.color.favorite_title_black)));
                    tv_QR_title.append(TextUtil.getText(rate.substring(0, 1), DensityUtil.sp2px(mContext, 16), ColorUtils.getColorCompat(R.color.mainColor)));
                    tv_QR_title.append(TextUtil.getText(rate.substring(1), DensityUtil.sp2px(mContext, 13), ColorUtils.getColorCompat(R.color.mainColor)));
                    tv_QR_title.append(TextUtil.getText(" 折", DensityUtil.sp2px(mContext, 13), ColorUtils.getColorCompat(R.color.favorite_title_black)));
                }
                shopId = data.optString("shopId");
                amtHoldDays = data.optInt("amtHoldDays");

                // Sets the deposit text only when the key exists; the later unconditional set
                // below overwrites it in any case.
                if (data.has("depositTypeValue")) {
                    tv_deadline.setText(data.optString("depositTypeValue"));
                }

                // Example: noCheckAmt 200 shows "200元/笔"; zero or absent (optInt gives 0) shows
                // "关闭 ".
                if (noCheckAmt > 0) {
                    tv_nopassword_details.setText(noCheckAmt + "元/笔");
                } else {
                    tv_nopassword_details.setText("关闭 ");
                }

                // isUpdate defaults to false, which leaves the level row disabled; totalAmt and
                // availAmt are kept in fields for later clicks.
                boolean isUpdate = data.optBoolean("isUpdate", false);
                totalAmt = data.optDouble("totalAmt");
                availAmt = data.optDouble("availAmt");

                initVIPUpdateView(isUpdate);
                // optString yields an empty string when the key is absent, so this may clear the
                // text set above.
                tv_deadline.setText(data.optString("depositTypeValue"));//会员卡存段
                //利率
                vs.getMemberCardDiscount(cardCode, tv_description_info, tv_interest_rate, rl_interest_rate);
                // These rule queries, the shop query and the bank card query start only after a
                // successful account response, and they run again on each resume.
                initCardRechargeRule();//充值规则
                vs.getMemberCardScore(cardCode, tv_rule_info);//积分规则
                vs.getMemberCardUpdate(cardCode, tv_upgrade_info);//等级规则
                initShopInfo();
                getMainBankCode();
                try {
                    // Recharge is disabled only when isCharge is present and false. When the key
                    // is absent, the recharge buttons keep their enabled look.
                    boolean has = has(data, "isCharge");
                    if (has) {
                        boolean isCharge = getValue(false, data, "isCharge");
                        if (!isCharge) {
                            //不能充值
                            iv_recharge.setImageResource(R.drawable.icon_recharge_disabel);
                            rlRechargeArrow.setVisibility(View.INVISIBLE);
                            tv_recharge.setTextColor(getResources().getColor(R.color.textgray));
                            tv_chongzhi.setBackgroundResource(R.color.mainColoralpha20);
                            tv_chongzhi.setEnabled(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the level to a name. Example: 2 gives "铂金会员". Any value below 1 or above 3, including
     * 0, falls back to index 0, "普通会员".
     */
    protected String getCardLevel(int cardLevel) {
        String[] ss = new String[]{"普通会员", "黄金会员", "铂金会员", "钻石会员"};
        return ss[cardLevel < 1 || cardLevel > 3 ? 0 : cardLevel];
    }

    /**
     * When the card can be upgraded, the level name goes into tv_level2 and rl_level becomes
     * clickable, so onClick can open the upgrade dialog. Otherwise the name goes into tv_level and
     * the row is greyed and disabled.
     */
    private void initVIPUpdateView(boolean isUpdate) {
        if (isUpdate) {
            iv_level_icon.setVisibility(View.VISIBLE);
            iv_level.setImageResource(R.drawable.vip_update_clickable);
            level.setTextColor(getResources().getColor(R.color.text_black_normal));
            rl_level.setEnabled(true);
            rl_level.setClickable(true);
            rl_right_arrow.setVisibility(View.VISIBLE);
            String levelType = getCardLevel(cardLevel);
            tv_level2.setText(levelType);
            tv_level2.setVisibility(View.VISIBLE);
            tv_level.setVisibility(View.INVISIBLE);
        } else {
            //VIP等级无法升级
            iv_level_icon.setVisibility(View.GONE);
            iv_level.setImageResource(R.drawable.vip_update_un);
            rl_level.setEnabled(false);
            rl_level.setClickable(false);
            level.setTextColor(getResources().getColor(R.color.textgray));
            rl_right_arrow.setVisibility(View.INVISIBLE);
            String levelType = getCardLevel(cardLevel);
            tv_level.setText(levelType);
            tv_level.setVisibility(View.VISIBLE);
            tv_level2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing qrActive stops a late QR response from starting a new status poll; the
        // callbacks are removed so neither loop runs while the screen is hidden.
        qrActive = false;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (payStatusRunnable != null) {
            handler.removeCallbacks(payStatusRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the status poll and drops the QR runnable and handler references once the screen
        // is gone.
        super.onDestroy();
        if (runnable != null) {
            runnable = null;
        }
        if (payStatusRunnable != null) {
            handler.removeCallbacks(payStatusRunnable);
        }
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * Built during activity construction on the main thread, so every posted runnable runs on the
     * UI thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * QR refresh loop: each run fetches a new code and reposts itself 60,000 ms later. Only
     * removeCallbacks in onPause ends the chain.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateQrPic();
            handler.postDelayed(this, 60 * 1000);
        }
    };
    /**
     * Withdrawable amount from the account response; withdrawal opens only while it is above 0.
     */
    protected double drawAmt;
    private double availAmt;
    protected int cardLevel;
    protected double totalAmt;

    /**
     * @Description 查询二维码
     */
    private void updateQrPic() {
        HttpServ hs = new HttpServ(this);
        String requestUrl = UrlUtils.getInstance().getVipQrCodeId() + "?accountNo=" + accountNo;
        // Label moves to state 2 while the request runs, to state 3 on success, and back to state
        // 1 one second later. On error it stays at state 2 and the QR image is hidden.
        changeRefreshState(2);//更新中
        hs.getHttp2(requestUrl, false, new HttpResponseOld(){
            @Override
            public void error(int what, int errorCode, String msg) {
                // A failed fetch hides the old code so that an outdated QR is not shown.
                super.error(what, errorCode, msg);
                iv_QR.setVisibility(View.GONE);
            }

            @Override
            public void successOld(int what, String data) {
                try {
                    changeRefreshState(3);//更新成功
                    // Resets the label after 1000 ms to the idle text about updating every minute.
                    Time.delayExecute(1000, new Time.CallBack() {
                        @Override
                        public void run() {
                            changeRefreshState(1);
                        }
                    });
                    JSONObject json_data = new JSONObject(data);
                    String vipQrCodeId = json_data.optString("vipQrCodeId");
                    String urlString = UrlUtils.getInstance().scanVipQrCodeId2()
                            + "?vipQrCodeId=";
                    //二维码出示查询充值状态
                    if (payStatusRunnable != null && handler != null) {
                        handler.removeCallbacks(payStatusRunnable);
                        payStatusRunnable = null;
                    }
                    // Only one status poller lives at a time: the old one, tied to the previous
                    // code id, is removed above, and a new one is made for this code id.
                    payStatusRunnable = new PayStatusRunnable(vipQrCodeId);
                    // While the screen is paused, the poller is created but not posted.
                    if (qrActive) {
                        handler.post(payStatusRunnable);
                    }

                    // The QR content is the scan URL with the code id appended, encoded as a 120dp
                    // square.
                    Bitmap bitmap = CodeCreator.createQRCode(urlString + vipQrCodeId, DensityUtil.dip2px(120), DensityUtil.dip2px(120));
                    iv_QR.setImageBitmap(bitmap);
                    iv_QR.setVisibility(View.VISIBLE);

                } catch (WriterException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Current status poller; it is replaced each time a new QR code arrives, and the consume query
     * checks it before going on.
     */
    Runnable payStatusRunnable = null;
    /**
     * True only between onResume and onPause; it gates the start of status polling.
     */
    private boolean qrActive;

    /**
     * Each tick sends one async status query and reposts itself 5,000 ms later. The loop ends when
     * the consume query or onPause removes it. Any exception in run is swallowed, and then nothing
     * reposts.
     */
    private final class PayStatusRunnable implements Runnable {
        String vipQrCodeId;

        public PayStatusRunnable(String vipQrCodeId) {
            this.vipQrCodeId = vipQrCodeId;
        }

        @Override
        public void run() {
            try {
                getConsumeListByVipQrCodeId(vipQrCodeId);
                handler.postDelayed(this, 5 * 1000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param vipQrCodeId
     * @Description 查询消费状态，只展示待确认（currentStatus=1）和已支付（currentStatus=3）
     */
    protected void getConsumeListByVipQrCodeId(String vipQrCodeId) {
        String url = UrlUtils.getInstance().getConsumeStatusByVipQrCodeId()
                + "?vipQrCodeId=" + vipQrCodeId;
        HttpServ httpServ = new HttpServ(this);
        httpServ.getHttp2(url, false, new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response).getJSONObject("data");
                    // A consumption is reported by isSuccess true with a non-empty message, and
                    // the message is the consume code.
                    if (obj.optBoolean("isSuccess")) {
                        if (!"".equals(obj.optString("message"))) {
                            // The poll is removed before the details are fetched, so one
                            // consumption opens one detail. The method returns when the handler
                            // has been cleared or no poller is set.
                            if (payStatusRunnable != null && handler != null) {
                                handler.removeCallbacks(payStatusRunnable);
                            } else {
                                return;
                            }
                            String consumeCode = obj.optString("message");
                            userVipCardConsumeDetail(consumeCode);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
    /**
     * @Description 获取账单详情
     * @param consumeCode
     */
    private void userVipCardConsumeDetail(String consumeCode) {
        String url = UrlUtils.getInstance().userVipCardConsumeDetail()
                + "?consumeCode=" + consumeCode;
        HttpServ httpServ = new HttpServ(this);
        httpServ.getHttp2(url, new HttpResponse() {
            @Override
            public void success(int what, JSONObject data) {
                try {
                    // A missing currentStatus defaults to 1, which is handled as waiting for
                    // confirmation.
                    int currentStatus = getValue(1, data, "currentStatus");
                    TransactionBean tran = new TransactionBean();
                    tran.setAccountNo(accountNo);
                    tran.setShopName(getValue(data, "shopName"));
                    tran.setReality_amt(getValue(data, "realAmt"));
                    tran.setConsumption_amt(getValue(data, "totalAmt"));
                    tran.setDiscount_rate(getValue(0.0, data, "discount"));
                    tran.setConsumeCode(getValue(data, "consumeCode"));
                    tran.setCreateShopScore(getValue(data, "createShopScore"));
                    // Card balance field is totalAmt minus realAmt. Example: totalAmt 100 and
                    // realAmt 85 give "15.0". A non-numeric totalAmt makes Double.valueOf throw.
                    double totalAmt = Double.valueOf(getValue(data, "totalAmt")) - getValue(0.0, data, "realAmt");
                    tran.setCard_balance(String.valueOf(totalAmt));
                    tran.setTransaction_num(getValue(data, "code"));
                    // Saved amount is the same difference, with 0.0 defaults for missing keys; for
                    // example, 100 and 85 give "15.0".
                    double fav_amt = getValue(0.0, data, "totalAmt")
                            - getValue(0.0, data, "realAmt");
                    tran.setFav_amt(String.valueOf(fav_amt));
                    String time;
                    // A JSON null opTime reads as the string "null", and then the current time is
                    // used. Otherwise the millisecond "time" field inside opTime is formatted.
                    if ("null".equals(data.optString("opTime"))) {
                        time = Time.getCurrentTime();
                    } else if (data.getJSONObject("opTime") == null) {
                        time = Time.getCurrentTime();
                    } else {
                        long long_time = data.getJSONObject("opTime").optLong("time");
                        time = Time.format(long_time);
                    }
                    tran.setConsumption_time(time);
                    // Status 1 opens the detail with false and a toast asking to confirm; status 3
                    // opens it with true, but only when a transaction code exists. Both close this
                    // screen. Any other status leaves the screen as it is.
                    if (currentStatus == 1) {
                        com.galnovia.jcnsyh.utils.T.showShort(MyMembershipCardDetailsAty.this, "请确认支付！");
                        TransactionDetailAty.actionStart(MyMembershipCardDetailsAty.this, tran, false);
                        finish();
                    } else if (currentStatus == 3) {
                        if (!"".equals(getValue(data, "code"))) {
                            TransactionDetailAty.actionStart(MyMembershipCardDetailsAty.this, tran, true);
                            finish();
                        } else {
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化提现视图 1、车主卡余额不可提现的视图 2、车主卡余额可提现的视图
     *
     * @param isCanWithdraw true时，可提现，反之不可提现
     */
    private void initRlWithdrawView(boolean isCanWithdraw) {
        // Sets the icon and text colour and turns focus and clicks on or off together; true is the
        // usable look.
        iv_withdraw.setImageResource(isCanWithdraw ? R.drawable.icon_deposit_usable
                : R.drawable.icon_deposit);
        tv_withdraw
                .setTextColor(isCanWithdraw ? getResources().getColor(
                        R.color.text_black_normal) : getResources().getColor(
                        R.color.textgray));
        rl_withdraw.setFocusable(isCanWithdraw);
        rl_withdraw.setEnabled(isCanWithdraw);
    }

    /**
     * 充值规则
     */
    private void initCardRechargeRule() {
        String url = UrlUtils.getInstance().getMemberCardRecharge() + "?cardCode=" + cardCode;
        httpServ.getHttp2(url, false, new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {
                try {
                    // Rules are joined as bullets with a newline between them and none after the
                    // last. Example: rules "A" and "B" give "・ A\n・ B".
                    StringBuffer sb = new StringBuffer("");
                    JSONObject jresult = new JSONObject(response);
                    JSONObject data = jresult.optJSONObject("data");
                    JSONArray ja = data == null ? null : data.optJSONArray("dataList");
                    // A missing data object or dataList yields no loop and so the "・ 无" text. A
                    // rule without ruleRemark throws and leaves the old text.
                    for (int i = 0; ja != null && i < ja.length(); i++) {
                        String t = ja.optJSONObject(i).getString("ruleRemark");
                        if (i == ja.length() - 1) {
                            sb.append("・ " + t);
                        } else {
                            sb.append("・ " + t + "\n");
                        }
                    }
                    if (ParamUtils.isEmpty(sb.toString())) {
                        tv_award_info.setText("・ 无");
                    } else {
                        tv_award_info.setText(sb);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        // mContext is set here because initData and later callbacks use it to build services and
        // dialogs.
        mContext = this;
        title = (TextView) findViewById(R.id.title);
        rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
        iv_recharge = (ImageView) findViewById(R.id.iv_recharge);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_QR_title = (TextView) findViewById(R.id.tv_QR_title);
        tv_nopassword_details = (TextView) findViewById(R.id.tv_nopassword_details);
        iv_withdraw = (ImageView) findViewById(R.id.iv_withdraw);
        rl_withdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);
        tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
        tv_withdraw_details = (TextView) findViewById(R.id.tv_withdraw_details);
        tv_withdraw_details.setVisibility(View.INVISIBLE);//暂时不显示
        rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
        rl_interest_rate = (RelativeLayout) findViewById(R.id.rl_interest_rate);
        tv_interest_rate = (TextView) findViewById(R.id.tv_interest_rate);
        tv_cash = (TextView) findViewById(R.id.tv_cash);
        tv_blance = (TextView) findViewById(R.id.tv_blance);
        rl_integral = (RelativeLayout) findViewById(R.id.rl_integral);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        iv_level = (ImageView) findViewById(R.id.iv_level);
        rl_level = (RelativeLayout) findViewById(R.id.rl_level);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_level2 = (TextView) findViewById(R.id.tv_level2);
        iv_QR = (ImageView) findViewById(R.id.iv_QR);
        bank_tv = (TextView) findViewById(R.id.bank_tv);
        rl_card_description = (RelativeLayout) findViewById(R.id.rl_card_description);
        tv_description_info = (TextView) findViewById(R.id.tv_description_info);
        tv_award_info = (TextView) findViewById(R.id.tv_award_info);
        tv_rule_info = (TextView) findViewById(R.id.tv_rule_info);
        tv_upgrade_info = (TextView) findViewById(R.id.tv_upgrade_info);
        rl_shop_info = (RelativeLayout) findViewById(R.id.rl_shop_info);
        tv_introduce_info = (TextView) findViewById(R.id.tv_introduce_info);
        tv_traffic_info = (TextView) findViewById(R.id.tv_traffic_info);
        tv_serve_info = (TextView) findViewById(R.id.tv_serve_info);
        tv_open_time_info = (TextView) findViewById(R.id.tv_open_time_info);
        tv_recharge_details = (TextView) findViewById(R.id.tv_recharge_details);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        level = (TextView) findViewById(R.id.level);
        iv_level_icon = (ImageView) findViewById(R.id.iv_level_icon);
        tv_chongzhi = (TextView) findViewById(R.id.tv_chongzhi);
        vipCardView = (VIPView) findViewById(R.id.vipcard_view);
        tv_vipcard_help = (TextView) findViewById(R.id.tv_vipcard_help);
        // Draws an underline on the help link by changing its paint flags.
        tv_vipcard_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_vipcard_help.getPaint().setAntiAlias(true);//抗锯齿
        tv_vipcard_help.setText("使用帮助");
        rlRechargeArrow = (RelativeLayout) findViewById(R.id.rlRechargeArrow);
        rlWithdrawArrow = (RelativeLayout) findViewById(R.id.rlWithdrawArrow);
        rl_right_arrow = (RelativeLayout) findViewById(R.id.rl_right_arrow);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        ratingbar = (StarBar) findViewById(R.id.ratingbar);
        tv_score = (TextView) findViewById(R.id.tv_score);
        address_text = (TextView) findViewById(R.id.address_text);
        telephone_text = (TextView) findViewById(R.id.telephone_text);
        address = (LinearLayout) findViewById(R.id.address);
        telephone = (LinearLayout) findViewById(R.id.telephone);
        shop_name = (RelativeLayout) findViewById(R.id.shop_name);
        llShop = (LinearLayout) findViewById(R.id.llShop);
        llShopName = (LinearLayout) findViewById(R.id.llShopName);
        llShopName.setOnClickListener(this);
    }

    public void changeRefreshState(int state) {
        // 1 is idle, 2 is updating and 3 is updated; any other value leaves the label unchanged.
        switch (state) {
            case 1:
                iv_refresh.setBackgroundResource(R.drawable.refresh_);
                tv_refresh.setText("每分钟自动更新，限当前使用");
                break;
            case 2:
                iv_refresh.setBackgroundResource(R.drawable.refresh_ok);
                tv_refresh.setText("正在更新");
                break;
            case 3:
                iv_refresh.setBackgroundResource(R.drawable.refresh_ok);
                tv_refresh.setText("更新成功");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any intent or dialog is built.
        if (DebounceUtils.isRapidClick()) {
            return;
        }
        // The pay password, real-name and bound card flags are read from the stored user at click
        // time.
        UserServ us = new UserServ(mContext);
        User user = us.getUser();
        Intent intent;
        switch (v.getId()) {
            case R.id.shop_name:
                intent = new Intent(instance, ShopDetailActivity.class);
                intent.putExtra("shopCode", shopCode);
                startActivity(intent);
                break;
            case R.id.telephone:
                //拨打商家电话
                if (shopTelephone != null && !"".equals(shopTelephone.trim())) {
                    // Only a non-blank number opens the dialer with a "tel:" URI; a null or blank
                    // number shows a toast.
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + shopTelephone));
                    startActivity(intent);
                } else {
                    com.galnovia.jcnsyh.utils.T.showShort(mContext, "电话号码有误");
                }
                break;
            case R.id.surrounding_back:
                finish();
                break;
            case R.id.tv_chongzhi:
            case R.id.rl_recharge:
                // Both recharge views open the same screen; the shop and card names are taken from
                // this screen's own extras.
                intent = new Intent(this, CardRechargeAty.class);
                intent.putExtra("accountNo", accountNo);
                intent.putExtra("cardCode", cardCode);
                intent.putExtra("shopCode", shopCode);
                intent.putExtra("shopName", bundle.getString("shopName"));
                intent.putExtra("cardName", bundle.getString("cardName"));
                // The available balance goes under the key "totalAmt".
                intent.putExtra("totalAmt", availAmt);
                intent.putExtra("cardLevel", cardLevel);
                startActivity(intent);
                break;
            case R.id.ll_refresh:
                updateQrPic();
                break;
            case R.id.rl_withdraw:
                // With a pay password, checks run in order: real name (dialog 1), bank card (2),
                // main card info (2), and then the withdraw screen opens. Without one: real name
                // (4), then bank card (5), else only the password is missing (3).
                if (drawAmt > 0) {//可提现余额大于0
                    if (user.hasPayPwd) {
                        if (!user.isSetCert) {
                            showCertificationDialog(1);//需要实名认证
                            return;
                        }
                        if (!user.isBindCard) {
                            showCertificationDialog(2);//需要绑定银行卡
                            return;
                        }
                        if (ParamUtils.isEmpty(mCardInfo)) {
                            showCertificationDialog(2);//未获取到主卡信息
                            return;
                        }
                        intent = new Intent(this, CardWithdrawAty.class);
                        intent.putExtra("accountno", accountNo);
                        intent.putExtra("mayUseMoney", drawAmt);
                        intent.putExtra("shopName", bundle.getString("shopName"));
                        startActivity(intent);
                    } else {
                        if (!user.isSetCert) {
                            showCertificationDialog(4);//需要设置提现密码实名认证
                            return;
                        }
                        if (!user.isBindCard) {
                            showCertificationDialog(5);//需要设置提现密码和绑定银行卡
                            return;
                        }
                        showCertificationDialog(3);//需要设置提现密码
                    }

                } else {
                    com.galnovia.jcnsyh.utils.T.showShort(this, "可用余额不足，无法提现");
                }
                break;
            case R.id.rl_nopassword:
                //免密支付
                if (user.hasPayPwd) {
                    //显示免密设置
                    showPayWord();
                } else {
                    // Without a pay password, the password screen opens first, with no old
                    // password expected.
                    updatePwd();
                }
                break;
            case R.id.rl_top_up:
                //消费流水
                intent = new Intent(this, ChargeConsumeRecordAty.class);
                intent.putExtra("accountNo", accountNo);
                intent.putExtra("deposit_type_value", deposit_type_value);
                startActivity(intent);
                break;
            case R.id.tv_vipcard_help:
                //使用帮助
                String url = UrlUtils.getInstance().vipCardHelp();
                // Opens the help page in the app's web view, titled "使用帮助".
                new StartAtyServ(mContext).goWebView(url, "使用帮助");
                break;
            case R.id.llShopName:
                ShopDetailActivity.actionStart(instance, null, shopCode);
                break;
            case R.id.rl_level:
                //升级（等级可升级时 rl_level 才可点）
                showUpdateDialog();
                break;
        }
    }

    /**
     * 提现前的认证提示框
     */
    private void showCertificationDialog(final int type) {
        // type picks both the title and where "确定" leads: 1 real-name verification, 2 bank card
        // binding, 3 to 5 the pay password screen. Type 4 also asks that screen to continue to
        // real-name verification, and type 5 to bank card binding. "取消" only dismisses.
        CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent;
                        switch (type) {
                            case 1:
                                startActivity(new Intent(mContext, CertificationAty.class));//去实名认证
                                break;
                            case 2:
                                startActivity(new Intent(mContext, AddCardAty.class));//去绑定银行卡;
                                break;
                            case 3:
                                intent = new Intent(mContext, UpdatePwdActivity.class);
                                intent.putExtra("tag", "paypwd");
                                startActivity(intent);//设置提现密码
                                break;
                            case 4:
                                intent = new Intent(mContext, UpdatePwdActivity.class);
                                intent.putExtra("tag", "paypwd");
                                intent.putExtra("goCertification", true);
                                startActivity(intent);//设置提现密码之后实名认证
                                break;
                            case 5:
                                intent = new Intent(mContext, UpdatePwdActivity.class);
                                intent.putExtra("tag", "paypwd");
                                intent.putExtra("goBindCard", true);
                                startActivity(intent);//需要设置提现密码和绑定银行卡
                                break;
                        }

                    }
                });
        switch (type) {
            case 1:
                builder.setTitle("尚未实名认证，请先进行实名认证！");
                break;
            case 2:
                builder.setTitle("尚未绑定银行卡，请先绑定银行卡！");
                break;
            case 3:
                builder.setTitle("请先设置提现密码！");
                break;
            case 4:
                builder.setTitle("请先设置提现密码并实名认证！");
                break;
            case 5:
                builder.setTitle("请先设置提现密码并绑定银行卡！");
                break;
        }
        // Passes the dialog layout with its content, confirm and cancel view ids.
        CommonDialog noticeDialog = builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv);
        noticeDialog.show();
    }

    /**
     * 进入免密支付设置，未验证时先进入AuthenticationAty
     *
     */
    private void showPayWord() {
        // A static flag chosen by the verification screen decides the route: unverified users go
        // there first, verified users go straight to the password-free settings.
        if (!AuthenticationAty.isAuthenfication) {
            Intent intent = new Intent(this, AuthenticationAty.class);
            intent.putExtra("accountNo", accountNo);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AvoidPwdPayAty.class);
            intent.putExtra("accountNo", accountNo);
            startActivity(intent);
        }

    }

    private void updatePwd() {
        Intent intent = new Intent(this, UpdatePwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tag", "paypwd");
        bundle.putBoolean("hasoldpwd", false);
        intent.putExtras(bundle);
        // Opened for a result with request code 0 and the "paypwd" tag.
        startActivityForResult(intent, REQUEST_CODE_SET_PAY_PASSWORD);
    }

    //提示升级框
    private void showUpdateDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The upgrade request is sent only on confirm. The dialog closes right after the
                // request is sent, before the reply arrives.
                String url = UrlUtils.getInstance().updateShopVipCard() + "?accountNo=" + accountNo;
                new HttpServ(mContext).getHttp2(url, new HttpResponseOld() {
                    @Override
                    public void successOld(int what, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int result = object.optInt("result");
                            // On success, the result screen is opened. On result 1, the msg code
                            // maps to a toast: "noUpdate" means the conditions are not met,
                            // "noUpdateRule" means there is no rule, and "fail" or "noUpdateCard"
                            // means the upgrade failed.
                            if (result == 0) {//result 0：成功，1：失败
                                com.galnovia.jcnsyh.utils.T.showShort(mContext, "会员卡升级成功");
                                Intent intent = new Intent(MyMembershipCardDetailsAty.this, UpdateCardSuccess.class);
                                // 升级后的等级：本卡当前等级的上一级
                                intent.putExtra("card_level", cardLevel + 1);
                                startActivity(intent);
                            } else if (1 == result) {//result 0：成功，1：失败
                                String msg = object.optString("msg");
                                String str = null;
                                if ("noUpdate".equals(msg)) {
                                    str = "未达到升级条件";
                                } else if ("noUpdateRule".equals(msg)) {
                                    str = "无对应升级规则";
                                } else if ("fail".equals(msg)) {
                                    str = "升级失败";
                                } else if ("noUpdateCard".equals(msg)) {
                                    str = "升级失败";
                                }
                                com.galnovia.jcnsyh.utils.T.showShort(mContext, str);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.dismiss();
            }
        });
        CommonDialog noticeDialog = builder.buildDialog(R.layout.updatevip_dialog_layout, -1, R.id.sure_tv, R.id.cancel_tv);
        noticeDialog.show();
    }

}
