/*
 * Drives the merchant screens end to end under Robolectric: each test logs the shop owner in
 * through home(), reaches a screen from the home grid with open(), fills fields and taps controls
 * by their visible text, then checks both what the screen shows and the JSON arrays held by
 * TestApp.server. Screen text is read by flattening view trees into strings in which every
 * TextView adds its text followed by '|', so one assertion can match several adjacent labels. List
 * contents are read by asking each adapter for fresh row views, not by looking at what is laid
 * out. Popups and dialogs are always the latest ones Robolectric recorded, so each tap must come
 * after the click that opened them.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.seller.coupon.CouponActivity;
import com.galnovia.jcnsyh.seller.coupon.CouponAddActivity;
import com.galnovia.jcnsyh.seller.coupon.CouponHistoryActivity;
import com.galnovia.jcnsyh.seller.discount.AddShopDiscountActivity;
import com.galnovia.jcnsyh.seller.goods.ui.GoodsAddAty;
import com.galnovia.jcnsyh.seller.goods.ui.GoodsListFragment;
import com.galnovia.jcnsyh.seller.goods.ui.SellerGoodsActivity;
import com.galnovia.jcnsyh.seller.order.ui.SellerOrdersActivity;
import com.galnovia.jcnsyh.seller.order.ui.SellerOrdersFragment;
import com.galnovia.jcnsyh.seller.vip.ui.InterVipIntegralAty;
import com.galnovia.jcnsyh.seller.vip.ui.InterVipIntegralSuccessAty;
import com.galnovia.jcnsyh.seller.vip.ui.SellerVipActivity;
import com.galnovia.jcnsyh.seller.vip.ui.VipCardAddAty;
import com.galnovia.jcnsyh.seller.vip.ui.VipCardListAty;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.view.FormView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** 商户的会员、导入积分、会员卡、商品、订单、红包、折扣、推荐开卡 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /** “更多”→会员：会员列表、充值记录、消费记录（只有本店的）；上拉到底提示已全部加载 */
    @Test
    public void membersAndRecords() throws Exception {
        // Position 3 of the "more" grid is expected to open the member screen; the wait needs card
        // number, phone and both amounts to appear together.
        SellerVipActivity vip = open(home(), false, 3, SellerVipActivity.class);
        Ui.waitUntil(() -> shows(vip, "8801000001", "13700000004", "300.00", "32.50"));
        // A card number from another shop must not be shown, because the list holds only this
        // shop's members.
        assertFalse(shows(vip, "8802000001"));
        ((PullToRefreshBase<?>) vip.findViewById(R.id.pullrefresh_scrollview)).pullToRefresh(true);
        // Pulling with true loads further rows from the bottom; the toast confirms that no further
        // page exists.
        Ui.waitToast("数据已全部加载");
    }

    /** 会员→导入积分：手机号有误先提示；确认后导入，积分余额增加 */
    @Test
    public void importPoints() throws Exception {
        SellerVipActivity vip = open(home(), false, 3, SellerVipActivity.class);
        Ui.click(vip.findViewById(R.id.tv_inter_vip));
        InterVipIntegralAty form = Ui.next(vip, InterVipIntegralAty.class);
        Ui.waitUntil(() -> shows(form, "导入的积分按每分0.01元计入本店会员积分"));
        // A seven-digit phone is entered first so that submitting is rejected with the
        // phone-format toast.
        type(form, R.id.fv_phone, "1390000");
        type(form, R.id.fv_integral, "50");
        Ui.click(form.findViewById(R.id.btn));
        Ui.waitToast("请输入正确的手机号码");
        type(form, R.id.fv_phone, "13900000003");
        Ui.click(form.findViewById(R.id.btn));
        // A valid phone leads to a confirmation dialog, and its 确定 button performs the import.
        tap(dialog(), "确定");
        InterVipIntegralSuccessAty done = Ui.next(form, InterVipIntegralSuccessAty.class);
        assertTrue(Ui.texts(done), shows(done, "导入成功", "50"));
        // The imported 50 points are expected to leave the first member account's shopScore at 170
        // in the server data.
        assertEquals("170", data("memberAccounts").getJSONObject(0).getString("shopScore"));
    }

    /** “更多”→会员卡管理：列表；添加钻石卡，折扣超出 0-10 时不能提交 */
    @Test
    public void vipCardTemplates() throws Exception {
        VipCardListAty list = open(home(), false, 2, VipCardListAty.class);
        // The 9.5 discount row proves that the template list has loaded before the add button is
        // used.
        Ui.waitUntil(() -> rows(list.findViewById(R.id.lv_production)).contains("打9.5折"));
        Ui.click(list.findViewById(R.id.tv_sure));
        VipCardAddAty add = Ui.next(list, VipCardAddAty.class);
        Ui.click(add.findViewById(R.id.fv_card_type));
        // The card type comes from a popup list; choose() compares the adapter items themselves,
        // so the item must equal 钻石卡 exactly.
        choose(popup(), "钻石卡");
        // A discount of 12 is outside 0 to 10, so with every other field filled the submit button
        // must stay disabled.
        type(add, R.id.fv_discount, "12");
        type(add, R.id.fv_charge_money, "1000");
        type(add, R.id.fv_shop_give_money, "100");
        type(add, R.id.fv_consume_money, "0");
        type(add, R.id.fv_score_give, "2");
        type(add, R.id.fv_consume_total_money, "0");
        assertFalse(add.findViewById(R.id.btn).isEnabled());
        // Replacing only the discount with 8.5 makes the form valid; the other fields keep their
        // values.
        type(add, R.id.fv_discount, "8.5");
        Ui.click(add.findViewById(R.id.btn));
        Ui.waitToast("操作成功");
        // After success the add screen opens the card list again, and it must show the new
        // template's deposit and discount.
        VipCardListAty again = Ui.next(add, VipCardListAty.class);
        Ui.waitUntil(() -> rows(again.findViewById(R.id.lv_production)).contains("起存金额￥1000，打8.5折"));
        // The 8.5 entered on screen is stored as a rate of 8.5 / 10 = 0.85 on the template
        // appended at index 3.
        assertEquals("0.85", data("vipCardTemplates").getJSONObject(3).getString("discountRate"));
    }

    /** 商品：空搜索提示；下架一件；多于一页时批量选择；添加带图片的商品，进入审核中 */
    @Test
    public void goodsShelfAndAddWithPhoto() throws Exception {
        // Ten copies of the second goods record, each with its own code and name, are appended
        // before the screen opens, so the on-sale list needs more than one page.
        for (int i = 0; i < 10; i++) {
            // Copying through toString() gives an independent object, so changing the code and
            // name leaves record 1 untouched.
            data("sellerGoods").put(new JSONObject(data("sellerGoods").getJSONObject(1).toString())
                    .put("goodsCode", "G01" + i).put("goodsName", "礼品卡" + i));
        }
        // Position 4 of the main grid opens the goods screen.
        SellerGoodsActivity goods = open(home(), true, 4, SellerGoodsActivity.class);
        // Advances the main looper 600 ms so that delayed work posted while the screen opens runs
        // before the tab fragments are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Ui.waitUntil(() -> rows(goodsList(goods, 1)).contains("50元代金券"));
        // The search button is found by its label; with an empty box, tapping it must only give
        // the hint toast.
        Ui.click(find(goods.getWindow().getDecorView(), "搜索"));
        Ui.waitToast("请输入您要搜索的商品");
        // The 下架 control inside the adapter-built row carries its own click handler, so tapping it
        // acts on that goods item even though the row is detached.
        tap(row(goodsList(goods, 1), "矿泉水整箱"), "下架");
        tap(dialog(), "确 定");
        Ui.waitToast("下架成功");
        // The delisted item is the first server record, and its goodsStatus changes to 02.
        assertEquals("02", data("sellerGoods").getJSONObject(0).getString("goodsStatus"));
        // 管理：选中第一行，再上拉加载第二页，第一行仍是选中的
        Ui.click(goods.findViewById(R.id.manage_text));
        ListView onSale = goodsList(goods, 1);
        // In manage mode the selector of row 0 is ticked before the next page loads, so the
        // selection must survive the reload.
        Ui.click(onSale.getAdapter().getView(0, null, onSale).findViewById(R.id.goods_selector_layout));
        ((PullToRefreshBase<?>) onSale.getParent()).pullToRefresh(true);
        // Pulling up fetches the second page; a count of 11 rows means that page was appended to
        // the first.
        Ui.waitUntil(() -> onSale.getAdapter().getCount() == 11);
        // findViewById only searches downwards and the batch submit button sits outside the list,
        // so the walk climbs through the parents until an ancestor contains it.
        View page = onSale;
        while (page.findViewById(R.id.shoppingcart_submit) == null) {
            page = (View) page.getParent();
        }
        Ui.click(page.findViewById(R.id.shoppingcart_submit));
        // With a row selected, the batch button asks for confirmation; cancelling leaves the goods
        // on sale.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "确定下架吗？"));
        tap(dialog(), "取 消");

        Ui.click(goods.findViewById(R.id.ll_add_goods));
        GoodsAddAty add = Ui.next(goods, GoodsAddAty.class);
        type(add, R.id.fv_goods_name, "鲜榨橙汁");
        type(add, R.id.fv_goods_money, "20");
        type(add, R.id.fv_goods_discount_money, "15");
        type(add, R.id.fv_goods_desc, "现榨500ml");
        // 图库：选一张图片（测试充当图库，交回其 content 地址）
        Ui.click(add.findViewById(R.id.ll_goods_picture));
        // The intent the screen started for the gallery is taken here so that the test can answer
        // it below.
        Intent pick = Ui.nextIntent(add);
        // A real 40 by 40 PNG is written to the cache directory so the upload has a file to read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "orange.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery.test/images/7");
        // Queries for the content Uri return a PathCursor whose every column yields the PNG path,
        // so the screen resolves the Uri to that file.
        shadowOf(add.getContentResolver()).setCursor(uri, new PathCursor(photo.getPath()));
        // The result is delivered against the same intent that was started, so the activity's
        // result handling accepts it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Ui.waitToast("上传成功");
        Ui.click(add.findViewById(R.id.btn_goods));
        Ui.waitToast("操作成功");
        SellerGoodsActivity after = Ui.next(add, SellerGoodsActivity.class);
        // Layout 3 switches to the third tab, where new goods wait for review.
        Ui.click(after.findViewById(R.id.seller_orders_layout3));
        Ui.waitUntil(() -> rows(goodsList(after, 3)).contains("鲜榨橙汁"));
        assertTrue(rows(goodsList(after, 3)).contains("审核中"));
        // The new goods record is the last one appended to sellerGoods; its image name must keep
        // the .png extension of the uploaded file.
        JSONObject added = data("sellerGoods").getJSONObject(data("sellerGoods").length() - 1);
        assertTrue(added.toString(), added.getString("goodsImage").endsWith(".png"));
    }

    /** “更多”→订单：各状态数量与订单；待付款一栏只有待付款的；上拉到底提示 */
    @Test
    public void shopOrders() throws Exception {
        // Position 0 of the more grid opens the order screen; the wait ends once the all-orders
        // list contains a refund row.
        SellerOrdersActivity orders = open(home(), false, 0, SellerOrdersActivity.class);
        Ui.waitUntil(() -> rows(orderList(orders, 0)).contains("退款/售后"));
        // The status counts sit in adjacent TextViews, so they flatten to 3|1|1|1|.
        assertTrue(shows(orders, "3|1|1|1|"));
        // The all tab shows each order's customer followed by its status, e.g. 赵客户|待付款.
        assertTrue(rows(orderList(orders, 0)).contains("赵客户|待付款"));
        // Layout 3 selects the pending-payment tab, whose fragment has mStatusIndex 2.
        Ui.click(orders.findViewById(R.id.seller_orders_layout3));
        Ui.waitUntil(() -> rows(orderList(orders, 2)).contains("赵客户"));
        // Only the single pending order may appear in that tab.
        assertEquals(1, orderList(orders, 2).getAdapter().getCount());
        ((PullToRefreshBase<?>) orderList(orders, 2).getParent()).pullToRefresh(true);
        // With a single page, pulling up only yields the last-page toast.
        Ui.waitToast("已经是最后一页了");
    }

    /** 红包：列表；结束早于开始时提示；发放、撤销，再到历史中查看 */
    @Test
    public void redPacketCoupons() throws Exception {
        // Position 3 of the main grid opens the red packet list; the wait checks the threshold and
        // stock text of the active coupon.
        CouponActivity coupons = open(home(), true, 3, CouponActivity.class);
        Ui.waitUntil(() -> shows(coupons, "满50.00元可用", "剩余70张|已领30"));
        // The coupon with the 100 threshold belongs to history, so it must not appear among the
        // current ones.
        assertFalse(shows(coupons, "满100.00元可用"));
        Ui.click(coupons.findViewById(R.id.tv_add));
        CouponAddActivity add = Ui.next(coupons, CouponAddActivity.class);
        type(add, R.id.et_denomination, "8");
        type(add, R.id.et_usable_money, "80");
        type(add, R.id.et_number, "20");
        type(add, R.id.et_youxiaoqi, "10");
        // A start on day 2 and an end on day 1 of the same month put the end first, so submitting
        // must fail with the time-order toast.
        pickDate(add.findViewById(R.id.ll_starttime), false, 2);
        pickDate(add.findViewById(R.id.ll_endtime), false, 1);
        Ui.click(add.findViewById(R.id.btn_sure));
        Ui.waitToast("活动结束时间应大于活动开始时间");
        // Moving the end to day 1 of next month puts it after the start, and the confirmation
        // dialog then appears.
        pickDate(add.findViewById(R.id.ll_endtime), true, 1);
        Ui.click(add.findViewById(R.id.btn_sure));
        tap(dialog(), "确定");
        // The add screen finishes itself once the coupon is accepted.
        Ui.waitUntil(add::isFinishing);

        ((PullToRefreshBase<?>) coupons.findViewById(R.id.pullrefresh_scrollview)).pullToRefresh(false);
        ListView list = coupons.findViewById(R.id.listview);
        Ui.waitUntil(() -> list.getAdapter().getCount() == 2);
        tap(row(list, "满80.00元可用"), "撤销");
        // The revoke prompt states 20 unclaimed packets, which matches the 20 issued above.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "本次促销还有20个红包未被领取，是否确认撤销？"));
        tap(dialog(), "确定");
        Ui.waitUntil(() -> list.getAdapter().getCount() == 1);

        // History then holds both the revoked 80 coupon and the older 100 one.
        Ui.click(coupons.findViewById(R.id.tv_history));
        CouponHistoryActivity history = Ui.next(coupons, CouponHistoryActivity.class);
        Ui.waitUntil(() -> shows(history, "满80.00元可用", "满100.00元可用"));
    }

    /** “更多”→折扣管理：未填时提示；设 8.5 折及起止日期 */
    @Test
    public void shopDiscount() throws Exception {
        // Position 1 of the more grid opens the shop discount form.
        AddShopDiscountActivity discount = open(home(), false, 1, AddShopDiscountActivity.class);
        Ui.click(discount.findViewById(R.id.btn_add));
        // With nothing filled in, adding must only produce the hint toast.
        Ui.waitToast("请输入折扣信息和时间");
        type(discount, R.id.fv_discount, "8.5");
        // The period runs from day 1 of this month to day 1 of next month.
        pickDate(discount.findViewById(R.id.ll_starttime), false, 1);
        pickDate(discount.findViewById(R.id.ll_endtime), true, 1);
        Ui.click(discount.findViewById(R.id.btn_add));
        Ui.waitToast("添加成功");
        JSONObject shop = data("shops").getJSONObject(0);
        // The 8.5 is stored on the first shop as 0.85; the date strings are compared lexically, so
        // the end must sort after the start.
        assertEquals("0.85", shop.getString("disRate"));
        assertTrue(shop.getString("disEndDate").compareTo(shop.getString("disBegDate")) > 0);
    }

    /** 店长推荐开卡（CommonFrgmAty TAG 5）：列出其他商户可开的会员卡 */
    @Test
    public void recommendOpenCard() throws Exception {
        MainActivity home = home();
        // The recommendation page is reached through StartAtyServ instead of the grid, and it
        // opens CommonFrgmAty.
        new StartAtyServ(home).goShopperRecommendOpenCard();
        CommonFrgmAty page = Ui.next(home, CommonFrgmAty.class);
        Ui.waitUntil(() -> shows(page, "充值金额¥200.00", "预期年化收益率2.10%", "1人办卡"));
        // An offer with a 100 deposit must not be listed.
        assertFalse(shows(page, "充值金额¥100.00"));
    }

    // ---------------------------------------------------------------- 操作

    /** 从启动界面开始，店主登录第一家店（示例便利店），到商户首页 */
    private static MainActivity home() throws Exception {
        // 每个测试如新装的 App：前一测试留在静态变量中的登录状态清掉
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        // The launcher intent starts MainActivity the way a home screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Five seconds of looper time let the start-up flow run until it opens the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Logs in with the owner's phone and password; index 0 selects the first shop and yields
        // the merchant home.
        return StartApp.logIn(Ui.next(main, LoginActivity.class), "13800000001", "abc12345", 0);
    }

    /** 点首页菜单：main 为主菜单的第 pos 项，否则先点“更多”再点更多菜单的第 pos 项；返回打开的界面 */
    private static <T extends Activity> T open(MainActivity home, boolean main, int pos, Class<T> cls) throws Exception {
        GridView grid = home.findViewById(R.id.gv);
        if (!main) {
            // Position 8 of the main grid is the 更多 entry; it reveals the second grid gv_more, and
            // pos is then counted in that grid.
            Ui.click(grid.getAdapter().getView(8, null, grid));
            grid = home.findViewById(R.id.gv_more);
        }
        // The adapter builds a fresh item view that is clicked, and Ui.next then returns the
        // activity that was started.
        Ui.click(grid.getAdapter().getView(pos, null, grid));
        return Ui.next(home, cls);
    }

    /**
     * FormView fields take the text through their own setText; any other id must be a TextView, or
     * the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        if (v instanceof FormView) {
            ((FormView) v).setText(text);
        } else {
            ((TextView) v).setText(text);
        }
    }

    /** 点 root 中文字为 text 的控件 */
    private static void tap(View root, String text) throws Exception {
        Ui.click(find(root, text));
    }

    /**
     * Searches depth-first in child order for the first TextView whose whole text equals text,
     * returning null when nothing matches; buttons also match because they are TextViews.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Flattens a view tree in pre-order, adding each TextView's text plus '|', including empty and
     * hidden ones; e.g. a row with labels 赵客户 and 待付款 yields 赵客户|待付款|.
     */
    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** 列表所有行（由适配器生成）的文字 */
    private static String rows(View v) {
        // Accepts either a plain ListView or a PullToRefreshListView, whose inner ListView holds
        // the adapter; a list without an adapter gives an empty string.
        ListView list = v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(text(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** 列表中含 text 的一行（由适配器生成，带着它的点击） */
    private static View row(ListView list, String text) {
        // Rows are built fresh with getView(i, null, list), so rows off screen are searched too;
        // the first row containing text wins, and otherwise the test fails.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** 弹出的选择列表中点 text 项 */
    private static void choose(View root, String text) {
        // Items are compared with equals against the adapter items, so this only works where those
        // items are the label strings.
        ListView list = first(root, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** 点日期栏，在弹出的日历中选本月（或下月）的第 day 天 */
    private static void pickDate(View field, boolean nextMonth, int day) throws Exception {
        // popup() is read after the click so that it is the calendar just opened; the day is
        // tapped by its number, matching the first TextView with exactly that label.
        Ui.click(field);
        if (nextMonth) {
            Ui.click(popup().findViewById(R.id.tv_month_add));
        }
        tap(popup(), String.valueOf(day));
    }

    /**
     * Searches depth-first for the first view of the given class, the root included; returns null
     * when there is none.
     */
    private static <V extends View> V first(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = first(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The latest dialog Robolectric recorded, given as a view tree for tap() and text().
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * The content of the last popup window shown in the application.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean shows(android.app.Dialog d, String text) {
        return text(d.getWindow().getDecorView()).contains(text);
    }

    /**
     * True only when every given text appears in the activity's flattened text; with no texts it
     * is true.
     */
    private static boolean shows(Activity a, String... texts) {
        String all = Ui.texts(a);
        for (String t : texts) {
            if (!all.contains(t)) {
                return false;
            }
        }
        return true;
    }

    /** 商品界面第 tab 栏（1 出售中、2 已下架、3 审核中）的列表 */
    private static ListView goodsList(FragmentActivity a, int tab) {
        // Only fragments currently held by the manager are searched; the one whose statusType
        // equals tab supplies its pull-to-refresh list, and otherwise the test fails.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsListFragment && ((GoodsListFragment) f).statusType == tab) {
                return first(f.getView(), PullToRefreshListView.class).getRefreshableView();
            }
        }
        throw new AssertionError("no goods tab " + tab);
    }

    /** 订单界面第 index 栏（0 全部、1 已成功、2 待付款、3 退款）的列表 */
    private static ListView orderList(FragmentActivity a, int index) {
        // Works like goodsList but matches the order fragment's mStatusIndex.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SellerOrdersFragment && ((SellerOrdersFragment) f).mStatusIndex == index) {
                return first(f.getView(), PullToRefreshListView.class).getRefreshableView();
            }
        }
        throw new AssertionError("no order tab " + index);
    }

    /**
     * The array is the one held in the test server's data, so reads see changes the app made, and
     * appends made here change what the app later receives.
     */
    private static JSONArray data(String key) throws Exception {
        return TestApp.server.data.getJSONArray(key);
    }

    /** 图库查询的结果：一行，DATA 列为图片路径 */
    private static class PathCursor extends BaseCursor {
        /**
         * The file path returned for every column of the single row.
         */
        private final String path;

        PathCursor(String path) {
            this.path = path;
        }

        /**
         * Reports a row, so the reader goes on to getString.
         */
        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return path;
        }

        /**
         * There is nothing to release.
         */
        @Override
        public void close() {
        }
    }
}
