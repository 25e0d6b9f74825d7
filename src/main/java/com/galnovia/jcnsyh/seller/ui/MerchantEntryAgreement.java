/*
 * Shows the merchant entry agreement page for the current user's shop in a WebView and lets the
 * user sign it with an SMS code. init builds the page URL from the shop code, syncs cookies and
 * loads it. Tapping confirm opens a dialog that is built on the first tap, and its time button
 * first asks the server whether signing authority already exists. If it does not (hasAuth 0), the
 * code-entry dialog is shown and the typed code is sent; otherwise the sign request goes out at
 * once. On success either path shows a toast and closes the activity, and cancel simply finishes.
 */
package com.galnovia.jcnsyh.seller.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.web.ui.PayWebViewClient;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.SafeClickListener;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.CookiesManager;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TimeButton;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户入驻协议
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi" })
public class MerchantEntryAgreement extends BaseActivity implements  View.OnClickListener{
	/**
	 * 协议区域
	 */
	private WebView webView;
	private TitleView titleView;
	/**
	 * 取消、确认按钮
	 */
	private TextView tvQx;
	private TextView tvQr;
	/**
	 * 验证码弹出框
	 */
	private CommonDialog dlgGoSign;
	private TimeButton tb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_entry_agreement);
		// Order matters: init and initListener use the views that initViews looks up.
		initViews();
		init();
		initListener();
	}


	private void initListener() {
		tvQx.setOnClickListener(this);
		tvQr.setOnClickListener(this);
	}

	/**
	 * 初始化界面信息
	 */
	private void initViews() {
		webView=(WebView)findViewById(R.id.web);
		titleView=(TitleView)findViewById(R.id.tit);
		tvQx=(TextView)findViewById(R.id.tv_qx);
		tvQr=(TextView)findViewById(R.id.tv_qr);
	}

	/**
	 * 加载商户入驻协议页面
	 */
	private void init() {
		String url = ServerUrls.H5PageUrls.shopSignPage;
		// The URL always carries shopCode as its first query parameter, so for server pages the
		// next step takes the & branch: a page with shopCode S1 ends in ?shopCode=S1&from=android.
		// from=android is added only for URLs under ServerUrls.baseUrl.
		url= url+"?shopCode="+currentUser.shopCode;
		if(url!=null&&url.startsWith(ServerUrls.baseUrl)){
			if(url.indexOf("?")==-1){
				url += "?";
			}else{
				url += "&";
			}
			url += "from=android";
		}
		// A leading underscore is stripped before the URL is used for cookies and loading.
		url = url.startsWith("_")?url.substring(1):url ;

		// Cookies are synced for this URL before loadUrl, so the first page request can carry
		// them.
		CookiesManager.syncWebCookies(this, url);
		titleView.setName("商户入驻协议");
		configWebview();
		webView.setWebViewClient(new PayWebViewClient(MerchantEntryAgreement.this));
		webView.loadUrl(url);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_qx:
				finish();
				break;
			case R.id.tv_qr:
				showDialog();
				break;
		}
	}

	/**
	 * 配置WebView
	 */
	@SuppressLint("NewApi")
	private void configWebview(){
		WebSettings settings = webView.getSettings();
		// Pages may run JavaScript and use DOM storage, but file access and cross-origin access
		// from file URLs are turned off.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);

		settings.setAllowUniversalAccessFromFileURLs(false);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDefaultTextEncodingName("utf-8");

		//自定义UA
		String UA = settings.getUserAgentString();
		AppLogger.warnTagged("TAG", "User Agent:" + UA);
		// The marker is appended to the platform user agent, so every request from this WebView
		// carries it.
		settings.setUserAgentString(UA + ";VTOBANKAPP");
		AppLogger.warnTagged("TAG", "User Agent 222 :" + settings.getUserAgentString());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val = false;
		// Back first walks the WebView's history; the default key handling, which usually leaves
		// the activity, runs only when there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else{
			val = super.onKeyDown(keyCode, event);
		}

		return val;

	}

	private void showDialog(){
		// Later taps reuse the dialog and only call the time button's onClick again.
		if (dlgGoSign != null) {
			tb.onClick(tb);
		} else {
			CommonDialog.Builder builder = new CommonDialog.Builder(context);
			View layout = View.inflate(context, R.layout.dialog_gosign, null);
			TextView message = (TextView) layout.findViewById(R.id.message);
			final FormView fvCheckCode = (FormView) layout.findViewById(R.id.fv_code);
			tb = (TimeButton) layout.findViewById(R.id.tb);
			Button positive = (Button) layout.findViewById(R.id.btn_positive);
			Button nagative = (Button) layout.findViewById(R.id.btn_negative);
			String phoneNum = ValidateUtils.maskPhone(currentUser.mobile);
			message.setText(String.format("已发送验证短信到\n您的登录手机号%s", phoneNum));
			tb.setCountdownSuffix("s后重新获取验证码").setRetryText("重新获取验证码");
			tb.setOnClickListener(new SafeClickListener() {
				@Override
				protected void onDebouncedClick(View v, int tag) {
					String pathTag = ServerUrls.OrderUrls.signAuthQuery +"?contType=01";
					HttpHelper.get(pathTag, new ResponseCallback() {

						@Override
						public void onSuccess(JSONObject ret) throws JSONException {
							// hasAuth 0 means the SMS code is still needed, so the dialog is
							// shown, guarded by isShowing so it is not shown twice; any other
							// value sends the sign request with an empty authCode.
							int hasAuth = getValue(0,ret,"hasAuth");
							if(hasAuth==0){
								if(!dlgGoSign.isShowing()){
									dlgGoSign.show();
								}
							}else{
								String path = ServerUrls.OrderUrls.querysOrderDetail+"?authCode=";
								HttpHelper.get(path, new ResponseCallback() {

									@Override
									public void onSuccess(JSONObject ret) throws JSONException {
										ToastUtils.show(context, "签约成功");
										dlgGoSign.dismiss();
										finish();
									}
								});
							}
						}

						@Override
						public void handleError(String code, String msg) {
							super.handleError(code, msg);
							// When the query fails, the time button is reset so the user can ask
							// again.
							tb.reset();
						}
					});
				}
			});
			// btn_positive only closes the dialog; btn_negative is the one that submits the typed
			// code.
			positive.setOnClickListener(new SafeClickListener() {
				@Override
				protected void onDebouncedClick(View v, int tag) {
					dlgGoSign.dismiss();
				}
			});
			nagative.setOnClickListener(new SafeClickListener() {
				@Override
				protected void onDebouncedClick(View v, int tag) {
					String authCode = fvCheckCode.getText();
					// The typed code is appended as authCode; on success 签约成功 is shown and the
					// agreement screen closes.
					String path = ServerUrls.OrderUrls.querysOrderDetail+"?authCode="+authCode;
					HttpHelper.get(path, new ResponseCallback() {

						@Override
						public void onSuccess(JSONObject ret) throws JSONException {
							ToastUtils.show(context, "签约成功");
							dlgGoSign.dismiss();
							finish();
						}
					});
				}
			});
			// The dialog must exist before tb.onClick runs, because the query callbacks use
			// dlgGoSign.
			dlgGoSign = builder.createWithView(layout);
			tb.onClick(tb);
		}
	}
}
