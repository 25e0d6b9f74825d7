/*
 * Robolectric tests that drive the member card screens from start to finish. Each test logs in
 * through Ui, builds an activity from an Intent, clicks and types into its views, follows each
 * activity it starts with Ui.next, and checks both the visible text and the records in
 * TestApp.server.data. That server data is shared, mutable JSON, so tests also write to it
 * directly to simulate actions taken elsewhere, such as a merchant charging a QR code, a wallet
 * top-up or a bank card binding. Helpers below wrap the repeated flows: opening card details, the
 * confirm-and-pay path, the payment password page and polling for a charge.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.mmbcard.ui.AuthenticationAty;
import com.galnovia.jcnsyh.mmbcard.ui.AvoidPwdPayAty;
import com.galnovia.jcnsyh.mmbcard.ui.CardRechargeAty;
import com.galnovia.jcnsyh.mmbcard.ui.CardWithdrawAty;
import com.galnovia.jcnsyh.mmbcard.ui.CardWithdrawHistoryAty;
import com.galnovia.jcnsyh.mmbcard.ui.ChargeCardSuccess;
import com.galnovia.jcnsyh.mmbcard.ui.ChargeConsumeRecordAty;
import com.galnovia.jcnsyh.mmbcard.ui.ConfirmOrderForMemberCardAty;
import com.galnovia.jcnsyh.mmbcard.ui.MemberCardGoodsDetailAty;
import com.galnovia.jcnsyh.mmbcard.ui.MyMembershipCardDetailsAty;
import com.galnovia.jcnsyh.mmbcard.ui.MyMembershipCardListAty;
import com.galnovia.jcnsyh.mmbcard.ui.TransactionDetailAty;
import com.galnovia.jcnsyh.mmbcard.ui.UpdateCardSuccess;
import com.galnovia.jcnsyh.pay.ui.PayActivity;
import com.galnovia.jcnsyh.pay.ui.PayFinishActivity;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.keyboard.widget.PasswordView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BankServer;

/**
 * 顾客的联名卡。这些界面在本商户版 App 的菜单中没有位置，各以调用者构造的 Intent 打开，
 * 登录的是个人用户 13900000003（已实名认证）。
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Runs before each test, so the image loader exists before any activity in that test is built.
     */
    @Before
    public void appStarted() {
        ImageUtils.initImageLoader(RuntimeEnvironment.getApplication());
    }

    /**
     * 联名卡商品页开铂金卡：金额未填、低于起存额时提示；600 元抵扣电子钱包 50 元后微信支付（替身答未付）；
     * 钱包充到 600 元后 500 元全额抵扣，另用 800 积分（8 元加在卡值上），输支付密码无现金开通
     */
    @Test
    public void buyCard() throws Exception {
        Ui.logInConsumer();
        // The goods page's amount field starts at the card's minimum, 500.00, as the next
        // assertion checks.
        MemberCardGoodsDetailAty goods = goods();
        EditText amount = goods.findViewById(R.id.et_amount);
        assertEquals("500.00", amount.getText().toString());
        // An empty amount, and then 400 (below the 500.00 minimum), each stop the purchase with a
        // toast.
        amount.setText("");
        Ui.click(goods.findViewById(R.id.btn_buy));
        assertEquals("请输入开卡金额", ShadowToast.getTextOfLatestToast());
        amount.setText("400");
        Ui.click(goods.findViewById(R.id.btn_buy));
        assertEquals("开卡金额不能低于500.00元", ShadowToast.getTextOfLatestToast());
        amount.setText("600");
        // open is true, so pay() clicks buy itself; points is null, so no points are entered.
        PayActivity pay = pay(goods, true, null);
        assertShows(pay, "【示例便利店】铂金卡");
        // Traced: a 600 opening amount minus 50 taken from the wallet leaves 550.00 to pay.
        assertShows(pay, "¥550.00");
        Ui.click(pay.findViewById(R.id.pay));
        // The server answers that the payment was not made, so the finish page reports failure.
        assertShows(Ui.next(pay, PayFinishActivity.class), "支付失败");

        // Writing the wallet record directly tops it up to 600.00, enough to cover a new 500.00
        // order in full.
        wallet().put("availMoney", "600.00");
        // A new goods page resets the amount to 500.00, and 800 points are entered on the confirm
        // page.
        pay = pay(goods(), true, "800");
        Ui.click(pay.findViewById(R.id.pay));
        // Pressing pay starts the payment password page, which payPassword then completes.
        payPassword(pay, "161803");
        ChargeCardSuccess done = Ui.next(pay, ChargeCardSuccess.class);
        assertShows(done, "¥568.00");
        // Index 1 is the second entry in the order list; the following assertions treat it as the
        // order just paid.
        JSONObject order = TestApp.server.data.getJSONArray("cardOrders").getJSONObject(1);
        JSONObject card = account(order.getString("accountNo"));
        assertEquals("VC0002", card.getString("cardCode"));
        assertEquals("568.00", card.getString("accountMoney"));
        // Traced: 600.00 in the wallet minus the 500.00 deducted leaves 100.00.
        assertEquals("100.00", wallet().getString("availMoney"));
        assertEquals("1200", TestApp.server.data.getJSONObject("voucherAccounts").getJSONObject("13900000003")
                .getJSONObject("scoreAccount").getString("availScore"));
    }

    /** 卡详情“充值”：金额未填时提示；选充值规则（满100送10）后改为 50 元，电子钱包全额抵扣，另用 500 积分，余额 350 → 405 */
    @Test
    public void rechargeCard() throws Exception {
        Ui.logInConsumer();
        MyMembershipCardDetailsAty card = card();
        Ui.click(card.findViewById(R.id.rl_recharge));
        CardRechargeAty recharge = Ui.next(card, CardRechargeAty.class);
        ListView rules = recharge.findViewById(R.id.lv_recharge_rule);
        // The rule list loads asynchronously, so the test waits until its adapter holds exactly
        // one rule before reading the row.
        Ui.waitUntil(() -> rules.getAdapter() != null && rules.getAdapter().getCount() == 1);
        assertEquals("充值满100元赠送10元", ((TextView) rules.getAdapter().getView(0, null, rules)).getText().toString());
        // Clicking next with no amount and no rule chosen only gives a toast.
        Ui.click(recharge.findViewById(R.id.btn_next));
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        // Choosing the rule fills in its threshold, 100.00. Changing the amount to 50 drops below
        // that threshold, so the 10 bonus does not apply.
        rules.performItemClick(null, 0, 0);
        EditText amount = recharge.findViewById(R.id.et_amount);
        assertEquals("100.00", amount.getText().toString());
        amount.setText("50");
        Ui.click(recharge.findViewById(R.id.btn_next));
        // open is false because next on the recharge page has already started the confirm page.
        PayActivity pay = pay(recharge, false, "500");
        assertShows(pay, "确认充值");
        Ui.click(pay.findViewById(R.id.pay));
        payPassword(pay, "161803");
        ChargeCardSuccess done = Ui.next(pay, ChargeCardSuccess.class);
        // Balance traced: 350 plus the 50 recharge plus 5 from 500 points gives 405.00. That is
        // the same 100 points per yuan as 800 points giving 8 in buyCard.
        assertShows(done, "¥405.00");
        assertEquals("405.00", account("8801000001").getString("accountMoney"));
        // The wallet covered the whole 50, leaving it at 0.00.
        assertEquals("0.00", wallet().getString("availMoney"));
    }

    /** 我的联名卡列表（首页“联名卡”打开），点卡进详情：余额、积分、商户；详情的使用帮助页 */
    @Test
    public void viewMyCards() throws Exception {
        Ui.logInConsumer();
        // The list activity is built straight from an Intent rather than reached from the home
        // page.
        MyMembershipCardListAty list = Robolectric.buildActivity(MyMembershipCardListAty.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMembershipCardListAty.class)).setup().get();
        ListView cards = ((PullToRefreshListView) list.findViewById(R.id.lv_cards)).getRefreshableView();
        // The adapter count includes the list's header and footer views, so two cards means 2 plus
        // both of those counts.
        Ui.waitUntil(() -> cards.getAdapter().getCount() == 2 + cards.getHeaderViewsCount() + cards.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first card row, just past any headers.
        View row = cards.getAdapter().getView(cards.getHeaderViewsCount(), null, cards);
        assertEquals("示例便利店", text(row, R.id.tv_shop_name));
        assertEquals("¥350.00", text(row, R.id.tv_balance));
        ((PullToRefreshListView) list.findViewById(R.id.lv_cards)).pullToRefresh(true);
        // Pulling for more on a list that already holds every card only brings the last-page
        // toast.
        assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
        cards.performItemClick(row, cards.getHeaderViewsCount(), 0);
        MyMembershipCardDetailsAty card = Ui.next(list, MyMembershipCardDetailsAty.class);
        // Waits first for the shop rating and then for outstanding requests, so the amounts and
        // levels are on screen before the assertions run.
        Ui.waitUntil(() -> Ui.texts(card).contains("4.5 分"));
        Ui.waitRequests();
        // Each pattern asserts that these values appear together, in this order, in the screen
        // text.
        assertShows(card, "¥350.00|¥300.00");
        assertShows(card, "|120|黄金会员|");
        assertShows(card, "出示给商家扫码支付享受 9.5 折");
        assertShows(card, "・ 累计消费满1000元可升级为铂金卡");
        // 使用帮助页
        Ui.click(card.findViewById(R.id.tv_vipcard_help));
        // The help link opens a web page activity, whose WebView content is read through Ui.page.
        android.webkit.WebView help = Ui.next(card, com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity.class).findViewById(R.id.web);
        assertTrue(Ui.page(help).contains("每月前2次提现免手续费，之后按0.6%收取"));
    }

    /** 出示付款码，商户扣款后确认（支付密码先错后对）；免密支付限额内的扣款直接完成 */
    @Test
    public void payWithCardQr() throws Exception {
        Ui.logInConsumer();
        MyMembershipCardDetailsAty card = card();
        // Traced: 100.00 is charged and 95.00 is due, matching the 9.5 discount shown on the card.
        charge("7700000000000011", "100.00", "95.00");
        // After virtual time advances, the card page's poll finds the pending charge and opens its
        // transaction detail.
        TransactionDetailAty pending = nextPoll(card);
        assertShows(pending, "¥95.00");
        assertShows(pending, "等待交易");
        Ui.click(pending.findViewById(R.id.btn_ok));
        // The password page is built by hand here, instead of through payPassword, because a wrong
        // password must be tried first on the same page.
        Intent request = Ui.nextIntent(pending);
        CheckPhonePasswrodActivity check = Robolectric.buildActivity(CheckPhonePasswrodActivity.class, request).setup().get();
        type(check, "123456");
        Ui.waitToast("支付密码错误，请重新输入");
        type(check, "161803");
        // Only after the correct password finishes the page is its result handed back to the
        // pending transaction.
        Ui.waitUntil(check::isFinishing);
        Ui.handBack(pending, request, check);
        Ui.waitUntil(() -> Ui.texts(pending).contains("交易成功"));
        // The points earned equal the 95.00 paid.
        assertEquals("本次消费获得95积分", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
        assertEquals(View.GONE, pending.findViewById(R.id.include_share).getVisibility());
        Ui.click(pending.findViewById(R.id.tbtn_left)); // 分享
        assertEquals(View.VISIBLE, pending.findViewById(R.id.include_share).getVisibility());
        JSONObject account = account("8801000001");
        // Traced: balance 350.00 minus 95.00 is 255.00, and points 120 plus 95 is 215.
        assertEquals("255.00", account.getString("accountMoney"));
        assertEquals("215", account.getString("shopScore"));

        // 免密支付：先验证支付密码，未填限额时提示
        MyMembershipCardDetailsAty again = card();
        // Turning on password-free payment first asks for the payment password on an
        // authentication page.
        Ui.click(again.findViewById(R.id.rl_nopassword));
        AuthenticationAty auth = Ui.next(again, AuthenticationAty.class);
        payPassword(auth, "161803");
        AvoidPwdPayAty avoid = Ui.next(auth, AvoidPwdPayAty.class);
        Ui.waitRequests(); // 等当前设置（关闭）载入，再像用户一样勾选
        ((CheckBox) avoid.findViewById(R.id.cb_avoid_pwd)).setChecked(true);
        Ui.click(avoid.findViewById(R.id.btn_save));
        // Ticking the box and saving with no limit gives a toast; a limit of 50 then saves.
        assertEquals("请输入免密支付限额", ShadowToast.getTextOfLatestToast());
        ((EditText) avoid.findViewById(R.id.et_limit_amt)).setText("50");
        Ui.click(avoid.findViewById(R.id.btn_save));
        Ui.waitToast("免密支付已开启");
        MyMembershipCardDetailsAty third = card();
        // A new details page shows the saved per-payment limit.
        assertShows(third, "50元/笔");
        // A 38.00 charge is under the 50 limit.
        charge("7700000000000012", "40.00", "38.00");
        TransactionDetailAty paid = nextPoll(third);
        // The transaction page opens with confirm set to true, and no password page is visited
        // before the balance drops.
        assertTrue(paid.getIntent().getBooleanExtra("confirm", false));
        // Traced: 255.00 minus 38.00 is 217.00.
        assertEquals("217.00", account("8801000001").getString("accountMoney"));
    }

    /** 提现：未绑卡先提示；绑卡后提现 100 元（输支付密码），余额与可提现额随之减少 */
    @Test
    public void withdrawCardBalance() throws Exception {
        Ui.logInConsumer();
        MyMembershipCardDetailsAty card = card();
        Ui.click(card.findViewById(R.id.rl_withdraw));
        // With no bank card bound, the withdraw row shows a dialog instead of opening the withdraw
        // page.
        assertEquals("尚未绑定银行卡，请先绑定银行卡！", text(ShadowDialog.getLatestDialog().findViewById(R.id.ivContent)));
        // 顾客去绑定了银行卡（A 组的绑卡）
        TestApp.server.data.getJSONArray("bankCards").put(new JSONObject().put("mobile", "13900000003")
                .put("cardNo", "6228480000004321").put("bankCode", "ABC"));
        // A new details page is built so that it reads the user again after the bank card record
        // was added.
        MyMembershipCardDetailsAty again = card();
        // Waits for the private card info field and the user's bound-card flag before clicking
        // withdraw.
        Ui.waitUntil(() -> field(again, "mCardInfo") != null && new UserServ(again).getUser().isBindCard);
        Ui.click(again.findViewById(R.id.rl_withdraw));
        CardWithdrawAty withdraw = Ui.next(again, CardWithdrawAty.class);
        Ui.waitUntil(() -> Ui.texts(withdraw).contains("尾号4321"));
        assertShows(withdraw, "您当月已提现0次，超过2次开始收取手续费,可用余额:¥300.00");
        ((FormView) withdraw.findViewById(R.id.fv_withraw_cash)).setText("100");
        // Fee traced: 100 withdrawn with no earlier withdrawal this month falls within the free
        // count, giving 0.00.
        assertShows(withdraw, "此次提现手续费为0.00元");
        Ui.click(withdraw.findViewById(R.id.btn));
        payPassword(withdraw, "161803");
        ChargeCardSuccess done = Ui.next(withdraw, ChargeCardSuccess.class);
        assertShows(done, "提现申请成功");
        assertShows(done, "¥200.00");
        JSONObject account = account("8801000001");
        // Traced: balance 350.00 minus 100 is 250.00, and the withdrawable 300.00 minus 100 is
        // 200.00.
        assertEquals("250.00", account.getString("accountMoney"));
        assertEquals("200.00", account.getString("cashMoney"));
    }

    /** 卡的充值、消费、提现记录（到底提示），提现历史 */
    @Test
    public void cardRecords() throws Exception {
        Ui.logInConsumer();
        MyMembershipCardDetailsAty card = card();
        Ui.click(card.findViewById(R.id.rl_top_up));
        // Each tab click below loads that tab's records, and the test waits for one row of each
        // kind.
        ChargeConsumeRecordAty records = Ui.next(card, ChargeConsumeRecordAty.class);
        Ui.waitUntil(() -> Ui.texts(records).contains("2024-05-02 10:12|8801000001|充值|¥300.00|+"));
        Ui.click(records.findViewById(R.id.consume_ll));
        Ui.waitUntil(() -> Ui.texts(records).contains("2024-05-10 12:01|8801000001|消费|¥32.50|-"));
        Ui.click(records.findViewById(R.id.withdraw_ll));
        Ui.waitUntil(() -> Ui.texts(records).contains("2024-05-15 16:20|6228480000004321|提现|¥20.00|-"));
        // Pulling up on the withdraw tab asks for another page, which the server does not have.
        pullUp(records);
        Ui.waitToast("已经是最后一页了！");

        // Withdraw history is its own activity and is built directly.
        CardWithdrawHistoryAty history = Robolectric.buildActivity(CardWithdrawHistoryAty.class,
                new Intent(RuntimeEnvironment.getApplication(), CardWithdrawHistoryAty.class)).setup().get();
        Ui.waitUntil(() -> Ui.texts(history).contains("2024-05-15"));
        assertShows(history, "20.0");
    }

    /** 升级：消费未达条件时提示；累计消费满 1000 元后升级为铂金卡 */
    @Test
    public void upgradeCard() throws Exception {
        Ui.logInConsumer();
        MyMembershipCardDetailsAty card = card();
        Ui.click(card.findViewById(R.id.rl_level));
        // The upgrade row opens a confirm dialog; confirming it sends the upgrade request.
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv));
        Ui.waitToast("未达到升级条件");
        // Raising total consumption to 1200.00, above the 1000 threshold shown on the card, lets
        // the second attempt succeed.
        account("8801000001").put("totalConsumeMoney", "1200.00");
        Ui.click(card.findViewById(R.id.rl_level));
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv));
        Ui.waitToast("会员卡升级成功");
        UpdateCardSuccess done = Ui.next(card, UpdateCardSuccess.class);
        assertShows(done, "恭喜晋升为白金会员");
        // The account's card code becomes the platinum card's code.
        assertEquals("VC0002", account("8801000001").getString("cardCode"));
    }

    // ---------------------------------------------------------------- 工具


    /** 联名卡商品页（商户详情的卡列表以 cardCode 打开）：铂金卡 VC0002 */
    private static MemberCardGoodsDetailAty goods() throws Exception {
        // Waits until the card name has loaded before returning.
        MemberCardGoodsDetailAty goods = Robolectric.buildActivity(MemberCardGoodsDetailAty.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberCardGoodsDetailAty.class).putExtra("cardCode", "VC0002")).setup().get();
        Ui.waitUntil(() -> Ui.texts(goods).contains("铂金卡"));
        return goods;
    }

    /** 从 from 进入确认页，抵扣电子钱包与 points 个积分（open 时点确认开通，否则确认页已由 from 打开）后进入收银台 */
    private static PayActivity pay(Activity from, boolean open, String points) throws Exception {
        if (open) {
            Ui.click(from.findViewById(R.id.btn_buy));
        }
        ConfirmOrderForMemberCardAty confirm = Ui.next(from, ConfirmOrderForMemberCardAty.class);
        // Waits for both the wallet amount and the shop bonus to arrive before turning on the
        // deduction.
        Ui.waitUntil(() -> text(confirm.findViewById(R.id.tv_ele_money)).contains("¥")
                && text(confirm.findViewById(R.id.shop_bonus_tv)).startsWith("¥"));
        // Turns on the wallet deduction, which covers as much of the amount as the wallet holds:
        // 50 of 600 in buyCard, or all of 500 once topped up.
        Ui.click(confirm.findViewById(R.id.iv_ele_money));
        if (points != null) {
            ((EditText) confirm.findViewById(R.id.et_integral)).setText(points);
        }
        Ui.click(confirm.findViewById(R.id.btn_sure));
        return Ui.next(confirm, PayActivity.class);
    }

    /**
     * Returns the live wallet record in the server data, so writes to it change what the app reads
     * next.
     */
    private static JSONObject wallet() throws Exception {
        return TestApp.server.data.getJSONObject("voucherAccounts").getJSONObject("13900000003").getJSONObject("moneyAccount");
    }

    /** 卡 8801000001 的详情，以卡列表构造的 Intent 打开，等账户、商户、付款码与用户资料加载完 */
    private static MyMembershipCardDetailsAty card() throws Exception {
        // The card code is read from the account record, so it follows any upgrade made earlier in
        // the same test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMembershipCardDetailsAty.class)
                .putExtra("cardCode", account("8801000001").getString("cardCode")).putExtra("shopCode", "S0001")
                .putExtra("accountNo", "8801000001").putExtra("shopName", "示例便利店").putExtra("cardName", "黄金卡")
                .putExtra("cardLevel", 1);
        MyMembershipCardDetailsAty card = Robolectric.buildActivity(MyMembershipCardDetailsAty.class, intent).setup().get();
        // Waits until the rating shows, no "正在更新" (updating) text remains and the user's
        // pay-password flag is set, before returning.
        Ui.waitUntil(() -> Ui.texts(card).contains("4.5 分") && !Ui.texts(card).contains("正在更新")
                && new UserServ(card).getUser().hasPayPwd);
        // Clears activities started during loading, so the next Ui.next call returns the one
        // started by the test's own click.
        shadowOf(card).clearNextStartedActivities();
        return card;
    }

    /** 商户扫了顾客出示的码并发起扣款（收款单，待顾客确认） */
    private static void charge(String consumeCode, String money, String real) throws Exception {
        // Takes the newest QR code record, and asserts that it belongs to this card before using
        // it.
        JSONArray qrs = TestApp.server.data.getJSONArray("cardQrCodes");
        JSONObject qr = qrs.getJSONObject(qrs.length() - 1);
        assertEquals("8801000001", qr.getString("accountNo"));
        qr.put("consumeCode", consumeCode);
        // The new consume record links to that QR code through its id and carries the status code
        // the poll picks up.
        TestApp.server.data.getJSONArray("cardConsumes").put(new JSONObject().put("consumeCode", consumeCode)
                .put("vipQrCodeId", qr.getString("vipQrCodeId")).put("accountNo", "8801000001").put("shopCode", "S0001")
                .put("consumeMoney", money).put("noDiscountMoney", "0.00").put("realMoney", real).put("consumeStatus", "02"));
    }

    /** 卡详情每 5 秒查一次扣款状态，查到后打开交易详情 */
    private static TransactionDetailAty nextPoll(Activity card) throws Exception {
        // Advances the main looper by 5 seconds of virtual time, so one scheduled status check
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return Ui.next(card, TransactionDetailAty.class);
    }

    /** 在支付密码页按数字键输入密码并确认，把结果交回 from */
    private static void payPassword(Activity from, String pwd) throws Exception {
        // The password page must already have been started by from; its Intent is taken as the
        // request.
        Intent request = Ui.nextIntent(from);
        CheckPhonePasswrodActivity check = Robolectric.buildActivity(CheckPhonePasswrodActivity.class, request).setup().get();
        type(check, pwd);
        // The password page finishes itself once the password is accepted; handBack then delivers
        // its result to from.
        Ui.waitUntil(check::isFinishing);
        Ui.handBack(from, request, check);
    }

    private static void type(CheckPhonePasswrodActivity check, String pwd) {
        // Finds the PasswordView anywhere in the window and uses its virtual keyboard grid.
        GridView keys = ofClass(check.getWindow().getDecorView(), PasswordView.class).getVirtualKeyboardView().getGridView();
        // '#' is appended so that confirm is pressed after the last digit.
        for (char c : (pwd + "#").toCharArray()) {
            // Key positions: digits 1 to 9 sit at 0 to 8, 0 sits at 10 and confirm at 11. For
            // example, "90" presses 8, then 10, then 11.
            int key = c == '#' ? 11 : c == '0' ? 10 : c - '1';
            keys.performItemClick(null, key, key);
        }
    }

    private static void pullUp(Activity a) {
        // Takes the view of the fragment on the pager's current page and triggers its
        // pull-to-refresh.
        ViewPager pager = a.findViewById(R.id.consume_vp);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        ((PullToRefreshScrollView) page.findViewById(R.id.pullrefresh_scrollview)).pullToRefresh(true);
    }

    private static JSONObject account(String accountNo) throws Exception {
        // Looks up the live account record by number, so reads see the app's latest writes, and
        // writes change the server state.
        return BankServer.find(TestApp.server.data.getJSONArray("memberAccounts"), "accountNo", accountNo);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static <T extends View> T ofClass(View v, Class<T> cls) {
        // Searches depth-first and returns the first match in pre-order, or null when none is
        // found; views that are not groups are leaves.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = ofClass(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void assertShows(Activity a, String text) {
        // The full screen text is used as the failure message, so a miss shows what was on screen.
        assertTrue(Ui.texts(a), Ui.texts(a).contains(text));
    }

    private static String text(View v) {
        // Casts without a check, so the view must be a TextView.
        return ((TextView) v).getText().toString();
    }

    private static String text(View row, int id) {
        // Looks up a child of the row, such as a list item, by id.
        return text(row.findViewById(id));
    }
}
