/*
 * Shows a web page either by loading a URL or, in union mode, by POSTing ordPayReq and signData to
 * the action URL. The url extra is first rewritten: pages on the app's own server get from=android
 * and the bank code appended, and one leading underscore is stripped. Web cookies are then synced
 * for the result. When showButton is "Y", a confirm button appears and gets its colour and click
 * handler 15 seconds later; tapping it releases the inherited apiClient and closes the screen.
 * onDestroy cancels that pending task, destroys the WebView and removes session cookies.
 */
package com.galnovia.jcnsyh.uicommon.web.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.http.CookiesManager;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.TitleView;

@SuppressLint("SetJavaScriptEnabled")
public class UrlJumpActivity extends BaseActivity {

    private WebView webView;
    private Handler handler;
    private String url;
    private UrlJumpActivity activity = this;
    private String title;
    private TitleView titleView;
    /**
     * Set from the isunion extra; it chooses between posting the form and loading url.
     */
    private boolean unionMode;
    private TextView confirmText;
    private RelativeLayout confirmLayout;
    private Handler delayHandler = new Handler();
    /**
     * Runs once, 15 seconds after onCreate, and only when showButton is Y. Any exception is caught
     * and printed so a failure here does not escape the handler.
     */
    private Runnable hideButtonTask = new Runnable() {
        @Override
        public void run() {
            try {
                setupConfirmButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_url_jump);
        webView = (WebView) findViewById(R.id.web);
        titleView = (TitleView) findViewById(R.id.tit);
        confirmText = (TextView) findViewById(R.id.tv_sure);
        confirmLayout = (RelativeLayout) findViewById(R.id.ll_sure);

        url = getIntent().getStringExtra("url");
        unionMode = getIntent().getBooleanExtra("isunion", false);
        // Pages of the own server get the platform and bank code appended
        if (url != null && url.startsWith(ServerUrls.baseUrl)) {
            // The separator depends on an existing query, e.g. base/page becomes
            // base/page?from=android&bankCode= plus the code, while base/page?a=1 becomes
            // base/page?a=1&from=android&bankCode= plus the code.
            if (url.indexOf("?") == -1) {
                url += "?";
            } else {
                url += "&";
            }
            url += "from=android&bankCode="+ AppConfig2.bankCode;
        }

        // This runs after the baseUrl check, so a URL with a leading underscore fails that check
        // and gets no parameters, unless baseUrl itself starts with one.
        url = trimLeadingUnderscore(url);
        // Called with the final URL, after both rewrites and before the page is loaded or posted.
        CookiesManager.syncWebCookies(this, url);

        title = getIntent().getStringExtra("title");
        initWebSettings();
        if (title != null && title.length() > 0) {
            titleView.setName(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        String show = getIntent().getStringExtra("showButton");
        // Only the exact string Y shows the button; onDestroy cancels the delayed task if the
        // screen closes first.
        if (show != null && "Y".equals(show)) {
            confirmLayout.setVisibility(View.VISIBLE);
            delayHandler.postDelayed(hideButtonTask, 15000);
        }

        handler = new Handler();

        webView.setWebViewClient(new PayWebViewClient(activity));
        if (unionMode) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            StringBuilder builder = new StringBuilder();
            builder.append("ordPayReq=").append(getIntent().getStringExtra("ordPayReq"));
            builder.append("&").append("signData=").append(getIntent().getStringExtra("signData"));
            String action = getIntent().getStringExtra("action");
            // Unlike UnionWebViewAty, the body here is the raw query string in the default
            // charset, not Base64. In this mode the rewritten url is not loaded.
            webView.postUrl(action, builder.toString().getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    private void setupConfirmButton() {
        // Until this runs, this class sets no click handler on the button.
        confirmText.setBackgroundColor(getResources().getColor(R.color.mainColor));
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiClient.release();
                finish();
            }
        });
    }

    /**
     * Strips only one underscore, e.g. __a becomes _a; null and other strings are returned
     * unchanged.
     */
    private String trimLeadingUnderscore(final String url) {
        if (url != null && url.startsWith("_")) {
            return url.substring(1);
        }
        return url;
    }

    private void initWebSettings() {
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        localWebSettings.setDefaultTextEncodingName("utf-8");

        String uas = localWebSettings.getUserAgentString();
        AppLogger.warnTagged("TAG", "User Agent:" + uas);
        // Every request from this view carries ;VTOBANKAPP after the default user agent; the
        // values before and after are logged.
        String nuas = uas + ";VTOBANKAPP";
        localWebSettings.setUserAgentString(nuas);
        AppLogger.warnTagged("TAG", "User Agent 222 :" + localWebSettings.getUserAgentString());
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 is the back key; with history it goes back a page instead of closing.
        if ((paramInt == 4) && (webView.canGoBack())) {
            webView.goBack();
            return false;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending task first keeps it from touching views after the activity is gone.
        delayHandler.removeCallbacks(hideButtonTask);
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        // Session cookies are removed after the view is destroyed, so the next visit starts
        // without them.
        clearCookies();
        super.onDestroy();
    }

    public void back(View view) {
        activity.finish();
    }

    public void llBack(View view) {
    }

    private void clearCookies() {
        // Before API 21, CookieSyncManager must exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.createInstance(this);

        // Cookie acceptance stays on for later web views while only session cookies are removed.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeSessionCookie();
    }
}
