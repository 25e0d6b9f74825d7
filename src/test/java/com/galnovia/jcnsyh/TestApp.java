/*
 * Acts as the application during tests. The constructor clears static state that earlier tests in
 * the same JVM leave behind, by direct assignment and by reflection on private fields. onCreate
 * starts the test BankServer the first time and only resets its data afterwards. It then writes
 * MY_TEST_CONFIG with the server's subUrl before the base onCreate runs, so the app starts up
 * pointed at that server. onTerminate waits for outstanding requests, so their results never reach
 * the next test.
 */
package com.galnovia.jcnsyh;

import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.PersistentCookieStore;
import com.galnovia.jcnsyh.utils.PrefsUtils;

import backend.BankServer;

/**
 * 测试与启动用的 Application：先启动银行服务端替身（每个测试重新载入其数据），
 * 再写入 App 自己的测试设置 MY_TEST_CONFIG，使 App 连接到它。
 */
public class TestApp extends VtoBankApplication {
    /**
     * Static so that a single server, and its address, lasts across all tests in the JVM; tests
     * read its data, smsCodes and authIds.
     */
    public static BankServer server;
    /**
     * Saved from the first start() and reused, because later onCreate calls only reset the server
     * instead of starting it again.
     */
    private static String subUrl;

    public TestApp() {
        // Robolectric 在 Application.onCreate 之前就创建清单中的接收器（设备上是之后），
        // 接收器的构造函数读取 BaseApplication.getInstance()，所以此处先登记实例。
        set(com.galnovia.jcnsyh.application.BaseApplication.class, "instance", this);
        // 一个 JVM 中连续运行各测试，App 的静态状态会留下；设备上每次都是新进程。
        UserInfo.loggedIn = false;
        // Each test therefore starts as a new process with the splash pending; tests that skip it
        // set splashState to 0 themselves.
        MainActivity.splashState = 1;
        set(HttpHelper.class, "sharedClient", null);
        set(HttpHelper.class, "instance", null);
        set(PersistentCookieStore.class, "loaded", false);
        com.galnovia.jcnsyh.view.keyboard.SureBtnObserver.observerable = null;
        com.galnovia.jcnsyh.http.CookiesManager.jSessionId = "";
        com.galnovia.jcnsyh.http.CookiesManager.tokenId = "";
        // 前一个测试的界面与加载框不是本进程的：不再作为请求的界面，也不再由本测试关闭
        set(com.galnovia.jcnsyh.application.BaseApplication.class, "activityStack", null);
        set(com.galnovia.jcnsyh.utils.AppState.class, "loadingDialog", null);
        set(com.galnovia.jcnsyh.utils.AppState.class, "loadingOwner", null);
        set(com.galnovia.jcnsyh.utils.AppState.class, "loadingCount", 0);
        set(com.galnovia.jcnsyh.utils.http.ResponseCallback.class, "requestCount", 0);
        // cookies is a static map that is emptied here rather than assigned a new value.
        try {
            java.lang.reflect.Field f = PersistentCookieStore.class.getDeclaredField("cookies");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a static field, private ones included; passing null as the target works only for
     * static fields. A missing or renamed field becomes a RuntimeException, so the app fails to
     * start instead of running a test with stale state.
     */
    private static void set(Class<?> cls, String field, Object value) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate() {
        try {
            // The first application of the JVM builds the server from the data file and starts it;
            // every later one restores its data through reset().
            if (server == null) {
                server = new BankServer("stubs/backend/data.json");
                subUrl = server.start();
            } else {
                server.reset();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Written before super.onCreate, so the app already reads this config while it starts up.
        PrefsUtils.putPref(this, "MY_TEST_CONFIG", "{\"subUrl\":\"" + subUrl + "\"}");
        super.onCreate();
    }

    /** 测试结束时（如同进程结束）：等本测试发出的请求结束并交给界面，不留到下一个测试 */
    @Override
    public void onTerminate() {
        try {
            // Lets requests from the ending test finish and deliver their results now, instead of
            // during the next test.
            Ui.waitRequests();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onTerminate();
    }
}
