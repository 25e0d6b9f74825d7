/*
 * Keeps every link inside the WebView and shows a progress dialog while a page loads. When a page
 * starts, its URL is checked against the payment success pages and the VIP expiry page. On a match
 * it finishes the host activity through goBackPayFinish, reports "success" or "timeout" to
 * PayResultServ and destroys the WebView. Only the first such page is handled, because lastUrl is
 * cleared afterwards.
 */
package com.galnovia.jcnsyh.uicommon.web.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.galnovia.jcnsyh.serv.action.pay.PayResultServ;
import com.galnovia.jcnsyh.serv.action.pay.PayServ;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

public class WebViewClient extends android.webkit.WebViewClient {
	private Activity context;
	
	public WebViewClient (Activity c) {
		this.context = c;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the app handled the link itself, having loaded it in
		// this same view.
		view.loadUrl(url);
		Utils.stopProgressDialog();
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// A failed load is replaced with the app's error page, and any open progress dialog is
		// closed.
		view.loadUrl(ServerUrls.H5PageUrls.errorPage);
		Utils.stopProgressDialog();
	}

	/**
	 * One-shot guard: once the first payment result page is handled, later matching URLs fall
	 * through to a normal page start.
	 */
	private boolean lastUrl = true;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.i("web", "onPageStarted url=" + url);
		if (url.contains("paySuccess.mobile") || url.contains("unionH5OrderPayTest.mobile") 
				|| url.contains("payBillSuccessPage.mobile") || url.contains("payVipSuccess.mobile")) {
			if(lastUrl) {
				Log.i("johnny", "start ----");
				view.setVisibility(View.INVISIBLE); 
				goBackPayFinish("success");
				view.destroy();
				lastUrl = false;
				// Returns early so no progress dialog is started for a view that was just
				// destroyed.
				return;
			}
		}
		else if (url.contains("thirPayVipExpire.mobile") ){
			if (lastUrl) {
				goBackPayFinish("timeout");
				view.destroy();
				lastUrl = false;
				return;
			}
		}
		super.onPageStarted(view, url, favicon);
		Utils.startProgressDialog(context, null);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.i("web", "url=" + url);
		Utils.stopProgressDialog();
	}

	private void goBackPayFinish(String result) {
		PayResultServ prs = new PayResultServ(context);
		// Without payData the activity is neither finished nor given a result, although the caller
		// still destroys the WebView.
		if(PayServ.payData != null){
			Log.i("johnny", "end start 00000----");
			context.finish();
			Log.i("johnny", "end over 00000----");
			// Reports payData's int payTarget together with the result string.
			prs.resultFromUntion(PayServ.payData.getInt("payTarget"), result);
		}
	}

}
