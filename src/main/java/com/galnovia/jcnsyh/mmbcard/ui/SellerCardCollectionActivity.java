/*
 * Drives a merchant's collection of a payment from a scanned member card QR code. It shows card
 * details passed in the launching intent, lets the merchant enter a consumption amount and an
 * optional part excluded from the discount, and computes the amount to charge. Confirming sends
 * the amounts with the QR id. A "02" status switches to a waiting panel and starts a
 * Handler-driven poll every five seconds, while a "03" status with a consume code stops polling,
 * fetches the transaction time and shows the success panel. The poll task is kept in pollTask so
 * that onPause and onResume can stop and restart it.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.SoundPlayer;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.FormView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫二维码收款
 */
public class SellerCardCollectionActivity extends BaseActivity implements View.OnClickListener {

	private TextView cardTypeText, cardNumberText, cardBalanceText, cardIntegralText,titleText, backMineText;
	private LinearLayout successLayout,backLayout;
	private LinearLayout formLayout;
	private TextView successCardTypeText, successCardNumberText, successTimeText, successTranNumberText,discountText;

	// wait-for-pay
	private TextView waitPayMoneyText;

	// 货款比率
	private TextView billRateText;


	/**
	 * Share of the discountable amount that is actually charged, where 1 means no discount. It is
	 * set from the intent data in showCardInfo and used by recalculateAmounts.
	 */
	private double discountRate = 1;
	/**
	 * QR code id from the launching intent, sent with both the submit request and the poll
	 * request.
	 */
	private String qrCodeId;

	private EditText amountInput;
	private TextView favorableText, moneyText;
	private ImageView deleteIcon;
	private Button confirmButton;
	private RelativeLayout waitPanel, infoPanel;


	private Handler handler = new Handler();
	/**
	 * Null until a "02" response starts polling, and set back to null once a "03" response with a
	 * consume code arrives, so onResume only restarts a poll that is still wanted.
	 */
	private Runnable pollTask = null;


	private TextView collectionAmtText, discountSummaryText,
			consumeAmtText, actualAmtText, discountAmtText;
	/**
	 * Kept in step with the two input fields by the text watchers and recalculateAmounts, and read
	 * by submitCollection when it builds the request.
	 */
	private BigDecimal consumeMoney = new BigDecimal("0.00"),// 消费金额
			noDiscountMoney = new BigDecimal("0.00"),// 不参与优惠金额
			realMoney = new BigDecimal("0.00");// 实际付款金额
	private CheckBox noDiscountCheckBox;
	private LinearLayout noDiscountLayout;
	private FormView noDiscountForm;
	private View lineView;

	@Override
	protected void onResume() {
		super.onResume();
		if (pollTask != null) {
			// Removing the task first keeps a single copy of it queued, since run reposts itself.
			handler.removeCallbacks(pollTask);
			handler.post(pollTask);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling only starts from a "02" response; onResume posts the kept task again.
		handler.removeCallbacks(pollTask);
	}

	/**
	 * 显示会员卡信息
	 */
	private void showCardInfo() {
		try {
			titleText.setText("联名卡收款");
			qrCodeId = getIntent().getStringExtra("vipQrCodeId");
			String data = getIntent().getStringExtra("data");
			// If "data" is not valid JSON, the JSONException is only printed and the card fields
			// below stay unset.
			JSONObject responseObj = new JSONObject(data);
			// The button starts greyed out and unclickable until recalculateAmounts sees a
			// non-zero amount. This has to run after bindListeners, because setOnClickListener
			// makes a view clickable again.
			confirmButton.setBackgroundColor(Color.parseColor("#cccccc"));
			confirmButton.setClickable(false);
			discountRate = ResponseCallback.getValue(1.00, responseObj,
					"discountRate");
			// Rates of 1 or more are clamped to 1, so the equality test below catches every
			// no-discount case. A rate of 0.85 is shown as 8.5, the rate times ten.
			if (discountRate >= 1) {
				discountRate = 1;
				discountText.setText("暂无优惠");
			}else{
				discountText.setText("消费可以打"+FormatUtils.formatNumber(discountRate * 10,"0.0")+"折");
			}
			// show rate of money
			if (discountRate == 1) {
				billRateText.setText("暂无优惠");// 货款比率
				discountSummaryText.setText("暂无优惠");
			} else {
				billRateText.setText(FormatUtils.formatNumber(discountRate * 10,"0.0") + "折");// 货款比率
				discountSummaryText.setText(FormatUtils.formatNumber(discountRate * 10,"0.0") + "折");
			}
			cardTypeText.setText(ResponseCallback.getString(responseObj,
					"cardName"));
			successCardTypeText.setText(ResponseCallback.getString(responseObj,
					"cardName"));
			String usrCardNo = ResponseCallback.getString(responseObj,
					"accountNo");
			cardNumberText.setText(usrCardNo);
			successCardNumberText.setText(usrCardNo);

			cardBalanceText.setText("¥"
					+ FormatUtils.formatMoney(ResponseCallback.getString(
							responseObj, "availMoney")));
			cardIntegralText.setText(ResponseCallback.getString(responseObj,
					"shopScore"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_collection_card);

		// Views must be bound before listeners are attached and card data is shown, since both use
		// the fields that bindViews fills.
		bindViews();
		bindListeners();

		// 显示会员卡信息
		showCardInfo();
	}

	// 首次提交扫码收款请求
	private void submitCollection() {
		StringBuffer url = new StringBuffer(ServerUrls.ShopUrls.updateQrCodeForShop);
		url.append("?vipQrCodeId=").append(qrCodeId);
		// The amounts are appended through BigDecimal.toString, giving for example
		// consumeMoney=100.00&noDiscountMoney=20.00&realMoney=88.00 for the case worked in
		// recalculateAmounts.
		url.append("&consumeMoney=").append(consumeMoney);
		url.append("&noDiscountMoney=").append(noDiscountMoney);
		url.append("&realMoney=").append(realMoney);

		HttpHelper.get(url.toString(), new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject responseObj)
					throws JSONException {
				handleConsumeStatus(responseObj);
			}
		});
	}

	private void handleConsumeStatus(JSONObject responseObj)
			throws JSONException {
		// The status is read with "01" as its fallback, and that value matches neither branch, so
		// the screen is left as it is.
		String consumeStatus = ResponseCallback.getValue("01",
				responseObj, "consumeStatus");
		// 等待用户付款
		if (consumeStatus.equals("02")) {
			// Copies the amount already shown on screen rather than reformatting realMoney.
			waitPayMoneyText.setText(moneyText.getText().toString());
			titleText.setText("等待收款");
			// 等待支付
			waitPanel.setVisibility(View.VISIBLE);
			formLayout.setVisibility(View.GONE);
			infoPanel.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			// 开始循环查询状态(5秒)
			handler.removeCallbacks(pollTask);
			pollTask = new PollTask();
			handler.post(pollTask);
		} else if (consumeStatus.equals("03")) {
			final String consumeCode = ResponseCallback
					.getString(responseObj, "consumeCode");
			// An empty consume code leaves polling running, so a later poll can try again.
			if (!"".equals(consumeCode)) {
				// Stopping and nulling the task here keeps onResume from restarting the poll after
				// payment.
				handler.removeCallbacks(pollTask);
				pollTask = null;
				StringBuffer sb = new StringBuffer(
						ServerUrls.ShopUrls.shopFindNear);
				sb.append("?consumeCode=").append(consumeCode);
				HttpHelper.get(sb.toString(), new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject responseObj)
							throws JSONException {
						successTimeText.setText(this.getString(responseObj,
								"opTime"));
						successTranNumberText.setText(consumeCode);
						showSuccessView();
						titleText.setText("收款成功");
						SoundPlayer.play(context, R.raw.qian, 4);
					}
				});
			}
		}
	}

	// 轮询
	private void pollStatus() {
		StringBuffer url = new StringBuffer(
				ServerUrls.ShopUrls.shopLogin);
		url.append("?vipQrCodeId=").append(qrCodeId);

		// Only a "03" status is acted on. A "02" from the poll is ignored, so it cannot reset the
		// poll task.
		HttpHelper.get(url.toString(), new ResponseCallback(4) {
			@Override
			public void onSuccess(JSONObject responseObj)
					throws JSONException {
				String consumeStatus = getValue("01",
						responseObj, "consumeStatus");
				if (consumeStatus.equals("03")) {
					handleConsumeStatus(responseObj);
				}
			}
		});
	}

	/**
	 * 显示交易成功情况
	 */
	private void showSuccessView() {
		confirmButton.setVisibility(View.GONE);
		formLayout.setVisibility(View.GONE);
		infoPanel.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
		waitPanel.setVisibility(View.GONE);
		// backLayout becomes visible only here, and its click finishes the activity.
		backLayout.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		noDiscountCheckBox.setOnClickListener(this);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputData = amountInput.getText().toString().trim();
				// 判断是否有输入消费金额
				if (!"".equals(inputData.trim())) {
					 submitCollection();
				}

			}
		});

		// A "." typed into an empty field becomes "0.". Once the text holds a dot followed by two
		// characters, any non-null input after the dot is replaced with nothing.
		amountInput.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				if (source.equals(".") && dest.toString().length() == 0) {
					return "0.";
				}
				if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					int mlength = dest.toString().substring(index).length();
					// For dest "5.2", the dot and what follows it are 2 characters long, so one
					// more digit passes. For "5.25" the length is 3 and input after the dot is
					// dropped, while input before the dot (dstart <= index) is still allowed.
					if (mlength == 3 && dstart > index) {
						return "";
					}
				}
				// Returning null keeps the typed text unchanged.
				return null;
			}
		} });

		// 消费金额输入控制
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String tempData = amountInput.getText().toString().trim();
				// An emptied field counts as 0.00 and hides the clear icon.
				if ("".equals(tempData)) {
					tempData = "0.00";
					deleteIcon.setVisibility(View.GONE);
				} else {
					deleteIcon.setVisibility(View.VISIBLE);
				}
				consumeMoney = new BigDecimal(tempData);
				// compareTo != -1 means consumeMoney >= noDiscountMoney. If the excluded part
				// would exceed the total, that field is cleared and a toast is shown instead of
				// recalculating.
				if (consumeMoney.compareTo(noDiscountMoney) != -1) {
					recalculateAmounts();
				} else {
					noDiscountForm.setText("");
					ToastUtils.show(context, "不参与优惠金额不得大于消费金额");
				}
			}
		});
		// 不参与优惠金额输入控制
		noDiscountForm.setChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tempDiscountData = noDiscountForm.getText();
				if ("".equals(tempDiscountData)
						|| !noDiscountCheckBox.isChecked()) {
					tempDiscountData = "0.00";
				}
				noDiscountMoney = new BigDecimal(tempDiscountData);
				if (consumeMoney.compareTo(noDiscountMoney) != -1) {
					recalculateAmounts();
				} else {
					noDiscountForm.setText("");
					ToastUtils.show(context, "不参与优惠金额不得大于消费金额");
				}

			}
		});
		backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deleteIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				amountInput.setText("");
			}
		});
	}

	@SuppressLint("InlinedApi")
	private void bindViews() {
		backLayout = (LinearLayout) findViewById(R.id.surrounding_back);
		titleText = (TextView)findViewById(R.id.title);
		confirmButton = (Button) findViewById(R.id.btn_ok);
		formLayout = (LinearLayout) findViewById(R.id.ll_form);
		infoPanel = (RelativeLayout)findViewById(R.id.rl_infomation);
		amountInput = (EditText) findViewById(R.id.et_input);
		favorableText = (TextView) findViewById(R.id.tv_favorable);// 会员优惠额
		moneyText = (TextView) findViewById(R.id.tv_money);// 收款金额
		
		discountText = (TextView) findViewById(R.id.tv_discount);
		deleteIcon = (ImageView) findViewById(R.id.iv_delete);
		cardTypeText = (TextView) findViewById(R.id.tv_card_type_right);
		cardNumberText = (TextView) findViewById(R.id.tv_card_number_right);
		cardBalanceText = (TextView) findViewById(R.id.tv_card_balance_right);
		cardIntegralText = (TextView) findViewById(R.id.tv_card_integral_right);

		successLayout = (LinearLayout) findViewById(R.id.ll_info_success);
		successCardTypeText = (TextView) findViewById(R.id.tv_card_success_type_right);
		successCardNumberText = (TextView) findViewById(R.id.tv_card_success_number_right);
		successTimeText = (TextView) findViewById(R.id.tv_card_success_time_right);
		successTranNumberText = (TextView) findViewById(R.id.tv_card_success_tran_number_right);

		waitPayMoneyText = (TextView) findViewById(R.id.tv_wait_for_pay_money);
		waitPanel = (RelativeLayout) findViewById(R.id.rl_wait);
		billRateText = (TextView) findViewById(R.id.tv_card_bill_rate_right);

		backMineText =( TextView) findViewById(R.id.tvBackMineSeller);
		backMineText.setOnClickListener(this);
		collectionAmtText = (TextView) findViewById(R.id.tvCollectionAmt);

		discountSummaryText = (TextView) findViewById(R.id.tvDiscount);

		consumeAmtText = (TextView) findViewById(R.id.tvConsumeAmt);
		actualAmtText = (TextView) findViewById(R.id.tvActualAmt);
		discountAmtText = (TextView) findViewById(R.id.tvDiscountAmt);
		noDiscountCheckBox = (CheckBox) findViewById(R.id.cb_nodiscount);
		noDiscountLayout = (LinearLayout) findViewById(R.id.ll_nodiscount);
		noDiscountForm = (FormView) findViewById(R.id.fv_nodiscount);
		lineView = findViewById(R.id.line_1);
		noDiscountCheckBox.setChecked(false);
		noDiscountLayout.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 重新计算金额
	@SuppressLint("SetTextI18n")
	private void recalculateAmounts() {
		// Rereads both fields instead of relying on the values the watchers stored, so it gives
		// the same result when called from the checkbox handler.
		String sConsumeMoney = amountInput.getText().toString().trim();
		String sNoDiscountMoney = noDiscountForm.getText();
		if ("".equals(sNoDiscountMoney) || !noDiscountCheckBox.isChecked()) {
			sNoDiscountMoney = "0.00";
		}
		if ("".equals(sConsumeMoney)) {
			sConsumeMoney = "0.00";
		}
		consumeMoney = new BigDecimal(sConsumeMoney);
		noDiscountMoney = new BigDecimal(sNoDiscountMoney);

		// The button is enabled as soon as either amount is non-zero.
		if (noDiscountMoney.compareTo(BigDecimal.ZERO) == 0
				&& consumeMoney.compareTo(BigDecimal.ZERO) == 0) {
			confirmButton.setClickable(false);
			confirmButton.setBackgroundColor(Color.parseColor("#cccccc"));
		} else {
			confirmButton.setClickable(true);
			
			confirmButton.setBackgroundColor(ColorUtils
					.getColorCompat(R.color.mainColor));
		}
		// Building the rate from its string form keeps a value such as 0.85 exact, instead of
		// carrying the binary double value.
		BigDecimal rate = new BigDecimal(discountRate + "");
		consumeMoney = new BigDecimal(sConsumeMoney);
		// Worked example with rate 0.85, consumption 100.00 and 20.00 excluded: (100.00 - 20.00) *
		// 0.85 = 68.0000, scaled to 68.00, plus 20.00 gives 88.00 to charge and 12.00 of discount.
		// ROUND_UP rounds away from zero, so 10.01 * 0.85 = 8.5085 becomes 8.51 and the charge
		// rounds up.
		realMoney = consumeMoney.subtract(noDiscountMoney).multiply(rate)
				.setScale(2, BigDecimal.ROUND_UP).add(noDiscountMoney);
		BigDecimal discountMoney = consumeMoney.subtract(realMoney);

		consumeAmtText.setText("¥" + FormatUtils.formatMoney(consumeMoney));

		// 交易金额相关
		moneyText
				.setTextColor(context.getResources().getColor(
						R.color.mainColor));
		moneyText.setText("¥" + FormatUtils.formatMoney(realMoney));
		actualAmtText.setText("¥" + FormatUtils.formatMoney(realMoney));
		collectionAmtText.setText("¥" + FormatUtils.formatMoney(realMoney));
		discountAmtText.setText("¥" + FormatUtils.formatMoney(discountMoney));
		favorableText.setTextColor(context.getResources().getColor(
				R.color.redtextColor));
		favorableText.setText("-¥" + FormatUtils.formatMoney(discountMoney));

	}

	/**
	 * Runs one poll and reposts itself every 5000 ms until it is removed from the handler in
	 * onPause or handleConsumeStatus.
	 */
	private class PollTask implements Runnable {
		@Override
		public void run() {
			pollStatus();
			handler.postDelayed(this, 5000);
		}
	}

	@Override
	public void onViewClicked(View v, int viewType) {
		switch(v.getId()){
			case R.id.cb_nodiscount:
				// Checking the box shows the excluded-amount field and recalculates. Unchecking
				// hides and empties the field, and from then on both watchers and
				// recalculateAmounts treat the excluded amount as 0.00 because the box is
				// unchecked.
				if (noDiscountCheckBox.isChecked()) {
					noDiscountLayout.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.VISIBLE);
					recalculateAmounts();
				} else {
					noDiscountLayout.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
					noDiscountForm.setText("");

				}
				break;
			case R.id.tvBackMineSeller:
				apiClient.openHome();
				break;
			default:
				break;
		}
	}

}
