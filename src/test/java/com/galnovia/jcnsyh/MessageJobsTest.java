/*
 * Covers the consumer-facing and background parts of the app under Robolectric: the message
 * center, red packets, payment announcements that arrive through several push channels, background
 * location and keep-alive services, web pages, search debug keywords and photo picking. Tests log
 * in through StartApp.logIn or consumer(), and clearLogin() clears the stored user after every
 * test so the next one starts logged out. Expected content comes from the JSON data held by
 * TestApp.server, which tests also read and change directly. Background work is driven by sending
 * broadcasts, starting services with Robolectric and advancing the main looper; the tests then
 * inspect recorded toasts, started intents, alarms and media players.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.application.PollingService;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.receiver.GeTuiIntentService;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconcileActivity;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconcileErrorDealActivity;
import com.galnovia.jcnsyh.seller.ui.MerchantEntryAgreement;
import com.galnovia.jcnsyh.serv.action.SearchServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BarService;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.AlbumActivity;
import com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.user.message.ui.MessageActivity;
import com.galnovia.jcnsyh.user.message.ui.MessageDetailsActivity;
import com.galnovia.jcnsyh.user.message.ui.MessageTabFragment;
import com.galnovia.jcnsyh.user.redpacket.ui.RedActivity;
import com.galnovia.jcnsyh.user.redpacket.ui.RedPackgeDetail;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.utils.TTSUtils;
import com.galnovia.jcnsyh.utils.keepAlive.CancelNoticeService;
import com.galnovia.jcnsyh.utils.keepAlive.IntervalPlayMusicService;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.huawei.hms.support.api.push.PushReceiver;
import com.igexin.sdk.GTIntentService;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import backend.BankServer;

/** 消息、红包、推送语音、网页与小工具 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Logs in from a freshly built login screen with the shared test password, using account index
     * 0.
     */
    private static MainActivity logIn(String phone) throws Exception {
        // splashState is static and survives between tests, so it is reset to 0 before the home
        // screen is reached.
        MainActivity.splashState = 0;
        return StartApp.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "abc12345", 0);
    }

    /** 列表第 i 行的文字 */
    private static String row(ListView list, int i) {
        // Builds row i afresh and flattens it with texts(), so only visible, non-empty labels
        // appear.
        StringBuilder sb = new StringBuilder();
        texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, so no stray '|' separators appear; row 1 in redPackets, for
        // instance, has no 满…元可用 part.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** 个人用户（已实名认证）登录 */
    private static void consumer() throws Exception {
        // The consumer account is marked certified in the server data before the login.
        BankServer.find(TestApp.server.data.getJSONArray("users"), "mobile", "13900000003").put("certified", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Activities started earlier are dropped, so nextIntent below returns the one started by
        // this login.
        shadowOf(login).clearNextStartedActivities();
        Ui.click(login.findViewById(R.id.tv_left));
        ((FormView) login.findViewById(R.id.fv_login_account)).setText("13900000003");
        ((FormView) login.findViewById(R.id.fv_pwd)).setText("abc12345");
        Ui.click(login.findViewById(R.id.btn));
        // Only the intent is checked; MainActivity itself is not built here.
        assertEquals(MainActivity.class.getName(), Ui.nextIntent(login).getComponent().getClassName());
    }

    @After
    public void clearLogin() {
        // Clears the stored user after every test so that a login does not carry over into the
        // next test.
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
    }

    /** 某类消息标签页的列表（页面未建时为 null） */
    private static ListView tab(MessageActivity aty, String msgType) {
        // Returns null while the fragment for msgType is absent or has no view yet, so callers
        // poll until it exists.
        for (Fragment f : aty.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageTabFragment && msgType.equals(((MessageTabFragment) f).msgType) && f.getView() != null) {
                return f.getView().findViewById(R.id.messages_tab_lv);
            }
        }
        return null;
    }

    /** 消息中心：系统消息（未读有红点），点开详情并标为已读；交易消息；其他消息为空 */
    @Test
    public void readMessages() throws Exception {
        MainActivity home = logIn("13800000001");
        // The message icon on the home screen opens the message center.
        Ui.click(home.findViewById(R.id.iv_xiaoxi));
        MessageActivity aty = Ui.next(home, MessageActivity.class);
        // The system tab 01 is ready once its list shows two messages.
        Ui.waitUntil(() -> tab(aty, "01") != null && tab(aty, "01").getAdapter().getCount() == 2);
        ListView system = tab(aty, "01");
        View first = system.getAdapter().getView(0, null, system);
        // The unread first message shows its red dot, and the read second one does not.
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_redpoint).getVisibility());
        assertEquals(View.GONE, system.getAdapter().getView(1, null, system).findViewById(R.id.message_redpoint).getVisibility());
        Ui.click(first);
        MessageDetailsActivity detail = Ui.next(aty, MessageDetailsActivity.class);
        assertTrue(Ui.texts(detail).contains("本周六凌晨2点至4点系统升级，期间暂停收款|2024-05-20 09:00:00|系统升级通知"));
        // Opening the detail marks M0001 as read on the server, where readStatus becomes 02.
        Ui.waitUntil(() -> "02".equals(BankServer.find(TestApp.server.data.getJSONArray("messages"), "msgId", "M0001").getString("readStatus")));
        // Rebuilding row 0 from the adapter shows the dot gone, so the list's own data was updated
        // as well.
        assertEquals(View.GONE, system.getAdapter().getView(0, null, system).findViewById(R.id.message_redpoint).getVisibility());
        // 交易消息
        Ui.click(aty.findViewById(R.id.message_layout2));
        // Layout 2 moves the pager to page 1, the trade message tab 02.
        assertEquals(1, ((ViewPager) aty.findViewById(R.id.message_vp)).getCurrentItem());
        Ui.waitUntil(() -> tab(aty, "02") != null && tab(aty, "02").getAdapter().getCount() == 2);
        assertTrue(Ui.texts(aty).contains("微信收款30.00元已到账"));
        // 其他消息：没有消息，显示空页面
        Ui.click(aty.findViewById(R.id.message_layout4));
        // Tab 04 has no messages, so its list is hidden in favour of the empty page.
        Ui.waitUntil(() -> tab(aty, "04") != null && !tab(aty, "04").isShown());
        assertEquals(0, tab(aty, "04").getAdapter().getCount());
    }

    /** 我的红包：按状态排列（未使用、已使用、已过期），详情显示剩余天数；未登录时为空页面 */
    @Test
    public void redPackets() throws Exception {
        // This screen is built before any login, so its red packet list stays empty.
        RedActivity empty = Robolectric.buildActivity(RedActivity.class).setup().get();
        // 请求结束后仍是空页面
        Ui.waitRequests();
        // The list must still be hidden after all requests have ended.
        assertFalse(empty.findViewById(R.id.red_lv).isShown());
        // consumer() logs in the certified personal user whose packets are listed next.
        consumer();
        RedActivity aty = Robolectric.buildActivity(RedActivity.class).setup().get();
        ListView list = aty.findViewById(R.id.red_lv);
        // Four packets arrive, ordered unused, then used, then expired.
        Ui.waitUntil(() -> list.getAdapter().getCount() == 4);
        // The row text joins the visible labels in layout order: amount, threshold, expiry,
        // currency sign, name, issuer and the rules link.
        assertEquals("10.00|满100.00元可用|有效期至：2099-12-31|¥|新用户红包|示例银行|使用规则|", row(list, 0));
        assertEquals("5.00|有效期至：2098-06-30|¥|咖啡馆专享红包|示例企业|使用规则|", row(list, 1));
        assertTrue(row(list, 2).contains("周末红包"));
        assertTrue(row(list, 3).contains("春节红包") && row(list, 3).contains("有效期至：2020-02-29"));
        shadowOf(list).performItemClick(0);
        RedPackgeDetail detail = Ui.next(aty, RedPackgeDetail.class);
        // The expected count of days is computed from today, so the assertion holds on any run
        // date.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 12, 31));
        String shown = Ui.texts(detail);
        assertTrue(shown, shown.contains("还有" + days + "天过期") && shown.contains("・ 全场通用\n・ 不与其他优惠同享"));
        shadowOf(list).performItemClick(3);
        // The expired packet in row 3 shows no days-left text.
        assertFalse(Ui.texts(Ui.next(aty, RedPackgeDetail.class)).contains("天过期"));
    }

    /** 讯飞语音最近一次播报的文字 */
    private static String spoken() throws Exception {
        // TTSUtils keeps the text to speak in a private field; reflection reads it from the shared
        // instance to get the last announcement.
        java.lang.reflect.Field text = TTSUtils.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(TTSUtils.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * 收款推送语音播报：各推送平台按各自的方式送来“消息id-播报内容”，同一条消息经几个通道到达只播一次；
     * 每条播放到账提示音并由讯飞朗读。点击信鸽通知打开 App，常驻通知也打开 App
     */
    @Test
    public void paymentPushByVoice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every media source reports an 800 ms duration, so tones finish after 800 ms of looper
        // time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // Each MediaPlayer created is recorded, and each announced message is expected to add one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // 个推：启动应用的 GTIntentService，透传消息
        Robolectric.buildService(GeTuiIntentService.class, new Intent(app, GeTuiIntentService.class)
                .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, "P1001-微信收款12.00元".getBytes())).create().startCommand(0, 1);
        // Idling runs the work the service posted: one tone starts and the text after the id is
        // spoken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        // For the payload P1001-微信收款12.00元, the part before the first '-' is the id and the rest
        // is spoken.
        assertEquals("微信收款12.00元", spoken());
        // 同一条消息又经华为、小米到达：不再播报
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MSG_DATA, "{\"content\":\"P1001-微信收款12.00元\"}".getBytes()));
        app.sendBroadcast(xiaomi(PushMessageReceiver.KIND_PASS_THROUGH, "P1001-微信收款12.00元"));
        shadowOf(Looper.getMainLooper()).idle();
        // Copies of P1001 arriving through Huawei and Xiaomi must create no new player, because
        // that id was already announced.
        assertEquals(1, sounds.size());
        // 新消息：小米通知、华为透传、极光自定义消息、信鸽文本消息
        app.sendBroadcast(xiaomi(PushMessageReceiver.KIND_NOTIFICATION_ARRIVED, "P1002-支付宝收款8.50元"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付宝收款8.50元", spoken());
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MSG_DATA, "{\"content\":\"P1003-联名卡收款100.00元\"}".getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("联名卡收款100.00元", spoken());
        // JPush carries the text in EXTRA_MESSAGE of its custom message broadcast.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "P1004-微信收款3.00元"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信收款3.00元", spoken());
        // 上一条还在播报时又到一条：读完上一条再读它；播报内容里的“-”照读；没有“-”的不致崩溃
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "P1005-2024-05-20 微信收款6.00元"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "P1006-微信收款7.00元"));
        // Tasks run one at a time until the sixth player exists: players 1 to 4 came from P1001 to
        // P1004, and 5 and 6 from P1005 and P1006; at that point P1005's text is still the last
        // spoken, so the second message waits for the first.
        while (sounds.size() < 6) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Only the first '-' separates the id from the text, so the dashes in the date are read
        // out.
        assertEquals("2024-05-20 微信收款6.00元", spoken());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信收款7.00元", spoken());
        // P1007 has no '-', and the broadcast must still be handled without a crash.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "P1007"));
        shadowOf(Looper.getMainLooper()).idle();
        // XG text messages carry no id, and the content is spoken as it is.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "银联收款20.00元"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("银联收款20.00元", spoken());
        // Eight players: one each for P1001, P1002 to P1007 and the XG message; the duplicates
        // added none.
        assertEquals(8, sounds.size());
        // 点击信鸽通知
        shadowOf((android.app.Application) app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_CLICKED)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "银联收款20.00元"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
        // 常驻通知（BarService）
        BarService bar = Robolectric.buildService(BarService.class).create().startCommand(0, 1).get();
        Notification n = shadowOf(bar).getLastForegroundNotification();
        // The foreground notification reads the app name followed by 正在运行.
        assertEquals(app.getString(R.string.app_name) + "正在运行", shadowOf(n).getContentText());
        // Sending the content PendingIntent records the started activity in the application
        // shadow.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * 后台定位与保活：定位替身的结果写入 AppState（调试关键字 location 显示）；启动时排定的 PollingService
     * 每 5 秒检查极光推送连接；锁屏时启动保活服务，静音循环播放；常驻通知服务带起 CancelNoticeService
     */
    @Test
    public void backgroundLocationAndKeepAlive() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // 启动时未授权定位：定位停止
        Ui.waitUntil(() -> !AppState.locating);
        // Granting fine location and enabling GPS with a last known fix let the next start locate.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // 打开 App：界面恢复时重新定位，并排定轮询
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Resuming MainActivity locates again and stores latitude, then longitude, in
        // AppState.coordinates.
        Ui.waitUntil(() -> AppState.coordinates[0] == 30.2741 && AppState.coordinates[1] == 120.1551);
        assertTrue(AppState.locating);
        // The location keyword shows the stored coordinates as a toast, as
        // lat=30.2741;lon=120.1551.
        new SearchServ(main).debugTest("location");
        assertEquals("lat=30.2741;lon=120.1551", ShadowToast.getTextOfLatestToast());
        // 轮询：闹钟到时启动 PollingService，它检查推送连接后 5 秒后再来
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This is the alarm scheduled at start-up for PollingService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Started services are cleared so that the next one recorded is the one the alarm starts.
        shadowOf((android.app.Application) app).clearStartedServices();
        alarm.operation.send();
        Intent poll = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(PollingService.class.getName(), poll.getComponent().getClassName());
        // before and after bracket the service run, so the rescheduled alarm must fall between
        // before + 5000 and after + 5000 ms; e.g. before 1000 and after 1003 allow 6000 to 6003.
        long before = System.currentTimeMillis();
        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
        long after = System.currentTimeMillis();
        // The poll is expected to leave the JPush connection up.
        assertTrue(JPushInterface.getConnectionState(app));
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue("next poll in " + (next - before), next >= before + 5000 && next <= after + 5000);
        // 保活：锁屏时确保静音播放服务在运行
        shadowOf((android.app.Application) app).clearStartedServices();
        // A screen-off broadcast must start IntervalPlayMusicService.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent keep = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(IntervalPlayMusicService.class.getName(), keep.getComponent().getClassName());
        Robolectric.buildService(IntervalPlayMusicService.class, keep).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sounds.size());
        // The keep-alive sound plays at volume 0.
        assertEquals(0f, sounds.get(0).getLeftVolume(), 0);
        // Five minutes of looper time must bring exactly one more player, so playback repeats
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(2, sounds.size());
        // 常驻通知服务
        shadowOf((android.app.Application) app).clearStartedServices();
        // Starting BarService must in turn start CancelNoticeService.
        Robolectric.buildService(BarService.class).create().startCommand(0, 1);
        assertEquals(CancelNoticeService.class.getName(),
                shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * 网页：首页“帮助”、对账页“年度账单”、入驻协议、语音播报引导的“绑定公众号”（15 秒后可确定）；
     * 本行页面带上 from=android&bankCode 与登录 Cookie，由服务端给出；页面载入出错时显示错误页
     */
    @Test
    public void webPages() throws Exception {
        MainActivity home = logIn("13800000001");
        // The expected URLs use the plain form of ServerUrls.baseUrl.
        String base = UrlUtils.plain(ServerUrls.baseUrl);
        Ui.click(home.findViewById(R.id.iv_help));
        WebView help = Ui.next(home, UrlJumpActivity.class).findViewById(R.id.web);
        // The help page URL gets from=android and the bank code added.
        assertEquals(base + "/shop_helpList.h5?from=android&bankCode=EXAMPLE", shadowOf(help).getLastLoadedUrl());
        // Ui.page gives the content the test server returns for the WebView's URL.
        assertTrue(Ui.page(help).contains("<li>如何开通语音播报？</li>"));
        // 年度账单
        SellerReconcileActivity reconcile = Robolectric.buildActivity(SellerReconcileActivity.class,
                new Intent(home, SellerReconcileActivity.class).putExtra("reconciliation", "1")).setup().get();
        // With reconciliation set to 1, the 对账 button opens the annual bill for the current year.
        Ui.click(reconcile.findViewById(R.id.duizhang));
        WebView bill = Ui.next(reconcile, UrlJumpActivity.class).findViewById(R.id.web);
        String year = String.valueOf(LocalDate.now().getYear());
        // The page text starts with the response status, here 200, and carries the shop name and
        // year.
        assertTrue(Ui.page(bill), Ui.page(bill).startsWith("200 ") && Ui.page(bill).contains("示例便利店 " + year + "年度账单"));
        // 入驻协议
        MerchantEntryAgreement sign = Robolectric.buildActivity(MerchantEntryAgreement.class, new Intent(home, MerchantEntryAgreement.class)).setup().get();
        // The agreement names the logged-in shop and its code.
        assertTrue(Ui.page(sign.findViewById(R.id.web)).contains("甲方：示例便利店（S0001）"));
        // 绑定公众号：与语音播报引导页所发的 Intent 相同
        UrlJumpActivity wechat = Robolectric.buildActivity(UrlJumpActivity.class, new Intent(home, UrlJumpActivity.class)
                .putExtra("url", ApiConfig.ServerUrls.H5PageUrls.bindWechatTempPage + "?officialName=示例公众号")
                .putExtra("title", "绑定公众号").putExtra("showButton", "Y")).setup().get();
        // showButton Y adds the 确定 button beside the title.
        assertTrue(Ui.texts(wechat).contains("绑定公众号|确定"));
        // The page is given the logged-in phone number.
        assertTrue(Ui.page(wechat.findViewById(R.id.web)), Ui.page(wechat.findViewById(R.id.web)).contains("以手机号 13800000001 绑定后"));
        // Tapping 确定 at once is ignored; after 15 s of looper time the same tap closes the screen.
        Ui.click(wechat.findViewById(R.id.tv_sure));
        assertFalse(wechat.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Ui.click(wechat.findViewById(R.id.tv_sure));
        assertTrue(wechat.isFinishing());
        // 服务端没有的页面：WebView 报告载入出错，改显示错误页
        UrlJumpActivity missing = Robolectric.buildActivity(UrlJumpActivity.class, new Intent(home, UrlJumpActivity.class)
                .putExtra("url", ServerUrls.baseUrl + "/noSuchPage.h5")).setup().get();
        WebView web = missing.findViewById(R.id.web);
        // The URL the WebView was given; it is used both for the error callback and for the
        // expected error page address.
        String url = shadowOf(web).getLastLoadedUrl();
        // The server answers the unknown page with status 404.
        assertTrue(Ui.page(web).startsWith("404 "));
        // The client's error callback is invoked directly, as the WebView would do on a failed
        // load.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "404", url);
        // The error page gets the failed URL, encoded with Uri.encode, and the bank id EXAMPLE.
        assertEquals("file:///android_asset/error.html?reqUrl=" + Uri.encode(url) + "&BID=EXAMPLE", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * 搜索框的调试关键字（本版本没有搜索界面：以它所用的 SearchServ 运行）：普通文字不是关键字；包名、服务地址、
     * 日志开关；关闭连接测试（删去测试设置，退出登录并重启），再打开（以当前服务地址存为测试设置）
     */
    @Test
    public void debugKeywords() throws Exception {
        MainActivity home = logIn("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        // debugTest returns false for ordinary text and true for a keyword.
        SearchServ search = new SearchServ(home);
        assertFalse(search.debugTest("咖啡"));
        assertTrue(search.debugTest("package"));
        // package shows the application id, and serviceAddr shows the plain server address.
        assertEquals("com.galnovia.jcnsyh", ShadowToast.getTextOfLatestToast());
        search.debugTest("serviceAddr");
        assertEquals(UrlUtils.plain(ServerUrls.baseUrl), ShadowToast.getTextOfLatestToast());
        search.debugTest("openLog");
        // openLog and closeLog switch the static Log.open flag.
        assertTrue(com.galnovia.jcnsyh.utils.Log.open);
        search.debugTest("closeLog");
        assertFalse(com.galnovia.jcnsyh.utils.Log.open);
        // 关闭连接测试
        shadowOf((android.app.Application) app).clearNextStartedActivities();
        // This keyword closes connection testing: it shows the toast closeTest, empties the saved
        // test config, logs the user out and starts MainActivity.
        search.debugTest("yinfeng2013");
        assertEquals("closeTest", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsUtils.getPref(app, "MY_TEST_CONFIG", ""));
        assertFalse(UserInfo.loggedIn);
        assertEquals(MainActivity.class.getName(), shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
        // One second later the home screen starts the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // 打开连接测试
        new SearchServ(app).debugTest("yinfeng2016");
        assertEquals("openTest", ShadowToast.getTextOfLatestToast());
        assertEquals(UrlUtils.plain(ServerUrls.baseUrl), new JSONObject(PrefsUtils.getPref(app, "MY_TEST_CONFIG", "").toString()).getString("subUrl"));
    }

    /**
     * 从相册选照片（对账差错页先拍一张，再“从相册选择”）：全部照片与各相册，连同拍的最多 5 张（再选提示），可取消；完成后交回差错页
     */
    @Test
    public void pickPhotos() throws Exception {
        logIn("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        // 手机相册：相机 4 张、截图 2 张
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        // Six PNG files are written and listed: indexes 0 to 3 in Camera, and 4 and 5 in
        // Screenshots.
        for (int i = 0; i < 6; i++) {
            File photo = new File(app.getExternalFilesDir(null), "IMG_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            media.addRow(new Object[]{photo.getPath(), photo.getName(), i < 4 ? "Camera" : "Screenshots"});
        }
        // Every query to the media store authority returns this same cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return media; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // The error-handling page is opened with a trade code and a trade count.
        SellerReconcileErrorDealActivity error = Robolectric.buildActivity(SellerReconcileErrorDealActivity.class,
                new Intent(app, SellerReconcileErrorDealActivity.class).putExtra("code", "RB0001035").putExtra("tradeNum", "3")).setup().get();
        // 先拍一张照片（相机交回缩略图）
        Ui.click(error.findViewById(R.id.ll_uploadimage));
        // The popup's camera item starts the capture intent.
        Ui.click(shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera));
        Intent camera = Ui.nextIntent(error);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with an 8 by 8 thumbnail in the data extra, and it becomes the first
        // selected photo.
        shadowOf(error).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Ui.click(error.findViewById(R.id.ll_uploadimage));
        Ui.click(shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo));
        Intent pick = Ui.nextIntent(error);
        // The album screen is built from the same intent the error page started.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        // All photos are shown under 相机胶卷 with 6, and the camera photo already counts as 1 of 5.
        assertTrue(Ui.texts(album), Ui.texts(album).contains("相机胶卷|6|"));
        assertTrue(Ui.texts(album), Ui.texts(album).contains("已选|1|/|5|"));
        GridView grid = album.findViewById(R.id.album_gridview);
        // Of the six clicks, those on photos 0 to 3 raise the count from 1 to 5, and those on
        // photos 4 and 5 are refused with the limit toast.
        for (int i = 0; i < 6; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        assertEquals("图库最多只能选择5张照片哟", ShadowToast.getTextOfLatestToast());
        // Clicking photo 0 again deselects it, leaving 4 of 5.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(Ui.texts(album).contains("已选|4|/|5|"));
        // 只看截图相册
        Ui.click(album.findViewById(R.id.album_showpopwindow));
        ListView folders = shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.album_popupwindow_lv);
        // There are three folders: all photos, Camera and Screenshots.
        assertEquals(3, folders.getAdapter().getCount());
        // Choosing the third folder shows only the two screenshots.
        shadowOf(folders).performItemClick(2);
        assertTrue(Ui.texts(album).contains("Screenshots|2|"));
        assertEquals(2, grid.getAdapter().getCount());
        Ui.click(album.findViewById(R.id.album_submit));
        assertTrue(album.isFinishing());
        // The album's result is passed back to the error page against the intent that page
        // started.
        Ui.handBack(error, pick, album);
        // The error page's grid then holds 4 entries, the same count as was selected in the album.
        assertEquals(4, ((GridView) error.findViewById(R.id.gv)).getAdapter().getCount());
    }

    /**
     * Builds the Xiaomi receive broadcast for this package with the message kind and content.
     */
    private static Intent xiaomi(int kind, String content) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind).putExtra(PushMessageReceiver.EXTRA_CONTENT, content);
    }
}
