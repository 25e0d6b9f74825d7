/*
 * Drives the account, password, bank-card and merchant-settings screens end to end under
 * Robolectric, against the in-process server in TestApp.server, then checks the server's JSON data
 * for each outcome. Robolectric does not start activities by itself, so each step reads the intent
 * a click produced and builds the next activity from it through the Ui helper. The static
 * settingsPage controller, set by openSettings or host, lets refresh pause and resume the settings
 * page so it reloads data changed by another screen. Tests also edit server records directly to
 * set up states such as a removed password.
 */
package com.galnovia.jcnsyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovia.jcnsyh.seller.account.ui.AccountSellerFrgm;
import com.galnovia.jcnsyh.seller.account.ui.BroadcastHelpActivity;
import com.galnovia.jcnsyh.seller.account.ui.ChooseShopTypeActivity;
import com.galnovia.jcnsyh.seller.account.ui.RegisterActivity;
import com.galnovia.jcnsyh.trash.TradePwdValidateAty;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity;
import com.galnovia.jcnsyh.user.aboutus.ui.AboutUsActivity;
import com.galnovia.jcnsyh.user.account.ui.AccountPersonFrgm;
import com.galnovia.jcnsyh.user.account.ui.AddCardAty;
import com.galnovia.jcnsyh.user.account.ui.BankCardDetailAty;
import com.galnovia.jcnsyh.user.account.ui.BindBankCardAty;
import com.galnovia.jcnsyh.user.account.ui.BundIntegralAty;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.user.account.ui.CertificationSuccessAty;
import com.galnovia.jcnsyh.user.account.ui.ForgetPassActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.user.account.ui.MyBankCardAty;
import com.galnovia.jcnsyh.user.account.ui.UpdatePhoneActivity;
import com.galnovia.jcnsyh.user.account.ui.UpdatePwdActivity;
import com.galnovia.jcnsyh.user.account.ui.UpdateUnamePidActivity;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.keyboard.widget.VirtualKeyboardView;
import com.karics.library.zxing.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BankServer;

/** 账户与设置：注册、密码、实名认证、银行卡、用户名与手机号、商户设置等 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** 登录界面（开屏已在 App 启动时放过，登录后的主界面不再显示开屏） */
    private static LoginActivity loginScreen() {
        // A static field, so it is set before the activity is built.
        MainActivity.splashState = 0;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops intents started while the screen came up, so later next-screen checks see only
        // what the test's own clicks start.
        shadowOf(login).clearNextStartedActivities();
        return login;
    }

    /** 设置页（或承载旧片段的容器页）的控制器：回到该页时以它重走 onResume */
    private static ActivityController<CommonFrgmAty> settingsPage;

    /** 以店主身份登录，打开商户首页的设置页 */
    private static CommonFrgmAty settings() throws Exception {
        // Logs in by password as the seeded shop owner; the settings page counts as loaded once it
        // shows the bound phone.
        return openSettings(StartApp.logIn(loginScreen(), "13800000001", "abc12345", 0), "已绑定手机：13800000001");
    }

    /** 点商户首页的设置图标，等设置页显示 text */
    private static CommonFrgmAty openSettings(MainActivity home, String text) throws Exception {
        Ui.click(home.findViewById(R.id.iv_setting));
        Intent intent = Ui.nextIntent(home);
        // Checks that the click targeted the settings container, then builds that activity from
        // the same intent.
        assertEquals(CommonFrgmAty.class.getName(), intent.getComponent().getClassName());
        // Kept in the static field so refresh can later pause and resume this page.
        settingsPage = Robolectric.buildActivity(CommonFrgmAty.class, intent).setup();
        CommonFrgmAty page = settingsPage.get();
        // The page fills its rows after asynchronous requests, so the test polls until the
        // expected text appears.
        Ui.waitUntil(() -> Ui.texts(page).contains(text));
        return page;
    }

    private static JSONObject user(String mobile) throws Exception {
        // Tests put and remove fields on the returned record to change what the server holds, so
        // they rely on getting the stored object back.
        return BankServer.find(TestApp.server.data.getJSONArray("users"), "mobile", mobile);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 显示中的选择列表对话框（加载框不算），没有时为 null */
    private static AlertDialog listDialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Loading dialogs have no list view, so they are skipped; while only a loading box shows,
        // this returns null.
        return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null ? (AlertDialog) d : null;
    }

    private static void pick(int item) {
        shadowOf(listDialog()).clickOnItem(item);
    }

    /** 扫描商户二维码 → 选择商户类型 → 填写注册信息；未定位时第一次提交被拒 */
    @Test
    public void registerMerchantFromShopQrCode() throws Exception {
        LoginActivity login = loginScreen();
        Ui.click(login.findViewById(R.id.tv_right));
        Intent camera = Ui.nextIntent(login);
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
        // Returns a scan result whose content carries shop code S0003, as the scanner screen
        // would.
        shadowOf(login).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "https://www.bank.example/ifp/shopQrCode.h5?code=S0003"));
        ChooseShopTypeActivity type = Ui.next(login, ChooseShopTypeActivity.class);
        Ui.click(type.findViewById(R.id.btn));
        // Pressing continue before choosing a type only shows a toast and stays on the page.
        assertEquals("请选择商户类型", ShadowToast.getTextOfLatestToast());
        Ui.click(type.findViewById(R.id.ll_general_type));
        Ui.click(type.findViewById(R.id.btn));
        RegisterActivity reg = Ui.next(type, RegisterActivity.class);

        type(reg, R.id.etShopName1, "新开小店");
        type(reg, R.id.registerName, "13700000007");
        Ui.click(reg.findViewById(R.id.verifyCodeBtn));
        Ui.waitUntil(() -> TestApp.server.smsCodes.containsKey("13700000007"));
        type(reg, R.id.registerCode, TestApp.server.smsCodes.get("13700000007"));
        type(reg, R.id.registerPass, "abc12345");
        type(reg, R.id.registerPass2, "abc12345");
        type(reg, R.id.registerCommand, "13800000001");
        // 城市列表加载完才能选
        Ui.waitRequests();
        Ui.click(reg.findViewById(R.id.rl_pshop_county));
        // Remembered so the wait below can tell the trade-area dialog apart from the city dialog.
        AlertDialog cities = listDialog();
        pick(0);
        // 商圈列表随所选城市加载，加载完之前点商圈行只提示先选区域
        Ui.waitUntil(() -> reg.findViewById(R.id.rl_pshop_trade_area).performClick()
                && listDialog() != null && listDialog() != cities);
        // Picks the second trade area of the chosen city; its name is checked right after.
        pick(1);
        assertEquals("湖滨商圈", ((TextView) reg.findViewById(R.id.tv_pshop_trade_area)).getText().toString());

        Ui.click(reg.findViewById(R.id.registerImmediately));
        assertEquals("无法定位到您的当前位置，请您确认是否已经开启位置权限", ShadowToast.getTextOfLatestToast());
        // The second press succeeds after the location toast and moves on to setting a pay
        // password.
        Ui.click(reg.findViewById(R.id.registerImmediately));
        Ui.waitToast("注册成功");
        UpdatePwdActivity payPwd = Ui.next(reg, UpdatePwdActivity.class);
        assertEquals("paypwd", payPwd.getIntent().getStringExtra("tag"));
        // The server's shop record now belongs to the new account and carries the area picked in
        // the dialogs.
        JSONObject shop = BankServer.find(TestApp.server.data.getJSONArray("shops"), "shopCode", "S0003");
        assertEquals("13700000007", shop.getString("owner"));
        assertEquals("33010002", shop.getString("areaCode"));
        assertEquals("新开小店", user("13700000007").getString("userName"));
        // 注册后先设置交易密码，再去实名认证
        form(payPwd, R.id.fv_new_pwd, "860213");
        form(payPwd, R.id.fv_new_pwd2, "860213");
        Ui.click(payPwd.findViewById(R.id.btn));
        Ui.next(payPwd, CertificationAty.class);
        assertEquals("860213", user("13700000007").getString("payPassword"));
    }

    private static void form(Activity a, int id, String text) {
        ((FormView) a.findViewById(id)).setText(text);
    }

    private static void submit(Activity a) throws Exception {
        // Asserting that the button is enabled makes a disabled button fail the test, instead of
        // the click silently doing nothing.
        assertTrue(a.findViewById(R.id.btn).isEnabled());
        Ui.click(a.findViewById(R.id.btn));
    }

    /** 未设登录密码的收银员以短信验证码登录，在设置页设置登录密码，再修改它 */
    @Test
    public void setAndChangeLoginPassword() throws Exception {
        // Removing the stored password gives a cashier with no login password, which the settings
        // row then offers to set.
        user("13800000002").remove("password");
        LoginActivity login = loginScreen();
        ((FormView) login.findViewById(R.id.fv_login_account)).setText("13800000002");
        Ui.click(login.findViewById(R.id.tb));
        Ui.waitUntil(() -> TestApp.server.smsCodes.containsKey("13800000002"));
        form(login, R.id.fv_code, TestApp.server.smsCodes.get("13800000002"));
        // Submits the code login and waits until the home screen shows the shop name.
        Ui.click(login.findViewById(R.id.btn));
        MainActivity home = Ui.next(login, MainActivity.class);
        Ui.waitUntil(() -> Ui.texts(home).contains("示例便利店"));
        CommonFrgmAty page = openSettings(home, "登录密码|设置");

        Ui.click(page.findViewById(R.id.uiv_loginpwd));
        UpdatePwdActivity set = Ui.next(page, UpdatePwdActivity.class);
        assertTrue(Ui.texts(set).contains("设置登录密码"));
        form(set, R.id.fv_new_pwd, "12345678");
        form(set, R.id.fv_new_pwd2, "12345678");
        submit(set);
        // The all-digit password is refused with a toast right away, without waiting for any
        // request.
        assertEquals("登录密码必须为8-20位数字和字母组合", ShadowToast.getTextOfLatestToast());
        form(set, R.id.fv_new_pwd, "pass1234");
        form(set, R.id.fv_new_pwd2, "pass1234");
        submit(set);
        // The password screen closes itself on success, and that is what the wait detects.
        Ui.waitUntil(set::isFinishing);
        assertEquals("pass1234", user("13800000002").getString("password"));

        // After resume the row offers a change instead of a set, and the same screen now also asks
        // for the old password.
        UpdatePwdActivity change = Ui.next(refresh(page, "登录密码|修改", R.id.uiv_loginpwd), UpdatePwdActivity.class);
        assertTrue(Ui.texts(change).contains("修改登录密码"));
        form(change, R.id.fv_old_pwd, "pass1234");
        form(change, R.id.fv_new_pwd, "word5678");
        form(change, R.id.fv_new_pwd2, "word5678");
        submit(change);
        Ui.waitUntil(change::isFinishing);
        assertEquals("word5678", user("13800000002").getString("password"));
    }

    /** 回到设置页（onResume 重新读取账户信息），等行内文字更新后点击该行 */
    private static Activity refresh(CommonFrgmAty page, String text, int row) throws Exception {
        // Clears earlier started intents so the caller's next-screen lookup finds the one this
        // click starts.
        shadowOf(page).clearNextStartedActivities();
        // Uses the controller saved by openSettings or host, so this works only after one of them
        // has run.
        settingsPage.pause().resume();
        Ui.waitUntil(() -> Ui.texts(page).contains(text));
        Ui.click(page.findViewById(row));
        // Returns the page so the caller can chain Ui.next on the screen the click opened.
        return page;
    }

    /** 在设置页修改提现（交易）密码；过于简单的密码被拒 */
    @Test
    public void changePayPassword() throws Exception {
        CommonFrgmAty page = settings();
        Ui.click(page.findViewById(R.id.uiv_withdrawpwd));
        UpdatePwdActivity change = Ui.next(page, UpdatePwdActivity.class);
        assertTrue(Ui.texts(change).contains("修改交易密码"));
        // The old pay password matches the seeded one, and 123456 is refused as too simple.
        form(change, R.id.fv_old_pwd, "314159");
        form(change, R.id.fv_new_pwd, "123456");
        form(change, R.id.fv_new_pwd2, "123456");
        submit(change);
        assertEquals("密码过于简单，请重新输入", ShadowToast.getTextOfLatestToast());
        form(change, R.id.fv_new_pwd, "271829");
        form(change, R.id.fv_new_pwd2, "271829");
        submit(change);
        Ui.waitUntil(change::isFinishing);
        assertEquals("271829", user("13800000001").getString("payPassword"));
    }

    /** 忘记登录密码与交易密码：确认账号 → 短信验证 → 设新密码 */
    @Test
    public void forgetLoginAndPayPassword() throws Exception {
        CommonFrgmAty page = settings();
        Ui.click(page.findViewById(R.id.uiv_loginpwd));
        UpdatePwdActivity change = Ui.next(page, UpdatePwdActivity.class);
        // The top-right button of the change screen opens the forgotten-password flow.
        Ui.click(change.findViewById(R.id.rl_right_img));
        ForgetPassActivity forget = Ui.next(change, ForgetPassActivity.class);
        // With a = new12345 and b = new54321, the first try sends new54321 confirmed as new12345
        // and is refused. The server ends up with new54321.
        recover(forget, "new12345", "new54321");
        Ui.waitToast("设置成功");
        assertEquals("new54321", user("13800000001").getString("password"));

        Ui.click(page.findViewById(R.id.uiv_withdrawpwd));
        UpdatePwdActivity payChange = Ui.next(page, UpdatePwdActivity.class);
        Ui.click(payChange.findViewById(R.id.rl_right_img));
        ForgetPassActivity payForget = Ui.next(payChange, ForgetPassActivity.class);
        // Opened from the pay-password screen, the flow gets isLogin 1, and the recovered password
        // lands in payPassword.
        assertEquals(1, payForget.getIntent().getIntExtra("isLogin", 0));
        recover(payForget, "135790", "135792");
        Ui.waitToast("设置成功");
        assertEquals("135792", user("13800000001").getString("payPassword"));
    }

    /** 三步找回；新密码先输 b 再确认成 a（不一致），然后两次都输 b */
    private static void recover(ForgetPassActivity forget, String a, String b) throws Exception {
        // The first press passes the account step without any input.
        Ui.click(forget.findViewById(R.id.forget_submit));
        // Clearing old codes makes the wait below see only a code sent by this press.
        TestApp.server.smsCodes.clear();
        Ui.click(forget.findViewById(R.id.tbtn_validate_code));
        Ui.waitUntil(() -> TestApp.server.smsCodes.containsKey("13800000001"));
        type(forget, R.id.et_msg_code, TestApp.server.smsCodes.get("13800000001"));
        Ui.click(forget.findViewById(R.id.forget_submit));
        // The new-password fields appear only once the code has been accepted.
        Ui.waitUntil(() -> forget.findViewById(R.id.ll_pwd).isShown());
        type(forget, R.id.ed_new_pwd, b);
        type(forget, R.id.ed_new_pwd2, a);
        Ui.click(forget.findViewById(R.id.forget_submit));
        // The mismatch is caught at once, with no wait for a request.
        assertEquals("输入两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.ed_new_pwd, b);
        type(forget, R.id.ed_new_pwd2, b);
        Ui.click(forget.findViewById(R.id.forget_submit));
    }

    /** 显示中的、含视图 id 的对话框（后弹出的加载框不算），没有时为 null */
    private static android.app.Dialog shownDialog(int id) {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched from the newest dialog down, so a later dialog holding the same id wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** 点对话框（CommonDialog）上的按钮 */
    private static void dialogButton(int id) throws Exception {
        // Looked up again after the wait, because the dialog may appear only after a request.
        Ui.waitUntil(() -> shownDialog(id) != null);
        Ui.click(shownDialog(id).findViewById(id));
    }

    /** 店主的实名认证与提现密码失效（原卡已注销）后在设置页重新认证：先设提现密码，再认证；
     *  身份证号与发卡行登记不符时按 E99999 提示 */
    @Test
    public void realNameCertification() throws Exception {
        CommonFrgmAty page = settings();
        // Revokes certification and the pay password on the server, so the settings page asks for
        // both again.
        user("13800000001").put("certified", false).remove("payPassword");
        // Also drops the first bound card, so certification binds a fresh one at index 0.
        TestApp.server.data.getJSONArray("bankCards").remove(0);
        refresh(page, "提现密码|设置", R.id.uiv_idnumber);
        // Confirms the prompt, which leads to setting the pay password before certification.
        dialogButton(R.id.sure_tv);
        UpdatePwdActivity payPwd = Ui.next(page, UpdatePwdActivity.class);
        form(payPwd, R.id.fv_new_pwd, "314159");
        form(payPwd, R.id.fv_new_pwd2, "314159");
        submit(payPwd);
        CertificationAty cert = Ui.next(payPwd, CertificationAty.class);
        form(cert, R.id.fv_real_name, "张三");
        // This ID number differs in its last digit from the one accepted later, so the first
        // attempt fails.
        form(cert, R.id.fv_id_number, "110101199001011235");
        type(cert, R.id.fv_cardnumber, "6219990000001234");
        Ui.click(cert.findViewById(R.id.fv_bank_name));
        // Tapping the bank row looks the bank up from the card number; the phone field is already
        // filled from the account.
        Ui.waitUntil(() -> "示例银行".equals(((FormView) cert.findViewById(R.id.fv_bank_name)).getText()));
        assertEquals("13800000001", ((FormView) cert.findViewById(R.id.fv_phone)).getText());
        Ui.click(cert.findViewById(R.id.btn_sure));
        Ui.waitToast("验证失败，请再次尝试验证！");
        form(cert, R.id.fv_id_number, "110101199001011234");
        Ui.click(cert.findViewById(R.id.btn_sure));
        Ui.next(cert, CertificationSuccessAty.class);
        // Certification is recorded on the owner's server record.
        assertTrue(user("13800000001").getBoolean("certified"));
        // The certified card is stored as the first entry of bankCards.
        assertEquals("6219990000001234", TestApp.server.data.getJSONArray("bankCards").getJSONObject(0).getString("cardNo"));
    }

    /** 查看结算卡、转账测试、换卡（解绑后绑定需开户网点的他行卡） */
    @Test
    public void settlementBankCard() throws Exception {
        CommonFrgmAty page = settings();
        Ui.click(page.findViewById(R.id.uiv_bundcard));
        MyBankCardAty cards = Ui.next(page, MyBankCardAty.class);
        Ui.waitUntil(() -> Ui.texts(cards).contains("示例银行|储蓄卡|*** **** ****1234"));
        // The transfer test is only tapped; its result is not checked.
        Ui.click(cards.findViewById(R.id.tvTransferTest));
        // Unbinding is confirmed in a dialog and then leads straight to the add-card screen.
        Ui.click(cards.findViewById(R.id.rl_right_img));
        dialogButton(R.id.sure_tv);
        Ui.waitToast("解绑成功");
        AddCardAty add = Ui.next(cards, AddCardAty.class);
        Ui.click(add.findViewById(R.id.fv_open_webpoint));
        // The branch picker will not open while no bank is known.
        assertEquals("请先选择开户银行", ShadowToast.getTextOfLatestToast());
        form(add, R.id.fv_cardnumber, "6228480000005678");
        Ui.waitUntil(() -> "中国农业银行".equals(((FormView) add.findViewById(R.id.fv_bank_name)).getText()));
        // For another bank's card, the submit button stays disabled until a branch is chosen.
        assertFalse(add.findViewById(R.id.btn_sure).isEnabled());
        Ui.click(add.findViewById(R.id.fv_open_webpoint));
        // Waits until the branch dialog has loaded both branches of the recognised bank.
        Ui.waitUntil(() -> shownDialog(R.id.lv) != null
                && ((android.widget.ListView) shownDialog(R.id.lv).findViewById(R.id.lv)).getCount() == 2);
        android.widget.ListView branches = shownDialog(R.id.lv).findViewById(R.id.lv);
        // Clicks the view the adapter builds for row 1, the second branch, then confirms the
        // dialog.
        Ui.click(branches.getAdapter().getView(1, null, branches));
        dialogButton(R.id.btn);
        // The chosen branch's full name now fills the branch field.
        assertEquals("中国农业银行北京西城支行", ((FormView) add.findViewById(R.id.fv_open_webpoint)).getText());
        Ui.click(add.findViewById(R.id.btn_sure));
        Ui.waitUntil(add::isFinishing);
        Ui.waitUntil(() -> Ui.texts(cards).contains("中国农业银行|储蓄卡|*** **** ****5678"));
        JSONObject card = TestApp.server.data.getJSONArray("bankCards").getJSONObject(0);
        // The chosen branch is saved with the new card.
        assertEquals("1002", card.getString("subBankId"));
        // 本行卡按卡号识别出银行后无需开户网点，不选银行即可提交
        Ui.click(cards.findViewById(R.id.rl_right_img));
        dialogButton(R.id.sure_tv);
        AddCardAty own = Ui.next(cards, AddCardAty.class);
        form(own, R.id.fv_cardnumber, "6219990000002468");
        // Polls because the bank is recognised asynchronously.
        Ui.waitUntil(() -> own.findViewById(R.id.btn_sure).isEnabled());
        assertEquals("示例银行", ((FormView) own.findViewById(R.id.fv_bank_name)).getText());
        Ui.click(own.findViewById(R.id.btn_sure));
        Ui.waitUntil(own::isFinishing);
        // The own-bank card replaces the first entry.
        assertEquals("6219990000002468", TestApp.server.data.getJSONArray("bankCards").getJSONObject(0).getString("cardNo"));
    }

    /** 修改用户名；未改动时提示 */
    @Test
    public void changeUserName() throws Exception {
        CommonFrgmAty page = settings();
        Ui.click(page.findViewById(R.id.uiv_username));
        UpdateUnamePidActivity edit = Ui.next(page, UpdateUnamePidActivity.class);
        // Submitting the unchanged name only gives a toast.
        Ui.click(edit.findViewById(R.id.btn_true));
        assertEquals("未做任何修改", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_name, "老张杂货");
        Ui.click(edit.findViewById(R.id.btn_true));
        Ui.waitToast("操作成功");
        assertEquals("老张杂货", user("13800000001").getString("userName"));
        // Also checks that the settings row shows the new name after resume.
        refresh(page, "老张杂货", R.id.uiv_username);
    }

    /** 换绑手机：先验证原手机，再以新手机的验证码绑定；新号码填错时提示 */
    @Test
    public void changeBoundPhone() throws Exception {
        CommonFrgmAty page = settings();
        Ui.click(page.findViewById(R.id.uiv_telephone));
        UpdatePhoneActivity phone = Ui.next(page, UpdatePhoneActivity.class);
        // Step one verifies the current number; the button label then switches to the confirm text
        // for step two.
        verifyPhoneStep(phone, "13800000001");
        Ui.waitUntil(() -> "确定".equals(((TextView) phone.findViewById(R.id.btn_sure)).getText().toString()));
        // A seven-digit number is refused before the code is checked, so the dummy code does not
        // matter.
        type(phone, R.id.et_myphone, "1360000");
        type(phone, R.id.et_msg_code, "123456");
        Ui.click(phone.findViewById(R.id.btn_sure));
        assertEquals("请填写正的手机号码", ShadowToast.getTextOfLatestToast());
        verifyPhoneStep(phone, "13600000006");
        Ui.waitUntil(phone::isFinishing);
        // The user record is now found under the new number.
        assertEquals("13600000006", user("13600000006").getString("mobile"));
        assertEquals("13600000006", BankServer.find(TestApp.server.data.getJSONArray("shops"), "shopCode", "S0002").getString("owner"));
        refresh(page, "已绑定手机：13600000006", R.id.uiv_telephone);
    }

    /** 在手机号框中的号码上取验证码、填入并提交 */
    private static void verifyPhoneStep(UpdatePhoneActivity phone, String number) throws Exception {
        type(phone, R.id.et_myphone, number);
        Ui.click(phone.findViewById(R.id.tbtn_validate_code));
        Ui.waitUntil(() -> TestApp.server.smsCodes.containsKey(number));
        type(phone, R.id.et_msg_code, TestApp.server.smsCodes.get(number));
        Ui.click(phone.findViewById(R.id.btn_sure));
    }

    /** 注册流程中绑卡页底部“语音播报设置”打开的引导：先选品牌再选系列，20 秒后可确定，去绑定公众号 */
    @Test
    public void voiceBroadcastGuide() throws Exception {
        // Logs in only to get a session; the card list is then built directly with the flag that
        // marks arrival from registration.
        StartApp.logIn(loginScreen(), "13800000001", "abc12345", 0);
        MyBankCardAty cards = Robolectric.buildActivity(MyBankCardAty.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBankCardAty.class).putExtra("fromRegisterActivity", true)).setup().get();
        // That flag turns the bottom button into the voice-broadcast entry.
        assertEquals("语音播报设置", ((TextView) cards.findViewById(R.id.tvBack)).getText().toString());
        Ui.click(cards.findViewById(R.id.tvBack));
        BroadcastHelpActivity guide = Ui.next(cards, BroadcastHelpActivity.class);
        Ui.click(guide.findViewById(R.id.ll_xilie));
        assertEquals("请先选择手机品牌！", ShadowToast.getTextOfLatestToast());
        Ui.click(guide.findViewById(R.id.ll_pinpai));
        pick(1);
        Ui.click(guide.findViewById(R.id.ll_xilie));
        // Picks the second brand and the third series in their lists, matching the labels checked
        // next.
        pick(2);
        assertTrue(Ui.texts(guide).contains("手机品牌|小米|手机系列|Note系列"));
        assertTrue(guide.findViewById(R.id.rl_img).isShown());
        // Back is consumed while the guide image is shown.
        assertTrue(guide.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        // Advances the main looper past the 20-second delay, after which confirm works.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        Ui.click(guide.findViewById(R.id.tv_sure));
        Intent web = Ui.nextIntent(guide);
        assertEquals(UrlJumpActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("绑定公众号", web.getStringExtra("title"));
        // The account name is passed as a query parameter at the end of the URL.
        assertTrue(web.getStringExtra("url").endsWith("?officialName=示例公众号"));
    }

    /** 商户设置页：资料、交易提醒与语音播报开关、电子协议、版本与配置检查、关于我们；
     *  首页的客服电话 */
    @Test
    public void sellerSettingsPage() throws Exception {
        MainActivity home = StartApp.logIn(loginScreen(), "13800000001", "abc12345", 0);
        Ui.click(home.findViewById(R.id.iv_kefu));
        Intent dial = Ui.nextIntent(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The service number is passed as a tel: URI for the dialer.
        assertEquals("tel:95500", dial.getDataString());
        CommonFrgmAty page = openSettings(home, "已绑定手机：13800000001");
        String texts = Ui.texts(page);
        // The page text is used as the failure message, so a mismatch shows what the page held.
        assertTrue(texts, texts.contains("张店主|") && texts.contains("|张三|110101199001011234") && texts.contains("示例便利店"));
        assertTrue(page.findViewById(R.id.iv_QR).isShown());

        Ui.click(page.findViewById(R.id.ivSwitch));
        Ui.waitToast("交易提醒已开启");
        // Toggled twice to check both directions of the voice switch.
        Ui.click(page.findViewById(R.id.iv_needtts));
        Ui.waitToast("语音播报已开启");
        Ui.click(page.findViewById(R.id.iv_needtts));
        Ui.waitToast("语音播报已关闭");
        // Only the trade-tip flag is checked on the server.
        assertTrue(user("13800000001").getBoolean("isTradeTip"));

        Ui.click(page.findViewById(R.id.uiv_dianzixieyi));
        Intent contract = Ui.nextIntent(page);
        assertEquals(Intent.ACTION_VIEW, contract.getAction());
        assertEquals("https://www.bank.example/contract/S0001-01.pdf", contract.getDataString());

        // 服务端登记的配置与本机一致时不提示，渠道名不一致时提示运维
        Ui.click(page.findViewById(R.id.uiv_versionup));
        Ui.waitRequests();
        // Waiting for requests first means the missing mismatch toast is a real result, not a
        // pending one.
        assertFalse("存在和服务端不一致的参数，请联系运维人员".equals(ShadowToast.getTextOfLatestToast()));
        // Changing the server's app name makes the next check report a mismatch.
        TestApp.server.data.getJSONObject("appConfig").put("appName", "另一渠道");
        Ui.click(page.findViewById(R.id.uiv_versionup));
        Ui.waitToast("存在和服务端不一致的参数，请联系运维人员");

        Ui.click(page.findViewById(R.id.uiv_aboutus));
        AboutUsActivity about = Ui.next(page, AboutUsActivity.class);
        assertTrue(Ui.texts(about).contains("关于我们"));
        assertTrue(Ui.texts(about).contains("Copyright©示例银行&示例数码"));
    }

    /** 设置页保存店铺收款二维码到相册，存下的图片扫得出店铺地址（存储权限已在启动时授予；需真实的图片绘制与解码） */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveShopQrCodeToGallery() throws Exception {
        // The permission and the DCIM folder are set up because saving writes the image there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        CommonFrgmAty page = settings();
        // Saving needs the QR image, so the test waits until it has loaded.
        Ui.waitUntil(() -> ((android.widget.ImageView) page.findViewById(R.id.iv_QR)).getDrawable() != null);
        Ui.click(page.findViewById(R.id.save_QR_code));
        String path = android.os.Environment.getExternalStorageDirectory().getPath() + "/DCIM/screenshot.JPEG";
        assertEquals("保存成功,存储在" + path, ShadowToast.getTextOfLatestToast());
        // 存下的图片可以扫出店铺的收款地址
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(path);
        // Reads the saved JPEG back as ARGB pixels, the input RGBLuminanceSource takes.
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(saved.getWidth(), saved.getHeight(), pixels)));
        // The decoded text must equal the payment address of shop S0001.
        assertEquals("https://www.bank.example/ifp/shopQrCode.h5?code=S0001", new com.google.zxing.qrcode.QRCodeReader().decode(image).getText());
    }

    /** 旧界面的银行卡详情解绑，再以短信验证码绑定新卡，完成后到“我的账户” */
    @Test
    public void oldBankCardScreensToMyAccount() throws Exception {
        StartApp.logIn(loginScreen(), "13800000001", "abc12345", 0);
        // Built directly with the card extras the detail screen reads, as if opened from a card
        // list.
        BankCardDetailAty detail = Robolectric.buildActivity(BankCardDetailAty.class,
                new Intent(RuntimeEnvironment.getApplication(), BankCardDetailAty.class).putExtra("bankName", "示例银行")
                        .putExtra("cardType", "储蓄卡").putExtra("bgColor", "#ff4600").putExtra("cardNo", "6219990000001234")).setup().get();
        Ui.click(detail.findViewById(R.id.rl_right_img));
        // On this screen the negative button is the one that confirms unbinding.
        dialogButton(R.id.btn_negative);
        Ui.waitToast("解绑成功");
        // The unbinding removed the only card on the server.
        assertEquals(0, TestApp.server.data.getJSONArray("bankCards").length());

        BindBankCardAty bind = Robolectric.buildActivity(BindBankCardAty.class,
                new Intent(RuntimeEnvironment.getApplication(), BindBankCardAty.class).putExtra("cardNo", "6222020000009012")
                        .putExtra("realName", "张三").putExtra("idNum", "110101199001011234").putExtra("idType", "01")).setup().get();
        form(bind, R.id.fv_phonenumber, "13800000001");
        Ui.click(bind.findViewById(R.id.tbtn_validate_code));
        Ui.waitToast("验证码发送成功");
        // A five-digit code is refused at once with a toast.
        form(bind, R.id.fv_validate_code, "12345");
        Ui.click(bind.findViewById(R.id.btn_sure));
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        form(bind, R.id.fv_validate_code, TestApp.server.smsCodes.get("13800000001"));
        Ui.click(bind.findViewById(R.id.btn_sure));
        // Binding succeeds and opens the container page, which is checked by its TAG extra.
        CommonFrgmAty account = Ui.next(bind, CommonFrgmAty.class);
        assertEquals(3, account.getIntent().getIntExtra("TAG", 0));
        // The rows count as loaded once the change action appears.
        Ui.waitUntil(() -> Ui.texts(account).contains("修改"));
        String texts = Ui.texts(account);
        assertTrue(texts, texts.contains("张店主") && texts.contains("13800000001") && texts.contains("积分|未绑定"));
        assertEquals("6222020000009012", TestApp.server.data.getJSONArray("bankCards").getJSONObject(0).getString("cardNo"));
        Ui.click(account.findViewById(R.id.rl_headview));
        // The header only shows a placeholder toast.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    /** 在通用容器页中放入没有入口的旧片段（与 CommonFrgmAty 承载其余片段的方式相同） */
    private static CommonFrgmAty host(android.app.Fragment fragment) {
        // The container is opened with TAG 0 and its fragment is replaced right below; the
        // controller is stored so refresh works here too.
        settingsPage = Robolectric.buildActivity(CommonFrgmAty.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonFrgmAty.class).putExtra("TAG", 0)).setup();
        CommonFrgmAty page = settingsPage.get();
        // commitNow attaches the fragment synchronously, so its views exist when this returns.
        page.getFragmentManager().beginTransaction().replace(R.id.fl_comm, fragment).commitNow();
        return page;
    }

    /** 旧“个人中心”：绑定积分账户（信息不符时提示），结果页显示积分，回来后可查看绑定信息 */
    @Test
    public void bindPointsAccount() throws Exception {
        StartApp.logIn(loginScreen(), "13800000001", "abc12345", 0);
        CommonFrgmAty page = host(new AccountPersonFrgm());
        Ui.waitUntil(() -> Ui.texts(page).contains("积分|未绑定"));
        Ui.click(page.findViewById(R.id.uiv_bundintegral));
        BundIntegralAty bind = Ui.next(page, BundIntegralAty.class);
        assertEquals("13800000001", ((FormView) bind.findViewById(R.id.fv_phone)).getText());
        form(bind, R.id.fv_name, "张三");
        form(bind, R.id.fv_id_number, "110101199001011234");
        form(bind, R.id.fv_cardnumber, "6219990000009999");
        Ui.click(bind.findViewById(R.id.btn));
        // An unknown card number means the server finds no matching points account.
        Ui.waitToast("未查询到与所填信息一致的积分账户");
        form(bind, R.id.fv_cardnumber, "6219990000001234");
        Ui.click(bind.findViewById(R.id.btn));
        CommonFrgmAty result = Ui.next(bind, CommonFrgmAty.class);
        assertEquals(7, result.getIntent().getIntExtra("TAG", 0));
        // The result page shows the balance of the matched account.
        assertTrue(Ui.texts(result).contains("积分余额1280"));

        BundIntegralAty view = Ui.next(refresh(page, "积分|已绑定", R.id.uiv_bundintegral), BundIntegralAty.class);
        // Reopened after binding, the screen gets type 0 and fills in the saved name
        // asynchronously.
        assertEquals(0, view.getIntent().getIntExtra("type", -1));
        Ui.waitUntil(() -> "张三".equals(((FormView) view.findViewById(R.id.fv_name)).getText()));
    }

    /** 旧商户设置：实名状态查询、店铺二维码、语音播报与消息提醒开关 */
    @Test
    public void oldSellerSettings() throws Exception {
        StartApp.logIn(loginScreen(), "13800000001", "abc12345", 0);
        CommonFrgmAty page = host(new AccountSellerFrgm());
        assertTrue(page.findViewById(R.id.iv_QR).isShown());
        // Both switches are turned on, after which the server holds the push and message flags.
        Ui.click(page.findViewById(R.id.iv_needtts));
        Ui.waitToast("语音播报已开启");
        Ui.click(page.findViewById(R.id.ivSwitch));
        Ui.waitToast("消息提醒已开启");
        assertTrue(user("13800000001").getBoolean("isPush") && user("13800000001").getBoolean("isReceiveMsg"));
        // 实名状态查询后，身份行不再可点
        Ui.waitUntil(() -> !page.findViewById(R.id.uiv_idnumber).hasOnClickListeners());
    }

    /** 没有店铺编号的账户只能退出或返回 */
    @Test
    public void oldSellerSettingsWithoutShop() throws Exception {
        LoginActivity login = loginScreen();
        // Logs in by password as an account without a shop code, then waits for the dialog shown
        // after login.
        form(login, R.id.fv_login_account, "13900000003");
        Ui.click(login.findViewById(R.id.tv_left));
        form(login, R.id.fv_pwd, "abc12345");
        Ui.click(login.findViewById(R.id.btn));
        Ui.waitUntil(() -> shownDialog(R.id.sure_tv) != null);
        CommonFrgmAty page = host(new AccountSellerFrgm());
        Ui.click(page.findViewById(R.id.uiv_aboutus));
        // Without a shop code, the about row only shows a toast.
        assertEquals("商店编号为空", ShadowToast.getTextOfLatestToast());
    }

    /** 六位支付密码键盘 */
    @Test
    public void sixDigitPayPasswordPad() throws Exception {
        // The pad activity is built on its own, with no login first.
        TradePwdValidateAty pad = Robolectric.buildActivity(TradePwdValidateAty.class).setup().get();
        android.widget.GridView keys = ((VirtualKeyboardView) pad.findViewById(R.id.virtualKeyboardView)).getGridView();
        // Keys 2, 0, 3 add three digits, 9 deletes one, and 10, 4, 0 add three more, leaving five.
        // So the fifth marker shows and the sixth does not.
        for (int key : new int[]{2, 0, 3, 9, 10, 4, 0}) {
            // A null view is enough; the position and the id are both the key position.
            keys.performItemClick(null, key, key);
        }
        assertEquals(View.VISIBLE, pad.findViewById(R.id.iv5).getVisibility());
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.iv6).getVisibility());
        // Confirming with only five digits is refused.
        keys.performItemClick(null, 11, 11);
        assertEquals("请输入6位支付密码", ShadowToast.getTextOfLatestToast());
        // The sixth digit starts validation by itself, without pressing confirm.
        keys.performItemClick(null, 5, 5);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.iv6).getVisibility());
        assertEquals("验证中...", ShadowToast.getTextOfLatestToast());
    }
}
