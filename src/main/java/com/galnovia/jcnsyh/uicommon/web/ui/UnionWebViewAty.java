/*
 * Opens a payment page by POSTing form data to the URL given in the action extra. onCreate reads
 * the intent extras, enables JavaScript and UTF-8, and shows the title or hides the title bar when
 * none is given. It then installs PayWebViewClient to handle navigation and result pages. The
 * ordPayReq and signData body is built, Base64-encoded with the URL-safe alphabet and no line
 * wrapping, and posted. The back key walks WebView history before leaving, and onDestroy stops and
 * destroys the view.
 */
package com.galnovia.jcnsyh.uicommon.web.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.view.TitleView;

@SuppressLint("SetJavaScriptEnabled")
public class UnionWebViewAty extends BaseActivity {

    private WebView webView;
    private Handler handler;
    private String url;
    private String title;
    private TitleView titleView;
    /**
     * Self-reference handed to PayWebViewClient for its loading indicator and used by back to
     * finish.
     */
    private UnionWebViewAty activity = this;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_url_jump);
        webView = (WebView) findViewById(R.id.web);
        titleView = (TitleView) findViewById(R.id.tit);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initWebSettings();
        if (title != null && title.length() > 0) {
            titleView.setName(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        handler = new Handler();

        webView.setWebViewClient(new PayWebViewClient(activity));

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Take focus on touch so the page's inputs can receive it
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false lets the WebView still handle the touch after focus is taken.
                return false;
            }
        });

        // A missing extra is appended as the text null, e.g. without signData the body ends in
        // signData=null.
        StringBuilder builder = new StringBuilder();
        builder.append("ordPayReq=").append(getIntent().getStringExtra("ordPayReq"));
        builder.append("&").append("signData=").append(getIntent().getStringExtra("signData"));
        String action = getIntent().getStringExtra("action");
        // The whole query string, separators included, is encoded from its default-charset bytes.
        // With these flags padding is kept, e.g. "a" becomes "YQ==".
        byte[] data = Base64.encode(builder.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        AppLogger.warn("data = " + new String(data));
        webView.postUrl(action, data);
    }

    private void initWebSettings() {
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        localWebSettings.setDefaultTextEncodingName("utf-8");
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 is the back key; while history exists it returns to the previous page rather
        // than closing the screen.
        if ((paramInt == 4) && (webView.canGoBack())) {
            webView.goBack();
            return false;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a view that was never assigned; stopLoading halts any request
        // still in flight before the view is destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    public void back(View view) {
        activity.finish();
    }

    public void llBack(View view) {
    }
}
