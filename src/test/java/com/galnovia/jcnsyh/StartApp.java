package com.galnovia.jcnsyh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 在 Robolectric 中启动 App（README 的启动命令：mvn -q test -Dtest=StartApp）：
 * 启动清单中的启动界面，等开屏结束，打印每个界面上可见的文字。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("银行服务端替身：" + TestApp.server);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginActivity login = Ui.next(main, LoginActivity.class);
        show(login);
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        System.out.println(Ui.texts(a));
    }
}
