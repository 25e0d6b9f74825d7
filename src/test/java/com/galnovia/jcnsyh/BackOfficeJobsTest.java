/*
 * Robolectric tests that drive the merchant back-office screens end to end against the in-process
 * test server held in TestApp.server, asserting on visible text, toasts and next-started intents.
 * Each test starts from logIn, which boots the launcher activity, signs in as the shop owner and
 * returns the home screen. Screens are then opened by clicking home menu items or by building
 * activities directly. Helpers such as shown, row, pickDate and payAuth read or operate the view
 * tree that the activities and popups expose. Some tests then check the server's JSON data to
 * confirm that a change reached the backend.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.seller.account.cashier.ui.AddCashierActivity;
import com.galnovia.jcnsyh.seller.account.cashier.ui.AddPosActivity;
import com.galnovia.jcnsyh.seller.account.cashier.ui.DeleteCashierActivity;
import com.galnovia.jcnsyh.seller.account.cashier.ui.DeletePosActivity;
import com.galnovia.jcnsyh.seller.account.cashier.ui.MyCashierActivity;
import com.galnovia.jcnsyh.seller.account.cashier.ui.MyPosActivity;
import com.galnovia.jcnsyh.seller.analysis.ui.SellerAnalysisActivity;
import com.galnovia.jcnsyh.seller.cashierdesk.ui.SellerCashierDeskActivity;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconcileActivity;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconcileErrorDealActivity;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconciliationDetailActivity;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconciliationHistoryActivity;
import com.galnovia.jcnsyh.seller.settlement.ui.SellerSettlementManagementAty;
import com.galnovia.jcnsyh.seller.submerchantflow.ui.SellerSubShopFlowAty;
import com.galnovia.jcnsyh.seller.ui.FragmentMineSeller;
import com.galnovia.jcnsyh.seller.ui.MerchantEntryAgreement;
import com.galnovia.jcnsyh.seller.ui.SellerYearReconcileActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.user.account.ui.WithdrawCashAty;
import com.galnovia.jcnsyh.user.account.ui.WithdrawSuccessAty;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.keyboard.widget.PasswordView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** 商户后台：结算、提现、账单、对账、经营分析、子商户、收银员、POS、签约、旧版商户首页 */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeJobsTest {

    /** 结算管理：全部结算日，选错日期段的提示，按日期段筛选，点一天进收银台 */
    @Test
    public void settlementByDateRange() throws Exception {
        MainActivity home = logIn(0);
        menu(home, R.id.gv, 0);
        SellerSettlementManagementAty aty = Ui.next(home, SellerSettlementManagementAty.class);
        // Waits for the unfiltered list to contain a known settlement amount, so the later checks
        // run on loaded data.
        Ui.waitUntil(() -> shown(aty).contains("+¥483.39"));
        String texts = shown(aty);
        assertTrue(texts, texts.contains("电子帐户结算") && texts.contains("1250.50"));
        // 只选开始日期：日期段不成立
        Ui.click(aty.findViewById(R.id.edit_date1));
        pickDate(day(-40));
        assertEquals("请选择都在90天之前或90天之后的时间段", ShadowToast.getTextOfLatestToast());
        // Completing the range with an end date four days back makes it valid. The list must then
        // drop the earlier amount and show only entries inside the range.
        Ui.click(aty.findViewById(R.id.etDate2));
        pickDate(day(-4));
        Ui.waitUntil(() -> !shown(aty).contains("+¥483.39") && shown(aty).contains("+¥308.04"));
        assertTrue(shown(aty).contains("+¥649.10"));
        // The expected tranDate is five days back: it comes from the test data behind the clicked
        // row, not from the chosen range.
        Ui.click(row(aty, "+¥308.04"));
        Intent desk = Ui.nextIntent(aty);
        assertEquals(SellerCashierDeskActivity.class.getName(), desk.getComponent().getClassName());
        assertEquals(day(-5), desk.getStringExtra("tranDate"));
    }

    /** 日账单：默认昨天的账单，选今天（尚未生成） */
    @Test
    public void dailyBill() throws Exception {
        MainActivity home = logIn(0);
        menu(home, R.id.gv, 2);
        SellerYearReconcileActivity aty = Ui.next(home, SellerYearReconcileActivity.class);
        Ui.waitUntil(() -> shown(aty).contains("微信收单"));
        String texts = shown(aty);
        assertTrue(texts, texts.contains("交易3笔，合计484.50元\n手续费1.11元") && texts.contains("联名卡") && texts.contains("300.00"));
        // Choosing today checks the empty state, because the server has no bill for the current
        // day.
        Ui.click(aty.findViewById(R.id.et_search_date));
        pickDate(day(0));
        Ui.waitUntil(() -> shown(aty).contains("当日账单尚未生成"));
    }

    /** 提现：金额为0时不能提交；提100元，再全部提现；每次先验支付密码 */
    @Test
    public void withdrawToBankCard() throws Exception {
        MainActivity home = logIn(0);
        new Navigator(home).openWithdraw(1250.50);
        WithdrawCashAty aty = Ui.next(home, WithdrawCashAty.class);
        Ui.waitUntil(() -> shown(aty).contains("尾号1234"));
        FormView amount = aty.findViewById(R.id.fv_withraw_cash);
        // An amount of zero must leave the submit button disabled; no click is attempted.
        amount.setText("0");
        assertFalse(aty.findViewById(R.id.btn).isEnabled());
        amount.setText("100");
        Ui.click(aty.findViewById(R.id.btn));
        // Submitting opens the payment password page; payAuth completes it and passes the result
        // back before the success screen is expected.
        payAuth(aty, "314159");
        WithdrawSuccessAty done = Ui.next(aty, WithdrawSuccessAty.class);
        String texts = shown(done);
        assertTrue(texts, texts.contains("¥100.00") && texts.contains("示例银行(尾号1234)"));

        // The second visit is opened with 1150.50, the balance left after the first 100 withdrawal
        // from 1250.50. The page must report one withdrawal this month.
        new Navigator(home).openWithdraw(1150.50);
        WithdrawCashAty again = Ui.next(home, WithdrawCashAty.class);
        Ui.waitUntil(() -> shown(again).contains("您当月已提现1次"));
        Ui.click(again.findViewById(R.id.tvbtn_all_withdraw));
        Ui.click(again.findViewById(R.id.btn));
        payAuth(again, "314159");
        assertTrue(shown(Ui.next(again, WithdrawSuccessAty.class)).contains("¥1150.50"));
        // After withdrawing everything, the wallet balance stored on the server for shop S0001
        // must be zero, within 0.001.
        assertEquals(0, shop("S0001").getDouble("walletBalance"), 0.001);
    }

    /** 对账：计算中的账单不能看，确认一张账单，对另一张报差错（附照片），再看历史账单 */
    @Test
    public void reconcileBills() throws Exception {
        MainActivity home = logIn(0);
        // The list is built directly with the extra reconciliation set to "1", the same extra the
        // old seller home sends in oldSellerHome.
        SellerReconcileActivity list = Robolectric.buildActivity(SellerReconcileActivity.class,
                new Intent(home, SellerReconcileActivity.class).putExtra("reconciliation", "1")).setup().get();
        Ui.waitUntil(() -> shown(list).contains(day(-35)));
        // The bill from two days back is still being computed: clicking it only shows a toast and
        // opens nothing.
        Ui.click(row(list, day(-2)));
        assertEquals("正在计算中，请稍后再试", ShadowToast.getTextOfLatestToast());
        // 确认昨天的账单
        Ui.click(row(list, day(-1)));
        SellerReconciliationDetailActivity detail = Ui.next(list, SellerReconciliationDetailActivity.class);
        Ui.waitUntil(() -> shown(detail).contains("确认无误") && shown(detail).contains("支付宝"));
        assertTrue(shown(detail).contains("483.39"));
        Ui.click(detail.findViewById(R.id.tab_seller_reconciliation_a_btn2));
        CommonFrgmAty result = Ui.next(detail, CommonFrgmAty.class);
        assertTrue(shown(result).contains(day(-1) + "日账单的核对！"));
        // The list activity is still alive, so shown rebuilds its adapter rows. The confirmed bill
        // must disappear while the older one remains.
        Ui.waitUntil(() -> !shown(list).contains(day(-1)) && shown(list).contains(day(-35)));
        // 35天前的账单有误：说明必填，拍一张照片
        Ui.click(row(list, day(-35)));
        SellerReconciliationDetailActivity detail2 = Ui.next(list, SellerReconciliationDetailActivity.class);
        Ui.waitUntil(() -> shown(detail2).contains("账单有误"));
        Ui.click(detail2.findViewById(R.id.tab_seller_reconciliation_a_btn1));
        SellerReconcileErrorDealActivity error = Ui.next(detail2, SellerReconcileErrorDealActivity.class);
        Ui.waitUntil(() -> shown(error).contains("150.00"));
        Ui.click(error.findViewById(R.id.tv_btn));
        // Submitting with an empty description must start no activity. The description is then
        // filled in on the next line.
        assertTrue(shadowOf(error).peekNextStartedActivity() == null);
        ((TextView) error.findViewById(R.id.et_desc)).setText("联名卡300元未到账");
        Ui.click(error.findViewById(R.id.ll_uploadimage));
        // The upload area opens a popup, and the camera item in it is clicked; the resulting
        // camera intent is answered below.
        Ui.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera));
        Intent camera = Ui.nextIntent(error);
        // Answers the camera request with an 8x8 bitmap in the "data" extra, as a camera thumbnail
        // result would carry it. The photo grid must then hold exactly one item.
        shadowOf(error).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(1, ((GridView) error.findViewById(R.id.gv)).getAdapter().getCount());
        Ui.click(error.findViewById(R.id.tv_btn));
        assertTrue(shown(Ui.next(error, CommonFrgmAty.class)).contains("我行会尽快与您联系，完成差错账单核对！"));
        // The reported bill is the fourth entry, index 3, of the server's backOffice bills. Its
        // status must change to "02" and it must store the description as feedback.
        JSONObject bill = TestApp.server.data.getJSONObject("backOffice").getJSONArray("bills").getJSONObject(3);
        assertEquals("02", bill.getString("status"));
        assertEquals("联名卡300元未到账", bill.getString("feedbackDesc"));
        // 历史账单：选昨天所在的月份
        Ui.click(list.findViewById(R.id.seller_reconcile_history));
        SellerReconciliationHistoryActivity history = Ui.next(list, SellerReconciliationHistoryActivity.class);
        // The right-hand image opens the month picker; choosing yesterday's date selects the month
        // that contains yesterday.
        Ui.click(history.findViewById(R.id.rl_right_img));
        pickDate(day(-1));
        Ui.waitUntil(() -> shown(history).contains(day(-1)));
    }

    /** 经营分析：全部业务今天，微信收单，再选昨天 */
    @Test
    public void salesAnalysis() throws Exception {
        MainActivity home = logIn(0);
        // Clicks position 8 of the main grid, then position 4 of the gv_more grid, and expects the
        // analysis screen to open.
        menu(home, R.id.gv, 8);
        menu(home, R.id.gv_more, 4);
        SellerAnalysisActivity aty = Ui.next(home, SellerAnalysisActivity.class);
        Ui.waitUntil(() -> shown(aty).contains("1673.40"));
        assertTrue(shown(aty).contains("¥ 30.00"));
        // The indicator tab is found by its exact label and clicked, which switches the figures to
        // that business line.
        Ui.click(find(aty.findViewById(R.id.id_stickynavlayout_indicator), "微信收单"));
        Ui.waitUntil(() -> shown(aty).contains("518.00"));
        Ui.click(aty.findViewById(R.id.et_search_date));
        pickDate(day(-1));
        Ui.waitUntil(() -> shown(aty).contains("¥ 128.00"));
    }

    /** 子商户流水：昨天到今天的全部子商户，选一个子商户，再改开始日期 */
    @Test
    public void subShopFlow() throws Exception {
        MainActivity home = logIn(0);
        SellerSubShopFlowAty aty = Robolectric.buildActivity(SellerSubShopFlowAty.class,
                new Intent(home, SellerSubShopFlowAty.class)).setup().get();
        Ui.waitUntil(() -> shown(aty).contains("¥74.55") && shown(aty).contains("¥59.64"));
        Ui.click(aty.findViewById(R.id.classification));
        ListView shops = latestPopup().findViewById(R.id.goods_name_lv);
        // Picks the item at position 1 in the popup's shop list. The list must then lose the other
        // shop's amount and name the chosen shop.
        shops.performItemClick(null, 1, 1);
        Ui.waitUntil(() -> !shown(aty).contains("¥59.64") && shown(aty).contains("示例便利店东区店"));
        Ui.click(aty.findViewById(R.id.edit_date1));
        // Moving the start date back to three days ago widens the range, so an older amount
        // appears next to the one already shown.
        pickDate(day(-3));
        Ui.waitUntil(() -> shown(aty).contains("¥32.80") && shown(aty).contains("¥74.55"));
    }

    /** 收银员：从设置进入，添加（先验店主手机，再验收银员手机；密码不合规的提示），再删除 */
    @Test
    public void manageCashiers() throws Exception {
        MainActivity home = logIn(0);
        Ui.click(home.findViewById(R.id.iv_setting));
        CommonFrgmAty settings = Ui.next(home, CommonFrgmAty.class);
        Ui.click(settings.findViewById(R.id.uiv_cashier));
        // The list is built from the intent the settings screen started, and the controller is
        // kept so the list can be paused and resumed later.
        ActivityController<MyCashierActivity> c = Robolectric.buildActivity(MyCashierActivity.class, Ui.nextIntent(settings)).setup();
        MyCashierActivity list = c.get();
        Ui.waitUntil(() -> shown(list).contains("李收银"));
        Ui.click(list.findViewById(R.id.btn_add));
        AddCashierActivity add = Ui.next(list, AddCashierActivity.class);
        // The first step verifies the owner's phone with a freshly sent code. The "next step"
        // toast confirms it before the cashier's own fields are filled.
        form(add, R.id.fv_code).setText(smsCode(add, "13800000001"));
        Ui.click(add.findViewById(R.id.btn_add));
        Ui.waitToast("下一步");
        form(add, R.id.fv_name).setText("赵收银");
        form(add, R.id.fv_phone).setText("13700000009");
        form(add, R.id.fv_code).setText(smsCode(add, "13700000009"));
        // A three-letter password is rejected with a toast and the form stays open; a longer
        // letters-and-digits password is accepted on retry.
        form(add, R.id.fv_loginpwd).setText("abc");
        form(add, R.id.fv_loginpwd2).setText("abc");
        Ui.click(add.findViewById(R.id.btn_add));
        assertEquals("请输入有效的登录密码", ShadowToast.getTextOfLatestToast());
        form(add, R.id.fv_loginpwd).setText("zhao2024");
        form(add, R.id.fv_loginpwd2).setText("zhao2024");
        Ui.click(add.findViewById(R.id.btn_add));
        Ui.waitToast("添加成功");
        // Cycles the list through pause and resume before waiting for the new cashier's phone
        // number to appear.
        c.pause().resume();
        Ui.waitUntil(() -> shown(list).contains("13700000009"));
        Ui.click(row(list, "赵收银"));
        DeleteCashierActivity delete = Ui.next(list, DeleteCashierActivity.class);
        Ui.click(delete.findViewById(R.id.btn_delete));
        // The delete confirmation is accepted by clicking the dialog's negative button, after
        // which the success toast is awaited.
        Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Ui.waitToast("删除成功");
        c.pause().resume();
        Ui.waitUntil(() -> !shown(list).contains("赵收银") && shown(list).contains("李收银"));
    }

    /** POS登录账号：账号不足8位、未选收银员的提示，添加绑定收银员的POS账号，再删除 */
    @Test
    public void managePosLogins() throws Exception {
        MainActivity home = logIn(0);
        MyCashierActivity cashiers = Robolectric.buildActivity(MyCashierActivity.class,
                new Intent(home, MyCashierActivity.class)).setup().get();
        Ui.click(cashiers.findViewById(R.id.ll_pos));
        ActivityController<MyPosActivity> c = Robolectric.buildActivity(MyPosActivity.class, Ui.nextIntent(cashiers)).setup();
        MyPosActivity list = c.get();
        Ui.click(list.findViewById(R.id.btn_add));
        AddPosActivity add = Ui.next(list, AddPosActivity.class);
        form(add, R.id.fv_name).setText("POS1001");
        // A seven-character account fails the eight-character rule. With eight characters, the
        // next check is the missing cashier.
        Ui.click(add.findViewById(R.id.btn_add));
        assertEquals("请输入有效的用户账号（8位）", ShadowToast.getTextOfLatestToast());
        form(add, R.id.fv_name).setText("POS10001");
        Ui.click(add.findViewById(R.id.btn_add));
        assertEquals("请选择收银员", ShadowToast.getTextOfLatestToast());
        Ui.click(add.findViewById(R.id.fv_cashier));
        // Selects the first entry of the first ListView in the cashier popup; the field then shows
        // that cashier's name with the phone in brackets.
        ofClass(latestPopup(), ListView.class).performItemClick(null, 0, 0);
        assertEquals("李收银(13800000002)", form(add, R.id.fv_cashier).getText());
        form(add, R.id.fv_loginpwd).setText("pos12345");
        form(add, R.id.fv_loginpwd2).setText("pos12345");
        Ui.click(add.findViewById(R.id.btn_add));
        Ui.waitToast("添加成功");
        c.pause().resume();
        Ui.waitUntil(() -> shown(list).contains("POS10001") && shown(list).contains("李收银(13800000002)"));
        Ui.click(row(list, "POS10001"));
        DeletePosActivity delete = Ui.next(list, DeletePosActivity.class);
        Ui.click(delete.findViewById(R.id.btn_delete));
        Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Ui.waitToast("删除成功");
        c.pause().resume();
        Ui.waitUntil(() -> !shown(list).contains("POS10001"));
    }

    /** 签约商户入驻协议：验证码错误，再以正确的验证码签约 */
    @Test
    public void signMerchantAgreement() throws Exception {
        MainActivity home = logIn(1);
        MerchantEntryAgreement aty = Robolectric.buildActivity(MerchantEntryAgreement.class,
                new Intent(home, MerchantEntryAgreement.class)).setup().get();
        Ui.click(aty.findViewById(R.id.tv_qr));
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.fv_code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the code the server actually sent, then types a code that is certain to differ:
        // "111111" if the real code is "000000", otherwise "000000".
        String code = TestApp.server.smsCodes.get("13800000001");
        ((FormView) dialog.findViewById(R.id.fv_code)).setText("000000".equals(code) ? "111111" : "000000");
        Ui.click(dialog.findViewById(R.id.btn_negative));
        Ui.waitToast("验证码错误");
        ((FormView) dialog.findViewById(R.id.fv_code)).setText(code);
        // Retrying with the real code must sign the agreement, close the screen and add a contract
        // for shop S0002 to the server data.
        Ui.click(dialog.findViewById(R.id.btn_negative));
        Ui.waitToast("签约成功");
        assertTrue(aty.isFinishing());
        assertTrue(TestApp.server.data.getJSONArray("contracts").toString().contains("\"shopCode\":\"S0002\""));
    }

    /** 旧版商户首页（没有宿主，放在一个界面中运行）：店铺信息与统计（3 条未读消息），上报推送 id，无效二维码，进入对账 */
    @Test
    public void oldSellerHome() throws Exception {
        logIn(0);
        // Blanks the owner's stored push id, so the wait below passes only after the fragment
        // reports the device's registration id again.
        JSONObject owner = backend.BankServer.find(TestApp.server.data.getJSONArray("users"), "mobile", "13800000001").put("pushId", "");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity hosts the fragment in its content area. commitNow attaches it at once,
        // so its views can be searched without idling first.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMineSeller()).commitNow();
        // Waits for four conditions together: shop header text, balance, a notice count of 3 in
        // the locally stored user, and a non-empty push id equal to the JPush registration id.
        Ui.waitUntil(() -> shown(host).contains("店主：张店主") && shown(host).contains("¥1250.50")
                && new com.galnovia.jcnsyh.serv.data.UserServ(host).getUser().noticeNum == 3
                && !owner.getString("pushId").isEmpty() && cn.jpush.android.api.JPushInterface.getRegistrationID(host).equals(owner.getString("pushId")));
        String texts = shown(host);
        assertTrue(texts, texts.contains("示例便利店") && texts.contains("4.5分") && texts.contains("结算管理"));
        Ui.click(host.findViewById(R.id.ll_scan_verify));
        Intent scan = Ui.nextIntent(host);
        // Returns "hello" as the scanned content; it is not a valid code, so only a toast is
        // expected.
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "hello"));
        Ui.waitToast("请扫描有效的二维码");
        GridView grid = host.findViewById(R.id.gv);
        // Sleeps 510 milliseconds of real time before clicking the grid item at position 5.
        Thread.sleep(510);
        grid.performItemClick(null, 5, 5);
        Intent reconcile = Ui.nextIntent(host);
        assertEquals(SellerReconcileActivity.class.getName(), reconcile.getComponent().getClassName());
        assertEquals("1", reconcile.getStringExtra("reconciliation"));
    }

    // ---------------------------------------------------------------- 工具

    /** 点获取验证码，返回发到该手机的验证码 */
    private static String smsCode(Activity a, String phone) throws Exception {
        // Clicks the get-code button and waits for the send confirmation, so the server has stored
        // a code for this phone before it is read.
        Ui.click(a.findViewById(R.id.tbtn_validate_code));
        Ui.waitToast("验证码发送成功");
        return TestApp.server.smsCodes.get(phone);
    }

    private static FormView form(Activity a, int id) {
        // The generic findViewById returns the view as FormView; a view of another class would
        // fail with a ClassCastException here.
        return a.findViewById(id);
    }

    private static View latestPopup() {
        // Robolectric records popups application-wide, so this is the most recently shown popup
        // from any screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** 在支付密码页按数字键输入密码并确认，把结果交回 from */
    private static void payAuth(Activity from, String pwd) throws Exception {
        // The password page is not started by itself: it is built from the intent the caller
        // started, and its result is passed back afterwards by Ui.handBack.
        Intent request = Ui.nextIntent(from);
        CheckPhonePasswrodActivity check = Robolectric.buildActivity(CheckPhonePasswrodActivity.class, request).setup().get();
        GridView keys = ofClass(check.getWindow().getDecorView(), PasswordView.class).getVirtualKeyboardView().getGridView();
        // Key positions assume digits 1 to 9 at positions 0 to 8, 0 at position 10 and confirm at
        // 11. The added '#' presses confirm. For "314159" the clicks are 2, 0, 3, 0, 4, 8, then
        // 11.
        for (char c : (pwd + "#").toCharArray()) {
            int key = c == '#' ? 11 : c == '0' ? 10 : c - '1';
            keys.performItemClick(null, key, key);
        }
        Ui.waitUntil(check::isFinishing);
        Ui.handBack(from, request, check);
    }

    private static <T extends View> T ofClass(View v, Class<T> cls) {
        // Depth-first search that returns the root itself when it matches, else the first match
        // among descendants, or null when none matches.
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

    private static JSONObject shop(String code) throws Exception {
        // Linear search of the server's shops array by shopCode; returns null when no shop
        // matches.
        JSONArray shops = TestApp.server.data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (code.equals(shops.getJSONObject(i).getString("shopCode"))) {
                return shops.getJSONObject(i);
            }
        }
        return null;
    }

    /** 从启动界面开始（等开屏结束），以店主登录，shop 为所选店铺 */
    private static MainActivity logIn(int shop) throws Exception {
        // Starts from the package's launch intent, as a real app start would, rather than from a
        // hand-made intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Advances the main looper by five seconds of simulated time so the splash delay passes
        // and the splash screen moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 同一进程中此前的测试已登录过时，启动界面不再打开登录界面
        Intent next = shadowOf(main).getNextStartedActivity();
        boolean toLogin = next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        // When no login screen was requested, it is built from a null intent. StartApp.logIn signs
        // in with the owner's phone and password and chooses the shop by index.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin ? next : null).setup().get();
        return StartApp.logIn(login, "13800000001", "abc12345", shop);
    }

    /** 点商户首页主菜单的第 position 项 */
    private static void menu(MainActivity home, int grid, int position) throws Exception {
        GridView g = home.findViewById(grid);
        // Asks the adapter for a fresh item view and clicks it, so the click goes to that item
        // view rather than through the grid's item-click path.
        Ui.click(g.getAdapter().getView(position, null, g));
    }

    private static String day(int offset) {
        // A negative offset goes back in time across month and year boundaries; -5 gives the date
        // five days ago, formatted yyyy-MM-dd with zero padding.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** 在弹出的日历中翻到该月并点那一天 */
    private static void pickDate(String date) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        TextView title = content.findViewById(R.id.tvDate);
        // Builds the title in the form yyyy年MM月. Both sides have a four-digit year and a two-digit
        // month, so string comparison orders them by date.
        String month = date.substring(0, 4) + "年" + date.substring(5, 7) + "月";
        // Steps the calendar one month at a time toward the target, up to 24 steps, so a title
        // that never matches cannot loop forever.
        for (int i = 0; i < 24 && !month.equals(title.getText().toString()); i++) {
            boolean back = month.compareTo(title.getText().toString()) < 0;
            Ui.click(content.findViewById(back ? R.id.tv_month_sub : R.id.tv_month_add));
        }
        // The day is parsed as a number so "05" becomes "5", matching the calendar's label. The
        // first TextView with exactly that text, depth-first, is clicked.
        Ui.click(find(content, String.valueOf(Integer.parseInt(date.substring(8)))));
    }

    /** 界面上可见的文字，列表的每一行也算（行由适配器取得，不等排版） */
    private static String shown(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Fields are joined with '|', so a test can check neighbouring values in one contains call
        // without them running together.
        collect(a.getWindow().getDecorView(), sb, null);
        return sb.toString();
    }

    /** 列表中含这段文字的一行 */
    private static View row(Activity a, String text) {
        // A one-element array holds the found row so that collect can return it through its seek
        // argument. The assertion fails with the searched text when no row matches.
        View[] hit = new View[1];
        collect(a.getWindow().getDecorView(), new StringBuilder(), new Object[]{text, hit});
        assertTrue(text, hit[0] != null);
        return hit[0];
    }

    private static void collect(View v, StringBuilder sb, Object[] seek) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        // An AdapterView is a ViewGroup, so this branch must come first. Each row is built with
        // getView and a null convertView, so rows that are not laid out or on screen count too.
        // The laid-out children are not walked, so no row is counted twice.
        if (v instanceof AdapterView && ((AdapterView) v).getAdapter() != null) {
            AdapterView list = (AdapterView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                // Each row's text is collected on its own so it can be tested for the search text.
                // seek holds the text and the result holder, and only the first matching row is
                // kept.
                StringBuilder one = new StringBuilder();
                collect(item, one, null);
                sb.append(one);
                if (seek != null && ((View[]) seek[1])[0] == null && one.toString().contains((String) seek[0])) {
                    ((View[]) seek[1])[0] = item;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb, seek);
            }
        }
    }

    private static View find(View v, String text) {
        // Matches the whole text exactly, not a substring, and returns the first match in
        // depth-first order. Unlike collect, it ignores visibility.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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
}
