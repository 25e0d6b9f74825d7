/*
 * Tests voucher work against the test server. A merchant verifies vouchers by typed code and by
 * scanned QR content, then reads and filters the verify records. A consumer buys a voucher, opens
 * order details and asks for a refund. Assertions pair on-screen texts and toasts with the
 * server's voucherOrders data, whose ticket states tickets counts. sellerHome and consumer sign in
 * first. consume, tap, codes, pickGoods and pickDay work the dialogs, popups and lists the screens
 * show.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.pay.ui.PayActivity;
import com.galnovia.jcnsyh.seller.verifyhistory.ui.SellerVerifyRecordsActivity;
import com.galnovia.jcnsyh.ticket.order.ui.ConfirmOrderActivity;
import com.galnovia.jcnsyh.ticket.order.ui.OrderDetailActivity;
import com.galnovia.jcnsyh.ticket.refund.ui.ApplicationForRefundTicketActivity;
import com.galnovia.jcnsyh.ticket.verify.ui.SellerVerifyActivity;
import com.galnovia.jcnsyh.ticket.verify.ui.SellerVerifyCodeCheckActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.date.calendarview.CalendarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.karics.library.zxing.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** 券：商户验券（输码、扫码）、验证记录、顾客买券、订单详情、申请退款 */
@RunWith(RobolectricTestRunner.class)
public class VoucherJobsTest {

    /** 店主登录，选第一家店 */
    private static MainActivity sellerHome() throws Exception {
        // With splashState 0, the main screen that logIn builds skips the splash, and logIn skips
        // its 5-second idle.
        MainActivity.splashState = 0; // 开屏已在启动时看过
        // Shop index 0 picks this owner's first shop.
        return StartApp.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "abc12345", 0);
    }

    /** 顾客 13900000003 登录：尚未实名，登录后停在去认证的提示上（会话已建立） */
    private static LoginActivity consumer() throws Exception {
        MainActivity.splashState = 0;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches to password login before the fields are filled.
        Ui.click(login.findViewById(R.id.tv_left));
        ((FormView) login.findViewById(R.id.fv_login_account)).setText("13900000003");
        ((FormView) login.findViewById(R.id.fv_pwd)).setText("abc12345");
        Ui.click(login.findViewById(R.id.btn));
        // Waits for the certification prompt dialog; the login session already exists at this
        // point even though no main screen opens.
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        // Clears what the login screen started, so the consumer tests build the screens they need
        // directly from intents.
        shadowOf(login).clearNextStartedActivities();
        return login;
    }

    /** 订单的券中某状态的张数 */
    private static int tickets(String orderCode, String status) throws Exception {
        // Walks every order. The inner loop's condition includes the orderCode match, so it runs
        // only for the matching order. It counts that order's tickets whose status equals status;
        // O1001 goes from 3 with status "0" to 1 after two are consumed.
        JSONArray orders = TestApp.server.data.getJSONArray("voucherOrders");
        int n = 0;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            for (int j = 0; orderCode.equals(o.getString("orderCode")) && j < o.getJSONArray("tickets").length(); j++) {
                n += status.equals(o.getJSONArray("tickets").getJSONObject(j).getString("status")) ? 1 : 0;
            }
        }
        return n;
    }

    /** 在验券页确认 n 张，点掉成功提示 */
    private static void consume(SellerVerifyCodeCheckActivity check, int n) throws Exception {
        // The loop assumes the count starts at 1: n = 2 clicks add once, and n = 1 clicks it not
        // at all.
        for (int i = 1; i < n; i++) {
            Ui.click(check.findViewById(R.id.add));
        }
        Ui.click(check.findViewById(R.id.confirm));
        // The success message includes the count, so the wait matches only the dialog for exactly
        // n tickets.
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ("已成功验证 " + n + " 张券并消费").equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        Ui.click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        // Dismissing the success dialog finishes the check screen.
        assertTrue(check.isFinishing());
    }

    /** 首页“验证码”：输入12位验证码，选张数验证；不足12位时不能提交，错误的码提示 */
    @Test
    public void verifyByCode() throws Exception {
        MainActivity home = sellerHome();
        Ui.click(home.findViewById(R.id.ll_verify_code));
        SellerVerifyActivity verify = Ui.next(home, SellerVerifyActivity.class);
        EditText code = verify.findViewById(R.id.et_money);
        // Eleven digits: the button stays disabled.
        code.setText("10012002300");
        assertFalse(verify.findViewById(R.id.btn).isEnabled());
        // Twelve digits the server does not know: the request is sent and answered with the
        // invalid-code toast.
        code.setText("999999999999");
        Ui.click(verify.findViewById(R.id.btn));
        Ui.waitToast("验证码无效");

        code.setText("100120023003");
        Ui.click(verify.findViewById(R.id.btn));
        SellerVerifyCodeCheckActivity check = Ui.next(verify, SellerVerifyCodeCheckActivity.class);
        String texts = Ui.texts(check);
        // "|3|" matches a label whose whole text is 3, this order's unused ticket count.
        assertTrue(texts, texts.contains("双人下午茶券") && texts.contains("|3|") && texts.contains("2030-12-31"));
        consume(check, 2);
        assertTrue(verify.isFinishing());
        // Consuming 2 of the 3 leaves 1 ticket with status "0".
        assertEquals(1, tickets("O1001", "0"));

        Ui.click(home.findViewById(R.id.ll_verify_code));
        SellerVerifyActivity again = Ui.next(home, SellerVerifyActivity.class);
        ((EditText) again.findViewById(R.id.et_money)).setText("100120023003");
        Ui.click(again.findViewById(R.id.btn));
        check = Ui.next(again, SellerVerifyCodeCheckActivity.class);
        // The same code now shows one unused ticket, and consuming it leaves none.
        assertTrue(Ui.texts(check).contains("|1|"));
        consume(check, 1);
        assertEquals(0, tickets("O1001", "0"));
    }

    /** 首页“扫码验证”：相机交回顾客的券二维码后验证；扫到无效内容时提示 */
    @Test
    public void verifyByScan() throws Exception {
        MainActivity home = sellerHome();
        Ui.click(home.findViewById(R.id.ll_scan_verify));
        Intent camera = Ui.nextIntent(home);
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
        // receiveResult acts as the camera screen returning codedContent; "hello" is not accepted
        // as a voucher code.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("codedContent", "hello"));
        Ui.waitToast("请扫描有效的二维码");

        Ui.click(home.findViewById(R.id.ll_scan_verify));
        camera = Ui.nextIntent(home);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "https://bank.example/ifp/shopConsumption?usePassword=200230034004"));
        SellerVerifyCodeCheckActivity check = Ui.next(home, SellerVerifyCodeCheckActivity.class);
        assertTrue(Ui.texts(check).contains("百元代金券"));
        consume(check, 1);
        assertEquals(0, tickets("O1002", "0"));
    }

    /** 核销记录：最近的记录，按商品、按日期筛选；没有记录的日期显示空页 */
    @Test
    public void verifyRecords() throws Exception {
        MainActivity home = sellerHome();
        GridView grid = home.findViewById(R.id.gv);
        // Grid position 5 on the merchant home opens the verify records screen.
        Ui.click(grid.getAdapter().getView(5, null, grid));
        SellerVerifyRecordsActivity records = Ui.next(home, SellerVerifyRecordsActivity.class);
        // codes lists each row's ticketPassword with a trailing comma; the recent list holds three
        // records in this order.
        Ui.waitUntil(() -> codes(records).equals("100320031003,100220021002,100120021001,"));
        assertTrue(Ui.texts(records).contains("最近的验证记录"));

        pickGoods(records, "百元代金券");
        Ui.waitUntil(() -> codes(records).equals("100220021002,"));

        // With the goods filter still set, the chosen day shows 1 verified ticket; clearing the
        // filter then shows 3 for that day.
        pickDay(records, 2024, 5, 2);
        Ui.waitUntil(() -> Ui.texts(records).contains("(当天验证1张)"));
        pickGoods(records, "全部商品");
        Ui.waitUntil(() -> Ui.texts(records).contains("(当天验证3张)"));
        assertEquals("100220021002,100120021001,", codes(records));
        assertTrue(Ui.texts(records).contains("2024-05-02|"));

        pickDay(records, 2024, 5, 1);
        // A day without records shows the sorry view instead of a list.
        Ui.waitUntil(() -> records.findViewById(R.id.sorry).isShown());
    }

    /** 顾客买券（如商品详情的“购买”，以商品 id 打开确认订单）：加数量、选抵扣、提交、转到支付；现金超过5万元时拒绝 */
    @Test
    public void buyVoucher() throws Exception {
        LoginActivity login = consumer();
        // G1004 with one extra unit exceeds the 50,000 yuan cash limit, so submitting is refused
        // with a toast.
        ConfirmOrderActivity big = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent(login, ConfirmOrderActivity.class).putExtra("id", "G1004")).setup().get();
        // Submit is enabled only after the goods data has loaded.
        Ui.waitUntil(() -> big.findViewById(R.id.btn_submit).isEnabled());
        Ui.click(big.findViewById(R.id.iv_plus));
        Ui.click(big.findViewById(R.id.btn_submit));
        Ui.waitToast("现金支付金额不能超过5万元");
        big.finish();

        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent(login, ConfirmOrderActivity.class).putExtra("id", "G0002")).setup().get();
        // Also waits until the available balance of 50.00 is shown, since the deduction step below
        // needs it.
        Ui.waitUntil(() -> order.findViewById(R.id.btn_submit).isEnabled() && Ui.texts(order).contains("可用¥50.00"));
        assertTrue(Ui.texts(order).contains("50元代金券"));
        Ui.click(order.findViewById(R.id.iv_plus));
        Ui.click(order.findViewById(R.id.iv_ele_money)); // 用余额抵扣
        // Two units cost 90.00 in cash; using the 50.00 balance leaves 90.00 − 50.00 = 40.00 to
        // pay.
        assertEquals("¥ 40.00", ((TextView) order.findViewById(R.id.tv_need_value)).getText().toString());
        Ui.click(order.findViewById(R.id.iv_ele_money)); // 不用余额
        assertEquals("¥ 90.00", ((TextView) order.findViewById(R.id.tv_need_value)).getText().toString());
        Ui.click(order.findViewById(R.id.btn_submit));
        Intent pay = Ui.nextIntent(order);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        JSONArray orders = TestApp.server.data.getJSONArray("voucherOrders");
        // The server appends each new order at the end of voucherOrders, so the last entry is the
        // one just submitted.
        JSONObject created = orders.getJSONObject(orders.length() - 1);
        assertEquals(created.getString("orderTradeNo"), pay.getStringExtra("orderTradeNo"));
        assertEquals(created.getString("orderCode"), pay.getStringExtra("orderCode"));
        assertEquals(2, created.getInt("number"));
        assertEquals(90.0, created.getDouble("cashMoney"), 0.001);
        assertEquals("unpaid", created.getString("status"));
        // 支付界面（payTarget 256）按交易号取出订单显示；付款本身是支付界面的事
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // The pay screen looks the order up by trade number and shows goods, count, amount and
        // shop together.
        Ui.waitUntil(() -> Ui.texts(payScreen).contains("50元代金券 x2|¥90.00|示例便利店"));
    }

    /** 订单详情（以订单号打开）；没有的订单号提示 */
    @Test
    public void orderDetail() throws Exception {
        LoginActivity login = consumer();
        OrderDetailActivity wrong = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(login, OrderDetailActivity.class).putExtra("orderCode", "O9999")).setup().get();
        // An unknown order code is answered with the not-found toast.
        Ui.waitToast("订单不存在");
        wrong.finish();
        // Each row holds an order code, the goods name expected on screen, and the amount.
        for (String[] o : new String[][]{{"O1001", "双人下午茶券", "75.00"}, {"O1003", "咖啡兑换券", "36.00"}}) {
            OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                    new Intent(login, OrderDetailActivity.class).putExtra("orderCode", o[0])).setup().get();
            Ui.waitUntil(() -> Ui.texts(detail).contains(o[1]));
            String texts = Ui.texts(detail);
            assertTrue(texts, texts.contains(o[2]) && texts.contains("订单号：|" + o[0]));
            // The goods row stays clickable on the detail screen.
            assertTrue(detail.findViewById(R.id.rl_goods).isClickable());
        }
    }

    /** 申请退券：不选券、不选原因时提示；选两张和原因后提交，打开退款详情，余下一张可再退 */
    @Test
    public void refundVoucher() throws Exception {
        LoginActivity login = consumer();
        Intent start = new Intent(login, ApplicationForRefundTicketActivity.class).putExtra("goodsCategory", "2").putExtra("orderCode", "O1001");
        ApplicationForRefundTicketActivity refund = Robolectric.buildActivity(ApplicationForRefundTicketActivity.class, start).setup().get();
        ListView list = refund.findViewById(R.id.lv_tickets);
        // Four rows: a select-all row plus O1001's three tickets.
        Ui.waitUntil(() -> list.getAdapter().getCount() == 4);
        // Tickets start out all selected; tapping the select-all row clears them.
        tap(list, 0); // 全部：取消全选
        Ui.click(refund.findViewById(R.id.btn_submit));
        Ui.waitToast("请选择您要退掉的券");
        tap(list, 1);
        tap(list, 2);
        Ui.click(refund.findViewById(R.id.btn_submit));
        Ui.waitToast("请选择您的退款原因");
        Ui.click(refund.findViewById(R.id.et_refund_reason));
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second reason in the list dialog.
        shadowOf(reasons).clickOnItem(1);
        Ui.click(refund.findViewById(R.id.btn_submit));
        Ui.waitToast("申请退款成功");
        Intent detail = Ui.nextIntent(refund);
        assertEquals(UrlJumpActivity.class.getName(), detail.getComponent().getClassName());
        // The refund detail opens as a web page whose refundOrderIds carries the server's new
        // refund id R1001.
        assertTrue(detail.getStringExtra("url").endsWith("/refundDetail.app?refundOrderIds=R1001"));
        // The two refunded tickets of O1001 now have status "2".
        assertEquals(2, tickets("O1001", "2"));

        ApplicationForRefundTicketActivity again = Robolectric.buildActivity(ApplicationForRefundTicketActivity.class, start).setup().get();
        ListView rest = again.findViewById(R.id.lv_tickets);
        // Two rows remain: the select-all row plus the one ticket left to refund.
        Ui.waitUntil(() -> rest.getAdapter().getCount() == 2);
    }

    private static void tap(ListView list, int i) throws Exception {
        // Position and id are both i; the always-true waitUntil just runs one looper pass so the
        // click's effects land.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Ui.waitUntil(() -> true);
    }

    /** 列表中各条记录的券码 */
    private static String codes(Activity records) {
        // PullToRefreshListView wraps the ListView that holds the adapter.
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.lv_verify_records)).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a Map, and the ticket code sits under ticketPassword.
            sb.append(((Map<?, ?>) list.getAdapter().getItem(i)).get("ticketPassword")).append(',');
        }
        return sb.toString();
    }

    /** 点“分类”，在下拉的商品表里选某项 */
    private static void pickGoods(Activity records, String name) throws Exception {
        Ui.click(records.findViewById(R.id.classification));
        // The category list is shown in a popup window, found as the latest popup the application
        // created.
        ListView goods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.goods_name_lv);
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            // If no item matches, the method returns without choosing anything.
            if (name.equals(((Map<?, ?>) goods.getAdapter().getItem(i)).get("name"))) {
                goods.performItemClick(goods.getAdapter().getView(i, null, goods), i, i);
                Ui.waitUntil(() -> true);
                return;
            }
        }
    }

    /** 点标题的日期框，在日历中翻到某年某月，点某日 */
    private static void pickDay(Activity records, int year, int month, int day) throws Exception {
        Ui.click(records.findViewById(R.id.ll_search_date));
        // The date picker is the latest popup window; its content holds the calendar and the year
        // and month buttons.
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CalendarView days = calendar.findViewById(R.id.calendarView);
        // Steps the year one click at a time towards the target, then the month the same way.
        while (days.getYear() != year) {
            Ui.click(calendar.findViewById(days.getYear() > year ? R.id.tv_year_sub : R.id.tv_year_add));
        }
        while (days.getMonth() != month) {
            Ui.click(calendar.findViewById(days.getMonth() > month ? R.id.tv_month_sub : R.id.tv_month_add));
        }
        // Scanning starts at row 1, so row 0 is never searched; the first cell whose text equals
        // the day number is clicked.
        for (int r = 1; r < days.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) days.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (String.valueOf(day).equals(((TextView) row.getChildAt(c)).getText().toString())) {
                    Ui.click(row.getChildAt(c));
                    return;
                }
            }
        }
    }
}
