/*
 * Robolectric tests that drive the app's payment and loan screens against the JSON data in
 * TestApp.server. Each test signs a user in, opens an activity with a hand-built Intent through
 * start, acts on its views, and then checks both the screen text and the records written under the
 * "payment" or "finance" sections of that data. Static switches on WXAPIFactory and PayTask decide
 * whether WeChat counts as installed and whether Alipay reports success. The @After method turns
 * both off and clears the stored user, so every test begins from the same state. Private helpers
 * type amounts, enter payment passwords on the virtual keyboard, flatten list rows into "|"-joined
 * strings and take the last record from a server array.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galnovia.jcnsyh.account.UserSession;

import com.galnovia.jcnsyh.bill.ui.BillConfirmOrderActivity;
import com.galnovia.jcnsyh.finance.CarLoanApplyAty;
import com.galnovia.jcnsyh.finance.EhouseLoanApplyAty;
import com.galnovia.jcnsyh.finance.EhouseLoanApplyNextStepAty;
import com.galnovia.jcnsyh.finance.FinanceMallApplyActivity;
import com.galnovia.jcnsyh.finance.MyFinanceActivity;
import com.galnovia.jcnsyh.finance.MyFinanceDetailActivity;
import com.galnovia.jcnsyh.finance.MyFinanceListActivity;
import com.galnovia.jcnsyh.model.FinanceMallBeans;
import com.galnovia.jcnsyh.model.pay.BillPayBean;
import com.galnovia.jcnsyh.pay.ui.PayActivity;
import com.galnovia.jcnsyh.pay.ui.PayFinishActivity;
import com.galnovia.jcnsyh.seller.ui.SellerCarLoanApplyAty;
import com.galnovia.jcnsyh.seller.ui.SellerLoanApplyFinishAty;
import com.galnovia.jcnsyh.seller.ui.SellerLoanAty;
import com.galnovia.jcnsyh.serv.action.pay.PayServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.uicommon.web.ui.UnionWebViewAty;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.keyboard.widget.PasswordView;
import com.galnovia.jcnsyh.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;

import backend.BankServer;
import backend.PaymentRoutes;

/**
 * 付款与贷款。顾客的界面在本商户版 App 中没有菜单，各按其调用者构造的 Intent 打开，
 * 以个人用户 13900000003 登录；商户贷款从商户首页的“金融”进入。
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Runs before every test, so each activity built later finds the image loader already
     * initialized on the Robolectric application.
     */
    @Before
    public void appStarted() {
        ImageUtils.initImageLoader(RuntimeEnvironment.getApplication());
    }

    /** 优惠买单：规则提示，输入金额算出折扣与补贴，现金超过5万元不能下单；下单后进入收银台；列表中的商户同样可买单 */
    @Test
    public void payBill() throws Exception {
        Ui.logInConsumer();
        // Shop S0002 carries the 8.5 discount rule with a 5% bank subsidy capped at 3.00 per
        // order.
        BillConfirmOrderActivity bill = start(BillConfirmOrderActivity.class, new Intent().putExtra("shopCode", "S0002"));
        Ui.waitUntil(() -> Ui.texts(bill).contains("8.5折"));
        assertShows(bill, "提示：买单享8.5折，银行补贴5%，每笔最高3.00元");
        // Worked example: 70000 at 8.5 leaves 59500, so the discount is 10500; 5% of 59500 is far
        // over the cap, so the subsidy is 3.00 and cash is 59500 - 3 = 59497, above the 50000 cash
        // limit.
        amount(bill, "70000");
        assertShows(bill, "-¥10500.00|¥59497.00|示例咖啡馆|-¥3.00");
        Ui.click(bill.findViewById(R.id.btn_pay));
        assertEquals("现金支付金额不能超过5万元", ShadowToast.getTextOfLatestToast());

        // 100 gives a discount of 15.00 and leaves 85.00; 5% of 85 is 4.25, over the 3.00 cap, so
        // cash is 85 - 3 = 82.00, which is within the limit.
        amount(bill, "100");
        assertShows(bill, "-¥15.00|¥82.00|示例咖啡馆|-¥3.00");
        Ui.click(bill.findViewById(R.id.btn_pay));
        PayActivity pay = Ui.next(bill, PayActivity.class);
        // The order just placed is the last entry of payment.billOrders; it must carry the same
        // numbers as the screen and still be unpaid.
        JSONObject order = last(payment("billOrders"));
        assertEquals("100.00|15.00|3.00|82.00|unpaid", order.getString("totalAmt") + "|" + order.getString("discountAmt") + "|"
                + order.getString("subsidyAmt") + "|" + order.getString("cashAmt") + "|" + order.getString("status"));
        // The cashier is handed the trade number through its Intent, so that number has to equal
        // the stored payTradeNo.
        assertEquals(order.getString("payTradeNo"), pay.getIntent().getStringExtra("orderTradeNo"));
        assertShows(pay, "确认支付|推荐微信用户使用|微信支付|推荐支付宝用户使用|支付宝支付|¥82.00|示例咖啡馆");
        // Each deduction row flattens to its label followed by its amount; the three rows repeat
        // the total, the discount and the capped subsidy.
        assertEquals("消费总额：   ¥100.00|商家折扣：   ¥15.00|银行补贴：   ¥3.00", rows(pay.findViewById(R.id.lv_deduction)));

        // 商户列表中的商户（没有商户后台）同样可以买单
        BillConfirmOrderActivity listed = start(BillConfirmOrderActivity.class, new Intent().putExtra("shopCode", "C0012"));
        // Shop C0012 has no merchant backend, yet an amount of 100 still reaches the cashier,
        // which shows 90.00 for it.
        Ui.waitUntil(() -> Ui.texts(listed).contains("宁波海鲜楼"));
        amount(listed, "100");
        Ui.click(listed.findViewById(R.id.btn_pay));
        assertShows(Ui.next(listed, PayActivity.class), "¥90.00|宁波海鲜楼");
    }

    /** 抵扣：不满使用条件的红包不可选；选红包与电子钱包后无需现金支付，下单记下所用的红包与余额 */
    @Test
    public void chooseDeductions() throws Exception {
        Ui.logInConsumer();
        BillConfirmOrderActivity bill = start(BillConfirmOrderActivity.class, new Intent().putExtra("shopCode", "S0002"));
        Ui.waitUntil(() -> Ui.texts(bill).contains("8.5折"));
        // At 10 the order stays below the red envelope's 20.00 threshold, so no envelope is
        // offered.
        amount(bill, "10");
        assertShows(bill, "没有可用红包");
        // At 60: 60 × 0.85 = 51.00, the 5% subsidy is 2.55 (under the cap), so cash starts at 51 -
        // 2.55 = 48.45; the threshold is now met and the wallet shows 50.00.
        amount(bill, "60");
        assertShows(bill, "1个红包可用|可用积分 2000 抵扣¥ 20|可用¥50.00");
        assertShows(bill, "¥48.45");
        Ui.click(bill.findViewById(R.id.rl_bounds));
        // The envelope picker opens as a popup window, so its list is reached through the latest
        // popup instead of the activity's views.
        ListView reds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_red);
        View red = reds.getAdapter().getView(0, null, reds);
        assertEquals("¥5.00新人红包 满20.00元可用", text(red.findViewById(R.id.tv)));
        // Taking the 5.00 envelope lowers cash from 48.45 to 43.45.
        Ui.click(red.findViewById(R.id.iv));
        assertShows(bill, "¥43.45");
        // The wallet covers all of the remaining 43.45 out of its 50.00, leaving 6.55 and zero
        // cash.
        Ui.click(bill.findViewById(R.id.iv_ele_money));
        assertShows(bill, "本次使用¥43.45，余额¥6.55");
        assertShows(bill, "¥0.00");
        Ui.click(bill.findViewById(R.id.btn_pay));
        PayActivity pay = Ui.next(bill, PayActivity.class);
        // The stored order records zero cash, the wallet amount in vaccAmt, and the envelope code
        // together with its value.
        JSONObject order = last(payment("billOrders"));
        assertEquals("0.00|43.45|BN0001|5.00", order.getString("cashAmt") + "|" + order.getString("vaccAmt") + "|"
                + order.getString("bonusCodes") + "|" + order.getString("bonusAmt"));
        // With nothing left to pay in cash, the cashier hides its list of payment methods.
        assertEquals(View.GONE, pay.findViewById(R.id.listView_payMethod).getVisibility());
    }

    /** 收银台：支付宝未付、微信未装为失败；装了微信付款成功（微信结果页交回）；全额抵扣的订单凭支付密码支付 */
    @Test
    public void cashier() throws Exception {
        Ui.logInConsumer();
        // BT202406010001 is a stored unpaid order; cashierFor opens the cashier with the extras
        // the bill screen would build.
        PayActivity pay = cashierFor("BT202406010001");
        ListView ways = pay.findViewById(R.id.listView_payMethod);
        // Position 1 is tried first; with PayTask.paid false it ends on the failure page, and the
        // pay button is enabled again afterwards.
        ways.performItemClick(null, 1, 1);
        Ui.click(pay.findViewById(R.id.pay));
        assertResult(Ui.next(pay, PayFinishActivity.class), "支付失败");
        assertTrue(pay.findViewById(R.id.pay).isEnabled());
        // Position 0 fails as well while WXAPIFactory.wechatInstalled is false.
        ways.performItemClick(null, 0, 0);
        Ui.click(pay.findViewById(R.id.pay));
        assertResult(Ui.next(pay, PayFinishActivity.class), "支付失败");

        // Position 0 stays selected, so this click takes the WeChat way again, now with WeChat
        // reported as installed.
        WXAPIFactory.wechatInstalled = true;
        Ui.click(pay.findViewById(R.id.pay));
        // The app starts WXPayEntryActivity; the test builds that activity from the very Intent
        // that was started, so the result page can follow.
        Ui.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        // 结果页转屏重建后仍显示成功
        assertResult(Robolectric.buildActivity(PayFinishActivity.class, Ui.nextIntent(pay)).setup().recreate().get(), "支付成功");
        // 微信向银行发来付款通知
        PaymentRoutes.notifyPaid(TestApp.server, "BT202406010001");
        assertEquals("paid", BankServer.find(payment("billOrders"), "payTradeNo", "BT202406010001").getString("status"));

        // BT202406010002 needs no cash, so the method list is hidden and paying asks for the
        // payment password instead.
        PayActivity noCash = cashierFor("BT202406010002");
        assertEquals(View.GONE, noCash.findViewById(R.id.listView_payMethod).getVisibility());
        Ui.click(noCash.findViewById(R.id.pay));
        Intent request = Ui.nextIntent(noCash);
        CheckPhonePasswrodActivity check = Robolectric.buildActivity(CheckPhonePasswrodActivity.class, request).setup().get();
        // A wrong password keeps the password page open and shows an error toast; only the right
        // one makes the page finish.
        type(check, "123456");
        Ui.waitToast("支付密码错误，请重新输入");
        type(check, "161803");
        Ui.waitUntil(check::isFinishing);
        // The cashier completes the payment only once it has the result from the password page.
        Ui.handBack(noCash, request, check);
        assertResult(Ui.next(noCash, PayFinishActivity.class), "支付成功");
        // After the wallet payment, the consumer's available wallet balance is expected to be
        // 17.70.
        assertEquals("17.70", TestApp.server.data.getJSONObject("voucherAccounts").getJSONObject("13900000003")
                .getJSONObject("moneyAccount").getString("availMoney"));
    }

    /** 红包订单：服务端给出支付方式；输支付密码后下单，支付宝付款成功；支付目标不明时提示“支付异常” */
    @Test
    public void payHongbaoOrder() throws Exception {
        Ui.logInConsumer();
        // payInfo is a JSON array of deduction rows (name, value), and thirdPayMoney is the amount
        // left for a third-party payment; both are shown on the page.
        Bundle payData = new Bundle();
        payData.putString("shopName", "示例便利店");
        payData.putString("payInfo", "[{\"name\":\"红包\",\"value\":\"10.00\"}]");
        payData.putString("thirdPayMoney", "20.00");
        // This is the PayActivity from the pay package, not the pay.ui one the other tests use;
        // with this data its list holds two payment ways.
        com.galnovia.jcnsyh.pay.PayActivity pay = start(com.galnovia.jcnsyh.pay.PayActivity.class,
                new Intent().putExtra("payTarget", 1280).putExtra("payData", payData));
        ListView ways = pay.findViewById(R.id.lv_pay_way);
        Ui.waitUntil(() -> ways.getAdapter().getCount() == 2);
        assertShows(pay, "示例便利店");
        assertShows(pay, "¥20.00");
        assertEquals("红包：・ 10.00", rows(pay.findViewById(R.id.lv_deduction)));

        // 微信未安装：支付失败
        password(pay, "161803");
        assertResult(Ui.next(pay, PayFinishActivity.class), "支付失败");
        // Choosing the second way and setting PayTask.paid makes the next payment succeed, after
        // which the pay page finishes.
        Ui.click(ways.getAdapter().getView(1, null, ways));
        PayTask.paid = true;
        password(pay, "161803");
        assertResult(Ui.next(pay, PayFinishActivity.class), "支付成功");
        assertTrue(pay.isFinishing());
        // After the notice for HB202406010001, the first hongbaoOrders record is expected to be
        // paid.
        PaymentRoutes.notifyPaid(TestApp.server, "HB202406010001");
        assertEquals("paid", payment("hongbaoOrders").getJSONObject(0).getString("status"));

        // Without a payTarget extra the page cannot tell what is being paid, so after the password
        // it shows 支付异常 and finishes.
        com.galnovia.jcnsyh.pay.PayActivity unknown = start(com.galnovia.jcnsyh.pay.PayActivity.class, new Intent().putExtra("payData", payData));
        password(unknown, "161803");
        assertEquals("支付异常", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    /** 银联网页支付：收银台下银联单打开网页，表单以 Base64 提交；认出过期页与成功页；不是表单时不打开网页，支付失败 */
    @Test
    public void unionPay() throws Exception {
        Ui.logInConsumer();
        PayActivity pay = cashierFor("BT202406010001");
        // unionPage places a union order from the cashier; the web page receives the gateway
        // address in action and the form in ordPayReq.
        UnionWebViewAty expired = unionPage(pay);
        assertEquals("银联支付", ((TitleView) expired.findViewById(R.id.tit)).getName());
        assertEquals("https://gateway.unionpay.example/gateway/api/frontTransReq.do", expired.getIntent().getStringExtra("action"));
        // ordPayReq holds Base64 of UTF-8 JSON; decoding it exposes the order id and the 82.00
        // cash amount.
        JSONObject req = new JSONObject(new String(Base64.getDecoder().decode(expired.getIntent().getStringExtra("ordPayReq")), "UTF-8"));
        assertEquals("BT202406010001|82.00", req.getString("orderId") + "|" + req.getString("txnAmt"));
        WebView web = expired.findViewById(R.id.web);
        // Page loads are simulated by calling the WebView client's onPageStarted with a URL: the
        // expired page leads to payResult 131072, the success page below to 65536.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.bank.example/ifp/thirPayVipExpire.mobile", null);
        assertEquals(131072, Ui.nextIntent(pay).getIntExtra("payResult", 0));

        // A second union page is opened for the success URL.
        UnionWebViewAty union = unionPage(pay);
        WebView web2 = union.findViewById(R.id.web);
        shadowOf(web2).getWebViewClient().onPageStarted(web2, "https://www.bank.example/ifp/paySuccess.mobile?orderId=BT202406010001", null);
        assertEquals(65536, Ui.nextIntent(pay).getIntExtra("payResult", 0));
        // 网关地址少了 .do，下单答复读不出表单
        TestApp.server.data.getJSONObject("payment").getJSONObject("union").put("gateway", "https://gateway.unionpay.example/pay");
        // Calling allPayWays directly does the same as unionPage, but with the altered gateway it
        // must end on the failure page instead of a web page.
        new PayServ(pay).allPayWays(3, 768, "BT202406010001", pay.findViewById(R.id.pay));
        assertResult(Ui.next(pay, PayFinishActivity.class), "支付失败");
        // 银联向银行发来付款通知
        PaymentRoutes.notifyPaid(TestApp.server, "BT202406010001");
        assertEquals("paid", BankServer.find(payment("billOrders"), "payTradeNo", "BT202406010001").getString("status"));
    }

    /** 快速贷款、汽车按揭贷款申请：用途、金额的检查；提交后详情按申请编号查到，商户贷款列表也列出 */
    @Test
    public void applyQuickOrCarLoan() throws Exception {
        Ui.logInConsumer();
        // applyType 1 opens the quick loan form and 3 the car mortgage form; in both the applicant
        // field is filled from the signed-in user.
        CarLoanApplyAty quick = start(CarLoanApplyAty.class, new Intent().putExtra("applyType", 1).putExtra("editType", 1));
        assertEquals("王顾客", form(quick, R.id.fv_man).getText());
        // Amounts are in units of 10000 yuan and terms in months: 5 shows as 5.00 万 on the detail
        // page.
        fill(quick, R.id.fvMoneyAmt, "5", R.id.fvDeadline, "12");
        Ui.click(quick.findViewById(R.id.btn));
        assertEquals("请输入用途", ShadowToast.getTextOfLatestToast());
        // Only a missing purpose is refused here; the & is accepted and shown exactly as typed.
        form(quick, R.id.fvTarget).setText("装修&翻新");
        Ui.click(quick.findViewById(R.id.btn));
        SellerLoanApplyFinishAty detail = Ui.next(quick, SellerLoanApplyFinishAty.class);
        Ui.waitUntil(() -> Ui.texts(detail).contains("受理中"));
        assertShows(detail, "提交成功!");
        String rows = rows(detail.findViewById(R.id.lv_applyok_info));
        // Rows flatten to label plus value joined by "|", so the check looks for pieces of that
        // sequence and not for the whole string.
        assertTrue(rows, rows.contains("申请人王顾客|电话13900000003|申贷金额5.00 万|") && rows.contains("贷款期限12个月|") && rows.contains("用途装修&翻新"));

        CarLoanApplyAty car = start(CarLoanApplyAty.class, new Intent().putExtra("applyType", 3).putExtra("editType", 1));
        assertEquals("汽车按揭贷款", ((TitleView) car.findViewById(R.id.tit)).getName());
        assertEquals("购车", form(car, R.id.fvTarget).getText());
        // The car form refuses a zero amount before anything is submitted.
        fill(car, R.id.fvMoneyAmt, "0", R.id.fvDeadline, "36");
        Ui.click(car.findViewById(R.id.btn));
        assertEquals("贷款金额不能为0", ShadowToast.getTextOfLatestToast());
        form(car, R.id.fvMoneyAmt).setText("20");
        Ui.click(car.findViewById(R.id.btn));
        Ui.next(car, SellerLoanApplyFinishAty.class);

        // The merchant loan list is expected to hold three rows, with the car loan just submitted
        // (20.00, 36) on the first one.
        SellerLoanAty list = start(SellerLoanAty.class, new Intent());
        ListView loans = ((PullToRefreshListView) list.findViewById(R.id.lv_production)).getRefreshableView();
        Ui.waitUntil(() -> loans.getAdapter().getCount() == 3);
        View first = loans.getAdapter().getView(0, null, loans);
        assertEquals("汽车按揭贷款|20.00|36", text(first.findViewById(R.id.tv_finance_name)) + "|"
                + text(first.findViewById(R.id.tv_left_value)) + "|" + text(first.findViewById(R.id.tv_middle_value)));
    }

    /** 住房按揭贷款：选区县、小区，身份证号校验；下一步按可贷额度检查金额后提交 */
    @Test
    public void applyHouseLoan() throws Exception {
        Ui.logInConsumer();
        EhouseLoanApplyAty house = start(EhouseLoanApplyAty.class, new Intent().putExtra("editType", 1));
        // The district field arrives filled with 上城区; the dialog's second item switches it to 西湖区.
        Ui.waitUntil(() -> "上城区".equals(form(house, R.id.fv_man_address).getText()));
        Ui.click(house.findViewById(R.id.fv_man_address));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("西湖区", form(house, R.id.fv_man_address).getText());
        Ui.click(house.findViewById(R.id.fv_house_addr));
        // The communities for the chosen district load into a second dialog, and its first item
        // 西溪诚园 is picked.
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).equals("西溪诚园"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("西溪诚园", form(house, R.id.fv_house_addr).getText());
        // 330106199001011235 fails the ID number check and 110101199001011237 passes; nothing else
        // changes between the two clicks.
        fill(house, R.id.fv_idnumber, "330106199001011235", R.id.fv_house_square, "90");
        form(house, R.id.fv_mortgage_balance).setText("100");
        Ui.click(house.findViewById(R.id.btn));
        assertEquals("身份证号码不正确！", ShadowToast.getTextOfLatestToast());
        form(house, R.id.fv_idnumber).setText("110101199001011237");
        Ui.click(house.findViewById(R.id.btn));

        EhouseLoanApplyNextStepAty next = Ui.next(house, EhouseLoanApplyNextStepAty.class);
        // The next step shows a credit line of 246.50万元, so 300 is refused and 200 fits.
        Ui.waitUntil(() -> Ui.texts(next).contains("246.50万元"));
        ((EditText) next.findViewById(R.id.et_loan_amount)).setText("300");
        ((EditText) next.findViewById(R.id.et_time_limit)).setText("240");
        ((EditText) next.findViewById(R.id.et_loan_target)).setText("购房");
        Ui.click(next.findViewById(R.id.btn));
        assertEquals("贷款金额不能超过可贷额度", ShadowToast.getTextOfLatestToast());
        ((EditText) next.findViewById(R.id.et_loan_amount)).setText("200");
        Ui.click(next.findViewById(R.id.btn));
        SellerLoanApplyFinishAty detail = Ui.next(next, SellerLoanApplyFinishAty.class);
        Ui.waitUntil(() -> Ui.texts(detail).contains("受理中"));
        // Amounts are entered in 万元 but stored in yuan: 200 × 10000 = 2000000; the record also
        // keeps community code CM003 and the 240-month term.
        JSONObject loan = last(finance("applies"));
        assertEquals("houseLoan|CM003|2000000|240", loan.getString("loanType") + "|" + loan.getString("communityCode") + "|"
                + loan.getString("loanAmount") + "|" + loan.getString("timeLimit"));
    }

    /** 金融商城申请贷款（金额为0先提示）与银行卡，提交后进入详情；当天重复申请被拒；快付通发送所选证件类型 */
    @Test
    public void applyFinanceProduct() throws Exception {
        Ui.logInConsumer();
        // Only id, code and name are set on the product bean; the name appears in the form's
        // product field.
        FinanceMallBeans.Loans loans = new FinanceMallBeans.Loans();
        loans.id = "11";
        loans.code = "LP001";
        loans.name = "个人消费贷";
        // tag picks the product kind: 1 is a loan passed as loans, 2 a card passed as cards, and 4
        // an e-bank product passed as ecBankList.
        FinanceMallApplyActivity loan = start(FinanceMallApplyActivity.class, new Intent().putExtra("tag", 1).putExtra("loans", loans));
        assertEquals("个人消费贷", form(loan, R.id.fv_name).getText());
        fill(loan, R.id.fv_loan_money, "0", R.id.fv_loan_limit, "12");
        form(loan, R.id.fv_loan_purpose).setText("装修");
        Ui.click(loan.findViewById(R.id.submit_marketing));
        assertEquals("贷款金额不能为0", ShadowToast.getTextOfLatestToast());
        // An entry of 3 appears as 3.00 万元 in the detail rows.
        form(loan, R.id.fv_loan_money).setText("3");
        Ui.click(loan.findViewById(R.id.submit_marketing));
        MyFinanceDetailActivity detail = Ui.next(loan, MyFinanceDetailActivity.class);
        Ui.waitUntil(() -> Ui.texts(detail).contains("受理中"));
        assertShows(detail, "提交成功!");
        assertTrue(rows(detail.findViewById(R.id.lv_applyok_info)).contains("申贷金额3.00 万元|"));

        FinanceMallBeans.Cards cards = new FinanceMallBeans.Cards();
        cards.id = "22";
        cards.code = "CP002";
        cards.name = "金卡信用卡";
        FinanceMallApplyActivity card = start(FinanceMallApplyActivity.class, new Intent().putExtra("tag", 2).putExtra("cards", cards));
        // The card form is submitted without filling any field and is still accepted; its detail
        // lists the card type 信用卡.
        Ui.click(card.findViewById(R.id.submit_marketing));
        MyFinanceDetailActivity cardDetail = Ui.next(card, MyFinanceDetailActivity.class);
        Ui.waitUntil(() -> Ui.texts(cardDetail).contains("受理中"));
        assertTrue(rows(cardDetail.findViewById(R.id.lv_applyok_info)).contains("银行卡类型信用卡"));

        // Applying for the same card again on the same day is refused with a toast.
        FinanceMallApplyActivity again = start(FinanceMallApplyActivity.class, new Intent().putExtra("tag", 2).putExtra("cards", cards));
        Ui.click(again.findViewById(R.id.submit_marketing));
        Ui.waitToast("您今天已经申请过该笔业务");

        // 快付通：以营业执照申请，发送所选的证件类型（102）
        FinanceMallBeans.EcBankList kft = new FinanceMallBeans.EcBankList();
        kft.id = "43";
        kft.code = "EB003";
        kft.name = "快付通";
        kft.productType = "3";
        // With this product the form offers both ID card and business license, and picking the
        // license stores idType 102.
        FinanceMallApplyActivity ebank = start(FinanceMallApplyActivity.class, new Intent().putExtra("tag", 4).putExtra("ecBankList", kft));
        assertShows(ebank, "身份证|营业执照");
        fill(ebank, R.id.fv_id_number, "91330100MA2XXXXX1A", R.id.fv_merchant_name, "王记小吃");
        Ui.click(ebank.findViewById(R.id.rb_business_license));
        Ui.click(ebank.findViewById(R.id.submit_marketing));
        Ui.next(ebank, MyFinanceDetailActivity.class);
        assertEquals("102", last(finance("applies")).getString("idType"));
    }

    /** 我的金融：贷款记录进详情，修改（期限为0先提示）后受理中，撤销；已受理的申请可看进度反馈 */
    @Test
    public void trackFinanceApplication() throws Exception {
        Ui.logInConsumer();
        MyFinanceActivity mine = start(MyFinanceActivity.class, new Intent());
        ListView kinds = mine.findViewById(R.id.lv_my_finance);
        // Position 0 of the kinds list opens the loan records, and this data holds exactly one.
        kinds.performItemClick(null, 0, 0);
        MyFinanceListActivity list = Ui.next(mine, MyFinanceListActivity.class);
        ListView loans = ((PullToRefreshListView) list.findViewById(R.id.lv_finance_list)).getRefreshableView();
        Ui.waitUntil(() -> loans.getAdapter().getCount() == 1);
        loans.performItemClick(null, 0, 0);
        MyFinanceDetailActivity detail = Ui.next(list, MyFinanceDetailActivity.class);
        Ui.waitUntil(() -> Ui.texts(detail).contains("受理中"));
        // The detail starts with application number LA202405020001 followed by the applicant's
        // stored values.
        assertTrue(rows(detail.findViewById(R.id.lv_applyok_info)).contains("编号LA202405020001|申请人王顾客|电话13900000003|申贷金额5.00 万元|"));

        Ui.click(detail.findViewById(R.id.tv_modify));
        FinanceMallApplyActivity modify = Ui.next(detail, FinanceMallApplyActivity.class);
        // Modify opens the apply form filled in from the record, with the amount showing 5.00.
        assertEquals("5.00", form(modify, R.id.fv_loan_money).getText());
        // A term of 0 is refused first; with 24 the record is updated, and the detail shows the
        // new amount and term while the actual amount stays 0.00.
        fill(modify, R.id.fv_loan_money, "8", R.id.fv_loan_limit, "0");
        Ui.click(modify.findViewById(R.id.submit_marketing));
        assertEquals("期限不能为0", ShadowToast.getTextOfLatestToast());
        form(modify, R.id.fv_loan_limit).setText("24");
        Ui.click(modify.findViewById(R.id.submit_marketing));
        MyFinanceDetailActivity modified = Ui.next(modify, MyFinanceDetailActivity.class);
        Ui.waitUntil(() -> Ui.texts(modified).contains("修改成功!"));
        Ui.waitUntil(() -> rows(modified.findViewById(R.id.lv_applyok_info)).contains("申贷金额8.00 万元|实贷金额0.00 万元|贷款期限24个月|"));

        // Revocation is confirmed on the dialog's negative button; afterwards the stored
        // application with id 1002 has currentStatus 07.
        Ui.click(modified.findViewById(R.id.tv_revocation));
        Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Ui.waitToast("撤销成功!");
        assertEquals("07", BankServer.find(finance("applies"), "id", "1002").getString("currentStatus"));

        // Card application 1003 is opened directly by URL with fromMine set; it is already
        // accepted, so revocation is hidden and feedback opens the card feedback URL for the same
        // id.
        MyFinanceDetailActivity card = start(MyFinanceDetailActivity.class, new Intent().putExtra("url",
                UrlUtils.getInstance().cardDetail() + "?id=1003").putExtra("applyName", "BankCardApply").putExtra("fromMine", true));
        Ui.waitUntil(() -> Ui.texts(card).contains("已受理"));
        assertEquals(View.GONE, card.findViewById(R.id.tv_revocation).getVisibility());
        Ui.click(card.findViewById(R.id.rl_feedback));
        Intent feedback = Ui.nextIntent(card);
        assertEquals(UrlUtils.getInstance().cardFeedback() + "?id=1003", feedback.getStringExtra("url"));
    }

    /** 商户贷款：首页“金融”进列表，申请（金额为0、用途带特殊字符先提示），修改，撤销后列表随之更新 */
    @Test
    public void merchantLoan() throws Exception {
        MainActivity.splashState = 0;
        // Signs in as merchant 13800000001 and returns the home screen used for the rest of the
        // test.
        MainActivity home = StartApp.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "abc12345", 0);
        // 设置页载入实名状态后，首页的“金融”才能进入
        Ui.click(home.findViewById(R.id.iv_setting));
        CommonFrgmAty settings = Ui.next(home, CommonFrgmAty.class);
        Ui.waitUntil(() -> Ui.texts(settings).contains("张三"));
        GridView grid = home.findViewById(R.id.gv);
        // Item 6 of the home grid is the finance entry; it opens the merchant loan list, which
        // starts with one application marked 审评成功.
        Ui.click(grid.getAdapter().getView(6, null, grid));
        SellerLoanAty list = Ui.next(home, SellerLoanAty.class);
        ListView loans = ((PullToRefreshListView) list.findViewById(R.id.lv_production)).getRefreshableView();
        Ui.waitUntil(() -> loans.getAdapter().getCount() == 1);
        assertEquals("审评成功", text(loans.getAdapter().getView(0, null, loans).findViewById(R.id.finance_status)));

        Ui.click(list.findViewById(R.id.tv_sure));
        SellerCarLoanApplyAty apply = Ui.next(list, SellerCarLoanApplyAty.class);
        assertEquals("张店主", form(apply, R.id.fv_man).getText());
        // A zero amount is refused first, then 进货! for its special character; 进货 passes.
        fill(apply, R.id.fvMoneyAmt, "0", R.id.fvDeadline, "12");
        Ui.click(apply.findViewById(R.id.btn));
        assertEquals("贷款金额不能为0", ShadowToast.getTextOfLatestToast());
        fill(apply, R.id.fvMoneyAmt, "10", R.id.fvTarget, "进货!");
        Ui.click(apply.findViewById(R.id.btn));
        assertEquals("用途请不要输入特殊字符噢", ShadowToast.getTextOfLatestToast());
        form(apply, R.id.fvTarget).setText("进货");
        Ui.click(apply.findViewById(R.id.btn));
        SellerLoanApplyFinishAty detail = Ui.next(apply, SellerLoanApplyFinishAty.class);
        Ui.waitUntil(() -> Ui.texts(detail).contains("受理中"));
        assertShows(detail, "提交成功!");
        // The list that is still open behind the detail picks up the new application and grows to
        // two rows.
        Ui.waitUntil(() -> loans.getAdapter().getCount() == 2);

        Ui.click(detail.findViewById(R.id.tv_modify));
        SellerCarLoanApplyAty modify = Ui.next(detail, SellerCarLoanApplyAty.class);
        // The amount may come back with trailing zeros such as 10.00; the regex strips a dot
        // followed only by zeros before the comparison with 10.
        assertEquals("10", form(modify, R.id.fvMoneyAmt).getText().replaceAll("\\.0+$", ""));
        form(modify, R.id.fvMoneyAmt).setText("15");
        Ui.click(modify.findViewById(R.id.btn));
        SellerLoanApplyFinishAty modified = Ui.next(modify, SellerLoanApplyFinishAty.class);
        Ui.waitUntil(() -> rows(modified.findViewById(R.id.lv_applyok_info)).contains("申贷金额15"));
        assertShows(modified, "修改成功!");

        // After revocation the list keeps two rows, and its first row changes to 已取消.
        Ui.click(modified.findViewById(R.id.tv_revocation));
        Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Ui.waitToast("撤销成功!");
        Ui.waitUntil(() -> loans.getAdapter().getCount() == 2
                && "已取消".equals(text(loans.getAdapter().getView(0, null, loans).findViewById(R.id.finance_status))));
    }

    /**
     * Runs after every test: it sets WeChat back to not installed and Alipay back to unpaid, and
     * clears the stored user. These static flags and the session would otherwise carry into the
     * next test, and cashier and payHongbaoOrder rely on both flags starting off.
     */
    @After
    public void unpaid() {
        WXAPIFactory.wechatInstalled = false;
        PayTask.paid = false;
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
    }

    // ---------------------------------------------------------------- 工具


    /** 以调用者构造的 Intent（extras）打开界面 */
    private static <T extends Activity> T start(Class<T> cls, Intent extras) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned; the caller's extras are merged into an explicit Intent for cls.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get();
    }

    /** 输入消费金额，等折扣算好（输入后 600 毫秒才去算） */
    private static void amount(BillConfirmOrderActivity bill, String money) throws Exception {
        ((EditText) bill.findViewById(R.id.et_input_money)).setText(money);
        // Idling the main looper for 700 ms runs the delayed recalculation with 100 ms to spare;
        // the pay button must then be enabled before the method returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Ui.waitUntil(() -> bill.findViewById(R.id.btn_pay).isEnabled());
    }

    /** 收银台：以优惠买单下单后构造的 Intent 打开该订单（数据中的待付订单） */
    private static PayActivity cashierFor(String tradeNo) throws Exception {
        // The order must exist in payment.billOrders; its amounts fill the bean, and the old cash
        // and wallet amounts are set equal to the current ones.
        JSONObject o = BankServer.find(payment("billOrders"), "payTradeNo", tradeNo);
        BillPayBean bean = new BillPayBean();
        bean.orderTradeNo = tradeNo;
        bean.shopName = o.getString("shopName");
        bean.shopCode = o.getString("shopCode");
        bean.code = o.getString("code");
        bean.totalAmt = o.getDouble("totalAmt");
        bean.discountAmt = o.getDouble("discountAmt");
        bean.subsidyAmt = o.getDouble("subsidyAmt");
        bean.subsidyType = "";
        bean.cashPayMoney = bean.oldCashAmt = o.getDouble("cashAmt");
        bean.vaccAmt = bean.oldVaccAmt = o.getDouble("vaccAmt");
        // getBillPayNeedData turns the bean into the cashier's extras, including the orderTradeNo
        // that unionPage reads back.
        return start(PayActivity.class, new Intent().putExtras(new PayServ(RuntimeEnvironment.getApplication()).getBillPayNeedData(bean)));
    }

    /** 收银台以银联（payWay 3）下单，打开银联网页 */
    private static UnionWebViewAty unionPage(PayActivity pay) throws Exception {
        // payWay 3 is union; the trade number comes from the cashier's own Intent, so the union
        // order matches the order on screen.
        new PayServ(pay).allPayWays(3, 768, pay.getIntent().getStringExtra("orderTradeNo"), pay.findViewById(R.id.pay));
        return Ui.next(pay, UnionWebViewAty.class);
    }

    /** 点支付，在支付密码页输入密码并交回 */
    private static void password(Activity from, String pwd) throws Exception {
        // Clicking pay is expected to start the password page, which is built from that same
        // request Intent.
        Ui.click(from.findViewById(R.id.pay));
        Intent request = Ui.nextIntent(from);
        CheckPhonePasswrodActivity check = Robolectric.buildActivity(CheckPhonePasswrodActivity.class, request).setup().get();
        type(check, pwd);
        // A wrong password leaves the page open, so this helper suits only a password that will be
        // accepted.
        Ui.waitUntil(check::isFinishing);
        Ui.handBack(from, request, check);
    }

    /**
     * Taps the keyboard grid one key at a time and then a final key: digits 1 to 9 sit at
     * positions 0 to 8, 0 at position 10, and the appended '#' at position 11, so position 9 is
     * never pressed. For example, 161803 taps 0, 5, 0, 7, 10, 2 and then 11.
     */
    private static void type(CheckPhonePasswrodActivity check, String pwd) {
        // The PasswordView is the first child of the first child of the content frame; any change
        // to that layout breaks these casts.
        PasswordView view = (PasswordView) ((ViewGroup) ((ViewGroup) check.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        GridView keys = view.getVirtualKeyboardView().getGridView();
        for (char c : (pwd + "#").toCharArray()) {
            int key = c == '#' ? 11 : c == '0' ? 10 : c - '1';
            keys.performItemClick(keys.getAdapter().getView(key, null, keys), key, key);
        }
    }

    /**
     * Compares the whole text of tv_result on the finish page exactly.
     */
    private static void assertResult(PayFinishActivity finish, String result) {
        assertEquals(result, text(finish.findViewById(R.id.tv_result)));
    }

    /**
     * Throws ClassCastException when the id belongs to a view that is not a FormView.
     */
    private static FormView form(Activity a, int id) {
        return (FormView) a.findViewById(id);
    }

    private static void fill(Activity a, int id1, String v1, int id2, String v2) {
        form(a, id1).setText(v1);
        form(a, id2).setText(v2);
    }

    /**
     * Reads an array from the finance section of the server data; org.json throws JSONException if
     * the key is absent.
     */
    private static JSONArray finance(String key) throws Exception {
        return TestApp.server.data.getJSONObject("finance").getJSONArray(key);
    }

    /**
     * Does the same for the payment section, which holds billOrders and hongbaoOrders.
     */
    private static JSONArray payment(String key) throws Exception {
        return TestApp.server.data.getJSONObject("payment").getJSONArray(key);
    }

    /**
     * The newest record is taken to be the last element; on an empty array getJSONObject(-1)
     * throws.
     */
    private static JSONObject last(JSONArray a) throws Exception {
        return a.getJSONObject(a.length() - 1);
    }

    /** 列表各行的文字（一行中的各段相连，行间以“|”分隔） */
    private static String rows(ListView list) {
        // A null adapter yields an empty string instead of failing; each row view is requested
        // from the adapter without a recycled view.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The separator goes before every row except the first, so two rows give "a|b".
            sb.append(i > 0 ? "|" : "");
            collect(list.getAdapter().getView(i, null, list), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // TextView is tested before ViewGroup, so the text of EditText and Button views counts and
        // is not descended into; views that are neither are skipped.
        if (v instanceof TextView) {
            // Texts within one row are appended with no separator, so a label such as 消费总额： runs
            // straight into its amount.
            sb.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Throws ClassCastException when v is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Passes when the text occurs anywhere in the screen's texts; that same string is the failure
     * message, so a failure prints what was on screen.
     */
    private static void assertShows(Activity a, String text) {
        assertTrue(Ui.texts(a), Ui.texts(a).contains(text));
    }
}
