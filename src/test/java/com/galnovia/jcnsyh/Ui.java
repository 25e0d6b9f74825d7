/*
 * Helpers shared by the tests. Robolectric's main looper only advances when driven, while HTTP
 * runs on real threads, so every wait is a loop. The loop idles the looper, checks a condition and
 * sleeps 20 ms, failing after 10 seconds. click, waitToast, waitRequests, nextIntent and next all
 * build on waitUntil. texts flattens visible TextViews into a '|'-joined string that the tests
 * search. logInConsumer and page serve test classes beyond those here.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** 测试工具：等待 HTTP 线程、取下一个界面、读出界面上可见的文字 */
public final class Ui {
    private Ui() {
    }

    /** 让主线程处理消息，直到条件成立（最多 10 秒） */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, and the condition is checked after each looper pass,
        // so a condition that is already true returns after a single pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop; the latest toast in the message often shows
                // why the screen never got there.
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The short sleep gives HTTP threads time to finish and post their results before the
            // next looper pass.
            Thread.sleep(20);
        }
    }

    /** 像人一样点击：App 对 500 毫秒内的连续点击做了全局防抖 */
    public static void click(View v) throws Exception {
        // Sleeping 510 ms keeps each click outside the 500 ms window even when clicks follow one
        // another directly.
        Thread.sleep(510);
        v.performClick();
        // Runs the work the click posted, so callers can check synchronous results right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等到出现这条 toast，且发出它的请求已经结束 */
    public static void waitToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Also waits for the request to end, so the next step does not race that request's later
        // work.
        waitRequests();
    }

    /** 等到 App 的请求都已结束（OkHttp 的调用与旧接口的 HttpThread），结果已交给界面 */
    public static void waitRequests() throws Exception {
        waitUntil(() -> {
            // Read by reflection; null before the first OkHttp request or after TestApp clears it,
            // in which case only the thread scan below applies.
            okhttp3.OkHttpClient client = ReflectionHelpers.getStaticField(com.galnovia.jcnsyh.utils.http.HttpHelper.class, "sharedClient");
            if (client != null && client.dispatcher().runningCallsCount() > 0) {
                return false;
            }
            // The thread scan also catches work the dispatcher count misses, such as HttpThread
            // instances and OkHttp threads still named after a running call.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // OkHttp 执行调用时把线程改名为“OkHttp 地址”，结束后改回
                if (t instanceof com.galnovia.jcnsyh.http.HttpThread || t.getName().startsWith("OkHttp http")) {
                    return false;
                }
            }
            return true;
        });
        // A final pass delivers the results that the finished threads posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 由 from 启动的下一个界面：检查其类并以同一 Intent 启动它 */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent intent = nextIntent(from);
        // An intent without a component fails here, with the intent's description as the message.
        assertNotNull(intent.toString(), intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, as when the system shows a
        // new screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 把 child 结束时设置的结果交回启动它的 from，并销毁已结束的 child（如同系统所做） */
    public static void handBack(Activity from, Intent request, Activity child) {
        // receiveResult delivers the child's result code and data to from, matched to the intent
        // it was started with, as the system does for startActivityForResult.
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(child);
    }

    /** 等待并取出 from 以 startActivityForResult 启动的下一个 Intent */
    public static Intent nextIntent(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // The lambda stores whatever startedScreen returns, so the loop ends once any app screen
        // has been started, or fails after 10 seconds.
        waitUntil(() -> (next[0] = startedScreen(from)) != null);
        return next[0];
    }

    /** 取出已启动的下一个界面的 Intent，没有时为 null（系统的权限请求框不是 App 的界面，跳过） */
    public static Intent startedScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Permission requests may come several in a row, so the loop skips all of them before
        // returning.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** 以个人用户 13900000003（先在服务端设为已实名）经登录界面登录，等到用户资料载入 */
    public static void logInConsumer() throws Exception {
        // Marks the user as certified in the server data, so this login does not stop at the
        // verification prompt that VoucherJobsTest.consumer stops at.
        backend.BankServer.find(TestApp.server.data.getJSONArray("users"), "mobile", "13900000003").put("certified", true);
        com.galnovia.jcnsyh.user.account.ui.LoginActivity login =
                Robolectric.buildActivity(com.galnovia.jcnsyh.user.account.ui.LoginActivity.class).setup().get();
        shadowOf(login).clearNextStartedActivities();
        click(login.findViewById(R.id.tv_left));
        ((com.galnovia.jcnsyh.view.FormView) login.findViewById(R.id.fv_login_account)).setText("13900000003");
        ((com.galnovia.jcnsyh.view.FormView) login.findViewById(R.id.fv_pwd)).setText("abc12345");
        click(login.findViewById(R.id.btn));
        // splashState 0 lets the main screen skip the splash, so no looper time needs advancing.
        com.galnovia.jcnsyh.uicommon.base.ui.MainActivity.splashState = 0;
        Activity main = Robolectric.buildActivity(com.galnovia.jcnsyh.uicommon.base.ui.MainActivity.class, nextIntent(login)).setup().get();
        // Waits until the stored user has type "01", which shows the profile has been loaded after
        // login.
        waitUntil(() -> "01".equals(new com.galnovia.jcnsyh.serv.data.UserServ(main).getUser().userType));
    }

    /** 网页控件装载的页面，以它的 Cookie 向服务端取来（Robolectric 的 WebView 不联网）：“状态码 内容” */
    public static String page(android.webkit.WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // 如浏览器一样把地址中的中文编码后请求
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
        // Sends the cookies the WebView's CookieManager holds for this URL, so the server sees the
        // app's session.
        c.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        // Non-200 responses are read from the error stream; the result is the status code, a
        // space, and the body.
        try (java.io.InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            return c.getResponseCode() + " " + new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** 界面上可见的文字，以“|”分隔 */
    public static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Starting at the decor view covers the whole window, including the title bar.
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden text never
        // appears.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                // Each non-empty text is followed by '|', so two labels come out as "a|b|"; tests
                // can match "|3|" for a label whose whole text is 3 when another label comes
                // before it.
                sb.append(t).append('|');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
