/*
 * Deposit screen for one product, named by the CardCode extra. It loads the product's details,
 * lets the user put part of the wallet balance toward the minimum deposit, and forwards the
 * amounts to EtreasureSurePayActivity. The shared state is minDeposit and walletBalance from the
 * server, selectState (whether the wallet is applied), and payableMoney (computed by the text
 * watcher). findViews must read cardCode before loadDetail builds the request URL. The icon toggle
 * writes into depositEdit, which runs the watcher synchronously, so payableMoney is fresh by the
 * time the toggle reads it.
 */
package com.galnovia.jcnsyh.seller.etreasure;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class EtreasureDepositActivity extends BaseActivity2 implements
		View.OnClickListener {

	/**
	 * First holds the launching intent, then is replaced by the outgoing intent when paying.
	 */
	private Intent intent;
	/**
	 * Points at the latest instance, set in onCreate and cleared in onDestroy.
	 */
	public static EtreasureDepositActivity instance = null;

	private LinearLayout backLayout;
	private ImageView logoView;// logo
	private TextView productNameView;// 名称
	private TextView depositMoneyView;// 起存金额
	private TextView deadlineView;// 期限
	private TextView interestView;// 利率
	private TextView balanceView;// 余额
	private TextView needMoneyView;// 实际需要支付
	private TextView depositEdit;// 使用的电子账户金额
	private Button payButton;// 确认支付

	private ImageView sureIcon;// 是否从电子账户扣钱标志
	/**
	 * 0 means the wallet is not applied and 1 means it is. Both the icon toggle and typing in
	 * depositEdit change it.
	 */
	private int selectState = 0;// 是否选中
	private String producName = "";// 产品名称

	private String minDeposit = "";// 最小存入金额
	/**
	 * Wallet amount forwarded to the confirmation screen. It is "0.00" whenever the wallet is not
	 * applied.
	 */
	private String electronicMoney = "0.00";// 使用的电子账户余额
	private String needPayMoney = "";// 需要支付金额
	private String cardCode = "";

	/**
	 * Null until the detail arrives. The text watcher uses this as its loaded check.
	 */
	private String walletBalance;// 电子账户余额

	private String logoUrl = "";// 图片URL

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etreasure_deposit);
		instance = this;
		findViews();
		setupListeners();
		loadDetail();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void loadDetail() {

		// The product code goes into the URL as a query parameter.
		HttpHelper.get(ServerUrls.CardUrls.removeBankCard + "?cardCode="
				+ cardCode, new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException {

				producName = getString(json, "cardName");
				productNameView.setText(producName);
				minDeposit = getString(json, "minChargeMoney");
				depositMoneyView.setText("¥"
						+ FormatUtils.formatMoney(minDeposit));

				deadlineView.setText(getString(json, "depositTypeValue"));

				interestView.setText(getString(json, "interestRate") + "%");

				walletBalance = getString(json, "walletAvailMoney");
				balanceView.setText("余额¥"
						+ FormatUtils.formatMoney(walletBalance));

				// Until the wallet is applied, the whole minimum deposit is shown as payable.
				needMoneyView.setText(FormatUtils.formatMoney(minDeposit));
				logoUrl = getString(json, "cardLogo");
				ImageUtils.displayImageWithPlaceholder(logoUrl, logoView,
						R.drawable.shopico_hl);

				// selectState is reset to 0 first so the toggle below switches the wallet on
				// rather than off.
				if (Double.valueOf(walletBalance) > 0) {
					selectState = 0;
					// Same handling as tapping the icon, but not through onClick: the global click
					// debounce would drop it when the detail arrives within 500 ms of the last tap.
					onViewClick(sureIcon, R.id.iv_sure);
				}
			}
		});
	}

	@Override
	public void onViewClick(View v, int position) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.iv_sure:
			if (selectState == 0) {
				selectState = 1;
				sureIcon.setImageResource(R.drawable.address_selected);

				// When the wallet is smaller than the minimum, the whole wallet is used. For
				// example, with min 1000 and wallet 300, the setText runs the watcher, which sets
				// payableMoney to 700 before the next line reads it.
				if (Double.valueOf(minDeposit) > Double.valueOf(walletBalance)) {
					balanceView.setText("余额¥0.00");
					depositEdit.setText(walletBalance);
					needMoneyView.setText(FormatUtils.formatMoney(payableMoney));

				} else {
					// When the wallet covers the minimum, exactly the minimum is applied. yu is
					// the leftover, for example 1500 - 1000 = 500. The setText that follows runs
					// the watcher, which recomputes payableMoney and rewrites the balance line.
					double yu = Double.valueOf(walletBalance)
							- Double.valueOf(minDeposit);
					balanceView.setText("余额¥" + yu);
					depositEdit.setText(FormatUtils.formatMoney(minDeposit));
					needMoneyView.setText(FormatUtils.formatMoney(payableMoney));
				}
			} else {
				selectState = 0;
				sureIcon.setImageResource(R.drawable.address_unselect);
				needMoneyView.setText(FormatUtils.formatMoney(minDeposit));
				balanceView.setText("余额¥" + FormatUtils.formatMoney(walletBalance));
				// Clearing the field runs the watcher's empty branch, which also restores
				// payableMoney to the full minimum.
				depositEdit.setText("");

			}
			break;
		case R.id.pay:
			// The field's text counts as the wallet amount only when it is non-empty and the
			// wallet is applied. Otherwise "0.00" is sent.
			if ("".equals(depositEdit.getText().toString())) {
				electronicMoney = "0.00";
			} else {
				if (selectState == 1) {
					electronicMoney = depositEdit.getText().toString();
				}else{
					electronicMoney = "0.00";
				}
			
			}

			// Taken from the displayed text, so the formatted value is what gets forwarded.
			needPayMoney = needMoneyView.getText().toString();

			intent = new Intent();
			intent.setClass(activityContext, EtreasureSurePayActivity.class);
			intent.putExtra("CardCode", cardCode);
			intent.putExtra("ImageUrl", logoUrl);
			intent.putExtra("producName", producName);
			// The confirmation screen receives the minimum deposit as the total.
			intent.putExtra("totalMoney", minDeposit);
			intent.putExtra("electronicMoney", electronicMoney);
			intent.putExtra("needpaymoney", needPayMoney);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Minimum deposit minus the wallet amount applied. The text watcher writes it, and the icon
	 * toggle reads it after triggering the watcher.
	 */
	private double payableMoney = 0;// 需支付金额

	private void setupListeners() {
		backLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		sureIcon.setOnClickListener(this);

		// Returning null keeps the typed input, and returning "" drops it. A lone "." in an empty
		// field becomes "0.". Once "12.34" holds two decimals, an insertion after the point is
		// dropped, but digits before the point are still accepted.
		depositEdit.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.equals(".") && dest.toString().length() == 0) {
					return "0.";
				}
				// 最多保留两位小数
				if (dest.toString().contains(".")) {
					int index = dest.toString().indexOf(".");
					int mlength = dest.toString().substring(index).length();
					// mlength counts the point too, so 3 means two decimals are already present.
					// After that, inserts after the point are dropped.
					if (mlength == 3 && dstart > index) {
						return "";
					}
				}
				return null;
			}
		} });

		depositEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Edits are ignored until the detail has supplied both amounts.
				if ("".equals(minDeposit) || walletBalance == null) {
					return;
				}
				// Any non-empty entry applies the wallet automatically.
				if (s.toString().length() > 0) {
					selectState = 1;
					sureIcon.setImageResource(R.drawable.address_selected);
					String sureEtreasure = s.toString();

					// The entry is capped at the smaller of the minimum and the wallet. With min
					// 1000 and wallet 1500, typing 1200 resets the field to the minimum. That
					// nested setText recomputes everything, and the return keeps this outer call
					// from using 1200.
					if (Double.valueOf(minDeposit) < Double
							.valueOf(walletBalance)) {
						if (Double.valueOf(minDeposit) < FormatUtils
								.parseValue(0.0, sureEtreasure)) {
							depositEdit.setText(FormatUtils
									.formatMoney(minDeposit));
							return;
						} else {
							payableMoney = Double.valueOf(minDeposit)
									- Double.valueOf(sureEtreasure);

							if (selectState == 1) {
								needMoneyView.setText(FormatUtils
										.formatMoney(payableMoney));
							}

						}
					} else {
						// Also reached when both amounts are equal. Here the cap is the wallet,
						// but payableMoney is still measured from the minimum.
						if (Double.valueOf(walletBalance) < FormatUtils
								.parseValue(0.0, sureEtreasure)) {
							depositEdit.setText(FormatUtils
									.formatMoney(walletBalance));
							return;
						} else {
							payableMoney = Double.valueOf(minDeposit)
									- Double.valueOf(sureEtreasure);

							if (selectState == 1) {
								needMoneyView.setText(FormatUtils
										.formatMoney(payableMoney));
							}
						}
					}

					// Wallet left after the applied part; for example, 1500 - 600 = 900.
					double yu = Double.valueOf(walletBalance)
							- Double.valueOf(sureEtreasure);

					balanceView.setText("余额¥" + FormatUtils.formatMoney(yu));

				} else {
					// An empty field un-applies the wallet and makes the full minimum payable
					// again.
					selectState = 0;
					sureIcon.setImageResource(R.drawable.address_unselect);
					payableMoney = Double.valueOf(minDeposit);

					needMoneyView.setText(FormatUtils.formatMoney(payableMoney));

					balanceView.setText("余额¥"
							+ FormatUtils.formatMoney(walletBalance));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void findViews() {
		// cardCode must be read here, before loadDetail runs.
		intent = getIntent();
		cardCode = intent.getStringExtra("CardCode");
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		logoView = (ImageView) findViewById(R.id.iv_logo);
		sureIcon = (ImageView) findViewById(R.id.iv_sure);
		payButton = (Button) findViewById(R.id.pay);

		depositEdit = (TextView) findViewById(R.id.et_deposit_now);
		productNameView = (TextView) findViewById(R.id.tv_product_name);
		depositMoneyView = (TextView) findViewById(R.id.tv_deposit_money);
		deadlineView = (TextView) findViewById(R.id.tv_deadline);
		interestView = (TextView) findViewById(R.id.tv_interest);
		balanceView = (TextView) findViewById(R.id.tv_electronic_balance);
		needMoneyView = (TextView) findViewById(R.id.tv_need_money);

	}

}
