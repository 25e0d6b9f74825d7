/*
 * Covers the shop owner's promotions, e-wallet flows and withdrawals, e-treasure purchase,
 * withdrawal and history, and bank staff loan marketing, driving the screens with Robolectric and
 * checking both the screens and the test server's JSON data. Tests log in as the shop owner, open
 * a screen from the home menu, then follow each next screen from the Intent its predecessor tried
 * to start. The private helpers find fragments, dialogs, popup windows, list rows and texts in the
 * view tree, enter the payment password on the on-screen keypad, and count e-treasure bills by
 * status in the server data. Their own waitUntil advances the main looper on every poll, so
 * layouts and posted work settle between checks.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovia.jcnsyh.seller.etreasure.EtreasureActivity;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureBuyFragment;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureDepositActivity;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureHistoryFragment;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureHoldingFragment;
import com.galnovia.jcnsyh.seller.etreasure.EtreasurePaySuccessActivity;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureSurePayActivity;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureWithdrawActivity;
import com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty;
import com.galnovia.jcnsyh.seller.ewallet.ui.WalletFlowFragment;
import com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity;
import com.galnovia.jcnsyh.seller.marketing.ui.MemberHistorySentActivity;
import com.galnovia.jcnsyh.trash.MyMarketingPerformance;
import com.galnovia.jcnsyh.trash.marketing.FragmentEarnExtraMoney;
import com.galnovia.jcnsyh.trash.marketing.FragmentMarketingFinance;
import com.galnovia.jcnsyh.trash.marketing.MarketingLoanActivity;
import com.galnovia.jcnsyh.trash.marketing.MarketingSubmitOkActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.user.account.ui.WithdrawCashAty;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.keyboard.widget.VirtualKeyboardView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BankServer;
import backend.PaymentRoutes;

/** 商户促销、电子钱包、e财富，银行员工营销 */
@RunWith(RobolectricTestRunner.class)
public class MarketingJobsTest {

    /** “更多”→商户动态：空内容发布被拒，去掉“&”后发布（审核中，不能再建），驳回的促销改后存草稿，已发送列表 */
    @Test
    public void publishPromotion() throws Exception {
        // logIn(0) returns the main screen for the first shop; false makes open() go through the
        // "more" grid.
        MainActivity home = logIn(0);
        MemberHistoryActivity aty = open(home, false, 5, MemberHistoryActivity.class);
        // The list loads asynchronously; it also holds a rejected promotion and an ended one.
        waitUntil(() -> Ui.texts(aty).contains("会员日全场九折"));
        assertTrue(Ui.texts(aty).contains("驳回") && Ui.texts(aty).contains("促销结束"));

        Ui.click(aty.findViewById(R.id.tv_sent));
        // Clicking "send" opens a popup window, not a screen, so its content is taken from the
        // latest popup.
        View pop = popup();
        Ui.click(pop.findViewById(R.id.tv_fabu));
        Ui.waitToast("请输入促销内容");
        EditText content = pop.findViewById(R.id.et_content);
        content.setText("新品上市&");
        // The content field drops the "&" as it is typed, leaving "新品上市" when the promotion is
        // published.
        assertEquals("新品上市", content.getText().toString());
        Ui.click(pop.findViewById(R.id.tv_fabu));
        waitUntil(() -> Ui.texts(aty).contains("新品上市(促销时间："));
        assertTrue(Ui.texts(aty).contains("审核中"));
        // With a promotion under review, the send button is no longer clickable, so no second
        // promotion can be created.
        assertFalse(aty.findViewById(R.id.tv_sent).isClickable());

        // 驳回的促销：编辑后保存为草稿
        Ui.click(row(aty, "会员日全场九折").findViewById(R.id.tv_edit));
        View edit = popup();
        ((EditText) edit.findViewById(R.id.et_content)).setText("会员日全场八折");
        // Saving (not publishing) keeps the edited promotion as a draft.
        Ui.click(edit.findViewById(R.id.tv_baocun));
        waitUntil(() -> Ui.texts(aty).contains("会员日全场八折"));
        assertTrue(Ui.texts(aty).contains("草稿"));

        Ui.click(aty.findViewById(R.id.tv_right));
        // The sent list shows both the published promotion and the saved draft.
        MemberHistorySentActivity sent = Ui.next(aty, MemberHistorySentActivity.class);
        waitUntil(() -> Ui.texts(sent).contains("新品上市") && Ui.texts(sent).contains("会员日全场八折"));
    }

    /** 首页余额→电子钱包：近一周/近一月流水、提现页签；首页不知实名，提现先提示；设置页进入则提现到银行卡 */
    @Test
    public void walletFlowsAndWithdraw() throws Exception {
        MainActivity home = logIn(0);
        Ui.click(home.findViewById(R.id.ll_balance));
        SellerEleWalletAty first = Ui.next(home, SellerEleWalletAty.class);
        // Each period button starts a new wallet screen instead of changing the current one, so
        // every step follows the Intent with Ui.next.
        Ui.click(first.findViewById(R.id.time_w));
        SellerEleWalletAty week = Ui.next(first, SellerEleWalletAty.class);
        waitUntil(() -> Ui.texts(week).contains("营销奖励"));
        String t = Ui.texts(week);
        // The week view holds the balance, the 7-day income and a marketing reward entry, but no
        // withdrawal to a bank card.
        assertTrue(t, t.contains("1250.50") && t.contains("近7天收入¥376.50") && t.contains("+356.50") && !t.contains("提现到银行卡"));
        Ui.click(week.findViewById(R.id.btn_withdraw));
        // Entered from the home balance, the wallet does not know the owner's certification, so
        // withdrawing first shows a dialog asking for a password and certification.
        assertTrue(texts(dialog(R.id.sure_tv)).contains("请先设置提现密码并实名认证！"));
        Ui.click(dialog(R.id.cancel_tv).findViewById(R.id.cancel_tv));

        Ui.click(week.findViewById(R.id.time_m));
        SellerEleWalletAty month = Ui.next(week, SellerEleWalletAty.class);
        // Clicking child 3 of the tab indicator shows the withdrawals tab, which tab() finds by
        // changeType "3".
        Ui.click(((ViewGroup) month.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(3));
        View withdrawTab = tab(month, "3").getView();
        waitUntil(() -> find(withdrawTab, "提现到银行卡") != null);
        // Only withdrawals are listed on that tab; the marketing reward from the week view is
        // absent.
        assertNull(find(withdrawTab, "营销奖励"));
        assertTrue(Ui.texts(month).contains("近30天收入¥1750.50"));

        // 设置页读到已实名、已设支付密码：提现到银行卡
        Ui.click(home.findViewById(R.id.iv_setting));
        CommonFrgmAty settings = Ui.next(home, CommonFrgmAty.class);
        waitUntil(() -> Ui.texts(settings).contains("1250.50"));
        // From settings the wallet knows the owner is certified with a payment password set, so
        // withdrawing opens the cash withdrawal screen directly.
        Ui.click(settings.findViewById(R.id.uiv_ele_wallet));
        SellerEleWalletAty wallet = Ui.next(settings, SellerEleWalletAty.class);
        waitUntil(() -> Ui.texts(wallet).contains("收款结算"));
        Ui.click(wallet.findViewById(R.id.btn_withdraw));
        Intent withdraw = Ui.nextIntent(wallet);
        assertEquals(WithdrawCashAty.class.getName(), withdraw.getComponent().getClassName());
        // The full balance 1250.50 is passed as the usable amount.
        assertEquals(1250.50, withdraw.getDoubleExtra("mayUseMoney", 0), 0.001);
    }

    /** e财富：选产品、同意协议、短信签约，全额用电子账户，输支付密码后申购成功 */
    @Test
    public void buyWithWallet() throws Exception {
        MainActivity home = logIn(0);
        // Main menu item 7 opens e-treasure.
        EtreasureActivity et = open(home, true, 7, EtreasureActivity.class);
        // The owner already holds one product before buying.
        waitUntil(() -> Ui.texts(et).contains("持有产品(1)") && Ui.texts(et).contains("e财富·三个月"));
        EtreasureDepositActivity deposit = sign(et, 0);
        waitUntil(() -> Ui.texts(deposit).contains("e财富·三个月"));
        // Product 0 is bought for 1000.00 and the wallet covers it all, so nothing is left to pay
        // from elsewhere.
        assertEquals("1000.00", ((TextView) deposit.findViewById(R.id.et_deposit_now)).getText().toString());
        assertEquals("0.00", ((TextView) deposit.findViewById(R.id.tv_need_money)).getText().toString());
        Ui.click(deposit.findViewById(R.id.pay));
        EtreasureSurePayActivity pay = Ui.next(deposit, EtreasureSurePayActivity.class);
        Ui.click(pay.findViewById(R.id.pay));
        // The payment password screen is answered on its keypad and its result handed back to the
        // confirm screen.
        payPassword(pay, "314159");
        EtreasurePaySuccessActivity ok = Ui.next(pay, EtreasurePaySuccessActivity.class);
        assertTrue(Ui.texts(ok).contains("¥1000.00"));
        // The wallet drops from 1250.50 to 250.50, the 1000.00 just paid, and the shop now holds
        // two products.
        assertEquals(250.50, shop("S0001").getDouble("walletBalance"), 0.001);
        assertEquals(2, held("S0001"));
    }

    /** 未实名签约（41015）去认证或取消，取消后未同意协议；支付宝未支付，取消本次支付后退回电子账户；微信付款通知到后存单转为持有 */
    @Test
    public void buyUncertifiedThenUnpaid() throws Exception {
        MainActivity home = logIn(0);
        JSONObject owner = BankServer.find(TestApp.server.data.getJSONArray("users"), "mobile", "13800000001");
        // The same JSON object is changed again below, so certification can be switched off and
        // back on within the test.
        owner.put("certified", false);
        EtreasureActivity et = open(home, true, 7, EtreasureActivity.class);
        waitUntil(() -> Ui.texts(et).contains("e财富·一年"));
        // Signing while uncertified is answered with a dialog offering certification or cancel;
        // cancelling also clears the agreement tick.
        smsCode(et, 1);
        waitUntil(() -> dialog(R.id.cancel_tv) != null);
        Ui.click(dialog(R.id.cancel_tv).findViewById(R.id.cancel_tv));
        Ui.click(buy(et).getView().findViewById(R.id.tv_sure));
        // Confirming again without ticking the agreement is refused with a toast.
        assertEquals("您还未同意协议！", ShadowToast.getTextOfLatestToast());

        owner.put("certified", true);
        EtreasureDepositActivity deposit = sign(et, 1);
        // The wallet's 1250.50 plus the 3749.50 still needed make 5000.00 for product 1.
        waitUntil(() -> "3749.50".equals(((TextView) deposit.findViewById(R.id.tv_need_money)).getText().toString()));
        // 支付宝：电子账户付1250.50，余下由支付宝付，未支付
        Ui.click(deposit.findViewById(R.id.pay));
        EtreasureSurePayActivity alipay = Ui.next(deposit, EtreasureSurePayActivity.class);
        ListView ways = alipay.findViewById(R.id.lv_pay_way);
        // Row 1 of the payment ways is clicked so the remainder goes to the second way.
        ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
        Ui.click(alipay.findViewById(R.id.pay));
        payPassword(alipay, "314159");
        // The wallet part is taken as soon as the password is accepted, before the other payment
        // completes.
        waitUntil(() -> shop("S0001").getDouble("walletBalance") == 0);
        Ui.waitRequests();
        // The outside payment is never completed, so no success screen starts once all requests
        // finish.
        assertNull(Ui.startedScreen(alipay));
        cancelPayment(alipay);
        // Cancelling the payment returns the 1250.50 to the wallet.
        assertEquals(1250.50, shop("S0001").getDouble("walletBalance"), 0.001);
        // 微信：不用电子账户，全额由微信付（不需支付密码），未支付
        Ui.click(deposit.findViewById(R.id.iv_sure));
        Ui.click(deposit.findViewById(R.id.pay));
        EtreasureSurePayActivity wechat = Ui.next(deposit, EtreasureSurePayActivity.class);
        Ui.click(wechat.findViewById(R.id.pay));
        // The new bill stays pending ("01") beside the one bill already held ("03").
        waitUntil(() -> held("S0001") == 1 && pending("S0001") == 1);
        assertNull(Ui.startedScreen(wechat));
        // 顾客在别处付了款，微信向银行发来付款通知：存单转为持有
        JSONArray bills = TestApp.server.data.getJSONObject("etreasure").getJSONArray("bills");
        // The last bill is the one created by this purchase; its trade number is what the payment
        // notice refers to.
        JSONObject paid = bills.getJSONObject(bills.length() - 1);
        PaymentRoutes.notifyPaid(TestApp.server, paid.getString("payTradeNo"));
        // A freshly opened e-treasure screen loads the data again and shows the paid bill as held.
        EtreasureActivity again = open(home, true, 7, EtreasureActivity.class);
        waitUntil(() -> Ui.texts(again).contains("持有产品(2)"));
        Ui.click(again.findViewById(R.id.tv_hold));
        Fragment holding = fragment(again, EtreasureHoldingFragment.class);
        waitUntil(() -> find(holding.getView().findViewById(R.id.lv_etreasure), paid.getString("billCode")) != null);
        // After the notice no bill of this shop is still pending.
        assertEquals(0, pending("S0001"));
    }

    /** 持有产品：支取不足1000元被拒，支取2000元（支付密码）后存单减少，记录可查 */
    @Test
    public void withdrawDeposit() throws Exception {
        MainActivity home = logIn(0);
        EtreasureActivity et = open(home, true, 7, EtreasureActivity.class);
        Ui.click(et.findViewById(R.id.tv_hold));
        Fragment holding = fragment(et, EtreasureHoldingFragment.class);
        // The holding list loads asynchronously; the bill is found by its bill code.
        waitUntil(() -> find(holding.getView().findViewById(R.id.lv_etreasure), "D20240301000002") != null);
        View row = row(holding.getView().findViewById(R.id.lv_etreasure), "D20240301000002");
        // The row shows the amount in words as well as in figures.
        assertTrue(((TextView) row.findViewById(R.id.daxie)).getText().toString().equals("贰万元整"));
        Ui.click(row.findViewById(R.id.tv_tixain));
        EtreasureWithdrawActivity w = Ui.next(et, EtreasureWithdrawActivity.class);
        waitUntil(() -> Ui.texts(w).contains("尾号1234"));
        FormView amount = w.findViewById(R.id.fv_withraw_cash);
        amount.setText("500");
        Ui.click(w.findViewById(R.id.btn));
        // 500 is refused because a partial withdrawal must exceed 1000; withdrawing everything is
        // the other allowed case.
        assertEquals("提现金额需大于1000元或者全部提现", ShadowToast.getTextOfLatestToast());
        amount.setText("2000");
        Ui.click(w.findViewById(R.id.btn));
        payPassword(w, "314159");
        Ui.waitToast("提现成功");
        assertTrue(w.isFinishing());
        // 18000 is left on the bill after the 2000 taken.
        assertEquals(18000, bill("D20240301000002").getDouble("depositMoney"), 0.001);
        // 该存单的支取记录
        Ui.click(row.findViewById(R.id.tv_detail));
        // The detail button shows the bill's withdrawals in a dialog that holds a list.
        waitUntil(() -> texts(dialog(R.id.lv)).contains("¥2000.00"));
    }

    /** e财富提现记录 */
    @Test
    public void withdrawHistory() throws Exception {
        MainActivity home = logIn(0);
        EtreasureActivity et = open(home, true, 7, EtreasureActivity.class);
        Ui.click(et.findViewById(R.id.tv_withdraw));
        Fragment history = fragment(et, EtreasureHistoryFragment.class);
        // The history fragment loads asynchronously; the record shows the amount as a negative and
        // the bill number.
        waitUntil(() -> find(history.getView(), "-¥5000.00") != null);
        assertTrue(find(history.getView(), "单号：D20240101000001") != null);
    }

    /** 银行员工营销：可营销的产品，贷款营销（身份证号错、重复营销），营销业绩与明细 */
    @Test
    public void staffLoanMarketing() throws Exception {
        // The owner is logged in first so a session id exists before it is copied below.
        logIn(0);
        // 设备上两套请求同在一个进程、共用一个会话号。测试 JVM 里新请求的客户端（静态）仍写入
        // 第一个测试的 Application 的存储，旧请求读的是本测试的：把会话号交给本测试的存储。
        PrefsUtils.putPref(RuntimeEnvironment.getApplication(), "JSESSIONID", com.galnovia.jcnsyh.utils.http.CookiesManager.jsessionId);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The staff fragments are hosted in a plain activity and added with commitNow, so their
        // views exist as soon as this returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new FragmentEarnExtraMoney()).commitNow();
        ImageView deposit = host.findViewById(R.id.iv_deposit);
        waitUntil(() -> deposit.getDrawable() != null);
        // The deposit product shows its disabled image, and clicking it starts nothing.
        assertEquals(R.drawable.deposit_disable, shadowOf(deposit.getDrawable()).getCreatedFromResId());
        // Clears Intents started while setting up, so startedScreen below sees only the click.
        shadowOf(host).clearNextStartedActivities();
        Ui.click(deposit);
        assertNull(Ui.startedScreen(host));
        Ui.click(host.findViewById(R.id.iv_loan));
        MarketingLoanActivity loan = Ui.next(host, MarketingLoanActivity.class);
        waitUntil(() -> Ui.texts(loan).contains("示例银行城东支行") && Ui.texts(loan).contains("贷款发放后"));
        ((EditText) loan.findViewById(R.id.customername_marketing)).setText("陈客户");
        ((EditText) loan.findViewById(R.id.idnumber_marketing)).setText("11010119900307");
        ((EditText) loan.findViewById(R.id.phonenumber_marketing)).setText("13600000009");
        ((EditText) loan.findViewById(R.id.money_marketing_daikuan)).setText("25");
        ((EditText) loan.findViewById(R.id.time_marketing_daikuan)).setText("12");
        Ui.click(loan.findViewById(R.id.rb_left));
        Ui.click(loan.findViewById(R.id.submit_marketing));
        // A 14-digit ID number is rejected before anything is sent; the 18-digit one below is
        // accepted.
        assertEquals("身份证号码输入有误", ShadowToast.getTextOfLatestToast());
        ((EditText) loan.findViewById(R.id.idnumber_marketing)).setText("110101199003071234");
        Ui.click(loan.findViewById(R.id.submit_marketing));
        MarketingSubmitOkActivity ok = Ui.next(loan, MarketingSubmitOkActivity.class);
        waitUntil(() -> Ui.texts(ok).contains("陈客户") && Ui.texts(ok).contains("提交成功!"));

        // 同一客户再营销一次
        Ui.click(host.findViewById(R.id.iv_loan));
        MarketingLoanActivity again = Ui.next(host, MarketingLoanActivity.class);
        ((EditText) again.findViewById(R.id.customername_marketing)).setText("陈客户");
        ((EditText) again.findViewById(R.id.idnumber_marketing)).setText("110101199003071234");
        ((EditText) again.findViewById(R.id.phonenumber_marketing)).setText("13600000009");
        ((EditText) again.findViewById(R.id.money_marketing_daikuan)).setText("30");
        ((EditText) again.findViewById(R.id.time_marketing_daikuan)).setText("6");
        Ui.click(again.findViewById(R.id.rb_right));
        Ui.click(again.findViewById(R.id.submit_marketing));
        // The same ID number again is refused by the server as marketed recently.
        Ui.waitToast("该客户在近期内已被营销过");

        Activity host2 = Robolectric.buildActivity(Activity.class).setup().get();
        host2.getFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMarketingFinance()).commitNow();
        // Performance counts only the accepted first submission: one loan of 25.00.
        waitUntil(() -> "1".equals(((TextView) host2.findViewById(R.id.tv_loan_0)).getText().toString()));
        assertEquals("25.00", ((TextView) host2.findViewById(R.id.tv_loan_2)).getText().toString());
        Ui.click(host2.findViewById(R.id.ll_loan));
        MyMarketingPerformance detail = Ui.next(host2, MyMarketingPerformance.class);
        // The detail list shows that customer with status "受理中".
        waitUntil(() -> Ui.texts(detail).contains("陈客户") && Ui.texts(detail).contains("受理中"));
    }

    // ---------------------------------------------------------------- 工具

    /** 在购买页选第 product 个产品、同意协议、点确定，等签约短信框出现 */
    private static void smsCode(EtreasureActivity et, int product) throws Exception {
        Fragment buy = buy(et);
        ListView list = buy.getView().findViewById(R.id.lv_etreasure);
        // Waits until the product list has a row at index product before clicking it.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > product);
        list.performItemClick(list.getAdapter().getView(product, null, list), product, product);
        // Ticks the agreement before confirming; without it the confirm is refused.
        Ui.click(buy.getView().findViewById(R.id.iv_xieyi));
        Ui.click(buy.getView().findViewById(R.id.tv_sure));
        // The dialog and the server-side code both have to exist before the code is read, since
        // the code is sent asynchronously.
        waitUntil(() -> TestApp.server.smsCodes.containsKey("13800000001") && dialog(R.id.fv_code) != null);
        Dialog sms = dialog(R.id.fv_code);
        ((FormView) sms.findViewById(R.id.fv_code)).setText(TestApp.server.smsCodes.get("13800000001"));
        // The code is confirmed with btn_negative.
        Ui.click(sms.findViewById(R.id.btn_negative));
    }

    /** 签约后打开的申购页 */
    private static EtreasureDepositActivity sign(EtreasureActivity et, int product) throws Exception {
        smsCode(et, product);
        // Only valid when signing succeeds; otherwise Ui.next finds no deposit screen.
        return Ui.next(et, EtreasureDepositActivity.class);
    }

    private static Fragment buy(EtreasureActivity et) {
        return fragment(et, EtreasureBuyFragment.class);
    }

    private static Fragment fragment(FragmentActivity a, Class<? extends Fragment> cls) {
        // Returns the first fragment of that class; the AssertionError names the class when none
        // is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /** 钱包中 bizType 为 type 的流水页 */
    private static Fragment tab(FragmentActivity wallet, String type) {
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
            // Only WalletFlowFragment instances are checked; their changeType argument says which
            // flow list they show.
            if (f instanceof WalletFlowFragment && type.equals(f.getArguments().getString("changeType"))) {
                return f;
            }
        }
        throw new AssertionError(type);
    }

    /** 支付密码页：在数字键盘上输入密码并确认，把结果交回 from */
    private static void payPassword(Activity from, String pwd) throws Exception {
        Intent request = Ui.nextIntent(from);
        // The password must be requested from the payment password screen; the screen is built
        // from that same request so its result can be handed back.
        assertEquals(CheckPhonePasswrodActivity.class.getName(), request.getComponent().getClassName());
        CheckPhonePasswrodActivity check = Robolectric.buildActivity(CheckPhonePasswrodActivity.class, request).setup().get();
        GridView keys = find(check.getWindow().getDecorView(), VirtualKeyboardView.class).getGridView();
        for (char c : (pwd + "#").toCharArray()) {
            // Maps each character to a keypad cell: '1'..'9' are cells 0..8, '0' is cell 10 and
            // '#', appended after the password, is cell 11, the confirm key; for "314159" the
            // cells are 2, 0, 3, 0, 4, 8, then 11.
            int pos = c == '#' ? 11 : c == '0' ? 10 : c - '1';
            keys.performItemClick(keys.getAdapter().getView(pos, null, keys), pos, pos);
        }
        // The password screen finishes once it has checked the password; only then is its result
        // ready.
        waitUntil(check::isFinishing);
        Ui.handBack(from, request, check);
    }

    /** 返回键：确认取消本次支付，交易关闭后界面关闭 */
    private static void cancelPayment(EtreasureSurePayActivity pay) throws Exception {
        TitleView title = pay.findViewById(R.id.tit);
        // The back button in the title bar asks for confirmation before the payment is cancelled.
        Ui.click(title.findViewById(R.id.ll_back));
        Ui.click(dialog(R.id.sure_tv).findViewById(R.id.sure_tv));
        // The screen closes only after the trade is closed, so the test waits for finishing.
        waitUntil(pay::isFinishing);
    }

    private static JSONObject shop(String code) throws Exception {
        // Reads the server's stored shop record, not the app's copy, so balances are checked where
        // the server keeps them.
        return BankServer.find(TestApp.server.data.getJSONArray("shops"), "shopCode", code);
    }

    private static JSONObject bill(String code) throws Exception {
        return BankServer.find(TestApp.server.data.getJSONObject("etreasure").getJSONArray("bills"), "billCode", code);
    }

    private static int held(String shop) throws Exception {
        // Bills with status "03" count as held.
        return count(shop, "03");
    }

    private static int pending(String shop) throws Exception {
        // Bills with status "01" count as pending.
        return count(shop, "01");
    }

    private static int count(String shop, String status) throws Exception {
        JSONArray bills = TestApp.server.data.getJSONObject("etreasure").getJSONArray("bills");
        int n = 0;
        for (int i = 0; i < bills.length(); i++) {
            JSONObject b = bills.getJSONObject(i);
            // A bill counts only when both the shop code and the status match.
            n += b.getString("shopCode").equals(shop) && b.getString("billStatus").equals(status) ? 1 : 0;
        }
        return n;
    }

    /** 最近弹出、仍在显示、含 id 这个视图的对话框（加载框之外的） */
    private static Dialog dialog(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the most recent dialog backwards and skips closed ones, so an older dialog
        // with the same view is not returned; null when none matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** 以店主登录，shop 为所选店铺 */
    private static MainActivity logIn(int shop) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return StartApp.logIn(login, "13800000001", "abc12345", shop);
    }

    /** 点首页菜单：main 为主菜单（否则先点“更多”），第 pos 项，返回打开的界面 */
    private static <T extends Activity> T open(MainActivity home, boolean main, int pos, Class<T> cls) throws Exception {
        GridView grid = home.findViewById(R.id.gv);
        if (!main) {
            // Cell 8 of the main grid opens the "more" grid, where pos then indexes instead.
            Ui.click(grid.getAdapter().getView(8, null, grid));
            grid = home.findViewById(R.id.gv_more);
        }
        Ui.click(grid.getAdapter().getView(pos, null, grid));
        return Ui.next(home, cls);
    }

    private static View popup() {
        // The popup is taken from the application's latest PopupWindow, so it must be the one just
        // opened.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    /** 含这段文字的列表行 */
    private static View row(Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    private static View row(View root, String text) {
        // The text must be found, and it must sit inside an AdapterView; the loop climbs parents
        // until the next one is that list.
        View v = find(root, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** 文字含 text 的可见 TextView */
    private static View find(View v, String text) {
        // A hidden view hides its whole subtree, so invisible rows and tabs are never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches by containment, depth first; the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the text search, this ignores visibility.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** 同 Ui.waitUntil，另让界面按帧重新布局（新翻到的页、刚装上数据的列表） */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        Ui.waitUntil(() -> {
            // Each poll first advances the main looper by 20 ms, so frames, layouts and posted
            // work run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** 对话框中可见的文字 */
    private static String texts(Dialog d) {
        return texts(d.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        // Collects visible TextView texts in view-tree order, each followed by "|"; hidden
        // subtrees are skipped.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('|');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts(((ViewGroup) v).getChildAt(i), sb);
                }
            }
        }
        return sb;
    }
}
