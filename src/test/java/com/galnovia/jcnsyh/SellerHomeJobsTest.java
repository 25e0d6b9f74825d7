/*
 * Robolectric tests that drive the merchant home screen, the collection flows, the cashier desk
 * and refunds through the app's real activities, against a fake bank server whose JSON state sits
 * in TestApp.server.data. Each test logs in through home(), clicks views, then checks the next
 * started intent, toasts, dialogs, on-screen text or the server data. Customer-side steps such as
 * paying a QR code or confirming a card charge are done by calling SellerHomeRoutes on the server
 * directly. The main looper is then idled or its clock advanced so the app's pending work runs.
 * The helpers keys and payPassword turn characters into keyboard grid positions, and clearLogin
 * runs after every test.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.mmbcard.ui.SellerCardCollectionActivity;
import com.galnovia.jcnsyh.seller.analysis.ui.SellerAnalysisActivity;
import com.galnovia.jcnsyh.seller.cashierdesk.ui.CashierTabFrgm;
import com.galnovia.jcnsyh.seller.cashierdesk.ui.SellerCashierDeskActivity;
import com.galnovia.jcnsyh.seller.coupon.CouponActivity;
import com.galnovia.jcnsyh.seller.discount.AddShopDiscountActivity;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureActivity;
import com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty;
import com.galnovia.jcnsyh.seller.gathering.GatheringActivity;
import com.galnovia.jcnsyh.seller.gathering.GatheringPayFinishActivity;
import com.galnovia.jcnsyh.seller.goods.ui.SellerGoodsActivity;
import com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity;
import com.galnovia.jcnsyh.seller.order.ui.SellerOrdersActivity;
import com.galnovia.jcnsyh.seller.settlement.ui.SellerSettlementManagementAty;
import com.galnovia.jcnsyh.seller.ui.SellerYearReconcileActivity;
import com.galnovia.jcnsyh.seller.verifyhistory.ui.SellerVerifyRecordsActivity;
import com.galnovia.jcnsyh.seller.vip.ui.SellerVipActivity;
import com.galnovia.jcnsyh.seller.vip.ui.VipCardListAty;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.view.date.calendarview.CalendarView;
import com.galnovia.jcnsyh.view.keyboard.widget.PasswordView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import backend.SellerHomeRoutes;

/** 商户首页与收款 */
@RunWith(RobolectricTestRunner.class)
public class SellerHomeJobsTest {

    /** 以店主登录，选第 shop 个店铺，到达商户首页（开屏已在启动时看过） */
    private static MainActivity home(int shop) throws Exception {
        // splashState is static, so it keeps its value across tests in the same process; resetting
        // it before every login keeps earlier tests from changing what the home screen does at
        // startup.
        MainActivity.splashState = 0;
        // setup() takes LoginActivity through create, start and resume before StartApp.logIn fills
        // in the form; the collection and desk tests pass shop 0, and the dashboard test passes
        // shop 1.
        return StartApp.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "abc12345", shop);
    }

    /** 登录状态是进程内的静态量：每个测试后清掉本地的登录信息，不影响之后的测试 */
    @After
    public void clearLogin() {
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
    }

    /** 点网格的第 i 格，返回打开的界面类名（没有打开界面时为 null） */
    private static String open(MainActivity home, GridView grid, int i) throws Exception {
        // The item view is built fresh by the adapter, not taken from the laid-out grid, so the
        // click only does something if the adapter puts a click handler on each item view; the
        // password keyboard below uses performItemClick instead.
        Ui.click(grid.getAdapter().getView(i, null, grid));
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // click started, and a cell that only shows a dialog or panel gives null.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** 首页载入店铺信息，菜单与“更多”按 funModules 建立，各格打开各自的界面；未实名时点贷款弹出认证提示 */
    @Test
    public void dashboard() throws Exception {
        MainActivity home = home(1);
        String texts = Ui.texts(home);
        assertTrue(texts, texts.contains("示例咖啡馆") && texts.contains("张店主"));
        GridView grid = home.findViewById(R.id.gv);
        // Array index equals grid position; index 6 is null because the loan cell starts no
        // activity and is checked separately below.
        Class<?>[] menu = {SellerSettlementManagementAty.class, SellerCashierDeskActivity.class, SellerYearReconcileActivity.class,
                CouponActivity.class, SellerGoodsActivity.class, SellerVerifyRecordsActivity.class, null, EtreasureActivity.class};
        for (int i = 0; i < menu.length; i++) {
            if (menu[i] != null) {
                assertEquals(menu[i].getName(), open(home, grid, i));
            }
        }
        // 贷款：店铺信息里读不到实名状态（隐去的字段），先提示去认证
        assertEquals(null, open(home, grid, 6));
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        // 更多
        assertEquals(null, open(home, grid, 8));
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.rl_more).getVisibility());
        GridView more = home.findViewById(R.id.gv_more);
        Class<?>[] moreMenu = {SellerOrdersActivity.class, AddShopDiscountActivity.class, VipCardListAty.class, SellerVipActivity.class,
                SellerAnalysisActivity.class, MemberHistoryActivity.class};
        for (int i = 0; i < moreMenu.length; i++) {
            assertEquals(moreMenu[i].getName(), open(home, more, i));
        }
        Ui.click(home.findViewById(R.id.ll_balance));
        assertEquals(SellerEleWalletAty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** 按收款键盘上的键（"1"~"9"、"."、"0"） */
    private static void keys(String text) throws Exception {
        // Reads the latest popup from the application shadow, so the amount keyboard popup must
        // already be showing; the tests idle the main looper after opening GatheringActivity for
        // this reason.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.kgv_keyboard);
        for (char c : text.toCharArray()) {
            // Digits 1 to 9 map to positions 0 to 8, '.' to 9 and '0' to 10; for example "25.8"
            // presses 1, 4, 9, 7. Only these characters are valid input.
            int pos = c == '.' ? 9 : c == '0' ? 10 : c - '1';
            Ui.click(grid.getAdapter().getView(pos, null, grid));
        }
    }

    /** 相机扫到 content，交回给 from */
    private static void scan(Activity from, View button, String content) throws Exception {
        Ui.click(button);
        Intent camera = Ui.nextIntent(from);
        // Hands the scanned text back in the "codedContent" extra as if the camera screen had
        // returned OK, then idles so work posted by the result handler finishes before the caller
        // asserts.
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONArray data(String key) throws Exception {
        // Returns a live array from the server state, so it shows records the app's requests have
        // already added.
        return TestApp.server.data.getJSONArray(key);
    }

    /** 输入金额出示收款码，顾客付款后轮询到“收款成功”；金额为 0 时不能收款 */
    @Test
    public void collectByQrCode() throws Exception {
        MainActivity home = home(0);
        Ui.click(home.findViewById(R.id.ll_tuijiankaika));
        GatheringActivity g = Ui.next(home, GatheringActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        keys("0");
        // With only "0" entered the collect button stays disabled, which is how a zero amount is
        // refused.
        assertTrue(!g.findViewById(R.id.btn).isEnabled());
        // The delete key removes the 0, so the amount typed next is entered on its own.
        Ui.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_delete));
        keys("25.8");
        assertTrue(g.findViewById(R.id.btn).isEnabled());
        Ui.click(g.findViewById(R.id.btn));
        android.widget.ImageView qrImage = g.findViewById(R.id.iv_ewm);
        Ui.waitUntil(() -> qrImage.getDrawable() != null);
        assertEquals(View.VISIBLE, g.findViewById(R.id.rl_ewm).getVisibility());
        // The server stores the amount exactly as typed ("25.8"), while the finish screen later
        // formats it to two decimals, "¥25.80".
        JSONObject qr = data("payQrCodes").getJSONObject(0);
        assertEquals("25.8", qr.getString("money"));
        // 顾客用微信扫码付款
        SellerHomeRoutes.payQrCode(TestApp.server, qr.getString("code"), "1");
        // Advances the looper clock 3 seconds so the app's delayed status checks run and see the
        // payment made on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Ui.waitToast("收款成功");
        GatheringPayFinishActivity done = Ui.next(g, GatheringPayFinishActivity.class);
        assertTrue(Ui.texts(done).contains("¥25.80"));
    }

    /** 扫顾客的付款码收款；扫到的码长度不对时提示 */
    @Test
    public void collectByPayCode() throws Exception {
        MainActivity home = home(0);
        Ui.click(home.findViewById(R.id.ll_tuijiankaika));
        GatheringActivity g = Ui.next(home, GatheringActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        keys("18");
        // The 5-character code is rejected with a toast; the 18-character code that follows goes
        // through.
        scan(g, g.findViewById(R.id.rl_shoukuan), "12345");
        assertEquals("请扫描有效的二维码", ShadowToast.getTextOfLatestToast());
        scan(g, g.findViewById(R.id.rl_shoukuan), "280123456789012345");
        Ui.waitToast("收款成功");
        assertTrue(Ui.texts(Ui.next(g, GatheringPayFinishActivity.class)).contains("¥18.00"));
        JSONArray trades = TestApp.server.data.getJSONObject("backOffice").getJSONArray("trades");
        // The payment is checked on the last trade, the one this test just added.
        JSONObject t = trades.getJSONObject(trades.length() - 1);
        assertEquals("2", t.getString("bizType"));
        assertEquals(18.0, t.getDouble("money"), 0);
    }

    /** 扫顾客的联名卡码收款，顾客在手机上确认后“收款成功”；别家店的卡无效 */
    @Test
    public void collectByMemberCard() throws Exception {
        MainActivity home = home(0);
        String card = "http://www.bank.example/ifp/scanVipQrCodeId2.app?vipQrCodeId=";
        // This card id belongs to a different shop, so the app shows a toast and opens no
        // collection screen.
        scan(home, home.findViewById(R.id.ll_scan_verify), card + "VQ20240002");
        Ui.waitToast("请扫描有效的农商银行联名卡");
        scan(home, home.findViewById(R.id.ll_scan_verify), card + "VQ20240001");
        SellerCardCollectionActivity c = Ui.next(home, SellerCardCollectionActivity.class);
        assertTrue(Ui.texts(c), Ui.texts(c).contains("8801000001") && Ui.texts(c).contains("消费可以打9.5折"));
        ((EditText) c.findViewById(R.id.et_input)).setText("100");
        Ui.click(c.findViewById(R.id.btn_ok));
        Ui.waitUntil(() -> c.findViewById(R.id.rl_wait).getVisibility() == View.VISIBLE);
        // The card's 9.5 discount turns the entered 100 into 95.00 to be charged.
        assertTrue(Ui.texts(c), Ui.texts(c).contains("¥95.00"));
        // 顾客在手机上确认扣款
        SellerHomeRoutes.confirmCardConsume(TestApp.server, data("cardConsumes").getJSONObject(0).getString("consumeCode"), "13900000003");
        // Gives the app 5 seconds of looper time to check again and see the customer's
        // confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Ui.waitUntil(() -> Ui.texts(c).contains("收款成功"));
        // The member account balance after the discounted 95.00 is deducted.
        assertEquals("255.00", backend.BankServer.find(data("memberAccounts"), "accountNo", "8801000001").getString("accountMoney"));
    }

    /** 从首页菜单打开收银台（当天） */
    private static SellerCashierDeskActivity desk(MainActivity home) throws Exception {
        GridView grid = home.findViewById(R.id.gv);
        // Position 1 is the cashier desk cell, matching the dashboard menu order.
        Ui.click(grid.getAdapter().getView(1, null, grid));
        return Ui.next(home, SellerCashierDeskActivity.class);
    }

    /** 收银台第 tab 个页签的列表 */
    private static ListView list(SellerCashierDeskActivity desk, int tab) {
        // Tabs are found by their consumType argument, not by fragment order, and an
        // AssertionError is thrown if no fragment for that tab exists yet.
        for (android.support.v4.app.Fragment f : desk.getSupportFragmentManager().getFragments()) {
            if (f instanceof CashierTabFrgm && f.getArguments().getInt("consumType") == tab) {
                return ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                        f.getView().findViewById(R.id.id_stickynavlayout_innerscrollview)).getRefreshableView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static String header(SellerCashierDeskActivity desk) {
        // Joins total money and trade count, for example "30.00 共1笔", so a single string compare
        // checks both.
        return ((android.widget.TextView) desk.findViewById(R.id.tv_total_money)).getText() + " "
                + ((android.widget.TextView) desk.findViewById(R.id.tv_total_number)).getText();
    }

    /** 在标题栏的日历上选一天 */
    private static void pickDay(SellerCashierDeskActivity desk, LocalDate day) throws Exception {
        Ui.click(desk.findViewById(R.id.ll_search_date));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Steps back one month only once, so a day can be picked only in the current or previous
        // month; the tests use days at most four days back.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
            Ui.click(content.findViewById(R.id.tv_month_sub));
        }
        CalendarView calendar = content.findViewById(R.id.calendarView);
        java.util.ArrayList<View> cells = new java.util.ArrayList<>();
        // findViewsWithText also matches cells that merely contain the text ("1" matches "11" and
        // "21"), so the loop below needs an exact match and skips disabled cells.
        calendar.findViewsWithText(cells, String.valueOf(day.getDayOfMonth()), View.FIND_VIEWS_WITH_TEXT);
        for (View cell : cells) {
            if (((android.widget.TextView) cell).getText().toString().equals(String.valueOf(day.getDayOfMonth())) && cell.isEnabled()) {
                Ui.click(cell);
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** 当天与所选日期的交易，按渠道分页签；没有交易的日期显示为空 */
    @Test
    public void cashierDesk() throws Exception {
        SellerCashierDeskActivity desk = desk(home(0));
        // Today holds one trade of 30.00, the one the refund test later refunds.
        Ui.waitUntil(() -> header(desk).equals("30.00 共1笔"));
        assertEquals(1, list(desk, 0).getAdapter().getCount());
        pickDay(desk, LocalDate.now().minusDays(1));
        // Yesterday has three trades totalling 484.50 across all channels.
        Ui.waitUntil(() -> header(desk).equals("484.50 共3笔"));
        // The third indicator child switches to tab 2, and the header then shows only that tab's
        // totals, 56.50 from one trade.
        Ui.click(((android.view.ViewGroup) desk.findViewById(R.id.id_stickynavlayout_indicator)).getChildAt(2));
        Ui.waitUntil(() -> header(desk).equals("56.50 共1笔"));
        assertEquals(1, list(desk, 2).getAdapter().getCount());
        pickDay(desk, LocalDate.now().minusDays(4));
        // Four days back has no trades, so the totals read zero and the tab's list is empty.
        Ui.waitUntil(() -> header(desk).equals("0.00 共0笔"));
        assertEquals(0, list(desk, 2).getAdapter().getCount());
    }

    /** 在支付密码键盘上输入并确认 */
    private static void payPassword(CheckPhonePasswrodActivity a, String pwd) {
        // The PasswordView is taken as the first child of the content root's first child, so this
        // depends on that activity's layout nesting.
        PasswordView view = (PasswordView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        GridView grid = view.getVirtualKeyboardView().getGridView();
        for (char c : (pwd + "#").toCharArray()) {
            // A '#' is added to press confirm at position 11; for example "314159" presses 2, 0,
            // 3, 0, 4, 8, then 11.
            int pos = c == '#' ? 11 : c == '0' ? 10 : c - '1';
            // The password keyboard responds to grid item clicks, so performItemClick is used
            // instead of clicking the view itself.
            grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 收银台里退款，先输支付密码；输错时提示重输 */
    @Test
    public void refund() throws Exception {
        SellerCashierDeskActivity desk = desk(home(0));
        Ui.waitUntil(() -> list(desk, 0).getAdapter().getCount() == 1);
        ListView rows = list(desk, 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_refund).getVisibility());
        Ui.click(row.findViewById(R.id.btn_refund));
        Intent request = Ui.nextIntent(desk);
        // The started intent is built into an activity by hand because Robolectric does not launch
        // started activities; Ui.handBack later returns its result to the desk.
        CheckPhonePasswrodActivity check = Robolectric.buildActivity(CheckPhonePasswrodActivity.class, request).setup().get();
        payPassword(check, "111111");
        // A wrong password leaves the check activity open, so the correct one can be typed on the
        // same screen.
        Ui.waitToast("支付密码错误，请重新输入");
        payPassword(check, "314159");
        Ui.waitUntil(check::isFinishing);
        Ui.handBack(desk, request, check);
        Ui.waitToast("退款成功");
        // The row view is built again from the adapter so it reflects the refunded trade, which no
        // longer shows a refund button.
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_refund).getVisibility());
        JSONObject trade = backend.BankServer.find(TestApp.server.data.getJSONObject("backOffice").getJSONArray("trades"), "refunded", "true");
        // The refunded trade is today's 30.00 sale.
        assertEquals(30.0, trade.getDouble("money"), 0);
    }
}
