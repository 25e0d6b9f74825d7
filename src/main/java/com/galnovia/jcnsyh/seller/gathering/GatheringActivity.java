/*
 * Lets a seller take a payment for an amount typed on a custom popup keypad, either by showing a
 * collection QR code or by charging a customer's payment code. With interType 1, the submit button
 * opens the QR layer and fetches a code. Two self-rescheduling handler tasks then refresh that
 * code and poll its payment status until the close path or onDestroy removes them. With interType
 * 2, or after a scan returns, the amount is charged against the scanned code. Both success paths
 * open GatheringPayFinishActivity with the typed amount, and currentCode ties each refresh and
 * poll to the last code issued.
 */
package com.galnovia.jcnsyh.seller.gathering;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.KeyboardUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.KeyboardGridView1;

import org.json.JSONException;
import org.json.JSONObject;

public class GatheringActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set in onCreate and used by KeyboardPopup as the popup's context. onDestroy clears it only
	 * while it still points at this activity, so a newer instance keeps its reference.
	 */
	public static GatheringActivity instance = null;
	private EditText et_money;
	private TextView sureText;
	private Button btnSubmit;
	private LinearLayout llBack;
	private ImageView ivClose, ivEwm;
	private TextView tvMoney, tv_desc;
	private FormView etDesc;
	private LinearLayout llEwm;
	private PopupWindow keyboardPopup = null;
	private RelativeLayout rlEwm, rlShoukuan;
	private View vClose;

	/**
	 * Milliseconds: while the QR layer is open, the code is re-requested every 50 s and its
	 * payment status is polled every 3 s.
	 */
	private int qrRefreshInterval = 50000, statusPollInterval = 3000;
	/**
	 * Last code returned by the server. It is sent as oldCode on the next QR request and as code
	 * on status polls, and it is reset to empty when the QR layer closes.
	 */
	private String currentCode = "";
	private Handler handler = new Handler();
	/**
	 * A value of 1 shows a QR code on submit and 2 charges the code passed in the launch intent;
	 * any other value makes submit do nothing.
	 */
	private int interType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gathering);
		instance = this;
		// Views must be bound and the amount filter installed before setupListeners builds the
		// keypad against et_money.
		findViews();
		readIntent();
		setupListeners();
	}

	private void readIntent() {
		interType = getIntent().getIntExtra("interType", 1);
	}

	public void slideInQrPanel() {
		// Starts 1500 px below its place and decelerates upward over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 1500, 0);
		animation.setDuration(500);
		animation.setInterpolator(new DecelerateInterpolator());
		llEwm.setAnimation(animation);
	}

	public void slideOutQrLayer() {
		// Moves the QR layer from its place to 1500 px below over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 1500);
		animation.setDuration(500);
		animation.setInterpolator(new DecelerateInterpolator());
		rlEwm.setAnimation(animation);
	}

	private void setupListeners() {
		btnSubmit.setOnClickListener(this);
		llBack.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		rlShoukuan.setOnClickListener(this);

		// The system keyboard is suppressed so that only the popup keypad edits the amount.
		KeyboardUtils.disableSoftInput(et_money);
		// 数字键盘弹窗
		keyboardPopup = new KeyboardPopup(GatheringActivity.this, et_money).build();
		// Deferred with post because a popup can only be shown once et_money is attached to a
		// window.
		et_money.post(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.hideSoftInput((Activity) context);
				keyboardPopup.showAtLocation(et_money, Gravity.BOTTOM, 0, 0);
			}
		});

		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String money = s.toString();
				// The keypad's confirm key and the submit button are enabled only when the text
				// passes the validator and parses to a nonzero amount; an amount parsing to zero
				// keeps both disabled.
				if (ValidateUtils.matchesPattern(money, 10)) {
					if (FormatUtils.parseValue(0.0, money) != 0) {
						sureText.setEnabled(true);
						btnSubmit.setEnabled(true);
						return;
					}
				}
				sureText.setEnabled(false);
				btnSubmit.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void findViews() {
		et_money = (EditText) findViewById(R.id.et_money);
		btnSubmit = (Button) findViewById(R.id.btn);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		et_money.setFilters(new InputFilter[] { new AmountInputFilter() });
		rlEwm = (RelativeLayout) findViewById(R.id.rl_ewm);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		ivEwm = (ImageView) findViewById(R.id.iv_ewm);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		etDesc = (FormView) findViewById(R.id.desc);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		llEwm = (LinearLayout) findViewById(R.id.ll_ewm);
		vClose = findViewById(R.id.v_close);
		rlShoukuan = (RelativeLayout) findViewById(R.id.rl_shoukuan);
	}

	private void requestQrCode() {
		String money = et_money.getText().toString();
		// The previous code is sent as oldCode, and the response's newCode replaces currentCode,
		// so later polls query the code now on screen.
		String url = ApiConfig.AccountUrls.createQrCode + "?oldCode=" + currentCode + "&money=" + money + "&remark=" + etDesc.getText();

		HttpHelper.get(url, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				String payQrUrl = getString(json, "url");
				currentCode = getString(json, "newCode");
				ImageUtils.showQrCode(payQrUrl, ivEwm);
			}
		});
	}

	private void queryPayStatus() {
		String url = ApiConfig.AccountUrls.queryQrPayStatus + "?code=" + currentCode;
		HttpHelper.get(url, new ResponseCallback(4) {
			@Override
			public void handleError(String errCode, String errMsg) {
			}

			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				String status = getString(json, "status");
				// Only status 03 ends collection. Closing through onClick(ivClose) stops both
				// tasks and clears currentCode before the finish screen opens with the typed
				// amount.
				if ("03".equals(status)) { // 03：支付成功
					ToastUtils.show(context, "收款成功");
					keyboardPopup.dismiss();
					onClick(ivClose);

					String money = et_money.getText().toString();
					Intent intent = new Intent(context, GatheringPayFinishActivity.class);
					intent.putExtra("money", money);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		case R.id.btn:
			if (interType == 1) {
				keyboardPopup.dismiss();
				rlEwm.setVisibility(View.VISIBLE);
				vClose.setVisibility(View.VISIBLE);
				tvMoney.setText(FormatUtils.formatMoney(et_money.getText()));
				tv_desc.setText(etDesc.getText());
				slideInQrPanel();
				requestQrCode();

				// The first refresh waits a full 50 s because a code was just requested; the first
				// poll runs after 3 s, and each task then reschedules itself.
				handler.postDelayed(qrRefreshTask, qrRefreshInterval);
				handler.postDelayed(statusPollTask, statusPollInterval);

			} else if (interType == 2) {
				// The code comes from the launch intent. A value outside 10 to 30 characters makes
				// payWithAuthCode return false without sending a request, and no message is shown
				// on this path.
				String codedContent = getIntent().getStringExtra("codedContent");
				payWithAuthCode(codedContent);
			}
			break;

		case R.id.iv_close:
			// Clearing the code means the next QR request carries an empty oldCode, and removing
			// both tasks stops refreshing and polling.
			currentCode = "";
			handler.removeCallbacks(qrRefreshTask);
			handler.removeCallbacks(statusPollTask);

			slideOutQrLayer();
			vClose.setVisibility(View.GONE);
			rlEwm.setVisibility(View.GONE);
			break;

		case R.id.rl_shoukuan:
			// Opens the scanner with request code 0 and closes any open QR layer so its polling
			// stops; the scan result arrives in onActivityResult.
			Intent intent = new Intent(context, CaptureActivity.class);
			intent.putExtra("title", "扫一扫");
			startActivityForResult(intent, 0);
			onClick(ivClose);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan is handled. A rejected code shows a prompt to scan a valid one,
		// while an accepted one has already sent the payment request.
		if (resultCode == RESULT_OK) {
			String codedContent = data.getStringExtra("codedContent");
			if (!payWithAuthCode(codedContent)) {
				ToastUtils.show(context, "请扫描有效的二维码");
			}
		}
	}

	private Runnable qrRefreshTask = new Runnable() {
		public void run() {
			try {
				// Rescheduling before the request keeps the cycle going even if requestQrCode
				// throws; the cycle stops only through removeCallbacks.
				handler.postDelayed(this, qrRefreshInterval); // 在规定时间后再次启动线程
				requestQrCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable statusPollTask = new Runnable() {
		public void run() {
			try {
				// Same self-rescheduling pattern as qrRefreshTask, at the 3 s poll interval.
				handler.postDelayed(this, statusPollInterval); // 在规定时间后再次启动线程
				queryPayStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pending tasks are removed so they do not run against a destroyed activity.
		handler.removeCallbacks(qrRefreshTask);
		handler.removeCallbacks(statusPollTask);
		keyboardPopup.dismiss();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** 使用付款码收款 **/
	private boolean payWithAuthCode(final String authCode) {
		// Accepts only codes of 10 to 30 characters: an 18-digit code passes, while a 6-character
		// one returns false and sends no request.
		if ("".equals(authCode) || authCode.length() < 10 || authCode.length() > 30)
			return false;
		// Captured as final so the success callback reports the amount that was actually sent.
		final String money = et_money.getText().toString();
		StringBuffer buffer = new StringBuffer(ApiConfig.OrderUrls.scanCodePay);
		buffer.append("?shopCode=").append(currentUser.shopCode);
		buffer.append("&totalMoney=").append(money);
		buffer.append("&authCode=").append(authCode);
		buffer.append("&payDesc=").append(etDesc.getText());

		HttpHelper.get(buffer.toString(), new ResponseCallback() {
			@Override
			public void handleError(String errCode, String errMsg) {
				super.handleError(errCode, errMsg);
				keyboardPopup.dismiss();
			}

			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				ToastUtils.show(context, "收款成功");
				keyboardPopup.dismiss();
				Intent intent = new Intent(context, GatheringPayFinishActivity.class);
				intent.putExtra("money", money);
				startActivity(intent);
			}
		});
		// true means the request was sent, not that payment succeeded; the outcome arrives in the
		// callback.
		return true;
	}

	/**
	 * Builds the bottom popup keypad that edits et_money at its cursor. build wires the keys, the
	 * delete and confirm controls, and the touch and focus handling that show and hide the popup.
	 */
	public class KeyboardPopup {
		private PopupWindow popupWindow = null;
		private Context context;
		private EditText editText;
		/**
		 * Twelve grid keys; the last, at index 11, is drawn with a keyboard-down icon and
		 * dismisses the popup instead of typing.
		 */
		private final String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "gridview_custom" };

		public KeyboardPopup(Context context, EditText editText) {
			this.context = context;
			this.editText = editText;
		}

		public PopupWindow build() {
			// Returns null when either argument is missing, and then no listeners are attached.
			if (context == null || editText == null)
				return null;
			popupWindow = new PopupWindow(instance);
			View keyboardView = View.inflate(context, R.layout.form_keyboard_shoukuan_pop, null);
			LinearLayout llDelete = (LinearLayout) keyboardView.findViewById(R.id.ll_delete);
			// Assigns the activity's sureText field, so the confirm key exists only after build
			// runs.
			sureText = (TextView) keyboardView.findViewById(R.id.tv_sure);
			KeyboardGridView1 gridView = (KeyboardGridView1) keyboardView.findViewById(R.id.kgv_keyboard);

			gridView.setData(keys);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setContentView(keyboardView);
			keyboardView.setFocusable(true);

			// 删除事件
			llDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the character before the cursor; at position 0 nothing happens.
					int predecessor = editText.getSelectionStart();// 光标前一位的索引
					Editable editable = editText.getText();
					if (predecessor > 0) {
						editable.delete(predecessor - 1, predecessor);
					}
				}
			});

			// 按钮事件
			sureText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm behaves exactly like pressing the submit button.
					GatheringActivity.this.onClick(btnSubmit);
				}
			});

			gridView.setOnGetItemViewListener(new KeyboardGridView1.ItemViewListener() {
				@Override
				public void onCustomItemView(int position, KeyboardGridView1.KeyViewHolder customView) {
					if (position == 11) {
						ImageView mImage = (ImageView) customView.deleteView.findViewById(R.id.iv_delete);
						mImage.setImageResource(R.drawable.down_keyboard);
					}
				}
			});

			gridView.setOnItemClickListener(new KeyboardGridView1.KeyItemClickListener() {

				@Override
				public void onKeyClick(int position, String key) {
					int predecessor = editText.getSelectionStart();// 光标前一位的索引
					Editable editable = editText.getText();
					// Typed keys are inserted at the cursor: "5" with the cursor after "12" gives
					// "125", though the input filter can still reject the insertion.
					if ("gridview_delete".equals(key)) {// 删除按钮
						if (predecessor > 0) {
							editable.delete(predecessor - 1, predecessor);
						}
					} else if ("gridview_custom".equals(key)) { // 收起键盘
						popupWindow.dismiss();
					} else if ("gridview_sure".equals(key)) {
						editable.insert(predecessor, key);
					} else {
						editable.insert(predecessor, key); // 插入文字
					}
				}
			});

			editText.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {// 触摸事件的“按下”动作
						if (!popupWindow.isShowing()) {
							KeyboardUtils.hideSoftInput((Activity) context);
							popupWindow.showAtLocation(editText, Gravity.BOTTOM, 0, 0); // 展示键盘
						}
					}
					// Returning false leaves the touch to the EditText, so it still places the
					// cursor and takes focus.
					return false;
				}
			});
			editText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!editText.hasFocus()) {
						// Dismissal waits 100 ms after focus leaves the field.
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								popupWindow.dismiss();
							}
						}, 100);
					}
				}
			});
			return popupWindow;
		}
	}

	private class AmountInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// A "." inserted at the very start of a field without a point rewrites it as "0."
			// followed by the existing text, with the cursor after "0.".
			if (source.toString().equals(".") && dstart == 0 && dend == 0 && dest.toString().indexOf(".") == -1) {
				et_money.setText("0" + source + dest);
				et_money.setSelection(2);
			}

			String text = dest.toString();
			int pointIndex = text.indexOf(".");
			// With two digits already after the point, rejects input within the last two
			// positions. For example, in "12.34" typing at position 3, 4 or 5 is refused, while
			// position 2, before the point, is allowed.
			if (pointIndex != -1 && text.length() - pointIndex > 2 && text.length() - dstart < 3) {
				return "";
			} else if (text.indexOf(".") != -1 && source.toString().equals(".")) {
				return "";
			}
			// Returning null keeps the input unchanged.
			return null;
		}
	}

}
