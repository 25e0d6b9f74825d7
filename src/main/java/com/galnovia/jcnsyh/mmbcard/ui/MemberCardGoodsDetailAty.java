/*
 * Shows one joint card product and lets a personal user go on to open it. onCreate needs a
 * cardCode extra, then loadCard fetches the card by that code and fills both the views and the
 * fields later sent on. The loaded flag gates the buy button, so onViewClicked acts only after a
 * successful parse. It then checks login, user type and the amount against minOpenAmt, and hands
 * everything to ConfirmOrderForMemberCardAty.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联名卡商品详情：按 cardCode 展示卡的折扣、利率、起存金额和说明，输入开卡金额后进入确认开通（vip_type=0）
 */
public class MemberCardGoodsDetailAty extends BaseActivity {

	private ImageView iv_card;
	private TextView tv_card_name, tv_shop_name, tv_discount, tv_interest_rate,
			tv_min_open_amt, tv_deposit_type, tv_card_summary, tv_hold_num;
	private EditText et_amount;
	private Button btn_buy;

	/**
	 * Filled from the card response; shopCode starts as the intent extra and is replaced by
	 * shop_code once the card loads.
	 */
	private String cardCode, shopCode, shopName, depositTypeValue;
	private int cardLevel;
	private double interestRate, minOpenAmt;
	/**
	 * Set only after a full parse, so a failed or pending request leaves the buy button inert and
	 * the order screen never receives unset fields.
	 */
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_member_card_goods_detail);
		((TitleView) findViewById(R.id.title)).setName("联名卡详情");
		iv_card = (ImageView) findViewById(R.id.iv_card);
		tv_card_name = (TextView) findViewById(R.id.tv_card_name);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_interest_rate = (TextView) findViewById(R.id.tv_interest_rate);
		tv_min_open_amt = (TextView) findViewById(R.id.tv_min_open_amt);
		tv_deposit_type = (TextView) findViewById(R.id.tv_deposit_type);
		tv_card_summary = (TextView) findViewById(R.id.tv_card_summary);
		tv_hold_num = (TextView) findViewById(R.id.tv_hold_num);
		et_amount = (EditText) findViewById(R.id.et_amount);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);

		cardCode = getIntent().getStringExtra("cardCode");
		shopCode = getIntent().getStringExtra("shopCode");
		// A missing or empty cardCode closes the screen before any request, since both the request
		// URL and the image path are built from it.
		if (cardCode == null || cardCode.length() == 0) {
			ToastUtils.show(this, "抱歉，数据错误");
			finish();
			return;
		}
		loadCard();
	}

	private void loadCard() {
		String url = Config.subUrl + "/getVipCardByCode.app?cardCode=" + cardCode;
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// The server's shop_code overrides the intent value and is what the image path
					// and the order intent use.
					shopCode = getValue(data, "shop_code");
					shopName = getValue(data, "shop_name");
					cardLevel = getValue(0, data, "card_level");
					interestRate = getValue(0d, data, "interest_rate");
					minOpenAmt = getValue(0d, data, "min_open_amt");
					depositTypeValue = getValue(data, "deposit_type_value");
					// The default of 1 makes a missing rate show as 暂无折扣, because any rate of 1 or
					// more counts as no discount.
					double discount = getValue(1d, data, "discount_rate");

					tv_card_name.setText(getValue(data, "card_name"));
					tv_shop_name.setText(shopName);
					// 折扣率为小数，0.85 显示为 8.5折
					tv_discount.setText(discount >= 1 ? "暂无折扣" : FormatUtils.formatNumber(discount * 10, "0.0#") + "折");
					tv_interest_rate.setText(FormatUtils.formatMoney(interestRate) + "%");
					tv_min_open_amt.setText("¥" + FormatUtils.formatMoney(minOpenAmt));
					tv_deposit_type.setText(depositTypeValue);
					tv_card_summary.setText(getValue(data, "card_summary"));
					// A missing hold_num falls back to 0, so the text reads 0人已开通 rather than
					// failing.
					tv_hold_num.setText(getValue(0, data, "hold_num") + "人已开通");
					// Prefills the minimum so the user starts from an accepted amount; a zero
					// minimum leaves the field as the layout set it.
					if (minOpenAmt > 0) {
						et_amount.setText(FormatUtils.formatMoney(minOpenAmt));
					}
					String img = getValue(data, "card_img");
					// The image is requested only when card_img is non-empty, from a path built
					// from shopCode, cardCode and the file name.
					if (img.length() > 0) {
						ImageUtils.displayImage(Config.fileUrl + "/upload/bank/shop/" + shopCode
								+ "/vipcard/" + cardCode + "/imgs/" + img, iv_card);
					}
					// Reached only if no JSONException was thrown above; otherwise loaded stays
					// false and clicks on the buy button are ignored.
					loaded = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onViewClicked(View v, int viewId) {
		// Ignores other views, and ignores clicks that arrive before loadCard has finished.
		if (viewId != R.id.btn_buy || !loaded) {
			return;
		}
		// 开卡需个人用户登录
		if (!UserInfo.loggedIn || currentUser == null) {
			apiClient.openLogin("01");
			return;
		}
		// Only userType 01, the personal type, may open a card; merchant accounts get a toast
		// instead.
		if (!"01".equals(currentUser.userType)) {
			ToastUtils.show(this, "商户账户不能进行购买操作");
			return;
		}
		// Text that cannot be parsed becomes the 0 default, which the next check rejects.
		double amount = FormatUtils.parseValue(0d, et_amount.getText().toString());
		if (amount <= 0) {
			ToastUtils.show(this, "请输入开卡金额");
			return;
		}
		// Example: with minOpenAmt 1000, an entry of 500 is rejected with the minimum in the
		// message, while 1000 or more passes.
		if (amount < minOpenAmt) {
			ToastUtils.show(this, "开卡金额不能低于" + FormatUtils.formatMoney(minOpenAmt) + "元");
			return;
		}
		Intent intent = new Intent(this, ConfirmOrderForMemberCardAty.class);
		// vip_type 0 marks a new card opening here, and reward_amt is always 0 from this screen.
		intent.putExtra("vip_type", 0);
		intent.putExtra("shopCode", shopCode);
		intent.putExtra("cardCode", cardCode);
		intent.putExtra("shopName", shopName);
		intent.putExtra("cardLevel", cardLevel);
		intent.putExtra("amount", amount);
		// The rate goes out twice: as the raw double yearRate, and as formatted text with a
		// percent sign under interestRate.
		intent.putExtra("yearRate", interestRate);
		intent.putExtra("reward_amt", 0d);
		intent.putExtra("interestRate", FormatUtils.formatMoney(interestRate) + "%");
		intent.putExtra("depositTypeValue", depositTypeValue);
		startActivity(intent);
	}
}
