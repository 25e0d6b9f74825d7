/*
 * Launcher screen that shows a splash with a skip countdown, then opens login or adds the merchant
 * home fragment. onCreate reads intent extras and schedules the polling alarm. While the static
 * splashState is 1 or more it runs initApp, which requests permissions, sets up logging and image
 * loading, then calls showSplash; otherwise it goes straight to enterMainPage. showSplash runs
 * proxy and root checks before startSplashCountdown. The last countdown tick calls enterMainPage
 * if the screen is resumed, or sets countdownFinished for onResume to handle.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.PollingService;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.seller.ui.SellerHomeFragment;
import com.galnovia.jcnsyh.utils.AlarmUtils;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.NetworkUtils;
import com.galnovia.jcnsyh.utils.PermissionUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.view.CommonDialog;

import java.io.File;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

    private FragmentTransaction fragmentTransaction;

    // 主功能Fragment
    private Fragment modularFragment = null;

    // 是否已跳过开屏
    private boolean skipRequested = false;

    // 开屏动画当前状态值
    public static int splashState = 1;
    private ImageView splashImage;
    private Button skipButton;

    /**
     * Stays null when the launch intent has no extras; otherwise it holds the frgmData bundle or
     * an empty Bundle. It becomes the home fragment's arguments.
     */
    private Bundle fragmentArgs;
    private RelativeLayout guideLayout;

    /**
     * Set in onResume and cleared in onPause; the countdown reads it to decide whether to enter
     * the main page now or defer.
     */
    private boolean isResumed;
    private PermissionUtils permissionHelper;

    // 倒计时在界面不可见时结束，待恢复后再进入主界面
    private boolean countdownFinished = false;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主界面视图
        setContentView(R.layout.activity_main2);
        guideLayout = findViewById(R.id.rlGuideView);
        // Runs before the splash branch because enterMainPage may run right away and needs
        // fragmentArgs and currentUser.
        readIntentArgs();

        // 轮询服务
        AlarmUtils.scheduleAlarm(this, 0, PollingService.class, "com.galnovia.jcnsyh.application.PollingService");

        // 开屏动画
        if (splashState >= 1) {
            initApp();
        } else {
            enterMainPage();
        }

        // 保存屏幕分辨率
        saveScreenMetrics();
    }

    private void readIntentArgs() {
        Bundle savedData = getIntent().getExtras();
        if (savedData != null) {
            this.fragmentArgs = savedData.getBundle("frgmData");
            if (this.fragmentArgs == null) {
                this.fragmentArgs = new Bundle();
            }
        }
        currentUser = userLoader.getUser();
    }

    private void initApp() {

        AppLogger.logAndroidInfo("Application init permission");
        // 申请权限
        permissionHelper = PermissionUtils.getInstance();
        permissionHelper.requestPermissions2(this, 100);

        // 极光推送请求权限
        JPushInterface.requestPermission(this.getApplicationContext());

        AppLogger.logAndroidInfo("Application init log");
        AppLogger.configureLogger();

        AppLogger.logAndroidInfo("Application init imageUtils");
        ImageUtils.initImageLoader(context);

        AppLogger.logAndroidInfo("Application get user data");
        currentUser = userLoader.getUser();
        if (!UserInfo.loggedIn) {
            AppLogger.logAndroidInfo("Application user is not login");
        }

        AppLogger.logAndroidInfo("Application end");

        showSplash();
    }

    /**
     * Treats the device as rooted when an su file exists at either of two system paths; any
     * exception during the check counts as not rooted.
     */
    private static boolean isDeviceRooted() {
        boolean isRooted = false;
        try {
            File f = new File("/system/bin/su");
            if (f.exists()) {
                isRooted = true;
            } else {
                f = new File("/system/xbin/su");
                if (f.exists()) {
                    isRooted = true;
                }
            }
        } catch (Exception e) {
        }
        return isRooted;
    }

    private void showSplash() {

        // Only value 1 shows the splash; any other value hides the guide layout and leaves full
        // screen.
        if (splashState == 1) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 开屏显示视图
            guideLayout.setVisibility(View.VISIBLE);

            // 跳过按钮
            skipButton = findViewById(R.id.btn);
            // 隐藏按钮
            skipButton.setVisibility(View.GONE);
            // 开屏图片
            splashImage = findViewById(R.id.imageView);
            splashImage.setBackgroundResource(R.drawable.splash_0);
            skipButton.setOnClickListener(this);

            // 依次检测代理、root权限，检测通过后开始倒计时
            if (!AppConfig2.ProxyConfig.skipSecurityCheck) {
                AppLogger.logAndroidInfo("Application check proxy host");
                // 网络代理检测
                if (!NetworkUtils.showProxyWarning(context)) {
                    AppLogger.logAndroidInfo("Application check root");
                    // 如果root，提示是否继续使用，否则结束。
                    if (isDeviceRooted()) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(context);
                        // The negative button continues and starts the countdown; the positive
                        // button dismisses the dialog and ends the process.
                        builder.setMessage("检测到你的手机已经获取root权限，是否继续执行？").setNegativeButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startSplashCountdown();
                                dialog.dismiss();
                            }
                        }).setPositiveButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                System.exit(0);
                            }
                        });
                        builder.create().show();
                    } else {
                        startSplashCountdown();
                    }
                }
            } else {
                startSplashCountdown();
            }
        } else {
            if (guideLayout != null) {
                guideLayout.setVisibility(View.GONE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // 启动开屏倒计时
    private void startSplashCountdown() {

        // Ticks every 1000 ms. For a tick value diff above 1 the button reads diff - 2 seconds, so
        // diff 3 shows 1s and diff 2 shows 0s. A diff of 1 or less leaves the splash.
        DateUtil.startCountdown(1000, 4, new DateUtil.CountdownListener() {
            public void onTick(int diff) {

                // 如果开屏时间内完成跳转，直接终止
                if (!skipRequested) {
                    if (diff > 1) {
                        skipButton.setVisibility(View.VISIBLE);
                        skipButton.setText("跳过" + (diff - 2) + "s");
                        AppLogger.logAndroidInfo("Application ---" + (diff - 1) + "---");
                    } else if (isResumed) {
                        AppLogger.logAndroidInfo("Application welcome!!!");
                        enterMainPage();
                    } else {
                        // Deferred to onResume because committing a fragment transaction after
                        // onSaveInstanceState throws IllegalStateException.
                        countdownFinished = true;
                    }
                }
            }
        });
    }

    private void saveScreenMetrics() {
        // 保存屏幕分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Kept in static fields of ScreenUtil so other code can read the screen size without a
        // Context.
        ScreenUtil.screenWidth = metrics.widthPixels;
        ScreenUtil.screenHeight = metrics.heightPixels;
    }

    private void showModularFragment() {

        fragmentTransaction = getFragmentManager().beginTransaction();

        // Reuses a fragment already in the container, such as one the FragmentManager restored
        // after recreation, so repeated calls do not stack several home fragments.
        if (modularFragment == null) {
            modularFragment = getFragmentManager().findFragmentById(R.id.fragment_modular);
        }
        if (modularFragment == null) {
            modularFragment = new SellerHomeFragment();
            modularFragment.setArguments(this.fragmentArgs);
            fragmentTransaction.add(R.id.fragment_modular, modularFragment);
        } else {
            fragmentTransaction.show(modularFragment);
        }

        fragmentTransaction.commit();
    }

    // 返回键时回到桌面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Launches the home screen and consumes the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回桌面
            Intent cIntent = new Intent(Intent.ACTION_MAIN);
            // Back opens the home screen instead of finishing, so this activity stays in its task.
            cIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(cIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点击跳过按钮进入主界面
    @Override
    public void onViewClicked(View v, int viewId) {
        // Only the skip button is handled; BaseActivity.onClick has already debounced the click.
        switch (v.getId()) {
            case R.id.btn:
                enterMainPage();
                break;
            default:
                break;
        }
    }

    // 进入主界面
    private void enterMainPage() {
        // Set first so any later countdown tick does nothing, and onResume's deferred entry is
        // skipped.
        skipRequested = true;
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
        if (skipButton != null) {
            skipButton.setVisibility(View.GONE);
        }

        // Static, so the next MainActivity created in the same process goes straight to
        // enterMainPage without a splash.
        splashState = 0;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        currentUser = userLoader.getUser();
        if (!UserInfo.loggedIn) {
            apiClient.openLogin("03");
        } else {
            this.showModularFragment();
        }
    }

    /**
     * 切换到主界面的页签。本主界面只有商户首页一个页签，所以任何页签都按当前登录状态重新进入：
     * 未登录打开登录页，已登录显示商户首页（与 StartAtyServ.goMain 重新打开本界面时一样）
     */
    public void goTable(int tab) {
        enterMainPage();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        currentUser = userLoader.getUser();
        super.onResume();
        // Handles a countdown that ended while paused; skipRequested prevents a second entry if
        // the user skipped in the meantime.
        if (countdownFinished && !skipRequested) {
            countdownFinished = false;
            enterMainPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.info("onSaveInstanceState:" + DateUtil.getCurrentTime());
    }

}
