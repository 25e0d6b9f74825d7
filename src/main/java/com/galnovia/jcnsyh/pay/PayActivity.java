/*
 * Shows a checkout screen and starts a third-party payment for it. It reads the target and display
 * data from the launching intent and loads the list of payment ways from the server. When the pay
 * button is pressed, a phone-password check runs first, and its result comes back through
 * onActivityResult under request code 100. A payAuthId that is not the cancel marker makes
 * handlePayResult call the server. If that call reports a nonzero third-party amount, a PayUtils
 * callback is registered and CommonAction runs the chosen payment. PayUtils.pendingBundle is
 * shared with PayFinishActivity, which reads it and clears it on destroy.
 */
package com.galnovia.jcnsyh.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.pay.adapter.PaymentMethodAdapter;
import com.galnovia.jcnsyh.pay.ui.PayFinishActivity;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.ListViewForScrollView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

	private TitleView titleView;

	private RelativeLayout shopNameLayout;
	private ImageView shopIcon;
	private TextView shopNameText;
	private TextView needValueText;

	private ListViewForScrollView deductionList;

	private Button payButton;

	// 适用优惠券列表适配器
	private KeyValueAdapter deductionAdapter;

	private ListViewForScrollView payWayList;

	// 支付方式适配器
	private PaymentMethodAdapter payWayAdapter;

	/**
	 * Read from the "payTarget" extra, with -1 when it is absent. Only 1280 leads to a server
	 * call; any other value makes handlePayResult show a toast and close the screen.
	 */
	private int payTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aty_pay);
		// initViews must run before loadPayData, because loadPayData writes into the views and
		// sets adapters on the lists that initViews looks up.
		initViews();
		loadPayData();
		bindListeners();

	}

	/*****************************************************************************
	 * 事件处理
	 *****************************************************************************/
	@Override
	public void onViewClicked(View v, int id) {

		switch (id) {
		case R.id.pay:

			// No payment starts here. The server call happens only once onActivityResult receives
			// a payAuthId for request code 100.
			this.apiClient.openPhonePasswordCheck();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 100:
			// The button is re-enabled for every request-100 result, including a cancel and a
			// result that carries no data.
			payButton.setEnabled(true);

			if (null == data || null == data.getExtras()) {
				break;
			}
			// The extra must be a String, or this cast throws ClassCastException.
			String status = (String) data.getExtras().get("payAuthId");
			if (!CheckPhonePasswrodActivity.CANCELED_AUTH_ID.equals(status)) {
				this.handlePayResult(status);
			}

			break;
		default:
			break;
		}
	}

	private void handlePayResult(String status) {

		StringBuffer param = new StringBuffer();
		// Only target 1280 has a payment flow. Each other value goes to the default branch.
		switch (payTarget) {
		case 1280:

			// The query carries the auth id returned by the password check, which handlePayResult
			// receives as status.
			param.append(ServerUrls.CouponUrls.batchReceive);
			param.append("?payAuthId=").append(status);

			param.append("&hongbao=").append(status);

			param.append("&hongbao=").append(status);
			HttpHelper.get(param.toString(),

					new ResponseCallback() {

						@Override
						public void onSuccess(JSONObject o) throws JSONException {
							// 需第三方支付的金额不为0时才调起第三方支付
							if (0d != getValue(0d, o, "thirdPayMoney")) {

								// 结果交给支付完成页（它读 PayUtils.pendingBundle）；支付成功时关闭本页。
								// 先登记回调：支付宝等在子线程中就可能交回结果
								PayUtils.setResultCallback(new PayUtils.PayCallback() {

									@Override
									public void onResult(int requestCode, int status) {
										// The payment's requestCode becomes the "payWay" extra and
										// its status becomes "payResult" for PayFinishActivity.
										startActivity(new Intent(PayActivity.this, PayFinishActivity.class).putExtra("payResult", status)
												.putExtra("payTarget", payTarget).putExtra("payWay", requestCode));
										switch (status) {
										// PayFinishActivity treats 65536 as success. Any other
										// status leaves this page open under the result page.
										case 65536:
											finish();
											break;
										default:
											break;
										}
									}
								});

								// getSelectedType returns -1 if the payment-way list is empty or
								// has not loaded yet.
								CommonAction.getInstance().handlePayment(PayActivity.this, payWayAdapter.getSelectedType(), getString(o, "orderInfo"));

							}

						}

						@Override
						public void handleError(String code, String msg) {
							super.handleError(code, msg);

						}
					});

			break;

		default:// 不存在
			// Reached when payTarget is -1 because the extra was missing, or when it is any value
			// other than 1280.
			ToastUtils.show(context, "支付异常");
			finish();

			AppLogger.debugTagged("pay", "支付异常，支付目标不存在");

			break;
		}
	}

	/*****************************************************************************
	 * view绑定事件
	 *****************************************************************************/
	private void bindListeners() {

		payButton.setOnClickListener(this);

		titleView.setListener(new TitleView.TitleListener() {
			@Override
			public void onBack(Context context) {
				super.onBack(context);
			}

			@Override
			public void onRightClick(Context context) {

			}
		});

	}

	/*****************************************************************************
	 * 网络加载处理
	 *****************************************************************************/
	private void loadPayData() {

		payWayAdapter = new PaymentMethodAdapter(context);
		payWayList.setAdapter(payWayAdapter);
		payTarget = getIntent().getIntExtra("payTarget", -1);

		// This is a static slot shared across screens. PayFinishActivity copies it into its own
		// field when it is created, so the slot has to be set before a payment can finish.
		PayUtils.pendingBundle = getIntent().getBundleExtra("payData");
		if (null != PayUtils.pendingBundle) {
			try {
				shopNameText.setText(PayUtils.pendingBundle.getString("shopName", ""));
				// A JSONException from this parse is swallowed. The shop name is already set by
				// then, but the deduction rows and the amount stay empty.
				JSONArray items = new JSONArray(PayUtils.pendingBundle.getString("payInfo"));

				deductionAdapter = new KeyValueAdapter(context, R.layout.deduction_item, R.id.title, R.id.value);
				deductionAdapter.setItems(this.buildDeductionItems(items));

				deductionList.setAdapter(deductionAdapter);

				// For example, "12.50" is shown as "¥12.50". A missing value is shown as "¥0.00".
				needValueText.setText("¥" + PayUtils.pendingBundle.getString("thirdPayMoney", "0.00"));

			} catch (JSONException e) {

			}
		}

		HttpHelper.get(ServerUrls.CouponUrls.queryCommodityCouponListRequest,

				new ResponseCallback() {

					private String defaultPayWays = "[{thirdPayType:1,desc:\"\"},{thirdPayType:2,desc:\"\"}]";

					@Override
					public void onSuccess(JSONObject o) throws JSONException {
						// The server's list replaces the adapter's items. Entries whose type is
						// not 1, 2 or 3 are dropped by the adapter.
						payWayAdapter.setPayWays(this.getArray(o, "payWayList"));// JSONArray数组
					}

					@Override
					public void handleError(String code, String msg) {
						super.handleError(code, msg);
						try {
							// If the request fails, the screen falls back to a built-in list with
							// types 1 and 2 and empty descriptions, so the user can still choose a
							// payment way.
							payWayAdapter.setPayWays(new JSONArray(this.defaultPayWays));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/*****************************************************************************
	 * 网络数据处理
	 *****************************************************************************/

	/**
	 * 适用优惠券数据处理
	 */
	private List<KeyValue> buildDeductionItems(JSONArray array) throws JSONException {
		List<KeyValue> items = new ArrayList<KeyValue>();
		// Each element becomes one row. For example, {"name":"A","value":"5"} gives the key "A："
		// and the value "・ 5". An empty array gives no rows, and an element that is not an object
		// throws into loadPayData's catch.
		for (int i = 0; i < array.length(); i++) {
			JSONObject src = array.getJSONObject(i);
			String name = ResponseCallback.getString(src, "name");
			String val = ResponseCallback.getString(src, "value");

			KeyValue item = new KeyValue(name + "：", "・ " + val);

			items.add(item);
		}
		return items;
	}

	/*****************************************************************************
	 * init
	 *****************************************************************************/

	private void initViews() {

		this.titleView = (TitleView) findViewById(R.id.tit);
		shopNameLayout = (RelativeLayout) findViewById(R.id.rl_shop_name);
		shopIcon = (ImageView) findViewById(R.id.iv_shop);
		shopNameText = (TextView) findViewById(R.id.tv_shop_name);
		needValueText = (TextView) findViewById(R.id.tv_need_value);

		deductionList = (ListViewForScrollView) findViewById(R.id.lv_deduction);
		payWayList = (ListViewForScrollView) findViewById(R.id.lv_pay_way);

		payButton = (Button) findViewById(R.id.pay);

	}
}
