/*
 * Keeps every navigation inside the pay WebView and shows a loading indicator while a page loads.
 * The indicator is hidden again when the page finishes or fails. A load error sends the view to
 * the server's error page, carrying the failing URL and the bank code. When a started URL matches
 * one of the result markers, the client reports a result through PayUtils.notifyResult and
 * destroys the view. A flag limits this report to the first matching URL seen by this client.
 */
package com.galnovia.jcnsyh.uicommon.web.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

public class PayWebViewClient extends WebViewClient {
    private Activity activity;
    /**
     * Starts true and is cleared by the first result or expiry page. After that, matching URLs
     * fall through to ordinary loading with the spinner.
     */
    private boolean handledRedirect = true;

    public PayWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps links in this view instead of handing them
        // to another app.
        view.loadUrl(url);
        AppState.hideLoading();
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The failing URL is percent-encoded so its own query stays inside reqUrl, e.g.
        // a.mobile?x=1 becomes reqUrl=a.mobile%3Fx%3D1.
        String error_page = ServerUrls.H5PageUrls.errorPage + "?reqUrl=" + Uri.encode(failingUrl) + "&BID=" + AppConfig2.bankCode;
        view.loadUrl(error_page);
        AppState.hideLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AppLogger.warnTagged("web", "onPageStarted url=" + url);
        // Result pages end the web flow and report the outcome once
        if (url.contains("paySuccess.mobile") || url.contains("unionH5OrderPayTest.mobile") ||
                url.contains("payBillSuccessPage.mobile") || url.contains("payVipSuccess.mobile")) {
            if (handledRedirect) {
                AppLogger.warnTagged("devuser", "start ----");
                // The view is hidden before the result is reported and destroyed after. Returning
                // early skips super and showLoading, so no spinner appears over the ended flow.
                view.setVisibility(View.INVISIBLE);
                PayUtils.notifyResult(3, 0x10000);
                view.destroy();
                handledRedirect = false;
                return;
            }
        } else if (url.contains("thirPayVipExpire.mobile") && handledRedirect) {
            // The expiry page reports 0x20001 and destroys the view without hiding it first.
            PayUtils.notifyResult(3, 0x20001);
            view.destroy();
            handledRedirect = false;
            return;
        }
        super.onPageStarted(view, url, favicon);
        // Shown on each ordinary page start; onPageFinished and onReceivedError hide it.
        AppState.showLoading(activity, null);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        AppLogger.warnTagged("web", "url=" + url);
        AppState.hideLoading();
    }
}
