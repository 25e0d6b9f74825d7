/*
 * Runs the sign-in screen, where a user logs in either with an SMS verification code or with a
 * password typed on a custom in-app keyboard. onCreate builds the views, then setup() clears any
 * saved session and push state, then bindListeners() wires clicks, text watching and keyboard
 * handling, and that order matters because both later steps use the views found first. A login
 * request sends the form plus device and push data, then routes the user by the response: to a
 * shop chooser that calls login again with the picked shop, to a real-name certification dialog,
 * or to home. A separate path scans a merchant QR code and checks the shop before opening shop
 * registration.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.karics.library.zxing.android.CaptureActivity;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.receiver.PushClientHelper;
import com.galnovia.jcnsyh.seller.account.ui.ChooseShopTypeActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppConfig;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.KeyboardHeightHelper;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.CookiesManager;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.KeyboardLayout;
import com.galnovia.jcnsyh.view.TimeButton;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.keyboard2.KeyboardController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the QR scan started from the merchant-registration link; onActivityResult
     * checks the scanned code under this value.
     */
    private final static int REQ_LOGIN_COMPLETED = 17;
    private ScrollView scrollView;
    private TitleView titleView;

    private FormView accountForm; // 登录人账号
    private FormView passwordForm; // 登录密码
    private EditText passwordEditText;
    /**
     * Toggled by the eye icon on the password form; false means the password is masked.
     */
    private boolean passwordVisible = false;
    private RelativeLayout codeLayout; // 登录验证码布局
    private FormView codeForm; // 登录验证码
    private TimeButton codeButton;
    private Button loginButton;
    private LinearLayout twoButtonLayout;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView hintTextView;
    private TextView agreeTextView;

    /**
     * @Field @loginMode
     * 0-验证码登录
     * 1-密码登录
     */
    private int loginMode = 0;
    /**
     * Static, so the shop list from the last login response stays on the class after this activity
     * is gone, and it is also passed to the chooser screen as an extra.
     */
    public static ArrayList<HashMap<String, String>> shopList = null;

    /**
     * Static, so AppConfig is initialised only the first time this screen is created in the
     * process, not on every return to login.
     */
    private static boolean firstLaunch = true;

    /**
     * Last height reported by the system keyboard listener; only stored here, never read in this
     * class.
     */
    int keyboardHeight;
    private KeyboardLayout keyboardLayout;
    private LinearLayout loginTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_yiwuling);
        if (!AppConfig2.ProxyConfig.allowScreenshot) {
            // 自由勾选禁止手机屏幕截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // setup() and bindListeners() use the fields set here, so they must run after it.
        initViews();
        setup();
        bindListeners();
    }

    private void initViews() {

        scrollView = findViewById(R.id.login_ll);
        titleView = findViewById(R.id.tit);
        titleView.hideBackButton();

        accountForm = findViewById(R.id.fv_login_account);
        passwordForm = findViewById(R.id.fv_pwd);
        // The EditText inside the password FormView; the custom keyboard and the focus handling
        // attach to this inner field, not to the form.
        passwordEditText = passwordForm.findViewById(R.id.et_content);

        codeLayout = findViewById(R.id.rl_code);
        codeForm = findViewById(R.id.fv_code);
        codeButton = findViewById(R.id.tb);

        loginButton = findViewById(R.id.btn);
        twoButtonLayout = findViewById(R.id.ll_twobtn);
        leftTextView = findViewById(R.id.tv_left);
        rightTextView = findViewById(R.id.tv_right);
        hintTextView = findViewById(R.id.tv_one);

        agreeTextView = findViewById(R.id.tv_agree);

        keyboardLayout = findViewById(R.id.main_ll);
        loginTabLayout = findViewById(R.id.ll_login_tab_btn);
    }

    @SuppressLint("NewApi")
    private void setup() {
        // Runs on every creation of this screen, but only prompts when the system reports the app
        // is not yet exempt from battery optimization.
        requestIgnoreBatteryOptimization();
        // Clearing the flag before init() keeps a later re-creation from initialising again.
        if (firstLaunch) {
            firstLaunch = false;
            AppConfig.getInstance(context).init();
        }
        // Clears the in-memory tid, the stored TID preference and the saved user, so reaching this
        // screen always leaves the app logged out.
        CookiesManager.tid = "";
        PrefsUtils.removePref(this, "TID");//清楚本地缓存的tid
        userLoader.clearUser();
        // 获取用于极光推送的当前设备的id
        if (AppConfig2.registrationId == null || AppConfig2.registrationId.equals("")) {
            // Only fetched when empty; the value is sent later as pushId in the login request.
            AppConfig2.registrationId = JPushInterface.getRegistrationID(LoginActivity.this);
            AppLogger.infoTagged("Application=no=registrationId", AppConfig2.registrationId);
        } else {
            AppLogger.infoTagged("Application==yes=registrationId", AppConfig2.registrationId);
        }
        // Extra vendor push registration is done only for these two manufacturer strings, compared
        // without case; any other device relies on the push ID above.
        if ("HUAWEI".equalsIgnoreCase(AppConfig2.AppNames.manufacturer)) {
            PushClientHelper.getHuaweiToken();
            PushClientHelper.getHuaweiPushState();
        } else if ("XIAOMI".equalsIgnoreCase(AppConfig2.AppNames.manufacturer)) {
            PushClientHelper.registerXiaomi();
        }
        accountForm.setDelImage(R.drawable.denglushanchu);
        passwordForm.setDelImage(R.drawable.denglushanchu);
        codeForm.setDelImage(R.drawable.denglushanchu);
        // setMarginStart takes pixels, so the eye icon gets a 10 px start margin whatever the
        // screen density.
        View viewById = passwordForm.findViewById(R.id.iv_img);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewById.getLayoutParams();
        layoutParams.setMarginStart(10);
        viewById.setLayoutParams(layoutParams);

        // Shows the form for the starting loginMode (0, verification code) before any user input.
        updateLoginModeViews();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestIgnoreBatteryOptimization() {
        // Android 6.0 及以上请求忽略电池优化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ScreenUtil.isBatteryOptimizationIgnored()) {
            // startActivity throws when no settings screen handles the intent; the exception is
            // only printed, so login continues.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindListeners() {
        setupKeyboardListeners();
        passwordForm.setOnClickRightImageListener(this);
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        hintTextView.setOnClickListener(this);
        // Re-checks the account on every text change, so both buttons stay disabled until the
        // account matches the rule.
        accountForm.setChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            // Created on the first touch and then reused, so one controller serves every later
            // touch of the password field.
            private KeyboardController keyboardController;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // keyboardView is static and shared; the keyboard is only shown again when it
                    // does not exist yet or is not visible, so repeated taps do not replay the
                    // animation.
                    if (KeyboardController.keyboardView == null || KeyboardController.keyboardView.getVisibility() != View.VISIBLE) {
                        if (keyboardController == null) {
                            keyboardController = new KeyboardController((Activity) context, passwordEditText) {
                                @Override
                                public void onKey(int primaryCode, int[] keyCodes) {
                                    // Key codes 0 and 32 are dropped; every other key goes to the
                                    // default handler, which edits passwordEditText.
                                    boolean b = primaryCode != 0 && primaryCode != 32;
                                    if (b) {
                                        super.onKey(primaryCode, keyCodes);
                                    }
                                }
                            };
                        }
                        keyboardController.showWithAnimation();
                    }

                    // Run on every press, so the system soft keyboard never opens over the custom
                    // one.
                    KeyboardController.disableSoftInput(passwordEditText);
                }
                // Returning false lets the EditText still handle the touch, so it still takes
                // focus and places the cursor.
                return false;
            }
        });
        // Tracks focus in editFocused for the scroll logic, and hides the custom keyboard as soon
        // as the password field loses focus.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editFocused = true;
                } else {
                    editFocused = false;
                    KeyboardController.hideWithAnimation(KeyboardController.keyboardView);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any typed password on each return to this screen; moving focus to the root layout
        // makes the password field lose focus, which also resets editFocused.
        passwordEditText.setText("");
        keyboardLayout.requestFocus();
        KeyboardController.hideWithAnimation(KeyboardController.keyboardView);
    }

    /**
     * True while the password field has focus; lets the scroll run when only the custom keyboard
     * is open, because the system keyboard listener then reports inactive.
     */
    boolean editFocused = false;

    private void setupKeyboardListeners() {
        // keyboard of system
        keyboardLayout.setKeyboardListener(new KeyboardLayout.KeyboardStateListener() {
            @Override
            public void onStateChanged(boolean isActive, int height) {
                AppLogger.debugTagged("onKeyboardStateChanged", "isActive:" + isActive + " keyboardHeight:" + height);
                keyboardHeight = height;
                // Scrolling to the top of the login tab row keeps the form above either keyboard.
                if (isActive || editFocused) {
                    scrollView.smoothScrollTo(0, loginTabLayout.getTop());
                }
            }
        });

        // This helper only logs height changes; it does not move any view.
        new KeyboardHeightHelper(this).setHeightListener(new KeyboardHeightHelper.HeightListener() {
            @Override
            public void onHeightChanged(boolean isShow, int h) {
                AppLogger.info("isShow = [" + isShow + "], keyboardHeight = [" + h + "]");
            }
        });
    }

    /**
     * Enables the code button and the login button together from the same pattern check
     * (ValidateUtils type 1), so both follow the same account rule.
     */
    private void updateLoginButtonState() {
        String account = accountForm.getText().toString();
        if (ValidateUtils.matchesPattern(account, 1)) {
            codeButton.setEnabled(true);
            loginButton.setEnabled(true);
        } else {
            codeButton.setEnabled(false);
            loginButton.setEnabled(false);
        }
    }

    /**
     * Mode 0 shows the code row and hides the password form; mode 1 does the reverse. The left
     * link always offers the other mode, and the right link is always merchant registration.
     */
    private void updateLoginModeViews() {
        codeLayout.setVisibility(loginMode == 0 ? View.VISIBLE : View.GONE);
        passwordForm.setVisibility(loginMode == 1 ? View.VISIBLE : View.GONE);
        hintTextView.setVisibility(View.GONE);
        twoButtonLayout.setVisibility(View.VISIBLE);

        if (loginMode == 0) {
            leftTextView.setText("密码登录");
            rightTextView.setText("商家注册");
        } else if (loginMode == 1) {
            leftTextView.setText("快捷登录");
            rightTextView.setText("商家注册");
        }
    }

    /**
     * Receives clicks from the password eye icon, the code button, the login button and both text
     * links, all registered with this listener in bindListeners.
     */
    @Override
    public void onViewClicked(View v, int id) {
        switch (id) {
            case R.id.fv_pwd:
                // Flips the flag first, then sets the icon and the masking from the new value, so
                // they always agree.
                passwordVisible = !passwordVisible;
                passwordForm.setRightImage(passwordVisible ? R.drawable.keshi : R.drawable.biyan);
                passwordForm.setCanSee(passwordVisible);
                break;
            case R.id.btn:
                attemptLogin();
                break;
            // Swaps between 0 and 1 and redraws; any other mode value leaves the screen unchanged.
            case R.id.tv_left:
                if (loginMode == 0) {
                    loginMode = 1;
                    updateLoginModeViews();
                } else if (loginMode == 1) {
                    loginMode = 0;
                    updateLoginModeViews();
                }
                break;
            case R.id.tv_right:
                // 商家注册
                Intent intent1 = new Intent(context, CaptureActivity.class);
                // Registration begins with a QR scan; the scan result comes back to
                // onActivityResult with REQ_LOGIN_COMPLETED.
                startActivityForResult(intent1, REQ_LOGIN_COMPLETED);
                break;
            case R.id.tb:
                String userName = accountForm.getText();
                // Sends the account text as typed; the button is only enabled after
                // updateLoginButtonState has accepted it.
                CommonAction.getInstance().requestVerifyCodeWithType(codeButton, userName, "02", "02");
                break;
        }
    }

    /**
     * A first login carries no shop; shopCode and loginAuthId are only filled when login is called
     * again after the shop chooser returns.
     */
    private void attemptLogin() {
        login(null, null);
    }

    /**
     * Reads the secret from the field that matches loginMode, so in code mode the verification
     * code is sent in the password parameter.
     */
    private void login(String shopCode, String loginAuthId) {
        String userName = accountForm.getText();
        String password = "";
        // An empty code or password shows a toast and returns before any request is made; the
        // account is not checked here.
        if (loginMode == 0) {
            password = codeForm.getText().toString();
            if ("".equals(password)) {
                ToastUtils.show(context, "请输入验证码！");
                return;
            }
        } else if (loginMode == 1) {
            password = passwordForm.getText().toString();
            if ("".equals(password)) {
                ToastUtils.show(context, "请输入密码！");
                return;
            }
        }
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("userName", userName);
        bodyParams.put("password", password);
        bodyParams.put("pushId", AppConfig2.registrationId);
        // Password mode sends "1"; code mode, and any other mode value, sends "2".
        bodyParams.put("loginType", loginMode == 1 ? "1" : "2");
        // Latitude and longitude come from AppState.location indexes 0 and 1, sent as whatever
        // values are stored there.
        bodyParams.put("latitude", String.valueOf(AppState.location[0]));
        bodyParams.put("longitude", String.valueOf(AppState.location[1]));
        bodyParams.put("appVersion", ScreenUtil.getVersionName(VtoBankApplication.getInstance().getApplicationContext()));
        // Both shop fields are added only on the second login made from the chooser result;
        // loginAuthId is sent even if that result left it null.
        if (shopCode != null) {
            bodyParams.put("shopCode", shopCode);
            bodyParams.put("loginAuthId", loginAuthId);
        }
        bodyParams.put("phoneBrand", AppConfig2.AppNames.phoneBrand);
        bodyParams.put("phoneModelNum", AppConfig2.AppNames.phoneModelNum);
        bodyParams.put("systemVersion", AppConfig2.AppNames.systemVersion);
        bodyParams.put("vendorSystemVersion", AppConfig2.AppNames.vendorSystemVersion);
        bodyParams.put("isOnlyJpush", "N");
        bodyParams.put("huaWeiPushId", AppConfig2.huaWeiPushId);
        bodyParams.put("xiaoMiPushId", AppConfig2.xiaoMiPushId);
        bodyParams.put("geTuiPushId", AppConfig2.geTuiPushId);
        HttpHelper.get(ServerUrls.OrderUrls.orderInfoOrPay, bodyParams, new ResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // A server message, when present, is shown as a long toast before the response is
                // routed.
                if (hasPath(response, "loginMsg")) {
                    ToastUtils.showLong(getString(response, "loginMsg"));
                }

                UserInfo.loggedIn = true;
                // A missing loginStatus is stored as "0", which leads to the home branch below.
                currentUser.loginStatus = getValue("0", response, "loginStatus");
                userLoader.saveUser(currentUser);

                // chooseShop "1" means the user must pick a shop first, so the login is not
                // finished yet and the method returns before the certification or home step.
                String chooseShop = getValue("0", response, "chooseShop");
                if (chooseShop.equals("1")) {
                    shopList = toMapList(getArray(response, "shopList"));
                    LoginActivity.this.loginAuthId = getString(response, "loginAuthId");
                    Intent addHousekeeperIntent = new Intent(context, AtyMerchantsChooseActivity.class);
                    addHousekeeperIntent.putExtra("shopList", shopList);
                    addHousekeeperIntent.putExtra("loginAuthId", LoginActivity.this.loginAuthId);
                    // Request code 9 brings the picked shop back to onActivityResult, which calls
                    // login again with it.
                    startActivityForResult(addHousekeeperIntent, 9);
                    return;
                }
                // loginStatus "1" keeps the user here with the certification prompt; any other
                // value opens home and closes this screen.
                if ("1".equals(currentUser.loginStatus)) {
                    showCertificationDialog();
                } else {
                    apiClient.openHome();
                    finish();
                }
            }
        });
    }

    /**
     * Holds the loginAuthId from the last chooseShop response; the second login uses the value
     * returned by the chooser instead.
     */
    private String loginAuthId;

    /**
     * Both branches act only on RESULT_OK, so a cancelled chooser or scan does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9://登录查询shopList
                if (resultCode == Activity.RESULT_OK) {
                    String shopCode = data.getStringExtra("shopCode");
                    String loginAuthId = data.getStringExtra("loginAuthId");
                    // Completes the two-step login, this time carrying the picked shop.
                    login(shopCode, loginAuthId);
                }
                break;
            case REQ_LOGIN_COMPLETED:
                if (resultCode == Activity.RESULT_OK) {
                    String codedContent = data.getStringExtra("codedContent");
                    // 商户编码位于扫码内容中该标记之后
                    String pathFragment = "shopQrCode.h5?code=";
                    // The shop code is the text after the last marker; for example
                    // "x/shopQrCode.h5?code=ABC" gives "ABC".
                    int i = codedContent.lastIndexOf(pathFragment);
                    if (i != -1) {
                        final String shopCode = codedContent.substring(i + pathFragment.length());
                        // The shop code is appended to the URL as is, and registration opens only
                        // if the server reports the shop as available.
                        HttpHelper.get(ServerUrls.OrderUrls.queryOrderHomeRequest + "?shopCode=" + shopCode, new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) throws JSONException {
                                Integer isAvailable = getValue(0, response, "isAvailable");
                                // A missing isAvailable reads as 0, so the invalid-QR toast is
                                // shown.
                                if (isAvailable == 1) {
                                    Intent intent1 = new Intent(context, ChooseShopTypeActivity.class);
                                    intent1.putExtra("shopCode", shopCode);
                                    startActivity(intent1);
                                } else {
                                    ToastUtils.show(context, "请扫描有效的商户二维码");
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(context, "请扫描有效的商户二维码");
                    }
                }
                break;
        }
    }

    private CommonDialog certificateDialog = null;
    /**
     * Tells the dismiss listener whether the dialog closed by going to certification or by
     * cancelling.
     */
    private boolean navigatedToCertification = false;

    private void showCertificationDialog() {
        // A new dialog is built when none exists yet or when the stored one is currently showing;
        // otherwise the stored one is shown again.
        if (certificateDialog == null || certificateDialog.isShowing()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, CertificationAty.class);
                    intent.putExtra("fromLoginActivity", true);
                    startActivity(intent);
                    // Set before dismiss() because dismissing runs the dismiss listener, which
                    // reads this flag.
                    navigatedToCertification = true;
                    dialog.dismiss();
                }
            });

            builder.setTitle("尚未实名认证，请先进行实名认证！");
            certificateDialog = builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv);
            // Consuming Back and Search means the dialog can only be closed with its two buttons.
            certificateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    // 屏蔽搜索键和返回键
                    return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            certificateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // A cancel clears the user saved by the login, so refusing certification
                    // leaves the app logged out; going to certification keeps the user and only
                    // resets the flag.
                    if (navigatedToCertification) {
                        navigatedToCertification = false;
                    } else {
                        userLoader.clearUser();
                    }
                }
            });
            certificateDialog.show();
        } else {
            certificateDialog.show();
        }
    }

    private long timestamp = -1;

    /**
     * Back starts the launcher home screen instead of going to an earlier screen, then still
     * passes the key to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
        return super.onKeyDown(keyCode, event);
    }

    private CommonDialog dialog = null;

}
