/*
 * Shows the result screen after a member card recharge or a cash withdrawal, chosen by the
 * intent's "type" extra (0 means recharge, anything else means withdrawal). The recharge branch
 * reads a VIPPayBean from the bundle held in PayServ.payData and asks the server for the card
 * level to label the card type. The withdrawal branch builds its figures only from intent extras.
 * The back row and the hardware back key open MainActivity with sign 5. The left button goes home
 * through StartAtyServ, and the right button fetches the card details and opens
 * SellerCardCollectionActivity.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.VIPCardBean;
import com.galnovia.jcnsyh.model.pay.VIPPayBean;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.serv.action.pay.PayServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragmentActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.utils.JSONHelper;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCardSuccess extends BaseFragmentActivity implements View.OnClickListener {
	private Context context;
	private Double amount = 0d;
	private TextView amount_tv, tips_tv, recharge_tv, withdraw_shop_tv, yuan_tv, withdraw_remaincash_tv, withdraw_remaincash, withdraw_remain, withdraw_time, withdraw_code, tv_fee, title,
			recharge_time, recharge_previous, recharge_code, shop_tv, remain_rmb_tv, shop_bonus, bank_bonus, charge_bonus_tv, charge_score_tv, charge_cashamt_tv;
	private LinearLayout withdraw_ll, recharge_ll, llBtn;
	private RelativeLayout shop_bonus_rl, bank_bonus_rl, charge_bonus_rl, charge_score_rl, rlWithdrawAmt, withdraw_remaincash_rl, withdraw_remain_rl;
	private TextView tbtn_left, tbtn_right;

	/**
	 * Reads the static PayServ.payData once, when the activity object is constructed; if that
	 * static field is later pointed at another bundle, this field keeps the old reference.
	 */
	private Bundle payData = PayServ.payData;
	private TextView tvRechargeAmt;
	private String mAccountNo;
	private TextView tvCardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_sucess);
		context = this;
		initViews();
		initData();
	}

	/**
	 * Only looks up views and wires click listeners; it must run before initData, which writes
	 * into these fields.
	 */
	private void initViews() {
		title = (TextView) findViewById(R.id.tv_vip_title);
		amount_tv = (TextView) findViewById(R.id.amount_tv);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		recharge_tv = (TextView) findViewById(R.id.recharge_tv);
		withdraw_shop_tv = (TextView) findViewById(R.id.withdraw_shop_tv);
		withdraw_ll = (LinearLayout) findViewById(R.id.withdraw_ll);
		yuan_tv = (TextView) findViewById(R.id.yuan_tv);
		withdraw_remaincash_rl = (RelativeLayout) findViewById(R.id.withdraw_remaincash_rl);
		withdraw_remain_rl = (RelativeLayout) findViewById(R.id.withdraw_remain_rl);
		withdraw_remaincash_tv = (TextView) findViewById(R.id.withdraw_remaincash_tv);
		withdraw_remaincash = (TextView) findViewById(R.id.withdraw_remaincash);
		withdraw_remain = (TextView) findViewById(R.id.withdraw_remain);
		withdraw_time = (TextView) findViewById(R.id.withdraw_time);
		withdraw_code = (TextView) findViewById(R.id.withdraw_code);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		recharge_ll = (LinearLayout) findViewById(R.id.recharge_ll);
		charge_bonus_rl = (RelativeLayout) findViewById(R.id.charge_bonus_rl);
		charge_score_rl = (RelativeLayout) findViewById(R.id.charge_score_rl);
		shop_bonus_rl = (RelativeLayout) findViewById(R.id.shop_bonus_rl);
		bank_bonus_rl = (RelativeLayout) findViewById(R.id.bank_bonus_rl);
		shop_tv = (TextView) findViewById(R.id.shop_tv);
		remain_rmb_tv = (TextView) findViewById(R.id.remain_rmb_tv);
		shop_bonus = (TextView) findViewById(R.id.shop_bonus);
		bank_bonus = (TextView) findViewById(R.id.bank_bonus);
		charge_bonus_tv = (TextView) findViewById(R.id.charge_bonus_tv);
		charge_score_tv = (TextView) findViewById(R.id.charge_score_tv);
		recharge_time = (TextView) findViewById(R.id.recharge_time);
		charge_cashamt_tv = (TextView) findViewById(R.id.charge_cashamt_tv);
		recharge_previous = (TextView) findViewById(R.id.recharge_previous);
		recharge_code = (TextView) findViewById(R.id.recharge_code);
		rlWithdrawAmt = (RelativeLayout) findViewById(R.id.rlWithdrawAmt);
		// 返回
		findViewById(R.id.back_chargesuccess_ll).setOnClickListener(this);
		// 金额
		tvRechargeAmt = (TextView) findViewById(R.id.tvRechargeAmt);
		// 按钮
		tbtn_left = (TextView) findViewById(R.id.tbtn_left);
		tbtn_left.setOnClickListener(this);
		tbtn_right = (TextView) findViewById(R.id.tbtn_right);
		tbtn_right.setOnClickListener(this);

		// llBtn looks up the same id as recharge_ll, so hiding llBtn in the withdrawal branch
		// hides the whole recharge block.
		llBtn = (LinearLayout) findViewById(R.id.recharge_ll);
		tvCardType = (TextView) findViewById(R.id.tvCardType); // 卡类型
	}

	private void initData() {
		// 状态标识符
		int type = getIntent().getIntExtra("type", 0);
		// 充值
		if (type == 0) {
			// With no pay bundle there is nothing to show, so a short "payment complete" notice
			// appears and the activity finishes; the else branch is skipped.
			if (payData == null) {
				T.showShort(context, "支付完成");
				finish();
			} else {

				VIPPayBean vipData = (VIPPayBean) payData.getSerializable("vipPayData");

				mAccountNo = vipData.accountNo;
				// Starts the card level request before the views are filled; its callback sets
				// tvCardType later, on its own schedule.
				getShopVipAccByNo();

				title.setText("充值成功");
				tips_tv.setText("充值成功");
				amount_tv.setText("本次合计充值：");
				// The label text is set but then hidden in recharge mode; the amount appears
				// through tvRechargeAmt and recharge_tv instead.
				amount_tv.setVisibility(View.GONE);
				recharge_ll.setVisibility(View.VISIBLE);
				tbtn_right.setVisibility(View.VISIBLE);
				withdraw_ll.setVisibility(View.GONE);
				withdraw_remain.setText("");
				shop_tv.setText(vipData.shopName);

				// The new balance is the previous balance plus this recharge, e.g. originalAmt 100
				// and totalAmt 50 display 150 after MathUtils.format.
				remain_rmb_tv.setText("¥" + MathUtils.format(vipData.originalAmt + vipData.totalAmt));

				recharge_tv.setText("¥" + MathUtils.format(vipData.totalAmt));
				tvRechargeAmt.setText("¥" + MathUtils.format(vipData.totalAmt));
				// The comparison is exact, so only a reward of exactly 0 hides the shop bonus row;
				// the bank subsidy row below follows the same rule.
				if (vipData.rewardAmt == 0) {
					shop_bonus_rl.setVisibility(View.GONE);
				} else {
					shop_bonus.setText("¥" + MathUtils.format(vipData.rewardAmt));
				}
				if (vipData.subsidyAmt == 0) {
					bank_bonus_rl.setVisibility(View.GONE);
				} else {
					bank_bonus.setText("¥" + MathUtils.format(vipData.subsidyAmt));
				}
				
				// The score row shows the sum of the platform and shop score amounts, e.g. 2.5 +
				// 1.5 shows 4; the row is hidden only when the sum is 0.
				double score = vipData.scoreAmt + vipData.shopScoreAmt;
				if (score == 0) {
					charge_score_rl.setVisibility(View.GONE);
				} else {
					charge_score_tv.setText("¥" + MathUtils.format((score)));
				}

				// Same pattern for the two bonus amounts: bonusAmt 3 and pfBonusAmt 0 still show
				// 3.
				double bon = vipData.bonusAmt + vipData.pfBonusAmt;
				if (bon == 0) {
					charge_bonus_rl.setVisibility(View.GONE);
				} else {
					charge_bonus_tv.setText("¥" + MathUtils.format(bon));
				}

				// The time shown is the device's current time, not a time taken from the pay data.
				recharge_time.setText(Time.getCurrentTime());
				recharge_previous.setText("¥" + MathUtils.format(vipData.originalAmt));
				recharge_code.setText(vipData.orderTradeNo);
				// The cash figure adds needCashAmt and vaccAmt.
				charge_cashamt_tv.setText("¥" + MathUtils.format(vipData.needCashAmt+vipData.vaccAmt));
			}
		} else { // 提现
			Bundle extras = getIntent().getExtras();
			// The withdrawal amount arrives as a string extra and is parsed with MathUtils.parse,
			// while the available cash arrives as a double extra.
			double withdrawAmt = MathUtils.parse(0.00, extras.getString("withdrawAmt")).doubleValue();
			double newAvailAmt = extras.getDouble("availCashAmt");
			// The remaining cash is the available amount minus the withdrawal, e.g. availCashAmt
			// 300 with withdrawAmt "120" gives 180.
			double getTotalAmt = newAvailAmt - withdrawAmt;
			rlWithdrawAmt.setVisibility(View.VISIBLE);
			amount_tv.setVisibility(View.VISIBLE);
			tvRechargeAmt.setVisibility(View.GONE);
			llBtn.setVisibility(View.GONE);
			tips_tv.setText("提现申请成功");
			title.setText("提现申请提交成功");
			amount_tv.setText("提现金额");
			// recharge_tv is reused for the withdrawal amount, formatted straight from the string
			// extra rather than from the parsed value.
			recharge_tv.setText("¥" + MathUtils.format(extras.getString("withdrawAmt")));
			withdraw_shop_tv.setText(extras.getString("shopName"));
			withdraw_remaincash.setText("¥" + MathUtils.format(getTotalAmt));
			withdraw_time.setText(Time.format(System.currentTimeMillis()));
			withdraw_code.setText(extras.getString("TradeNo"));
			tv_fee.setText("¥" + MathUtils.format(extras.getString("feeAmount")));

			recharge_ll.setVisibility(View.GONE);
			withdraw_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取卡类型
	 */
	private void getShopVipAccByNo() {
		// Requests the account record by account number; getVipCardInfo calls the same endpoint
		// and parses the full object.
		String url = UrlUtils.getInstance().getShopVipAccByNo() + "?accountNo=" + mAccountNo;
		HttpServ serv = new HttpServ(this);
		serv.getHttp2(url, true, new HttpResponse() {
			@Override
			public void success(int what, JSONObject obj) {
				String[] ccardType = {"普通卡", "黄金卡", "铂金卡", "钻石卡"};

				// org.json's optInt returns 0 for a missing key, and level 99 is also folded to 0,
				// so both show the first label.
				int type = obj.optInt("cardLevel");
				if (type == 99) {
					type = 0;
				}
				// Levels 0 through 3 index the four labels in order.
				tvCardType.setText(ccardType[type]);
			}
		});
	}

	/**
	 * 获取联名卡信息
	 *
	 * @param accountNo
	 */
	private void getVipCardInfo(final String accountNo) {
		String url = UrlUtils.getInstance().getShopVipAccByNo() + "?accountNo=" + accountNo;
		HttpServ httpServ = new HttpServ(mContext);
		httpServ.getHttp2(url, true, new HttpResponse() {
			@Override
			public void success(int what, JSONObject obj) {
				VIPCardBean vipCardBean = null;
				// A JSONException leaves vipCardBean null, which shows a short notice instead
				// of opening the preview.
				try {
					vipCardBean = JSONHelper.parseVIPCard(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The intent is prepared before the null check, but it is started only when
				// parsing produced a bean.
				Intent intent = new Intent(mContext, SellerCardCollectionActivity.class);
				intent.putExtra("vipCard", vipCardBean);
				// state 1 is always sent; accountNo is added only when it is non-null.
				intent.putExtra("state", 1);
				if(accountNo != null){
					intent.putExtra("accountNo",accountNo);
				}
				
				// 联名卡对象为空
				if (vipCardBean == null) {
					T.showShort(mContext, "联名卡为空");
				} else {
					mContext.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps that DebounceUtils reports as rapid are dropped before any branch runs.
		if (DebounceUtils.isRapidClick()) {
			return;
		}

		switch (v.getId()) {
			case R.id.back_chargesuccess_ll:
				JumpTo();
				break;
			// 返回首页
			case R.id.tbtn_left:
				// Passes 1 to goMain.
				new StartAtyServ(this).goMain(1);
				break;
			case R.id.tbtn_right: // 预览联名卡
				getVipCardInfo(mAccountNo);
				break;
		}
	}

	/**
	 * 返回主页面
	 */
	private void JumpTo() {
		// Starts MainActivity with sign 5 in its extras; this activity does not call finish here.
		Intent intent = new Intent(this, MainActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("sign", 5);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * super is not called, so the back key does not close this screen by default and opens
	 * MainActivity instead.
	 */
	@Override
	public void onBackPressed() {
		JumpTo();
	}

}
