/*
 * Drives the customer-facing screens of the app through Robolectric: the home page, city choice,
 * shop lists, shop details, reviews, code scanning and the shop map. Each test builds the screens
 * it needs directly, or from the Intent the previous screen tried to start, and reads back views,
 * toasts, dialogs and the server's data. The private helpers at the end load the home page, open a
 * shop, log in as the shop owner or as a personal user, place the device location and feed scan
 * results. Tests that need a logged-in user or a location must call consumer(), merchant() or
 * locate() before building the screens that read them.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.c_2;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.bill.ui.BillConfirmOrderActivity;
import com.galnovia.jcnsyh.home.HomeFrgm;
import com.galnovia.jcnsyh.home.ui.CitiesActivity;
import com.galnovia.jcnsyh.mmbcard.ui.SellerCardCollectionActivity;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.shop.ui.AllSortActivity;
import com.galnovia.jcnsyh.shop.ui.EvaluateListActivity;
import com.galnovia.jcnsyh.shop.ui.GoodsDetailActivity;
import com.galnovia.jcnsyh.shop.ui.ShopDetailActivity;
import com.galnovia.jcnsyh.ticket.verify.ui.SellerVerifyCodeCheckActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.evaluation.ui.EvaluationActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.uicommon.ui.ShowLocationOnMapActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BankServer;

/**
 * 顾客首页与商户。顾客首页 HomeFrgm 在本商户版 App 中没有页签，按 App 承载 Fragment 的方式
 * （CommonFrgmAty 在 fl_comm 中放入 Fragment）运行；其余界面都从首页或其调用者构造的 Intent 打开。
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerJobsTest {

    /** 启动界面开屏时做的初始化（图片加载器），这里各界面直接打开 */
    @Before
    public void appStarted() {
        ImageUtils.initImageLoader(RuntimeEnvironment.getApplication());
    }

    /** 首页加载广告与精选商户；未登录点消息提示登录；点商户、“附近”进入商户详情与商户列表 */
    @Test
    public void browseHome() throws Exception {
        // home() hosts HomeFrgm and clears any Intents it started, so the clicks below are the
        // only source of Ui.nextIntent results.
        CommonFrgmAty home = home();
        GridView grid = home.findViewById(R.id.gv_shopper);
        // Ads and featured shops arrive asynchronously, so the grid is polled until its adapter
        // holds all three featured shops before any row is read.
        Ui.waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.slideShowView).getVisibility());
        // Rows are built straight from the adapter with getView(position, null, grid); position 1
        // is the second featured shop.
        assertEquals("示例咖啡馆", text(grid.getAdapter().getView(1, null, grid), R.id.tv_name));
        assertEquals("优惠买单8.5折起", text(grid.getAdapter().getView(1, null, grid), R.id.tv_discount));
        assertEquals("尽享优惠", text(grid.getAdapter().getView(2, null, grid), R.id.tv_discount));

        // Nobody is logged in yet, so the message icon shows a toast and starts a screen instead
        // of opening messages.
        Ui.click(home.findViewById(R.id.iv_xiaoxi));
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        // The started Intent is only inspected, not launched; it carries userType "01".
        assertEquals("01", Ui.nextIntent(home).getStringExtra("userType"));

        Ui.click(grid.getAdapter().getView(1, null, grid));
        // next() checks that the started screen is ShopDetailActivity before the shop code is read
        // from the Intent.
        assertEquals("S0002", next(home, ShopDetailActivity.class).getStringExtra("shopCode"));
        Ui.click(home.findViewById(R.id.ll_fujin));
        CommonFrgmAty list = Ui.next(home, CommonFrgmAty.class);
        // The "nearby" entry opens another CommonFrgmAty, told apart from the home host by TAG 4
        // instead of the 0 used in home().
        assertEquals(4, list.getIntent().getIntExtra("TAG", 0));
    }

    /** 定位到宁波，首页提示切换并切换；再在城市列表中选杭州 */
    @Test
    public void chooseCity() throws Exception {
        // 新开的 App：本次运行尚未提示过，也没有选过城市
        User.cityDialogCanShow = true;
        // An empty area name counts as "no city chosen", so the location below differs from the
        // current city and the switch prompt can appear.
        User.areaName = "";
        // Passing an address makes locate() also deliver a located result with that address to the
        // app's location callback; the prompt text uses the city from it.
        locate(29.87, 121.55, "浙江省宁波市海曙区中山东路1号");

        CommonFrgmAty home = home();
        // The prompt is raised asynchronously after the location arrives, so the test waits for a
        // dialog that is actually showing.
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您当前位置发生变化，是否切换到 宁波市", text(prompt.findViewById(R.id.ivContent)));
        // Confirming the prompt switches the home page's city label to the located city.
        Ui.click(prompt.findViewById(R.id.sure_tv));
        assertEquals("宁波市", text(home.findViewById(R.id.tv_addr)));

        Ui.click(home.findViewById(R.id.ll_addr));
        CitiesActivity cities = Ui.next(home, CitiesActivity.class);
        assertEquals("宁波市", text(cities.findViewById(R.id.selected_city)));
        ListView list = cities.findViewById(R.id.listView1);
        // The list holds two rows; the assertions after the click show that row 0 is Hangzhou.
        assertEquals(2, list.getAdapter().getCount());
        // Clicking a city finishes the list screen and stores the choice in two places: the
        // "userArea" preferences (area code) and the static User.areaName.
        list.performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        assertEquals("330100", cities.getSharedPreferences("userArea", 0).getString("areaCode", ""));
        assertEquals("杭州市", User.areaName);
    }

    /** 全部商户分页加载，到底提示；按分类、全部分类、车服务过滤；未登录买单去登录 */
    @Test
    public void browseShopList() throws Exception {
        CommonFrgmAty home = home();
        Ui.click(home.findViewById(R.id.ll_fujin));
        CommonFrgmAty shops = Ui.next(home, CommonFrgmAty.class);
        PullToRefreshListView pull = shops.findViewById(R.id.lv);
        ListView list = pull.getRefreshableView();
        // The first page of all shops fills 10 rows.
        Ui.waitUntil(() -> list.getAdapter().getCount() == 10);
        // pullToRefresh(true) asks for the next page; the count reaching 12 means that page added
        // two rows.
        pull.pullToRefresh(true);
        Ui.waitUntil(() -> list.getAdapter().getCount() == 12);
        pull.pullToRefresh(true);
        // Advancing the main looper by one second lets the third, empty load finish and post its
        // "all loaded" toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已经加载全部了", ShadowToast.getTextOfLatestToast());

        Ui.click(shops.findViewById(R.id.foods));
        // The food category filter narrows the list to three shops.
        Ui.waitUntil(() -> list.getAdapter().getCount() == 3);
        Ui.click(shops.findViewById(R.id.all_shop));
        Intent request = Ui.nextIntent(shops);
        // Ui.nextIntent does not launch the category screen, so it is built here from the same
        // request Intent, letting the result match that request.
        AllSortActivity sort = Robolectric.buildActivity(AllSortActivity.class, request).setup().get();
        ListView parents = sort.findViewById(R.id.lv_parent);
        Ui.waitUntil(() -> parents.getAdapter().getCount() == 9);
        // Parent category 1 is picked first so that the child list holds its children, then child
        // 2 is picked.
        parents.performItemClick(null, 1, 1);
        ((ListView) sort.findViewById(R.id.lv_child)).performItemClick(null, 2, 2);
        // handBack returns the category screen's result to the shop list, which reloads with the
        // chosen category.
        Ui.handBack(shops, request, sort);
        Ui.waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("宁波海鲜楼(天一商圈)", text(row, R.id.tv_name));

        Ui.click(row.findViewById(R.id.btn_bill));
        // No one is logged in, so paying the bill opens the login screen; Ui.next fails if another
        // screen starts.
        Ui.next(shops, LoginActivity.class);

        // The car service entry lives on the home page and opens its own list host.
        Ui.click(home.findViewById(R.id.ll_xiche));
        CommonFrgmAty car = Ui.next(home, CommonFrgmAty.class);
        ListView carList = ((PullToRefreshListView) car.findViewById(R.id.lv)).getRefreshableView();
        Ui.waitUntil(() -> carList.getAdapter().getCount() == 1);
        assertEquals("车之家洗车中心(武林商圈)", text(carList.getAdapter().getView(0, null, carList), R.id.tv_name));
    }

    /** 商户详情（商品、评价）；个人用户收藏、取消收藏，持卡商户买单进联名卡，无卡商户进优惠买单；商户不能收藏 */
    @Test
    public void shopDetails() throws Exception {
        // Favouriting and the pay button depend on a logged-in personal user, so the consumer logs
        // in first.
        consumer();
        ShopDetailActivity shop = shop("S0001");
        assertShows(shop, "杭州市下城区武林路100号");
        assertShows(shop, "优惠买单，9.0折起！");
        ListView goods = shop.findViewById(R.id.lv_mygoods);
        // The goods list is already filled because shop() waits for its adapter.
        assertEquals(2, goods.getAdapter().getCount());
        Ui.click(goods.getAdapter().getView(1, null, goods));
        GoodsDetailActivity detail = Ui.next(shop, GoodsDetailActivity.class);
        waitShows(detail, "50元代金券");
        assertShows(detail, "¥45.00");

        // The same button toggles: the first click adds the favourite, the second removes it.
        Ui.click(shop.findViewById(R.id.rl_right_img));
        Ui.waitToast("收藏成功");
        Ui.click(shop.findViewById(R.id.rl_right_img));
        Ui.waitToast("取消收藏");

        Ui.click(shop.findViewById(R.id.tv_goto_pay2));
        // Shop S0001 has a co-branded card for this user, so paying routes to card collection with
        // the card's account number.
        assertEquals("8801000001", next(shop, SellerCardCollectionActivity.class).getStringExtra("accountNo"));
        ShopDetailActivity cinema = shop("C0004");
        Ui.click(cinema.findViewById(R.id.tv_goto_pay2));
        // Shop C0004 has no card, so paying routes to the discount bill screen; the shop code
        // travels in the extras bundle.
        assertEquals("C0004", next(cinema, BillConfirmOrderActivity.class).getExtras().getString("shopCode"));

        // Logging in as the shop owner replaces the personal user for the rest of the test.
        merchant();
        ShopDetailActivity own = shop("S0002");
        Ui.click(own.findViewById(R.id.rl_right_img));
        assertEquals("商家无法收藏自己", ShadowToast.getTextOfLatestToast());
    }

    /** 对一笔联名卡消费评价（未打分先提示）；商户详情的评价摘要与“查看全部评价”列表随之更新 */
    @Test
    public void reviews() throws Exception {
        consumer();
        // 商户已用顾客的联名卡收款
        TestApp.server.data.getJSONArray("cardConsumes").put(new JSONObject().put("consumeCode", "7700000000000001")
                .put("accountNo", "8801000001").put("shopCode", "S0001").put("consumeStatus", "03"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class)
                .putExtra("code", "7700000000000001").putExtra("evalutionType", 2);
        EvaluationActivity write = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
        ((EditText) write.findViewById(R.id.et_content)).setText("牛奶新鲜，结账快");
        Ui.click(write.findViewById(R.id.btn));
        // The text alone is rejected until a star rating is set.
        assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) write.findViewById(R.id.rb_mark)).setRating(3);
        Ui.click(write.findViewById(R.id.btn));
        Ui.waitToast("评价成功");
        // A successful review finishes the screen.
        assertTrue(write.isFinishing());

        ShopDetailActivity shop = shop("S0001");
        // After the new review, shop S0001 shows three reviews and the full list averages 4.0.
        waitShows(shop, "3条评价");
        Ui.click(shop.findViewById(R.id.tv_all_evalution));
        EvaluateListActivity list = Ui.next(shop, EvaluateListActivity.class);
        waitShows(list, "3条评价");
        assertShows(list, "4.0分");
        assertShows(list, "牛奶新鲜，结账快");
    }

    /** 商户在首页扫码：无效码提示；商户码进商户详情，券码进验券，联名卡码进联名卡收款 */
    @Test
    public void scanCodes() throws Exception {
        merchant();
        CommonFrgmAty home = home();
        // Scanning plain text that is not one of the app's links is rejected with a toast.
        scan(home, "hello");
        assertEquals("请扫描有效的二维码", ShadowToast.getTextOfLatestToast());
        // Each link below carries its code in a query parameter; the home page chooses the target
        // screen from the link's path.
        scan(home, "https://www.bank.example/ifp/shopQrCode.h5?code=S0002");
        assertEquals("S0002", next(home, ShopDetailActivity.class).getStringExtra("shopCode"));
        scan(home, "https://www.bank.example/ifp/shopConsumption.h5?usePassword=100120023003");
        SellerVerifyCodeCheckActivity ticket = Ui.next(home, SellerVerifyCodeCheckActivity.class);
        // The ticket code from the usePassword parameter is shown on the verification screen.
        assertShows(ticket, "100120023003");
        scan(home, "https://www.bank.example/ifp/scanVipQrCodeId.h5?vipQrCodeId=VQ20240001");
        assertEquals("VQ20240001", next(home, SellerCardCollectionActivity.class).getStringExtra("vipQrCodeId"));
        scan(home, "https://www.bank.example/ifp/marketingtShopVipCard.h5?cardCode=VC0001&userCode=1");
        // A membership card link needs a personal login, so the logged-in shop owner is told to
        // switch accounts.
        assertEquals("请退出当前账户，以个人身份登录", ShadowToast.getTextOfLatestToast());
    }

    /** 商户详情点地址，在地图上显示商户与自己的位置 */
    @Test
    public void shopOnMap() throws Exception {
        // Only the device location is set; with a null address no result is pushed to the app's
        // location callback.
        locate(30.2600, 120.1500, null);
        ShopDetailActivity shop = shop("S0002");
        Ui.click(shop.findViewById(R.id.address));
        Intent intent = Ui.nextIntent(shop);
        // The controller is kept so the activity can be taken through its closing lifecycle at the
        // end of the test.
        ActivityController<ShowLocationOnMapActivity> controller = Robolectric.buildActivity(ShowLocationOnMapActivity.class, intent).setup();
        ShowLocationOnMapActivity map = controller.get();
        // The map screen shows the address and the shop name in one text, separated by "|".
        assertShows(map, "杭州市上城区湖滨路20号|示例咖啡馆");
        MapView view = map.findViewById(R.id.bmapView);
        // Two markers are expected: the shop's position first, then the device's own.
        Ui.waitUntil(() -> view.getMap().getOverlays().size() == 2);
        assertEquals(30.2592, ((Marker) view.getMap().getOverlays().get(0)).getPosition().latitude, 1e-6);
        // The second marker's longitude is the 120.15 given to locate() above.
        assertEquals(120.15, ((Marker) view.getMap().getOverlays().get(1)).getPosition().longitude, 1e-6);
        controller.pause().stop().destroy();
    }

    // ---------------------------------------------------------------- 工具

    /** 顾客首页，按 CommonFrgmAty 放入 Fragment 的方式承载（开屏已结束） */
    private static CommonFrgmAty home() {
        // splashState 0 marks the launch screen as finished before the home page is hosted.
        MainActivity.splashState = 0;
        CommonFrgmAty host = Robolectric.buildActivity(CommonFrgmAty.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonFrgmAty.class).putExtra("TAG", 0)).setup().get();
        Fragment home = new HomeFrgm();
        // Puts HomeFrgm into the host's fl_comm container, as CommonFrgmAty does with its own
        // fragments; idling the main looper then runs the commit and the work it posts.
        host.getFragmentManager().beginTransaction().replace(R.id.fl_comm, home).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // 之前的界面（如启动时的权限请求）已处理
        shadowOf(host).clearNextStartedActivities();
        return host;
    }

    /** 商户详情，以 StartAtyServ.goShopDetail 构造的 Intent 打开，等详情加载完 */
    private static ShopDetailActivity shop(String code) throws Exception {
        // Built with only the shopCode extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("shopCode", code);
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        ListView goods = shop.findViewById(R.id.lv_mygoods);
        // Loading is done when the main scroll view is visible, the rating text is filled and the
        // goods list has an adapter; reading any of them earlier could see empty views.
        Ui.waitUntil(() -> shop.findViewById(R.id.svMain).getVisibility() == View.VISIBLE
                && text(shop.findViewById(R.id.tv_rate)).length() > 0 && goods.getAdapter() != null);
        // Clears Intents started while loading, so the test's clicks are the first thing next()
        // and Ui.nextIntent see.
        shadowOf(shop).clearNextStartedActivities();
        return shop;
    }

    /** 店主登录（商户账户） */
    private static void merchant() throws Exception {
        // The last argument is the index of the shop chosen after login; 0 picks the first.
        StartApp.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "abc12345", 0);
    }

    /** 已实名认证的个人用户登录，主页同步出用户类型 01 */
    private static void consumer() throws Exception {
        // Marks this user as certified in the server data before login, so the login response
        // reports a certified personal user.
        BankServer.find(TestApp.server.data.getJSONArray("users"), "mobile", "13900000003").put("certified", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clearNextStartedActivities();
        Ui.click(login.findViewById(R.id.tv_left));
        ((FormView) login.findViewById(R.id.fv_login_account)).setText("13900000003");
        ((FormView) login.findViewById(R.id.fv_pwd)).setText("abc12345");
        Ui.click(login.findViewById(R.id.btn));
        MainActivity.splashState = 0;
        // The login screen only requests MainActivity; the main screen is built from that request
        // so it starts as after a real login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
        // Login is complete once the stored user reports type "01".
        Ui.waitUntil(() -> "01".equals(new UserServ(main).getUser().userType));
    }

    /**
     * 手机已开定位并授权，所在位置为 lat,lon（百度定位替身从 LocationManager 取得）；address 不为空时
     * 百度定位回报带地址的位置（替身取不到地址：测试环境的 Geocoder 没有数据），交给 App 的定位监听
     */
    private static void locate(double lat, double lon, String address) throws Exception {
        // App 启动时的定位（定位未开）先结束
        Ui.waitUntil(() -> !AppState.locating);
        // Permission, enabled location, enabled GPS provider and a last known GPS fix are all set,
        // so the app's location lookup finds this position.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        if (address != null) {
            ((VtoBankApplication) app).new LocationCallback().a(new c_2(lat, lon, address));
        }
    }

    /** from 启动的下一个界面的 Intent（不打开该界面，它属于别的任务） */
    private static Intent next(Activity from, Class<?> cls) throws Exception {
        // Returns the Intent without launching it and fails if it targets another class.
        Intent intent = Ui.nextIntent(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the scan button, answers the camera request it started with RESULT_OK and the scanned
     * text in codedContent, then idles the main looper so the home page handles the result before
     * the caller asserts.
     */
    private static void scan(Activity from, String content) throws Exception {
        Ui.click(from.findViewById(R.id.ll_saosao));
        Intent camera = Ui.nextIntent(from);
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitShows(Activity a, String text) throws Exception {
        // If the wait fails with an AssertionError, assertShows runs once more so the failure
        // message lists the texts on screen.
        try {
            Ui.waitUntil(() -> Ui.texts(a).contains(text));
        } catch (AssertionError e) {
            assertShows(a, text);
        }
    }

    private static void assertShows(Activity a, String text) {
        // The failure message is the screen's text, so a failing check shows what was displayed
        // instead.
        assertTrue(Ui.texts(a), Ui.texts(a).contains(text));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        // The view must be a TextView; any other view fails with a ClassCastException.
        return ((TextView) v).getText().toString();
    }
}
