/*
 * Shows the confirmation screen for opening or recharging a shop member card, and turns the user's
 * payment choices into an order request. onCreate binds the views and the embedded AllWayPayFrgm,
 * then initData reads the intent, fills the labels and asks the server for the card's reward and
 * lock period. Each time the fragment reports its payment split, handleDatas refreshes the total
 * and rebinds the confirm button. A tap builds an open-card or recharge URL from that bundle and
 * sends it; on success it hands a VIPPayBean-derived bundle to PayActivity and closes this screen.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.pay.VIPPayBean;
import com.galnovia.jcnsyh.model.vip.CardRechargeBean;
import com.galnovia.jcnsyh.pay.ui.AllWayPayFrgm;
import com.galnovia.jcnsyh.pay.ui.PayActivity;
import com.galnovia.jcnsyh.serv.action.pay.PayServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付界面
 */
public class ConfirmOrderForMemberCardAty extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	/**
	 * Card data passed in the intent under "cardRechargeBean"; the recharge branch reads its rate,
	 * level, hold days, charge_amt and card_code.
	 */
	private CardRechargeBean bean;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private LinearLayout ll_shop_info;
	private RelativeLayout cardtype_rl;
	private TextView shop_bonus_tv;
	private RelativeLayout rlRate;

	private AllWayPayFrgm awpf;
	private Button btn_sure;
	private TextView bonus_amount_tv;
	private TextView deadline_tv;
	private TextView deposit_total_tv;
	private RelativeLayout deposit_total_rl;
	private TextView title;

	private String cardCode;
	private String accountNo;

	private double total;
	private String bonus;
	private TextView condition_tv;
	private TextView recharge_tv;
	private TextView card_type_tv;
	private TextView shop_name_tv;
	private String shopCode;
	private FormView fv_phonenumber;
	private FormView fv_validate_code;
	private TextView tv_interest_rate;
	/**
	 * Amount the user entered, read from the intent in initData; it is sent as chargeAmt and is
	 * the base of every total shown.
	 */
	private Double amount = 0.0;
	/**
	 * Copy of the intent's vip_type: 0 takes the open-card path ("open" pay type), 1 takes the
	 * recharge path ("add").
	 */
	private int s = 0;
	private double yearRate;
	/**
	 * Reward added on top of amount; it starts from the intent and is settled by
	 * getVipDeadlineRateByCode.
	 */
	private double reward_amt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bonus = "0.00";
		context = this;
		// initViews must run before initData, because initData writes into the views and the
		// fragment that initViews looks up.
		setContentView(R.layout.aty_membership_card_recharge_2);
		initViews();
		initData();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		fv_phonenumber = (FormView) findViewById(R.id.fv_phonenumber);
		fv_validate_code = (FormView) findViewById(R.id.fv_validate_code);
		condition_tv = (TextView) findViewById(R.id.condition_tv);
		recharge_tv = (TextView) findViewById(R.id.recharge_tv);
		deadline_tv = (TextView) findViewById(R.id.deadline_tv);
		bonus_amount_tv = (TextView) findViewById(R.id.bonus_amount_tv);
		deposit_total_tv = (TextView) findViewById(R.id.deposit_total_tv);
		shop_bonus_tv = (TextView) findViewById(R.id.shop_bonus_tv);
		rlRate = (RelativeLayout) findViewById(R.id.rlRate);
		deposit_total_rl = (RelativeLayout) findViewById(R.id.deposit_total_rl);
		ll_shop_info = (LinearLayout) findViewById(R.id.ll_shop_info);
		cardtype_rl = (RelativeLayout) findViewById(R.id.cardtype_rl);
		shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
		card_type_tv = (TextView) findViewById(R.id.card_type_tv);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		textview3 = (TextView) findViewById(R.id.textview3);
		tv_interest_rate = (TextView) findViewById(R.id.tv_interest_rate);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		findViewById(R.id.surrounding_back).setOnClickListener(this);
		awpf = (AllWayPayFrgm) getFragmentManager().findFragmentById(
				R.id.f_pay_math);
		awpf.setUseForVIP(true);

		// getExtras() is used without a null check, so the intent must carry extras.
		shopCode = getIntent().getExtras().getString("shopCode");
		cardCode = getIntent().getExtras().getString("cardCode");

		accountNo = getIntent().getExtras().getString("accountNo");
		// total is still 0.0 at this point; initData later calls setTotalValue again with the real
		// amount.
		awpf.setTotalValue(total);
		awpf.setUrl(UrlUtils.getInstance().getVipUserBonusAndScore()
				+ "?bonusUse=03&shopCode=" + shopCode);
		awpf.setDataChangeListener(new AllWayPayFrgm.DataChangeListener() {
			@Override
			public void resultNeedRealValue(Bundle bundle) {
				condition_tv.setText("¥" + bundle.getString("needValue"));
				handleDatas(bundle);
			}
		});
	}

	private void handleDatas(final Bundle bundle) {
		if (bundle != null) {
			// Each callback reads vip_type again, so s always follows the intent rather than any
			// earlier value.
			s = getIntent().getExtras().getInt("vip_type");

			if (s == 0) {
				title.setText("联名卡充值");
				btn_sure.setText("确认开通");
			} else if (s == 1) {
				title.setText("联名卡充值");
				btn_sure.setText("确认充值");
				// A charge_amt of -1 marks a free-amount recharge, which keeps the card code from
				// the intent; any other value means a fixed-amount recharge whose card code comes
				// from the bean.
				if (bean.charge_amt != -1)
					// 如果是固定金额充值的话，卡号从bean中取出
					cardCode = bean.card_code;

				if (ParamUtils.isEmpty(accountNo)
						|| ParamUtils.isEmpty(cardCode)) {
					// Returning here leaves the total label and the button listener as they were,
					// so without an account and card code the recharge cannot be confirmed.
					return;
				}

			}

			// This local total hides the field of the same name.
			double total = amount + reward_amt;
			// amount是用户填写的金额，reward_amt是后端返回的赠送金额

			double amt = 0.0;
			// 红包抵用
			if (bundle.containsKey("useRed")) {
				amt = amt
						+ MathUtils.parse(0.0,
								bundle.getString("useRed"))
								.doubleValue();
			}

			// 商家积分抵用
			if (bundle.containsKey("useShopIntegralAmount")) {
				amt = amt
						+ MathUtils
								.parse(0.0,
										bundle
												.getString("useShopIntegralAmount"))
								.doubleValue();
			}

			if (bundle.containsKey("useIntegralAmount")) {
				amt = amt
						+ MathUtils.parse(0.0,
								bundle.getString("useIntegralAmount")).doubleValue();
			}

			// The displayed figure adds every deduction to amount plus reward. Example: amount
			// 1000, reward 50, useRed "10", shop points "5" and platform points "2" give 1067.
			amt = amt + total;

			deposit_total_tv.setText("¥"
					+ MathUtils.format(Double.valueOf(amt)));

			final double needValue = Double.valueOf(bundle
					.getString("needValue"));

			// The listener is replaced on every callback, so a tap always sends the latest bundle
			// and needValue.
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that DebounceUtils reports as rapid is dropped, so a double tap does
					// not send a second order request.
					if (DebounceUtils.isRapidClick()) {
						return;
					}
					sureGotoPay(s, bundle, needValue);
				}
			});
		}
	}

	private void sureGotoPay(final int s, final Bundle bundle,
			final double needValue) {

		// Only the cash part is limited: 50000.01 in cash is refused with a toast, while larger
		// totals covered by points or red packets pass.
		if (needValue > 50000) {
			T.showShort(mContext, "现金支付金额不能超过5万元");
			return;
		}

		String url = null;
		if (s == 0) {
			url = getOpenCardUrl(bundle, needValue);
		} else if (s == 1) {
			url = getChargeUrl(bundle, needValue);
		}
		HttpServ getorderid = new HttpServ(context);
		getorderid.getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					VIPPayBean bean = new VIPPayBean();
					bean.amount = amount;
					// originalAmt comes from the intent's totalAmt, whereas totalAmt below comes
					// from the server reply.
					bean.originalAmt = getIntent().getExtras().getDouble(
							"totalAmt");
					bean.accountNo = getValue(data, "accountNo");
					bean.cardCode = getValue(data, "cardCode");

					bean.orderTradeNo = getValue(data, "payTradeNo");
					bean.shopName = getValue(data, "shopName");
					bean.shopCode = getValue(data, "shopCode");
					bean.cardName = getValue(data, "cardName");
					bean.totalAmt = getValue(0.0, data, "totalAmt");
					bean.needCashAmt = needValue;
					bean.rewardAmt = getValue(0.0, data, "rewardAmt");
					bean.subsidyAmt = getValue(0.0, data, "subsidyAmt");
					bean.shopScoreAmt = getValue(0.0, data, "shopScoreAmt");
					bean.scoreAmt = getValue(0.0, data, "scoreAmt");
					bean.bonusAmt = getValue(0.0, data, "bonusAmt");
					bean.pfBonusAmt = getValue(0.0, data, "pfBonusAmt");
					bean.vaccAmt = getValue(0.0, data, "vaccAmt");
					bean.cardLevel = getIntent().getExtras().getInt("cardLevel");

					if (s == 0)
						bean.payType = "open";
					else
						bean.payType = "add";

					Bundle fees = new PayServ(context).getMembercardPayNeedData(bean);
					// putAll runs last, so any key in the payment bundle replaces the same key
					// produced by PayServ.
					fees.putAll(bundle);
					Intent it = new Intent();
					it.putExtras(fees);
					it.setClass(context, PayActivity.class);
					startActivity(it);

					// Finishing here means leaving PayActivity does not return to this
					// confirmation screen.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Resolves reward_amt. A nonzero intent value wins over the server's reward_amt, and a -1 from
	 * either source ends as 0, as does an amount below the server's charge_amt. Example: intent 0
	 * and server 50 gives 50; intent -1 and server 50 gives 0.
	 */
	private void getVipDeadlineRateByCode() {
		String requestUrl = UrlUtils.getInstance().getVipDeadlineRateByCode()
				+ "?cardCode=" + cardCode + "&shopCode=" + shopCode;
		new HttpServ(context).getHttp2(requestUrl, true, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// 本地未带赠送金额时，使用后台返回的赠送金额
					double rewardAmt = getValue(0.0, data, "reward_amt");
					// The server value is taken only when the intent carried exactly 0 and the
					// server sends a positive amount.
					if(reward_amt == 0.0
							&& rewardAmt > 0.0) {
						reward_amt = rewardAmt;
					}

					// 如果填写的金额没有达到赠送条件，则赠送金额为0元
					if(amount < getValue(0.0, data, "charge_amt")) {
						reward_amt = 0.0;
					}
					// 后台返回-1的话，处理为0
					if (reward_amt == -1.0) {
						reward_amt = 0.0;
					}
					bonus = "" + reward_amt;

					// This label, unlike the one in handleDatas, has no "¥" and shows only amount
					// plus reward, without deductions.
					deposit_total_tv.setText(MathUtils.format(Double.valueOf(amount+reward_amt)));
					deadline_tv.setText(getValue(data, "deposit_type_value"));
					// The fragment is notified once reward_amt is settled, so its figures are
					// recalculated after the reply.
					awpf.notifyDataSetChanged();
					shop_bonus_tv.setText("¥"+MathUtils.format(bonus));
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mContext, "数据异常");
					// A malformed reply or a network error closes the screen, because the totals
					// cannot be shown without it.
					finish();
				}
			}

			@Override
			public void error(int what, int errorCode, String msg) {
				super.error(what, errorCode, msg);
				T.showShort(mContext, "网络不给力");
				finish();
			}
		});
	}

	/**
	 * 根据等级获取会员卡类型名称
	 *
	 * @param level 会员卡等级
	 */
	private String getCardType(int level) {
		// Any level other than 1, 2 or 3, including 0 and negative values, keeps the default name.
		String s = "普通卡";
		switch (level) {
		case 1:
			s = "黄金卡";
			break;
		case 2:
			s = "铂金卡";
			break;
		case 3:
			s = "钻石卡";
			break;
		}
		return s;
	}

	private String getOpenCardUrl(Bundle bundle, double needValue) {
		int useIntegral = bundle.getInt("useIntegral");

		// Double.valueOf throws on a null or non-numeric string, so the bundle must always carry
		// useRed and useEleBalance.
		double useRed = Double.valueOf(bundle.getString("useRed"));
		String useIntegralAmount = bundle.getString("useIntegralAmount");
		ArrayList<String> useBoundsCodes = bundle
				.getStringArrayList("useBoundsCode");
		String useBoundsCode = "";

		// Only a single red packet code is sent when opening a card; with none or with several,
		// bonusCodes goes out empty.
		if (useBoundsCodes.size() == 1) {
			useBoundsCode = useBoundsCodes.get(0);
		}

		double useEleBalance = Double.valueOf(bundle.getString("useEleBalance"));

		String para1 = useIntegralAmount, para2, para3, para31, para4, para5;
		// A points amount of exactly "0.00" is sent as "0"; any other text is passed through
		// unchanged.
		if ("0.00".equals(useIntegralAmount)) {
			para1 = "0";
		}

		if (useIntegral == 0) {
			para2 = "0";
		} else {
			para2 = String.valueOf(useIntegral);
		}

		// The zero checks send "0" rather than String.valueOf's "0.0"; a nonzero value such as
		// 12.5 goes as "12.5".
		if (useRed == 0) {
			para3 = "0";
		} else {
			para3 = String.valueOf(useRed);
		}
		// Red packet codes are sent only when a nonzero red packet amount is used.
		if (useRed == 0) {
			para31 = "";
		} else {
			para31 = useBoundsCode;
		}

		if (useEleBalance == 0) {
			para4 = "0";
		} else {
			para4 = String.valueOf(useEleBalance);
		}

		if (needValue == 0) {
			para5 = "0";
		} else {
			para5 = String.valueOf(needValue);
		}

		StringBuilder paraString = new StringBuilder();
		paraString.append("&scoreNum=").append(para2)
				.append("&scoreAmt=").append(para1).append("&bonusAmt=")
				.append(para3).append("&bonusCodes=").append(para31)
				.append("&vaccAmt=").append(para4).append("&cashAmt=")
				.append(para5);

		// 加入闪惠参数
		String cCode = null;
		String userCode = null;
		// Utils.hmCardCode is a static holder shared with other screens; marketUserCode is added
		// only when its stored card code matches this card.
		if(Utils.hmCardCode != null) {
			cCode = Utils.hmCardCode.get("cardCode");
			userCode = Utils.hmCardCode.get("userCode");
		}
		String param = "";
		if(cCode != null && cCode.equals(cardCode)){
			if(userCode != null) {
				param = "&marketUserCode=" + userCode;
			}
		}
		// The holder is cleared whether or not it matched, so its user code is used for at most
		// one open-card request.
		Utils.hmCardCode = null;

		String url = UrlUtils.getInstance().buyShopVipCard() + "?cardCode="
				+ cardCode + "&chargeAmt=" + amount + paraString.toString()
				+ "&appType=ANDROID" + param;
		return url;
	}

	/**
	 * 拼接会员卡充值的请求地址
	 *
	 * @param bundle 支付方式数据
	 */
	private String getChargeUrl(Bundle bundle, double needValue) {
		// 会员卡积分
		int useIntegral = bundle.getInt("useIntegral");
		// 红包抵用
		double useRed = Double.valueOf(bundle.getString("useRed"));
		// 积分抵用金额
		String useIntegralAmount = bundle.getString("useIntegralAmount");

		// 商家积分
		int useShopIntegral = bundle.getInt("useShopIntegral");
		// 商家积分金额
		String shopScoreAmt = bundle.getString("useShopIntegralAmount");

		ArrayList<String> arrays = bundle.getStringArrayList("useBoundsCode");
		// 商家积分
		int shopScoreNum = useShopIntegral;
		StringBuilder builder = new StringBuilder("");
		// The codes are joined with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and
		// an empty list gives "".
		for (int i = 0; i < arrays.size(); i++) {
			if (i == arrays.size() - 1) {
				builder.append(arrays.get(i));
			} else {
				builder.append(arrays.get(i)).append(",");
			}
		}

		String useBoundsCode = builder.toString();
		double useEleBalance = Double.valueOf(bundle.getString("useEleBalance"));

		String para1 = useIntegralAmount, para2, para3, para31, para4, para5, para6, s;
		if ("0.00".equals(useIntegralAmount)) {
			para1 = "0";
		}

		if (useIntegral == 0) {
			para2 = "0";
		} else {
			para2 = String.valueOf(useIntegral);
		}

		if (useRed == 0) {
			para3 = "0";
		} else {
			para3 = String.valueOf(useRed);
		}
		if (useRed == 0) {
			para31 = "";
		} else {
			para31 = useBoundsCode;
		}

		if (useEleBalance == 0) {
			para4 = "0";
		} else {
			para4 = String.valueOf(useEleBalance);
		}

		if (needValue == 0) {
			para5 = "0";
		} else {
			para5 = String.valueOf(needValue);
		}

		if (shopScoreNum == 0) {
			para6 = "0";
		} else {
			para6 = String.valueOf(shopScoreNum);
		}

		// The shop points amount is sent only when a shop points count is used; with a count of 0
		// it is sent as "0" whatever the amount text says.
		if (shopScoreNum == 0) {
			s = "0";
		} else {
			s = String.valueOf(shopScoreAmt);
		}

		StringBuilder paraString = new StringBuilder();
		paraString.append("&scoreNum=").append(para2)
				.append("&scoreAmt=").append(para1).append("&bonusAmt=")
				.append(para3).append("&bonusCodes=").append(para31)
				.append("&vaccAmt=").append(para4).append("&cashAmt=")
				.append(para5).append("&shopScoreNum=").append(para6)
				.append("&shopScoreAmt=").append(s);

		// Unlike opening a card, a recharge sends accountNo and adds no marketUserCode.
		String url = UrlUtils.getInstance().vipRecharge() + "?accountNo="
				+ accountNo + "&cardCode=" + cardCode + "&chargeAmt=" + amount
				+paraString.toString() + "&appType=ANDROID";
		return url;
	}

	private void initData() {
		bean = (CardRechargeBean) getIntent().getSerializableExtra(
				"cardRechargeBean");
		int type = getIntent().getExtras().getInt("vip_type");

		cardCode = getIntent().getExtras().getString("cardCode");
		amount = getIntent().getExtras().getDouble("amount");

		yearRate = getIntent().getExtras().getDouble("yearRate");
		// amount and reward_amt must be set before the server request, because its reply compares
		// against both.
		reward_amt = getIntent().getExtras().getDouble("reward_amt");
		getVipDeadlineRateByCode();

		String shopName = getIntent().getExtras().getString("shopName");
		shop_name_tv.setText(shopName);

		if (type == 0) {
			String cardType = getCardType(getIntent().getExtras().getInt(
					"cardLevel"));
			card_type_tv.setText(cardType);
			textview2.setText("资金锁定期");
			// 利率
			String interest_rate = getIntent().getStringExtra("interestRate");
			tv_interest_rate.setText(interest_rate);
			// The rate row is hidden only for the exact text "0.00%"; any other format keeps it
			// visible.
			if ("0.00%".equals(interest_rate)) {
				rlRate.setVisibility(View.GONE);
			}

			recharge_tv.setText("¥"
					+ MathUtils.format(amount));

			// 充值期限
			deadline_tv.setText(getIntent().getExtras().getString(
					"depositTypeValue"));

		} else if (type == 1) {
			String cardType = getCardType(bean.card_level);
			card_type_tv.setText(cardType);

			// 补贴利率
			String pecent = MathUtils.format(bean.interest_rate) + "%";
			// The larger of the two rates wins and is written back into the bean, so the rebate
			// and the rate label below use it too. Example: bean 2.0 and yearRate 3.5 give "3.5%".
			if (yearRate > bean.interest_rate) {
				pecent = MathUtils.format(yearRate) + "%";
				bean.interest_rate = yearRate;
			}

			// 补贴利率为零，利率隐藏
			if(bean.interest_rate == 0.0) {
				rlRate.setVisibility(View.GONE);
			}
			int days = bean.amt_hold_days;

			deadline_tv.setText("");
			// The rebate uses a 360-day year with the rate in percent. Example: rate 3.6, amount
			// 1000 and 30 days give 3.6 × 1000 × 30 / 360 / 100 = 3.00.
			bonus_amount_tv.setText("返利¥"
					+ MathUtils.format((bean.interest_rate * amount * days)
					/ 360.0 / 100.0));

			// 商家赠送额
			bonus =  "" + reward_amt;
			shop_bonus_tv.setText("¥" + MathUtils.format(bonus));

			// 充值额
			recharge_tv.setText("¥"
					+ MathUtils.format(amount));
			textview2.setText("资金锁定期");

			// 利率
			tv_interest_rate.setText(MathUtils.format(bean.interest_rate) + "%");
			textview3.setText("补贴利率" + pecent);
		}

		// This overrides the 0.0 total given in initViews, so the fragment splits payment against
		// the entered amount.
		awpf.setTotalValue(amount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surrounding_back:
			finish();
			break;
		default:
			break;
		}
	}
}
