package com.galnovia.jcnsyh;

import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.utils.PrefsUtils;

import backend.BankServer;

/**
 * 测试与启动用的 Application：先启动银行服务端替身（每个测试重新载入其数据），
 * 再写入 App 自己的测试设置 MY_TEST_CONFIG，使 App 连接到它。
 */
public class TestApp extends VtoBankApplication {
    public static BankServer server;
    private static String subUrl;

    public TestApp() {
        // Robolectric 在 Application.onCreate 之前就创建清单中的接收器（设备上是之后），
        // 接收器的构造函数读取 BaseApplication.getInstance()，所以此处先登记实例。
        try {
            java.lang.reflect.Field f = com.galnovia.jcnsyh.application.BaseApplication.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, this);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = new BankServer("stubs/backend/data.json");
                subUrl = server.start();
            } else {
                server.reset();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        PrefsUtils.putPref(this, "MY_TEST_CONFIG", "{\"subUrl\":\"" + subUrl + "\"}");
        super.onCreate();
    }
}
