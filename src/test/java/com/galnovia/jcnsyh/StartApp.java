/*
 * Starts the app under Robolectric from its launcher intent, lets the splash run out, prints the
 * login screen, then logs a merchant in and prints the merchant home. logIn is shared with the
 * other test classes. It fills the password form and clicks login. When the login screen opens the
 * shop chooser, it picks a row there and hands the chooser's result back to the login screen. It
 * then builds the main screen from the intent the login screen started. show dumps an activity's
 * visible texts through Ui.texts.
 */
package com.galnovia.jcnsyh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.user.account.ui.AtyMerchantsChooseActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.view.FormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 在 Robolectric 中启动 App（README 的启动命令：mvn -q test -Dtest=StartApp）：
 * 启动清单中的启动界面，等开屏结束，打印登录界面；以数据文件中的商户登录，打印商户首页。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, so the manifest's launcher entry
        // decides which screen starts, as on a device.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // idleFor advances the main looper's clock by 5 seconds, so the splash countdown finishes
        // in test time without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginActivity login = Ui.next(main, LoginActivity.class);
        show(login);
        MainActivity home = logIn(login, "13800000001", "abc12345", 0);
        show(home);
    }

    /** 以手机号和密码登录；有多个店铺时选第 shop 个。返回登录后打开的主界面 */
    public static MainActivity logIn(LoginActivity login, String phone, String password, int shop) throws Exception {
        // Drops activities already recorded on this login screen, so the nextIntent below picks up
        // only what the login click starts.
        shadowOf(login).clearNextStartedActivities();
        // tv_left switches the form to password login before the account and password fields are
        // filled.
        Ui.click(login.findViewById(R.id.tv_left));
        ((FormView) login.findViewById(R.id.fv_login_account)).setText(phone);
        ((FormView) login.findViewById(R.id.fv_pwd)).setText(password);
        Ui.click(login.findViewById(R.id.btn));
        Intent next = Ui.nextIntent(login);
        // When the account has several shops, the login screen first starts the shop chooser; once
        // a row is picked and the chooser's result is handed back, the login screen starts the
        // main screen, which the second nextIntent returns.
        if (next.getComponent().getClassName().equals(AtyMerchantsChooseActivity.class.getName())) {
            AtyMerchantsChooseActivity choose = Robolectric.buildActivity(AtyMerchantsChooseActivity.class, next).setup().get();
            show(choose);
            ListView list = choose.findViewById(R.id.listview);
            // shop is a row index into the chooser's adapter, so 0 picks the first shop and 1 the
            // second; getView builds the row whose click carries the choice.
            Ui.click(list.getAdapter().getView(shop, null, list));
            Ui.handBack(login, next, choose);
            next = Ui.nextIntent(login);
        }
        // 测试直接从登录页开始时本进程还没走过开屏（splashState 仍为 1）：首页先走完开屏
        boolean splash = MainActivity.splashState == 1;
        // Built from the exact intent the login screen started, so its extras reach the main
        // screen unchanged.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        if (splash) {
            // With splashState still 1, the 5-second idle lets the splash finish before the home
            // texts are polled; callers that set 0 skip this wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // Returns only after loaded data shows on screen, failing after Ui.waitUntil's 10-second
        // limit.
        Ui.waitUntil(() -> Ui.texts(home).contains("示例"));
        return home;
    }

    private static void show(Activity a) {
        // Prints the simple class name as a header, then the '|'-joined visible texts.
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        System.out.println(Ui.texts(a));
    }
}
