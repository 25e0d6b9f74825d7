/*
 * Tests startup and sign-in against the BankServer that TestApp starts: splash countdowns,
 * password and SMS login, shop choice, SMS code checks, logout, forced logout and push-id upload.
 * Each test builds real screens with Robolectric and checks visible texts, toasts and stored
 * state, or the records in TestApp.server.data. HTTP runs on real threads, so every assertion that
 * follows a request goes through Ui.waitUntil or Ui.waitToast instead of reading state right after
 * a click. The tests rely on TestApp resetting static state and server data for each test, and use
 * StartApp.logIn for sign-in.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.receiver.GeTuiIntentService;
import com.galnovia.jcnsyh.trash.SplashActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.http.CookiesManager;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TimeButton;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BankServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The application Robolectric created for this test; the tests read its preferences and its
     * started services directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // Uses the launcher intent, so the test takes the same entry path as a real launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static LoginActivity loginScreen() {
        // An intent-less build opens the login screen directly, with no splash in front of it.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, so delayed countdown steps posted by the screens run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static JSONObject user(String mobile) throws Exception {
        // Returns the user record from the server's own data array rather than a copy built here,
        // so later writes by the server show up in it; pushIdsSentAtLoginAndUploaded relies on
        // this when it polls the record.
        return BankServer.find(TestApp.server.data.getJSONArray("users"), "mobile", mobile);
    }

    /** 开屏倒计时结束：无人登录到登录页；登录后再启动，点“跳过”进入商户首页 */
    @Test
    public void launchCountsDownToLoginOrSkipsToSellerHome() throws Exception {
        // With no stored user, the first launch counts down to the login screen rather than the
        // home screen.
        new UserSession(app).clearUser();
        MainActivity.splashState = 1; // 新进程：显示开屏
        MainActivity main = launch();
        idle(5);
        LoginActivity login = Ui.next(main, LoginActivity.class);
        StartApp.logIn(login, "13800000002", "abc12345", 0);

        // Setting splashState back to 1 acts like a new process, so the second launch shows the
        // splash again, this time with the user logged in.
        MainActivity.splashState = 1;
        MainActivity again = launch();
        idle(1);
        Button skip = again.findViewById(R.id.btn);
        // After one second of the countdown, the skip button is expected to read 2s.
        assertEquals("跳过2s", skip.getText().toString());
        Ui.click(skip);
        Ui.waitUntil(() -> Ui.texts(again).contains("示例便利店"));
    }

    /** 旧开屏页 trash/SplashActivity：7 秒倒计时（第 3 秒起显示“跳过”），载入银行信息，然后到主界面 */
    @Test
    public void oldSplashReachesMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash first starts a permission request; clearing the recorded starts keeps that
        // intent from being taken as the next screen.
        shadowOf(splash).clearNextStartedActivities(); // 权限请求
        idle(4);
        assertEquals("跳过4s", ((Button) splash.findViewById(R.id.btn)).getText().toString());
        String logo = TestApp.server.data.getJSONObject("bankInfo").getString("shop_card_logo");
        // The logo URL ends with the server's shop_card_logo value, so reaching this suffix shows
        // that bank info was fetched and stored in AppConfig2.BankInfo.
        Ui.waitUntil(() -> AppConfig2.BankInfo.bankLogoUrl.endsWith("/shopcard/img/" + logo));
        // The earlier 4 seconds plus these 3 make up the 7-second countdown, after which the main
        // screen is started.
        idle(3);
        Ui.next(splash, MainActivity.class);
    }

    /** 密码登录，多店铺选店；手机号为空时按钮不可用，密码为空、密码错误时的提示 */
    @Test
    public void logInWithPasswordAndChooseShop() throws Exception {
        LoginActivity login = loginScreen();
        Button btn = login.findViewById(R.id.btn);
        assertFalse(btn.isEnabled()); // 手机号为空
        Ui.click(login.findViewById(R.id.tv_left)); // 密码登录
        ((FormView) login.findViewById(R.id.fv_login_account)).setText("13800000001");
        assertTrue(btn.isEnabled());
        // With no password the check fails before any request is sent, so the toast can be read at
        // once; the wrong password needs a server round trip, hence waitToast.
        Ui.click(btn);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        ((FormView) login.findViewById(R.id.fv_pwd)).setText("abc99999");
        Ui.click(btn);
        Ui.waitToast("用户名或密码错误");

        // Shop index 1 picks this account's second shop, whose expected code is S0002.
        MainActivity home = StartApp.logIn(loginScreen(), "13800000001", "abc12345", 1);
        Ui.waitUntil(() -> Ui.texts(home).contains("示例咖啡馆"));
        assertTrue(UserInfo.loggedIn);
        assertEquals("S0002", new UserSession(app).getUser().shopCode);
        // Login stores the user under "user" in the LOGINFO preferences; a non-empty value shows
        // it was saved.
        assertFalse(app.getSharedPreferences("LOGINFO", 0).getString("user", "").isEmpty());
    }

    /** 旧的密码登录（LoginServ.pwdLogin，本版本没有调用者）：手机号不对、密码错时提示；登录后载入用户资料 */
    @Test
    public void oldPasswordLogin() throws Exception {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // LoginServ is driven directly, with a plain Activity as its screen and no login UI.
        com.galnovia.jcnsyh.serv.action.LoginServ serv = new com.galnovia.jcnsyh.serv.action.LoginServ(screen);
        serv.pwdLogin("01", "1390000", "abc12345", "");
        // A seven-digit number fails the format check locally, so this toast is already the latest
        // one without waiting.
        assertEquals("手机号码或密码格式不对！", ShadowToast.getTextOfLatestToast());
        serv.pwdLogin("01", "13900000003", "abc99999", "");
        Ui.waitToast("用户名或密码错误");
        serv.pwdLogin("01", "13900000003", "abc12345", "");
        com.galnovia.jcnsyh.serv.data.UserServ users = new com.galnovia.jcnsyh.serv.data.UserServ(screen);
        // The profile is loaded after login in the background, so the test polls the stored user
        // until the name appears.
        Ui.waitUntil(() -> "王顾客".equals(users.getUser().userName));
        assertEquals(user("13900000003").getString("userCode"), users.getUser().code);
    }

    /** 短信验证码登录（一个店铺，直接进首页）；验证码为空时的提示 */
    @Test
    public void logInWithSmsCode() throws Exception {
        LoginActivity login = loginScreen();
        ((FormView) login.findViewById(R.id.fv_login_account)).setText("13800000002");
        Ui.click(login.findViewById(R.id.btn));
        // An empty code is rejected before any request, so the toast is available at once.
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // tb is the countdown button that asks the server to send an SMS code.
        Ui.click(login.findViewById(R.id.tb));
        Ui.waitToast("验证码发送成功");
        ((FormView) login.findViewById(R.id.fv_code)).setText(TestApp.server.smsCodes.get("13800000002"));
        // Cleared so Ui.next below returns the screen started by the submit, not one recorded
        // earlier.
        shadowOf(login).clearNextStartedActivities();
        Ui.click(login.findViewById(R.id.btn));
        MainActivity home = Ui.next(login, MainActivity.class);
        // TestApp set splashState to 1 for this test, so the main screen shows the splash first.
        idle(5); // 本进程首次打开主界面时先走完开屏
        Ui.waitUntil(() -> Ui.texts(home).contains("示例便利店"));
    }

    /** 请求验证码（倒计时按钮）并校验；手机号、验证码格式错误时的提示 */
    @Test
    public void requestAndCheckSmsCode() throws Exception {
        LoginActivity login = loginScreen();
        TimeButton tb = login.findViewById(R.id.tb);
        // A number that is too short yields the phone-number toast, and the button keeps its idle
        // label, so no countdown has started.
        CommonAction.getInstance().requestVerifyCodeWithType(tb, "1380000", "02", "02");
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", tb.getText().toString());

        ((FormView) login.findViewById(R.id.fv_login_account)).setText("13800000001");
        Ui.click(tb);
        // A valid request switches the button into its disabled 60-second countdown before the
        // server even answers.
        assertEquals("60秒后重新获取", tb.getText().toString());
        assertFalse(tb.isEnabled());
        Ui.waitToast("验证码发送成功");

        String code = TestApp.server.smsCodes.get("13800000001");
        // A one-element array lets the anonymous callback store the id that the polling lambda
        // later reads.
        final String[] authId = {null};
        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject r) throws JSONException {
                authId[0] = getString(r, "payAuthId");
            }
        };
        // A two-character code fails the format check locally, before any request.
        CommonAction.getInstance().submitCaptcha(login, "13800000001", "12", cb);
        assertEquals("验证码格式有误", ShadowToast.getTextOfLatestToast());
        CommonAction.getInstance().submitCaptcha(login, "13800000001", code, cb);
        Ui.waitUntil(() -> authId[0] != null);
        // The server maps each payAuthId it issues to the mobile it verified, so this ties the
        // returned id to the number.
        assertEquals("13800000001", TestApp.server.authIds.get(authId[0]));
    }

    /** 商户设置中退出登录：清除会话，回到登录页 */
    @Test
    public void logOutFromSellerSettings() throws Exception {
        MainActivity home = StartApp.logIn(loginScreen(), "13800000002", "abc12345", 0);
        Ui.click(home.findViewById(R.id.iv_setting));
        CommonFrgmAty settings = Ui.next(home, CommonFrgmAty.class);
        Ui.click(settings.findViewById(R.id.ll_login_out));
        // One second of looper time lets the delayed logout steps run before the next screen is
        // taken.
        idle(1);
        Ui.next(settings, LoginActivity.class);
        // Besides opening the login screen, logout finishes the settings screen.
        assertTrue(settings.isFinishing());
        assertFalse(UserInfo.loggedIn);
        // Logout empties the saved user and the session cookie value.
        assertEquals("", app.getSharedPreferences("LOGINFO", 0).getString("user", ""));
        assertEquals("", CookiesManager.jsessionId);
    }

    /** 账号在别处登录后，服务端的 needLogin=Y 使 App 提示并打开登录页 */
    @Test
    public void forcedLogoutWhenLoggedInElsewhere() throws Exception {
        MainActivity home = StartApp.logIn(loginScreen(), "13800000002", "abc12345", 0);
        // Waits for the home screen's startup requests, so the request sent below is the first one
        // answered after the server-side login.
        Ui.waitRequests(); // 首页数据已载入
        shadowOf(home).clearNextStartedActivities();
        // A fresh server login for the same user, with no second value, replaces the session the
        // app holds, so the server answers the app's next request with needLogin=Y.
        TestApp.server.login(user("13800000002"), null); // 同一账号在另一台设备登录
        CommonAction.getInstance().uploadPushIds(); // 首页的下一个请求
        Intent next = Ui.nextIntent(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("userType"));
        assertEquals("你已在其他地方登录，请您重新登录", ShadowToast.getTextOfLatestToast());
        // The forced logout finishes the home screen and clears the logged-in flag as well as
        // opening the login screen.
        assertTrue(home.isFinishing());
        assertFalse(UserInfo.loggedIn);
    }

    /** 推送 id：登录时以 pushId 发送极光 id；首页上传各通道 id（个推 clientId 由平台交给 App 的服务） */
    @Test
    public void pushIdsSentAtLoginAndUploaded() throws Exception {
        // Drains the services started at app start. The GeTui intent service is created and sent
        // one command, as the platform would do, so the app receives its client id before login.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (GeTuiIntentService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(GeTuiIntentService.class, i).create().startCommand(0, 1);
            }
        }
        StartApp.logIn(loginScreen(), "13800000002", "abc12345", 0);
        JSONObject user = user("13800000002");
        String jpushId = JPushInterface.getRegistrationID(app);
        assertFalse(jpushId.isEmpty());
        // The JPush registration id is sent as pushId during login itself.
        assertEquals(jpushId, user.getString("pushId"));
        // pushIds arrives later, from the home screen's upload request, so it is polled on the
        // server's user record.
        Ui.waitUntil(() -> user.has("pushIds"));
        assertEquals(jpushId, user.getJSONObject("pushIds").getString("pushId"));
        // The upload carries both channels: the JPush id as pushId and the GeTui client id as
        // geTuiPushId.
        assertEquals(PushManager.getInstance().getClientid(app), user.getJSONObject("pushIds").getString("geTuiPushId"));
    }
}
