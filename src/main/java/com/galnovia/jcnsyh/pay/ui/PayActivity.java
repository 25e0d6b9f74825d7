/*
 * Shows a confirmation screen for one payment and starts it. onCreate reads the intent extras and
 * picks one of four displays by payTarget: membership card, bill, the literal 1024 (live fee), or
 * ticket as the default. Each display fills the deduction list and the amount still to pay. When
 * cash is needed, a pay-method list is shown and its choice is kept in payWay. Tapping pay
 * disables the button and hands the bundle to PayServ or PayResultServ; the registered action
 * callback or a result arriving in onActivityResult enables the button again.
 */
package com.galnovia.jcnsyh.pay.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.pay.BillPayBean;
import com.galnovia.jcnsyh.model.pay.LivePayBean;
import com.galnovia.jcnsyh.model.pay.VIPPayBean;
import com.galnovia.jcnsyh.serv.action.pay.PayResultServ;
import com.galnovia.jcnsyh.serv.action.pay.PayServ;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.constant.Life;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.LoadingDialog;
import com.galnovia.jcnsyh.view.ListViewForScrollView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Description:支付界面的 activity
 * </p>
 */
public class PayActivity extends BaseActivity {
	// 获取 activity 对象
	private PayActivity instance = this;
	// 定义请求服务
	private HttpServ hs;
	// 定义支付服务
	private PayServ ps;

	// 标题
	private TitleView tit;
	// 店铺名称
	private RelativeLayout rl_shop_name;
	// 店铺名称
	private TextView tv_shop_name;
	// 分割线
	private View vDivider;
	// 订单描述
	private TextView tv_order_desc;
	// 生活缴费的 view
	private LinearLayout ll_live;
	// 扣减掉
	private ListView lv_deduction;
	// 还需支付的额外
	private TextView tv_needvalue;
	// 支付方式
	private ListView listView_payMethod;
	/**
	 * Disabled while a payment is under way and enabled again by callBack or onActivityResult;
	 * ps.allPayWays also receives this button.
	 */
	private Button pay;
	private PayMethodAdapter adapter;
	private TextView tvSelectWay;
	/**
	 * Intent extras read in initData; the pay click and the password result add payWay and
	 * payAuthId to it before it is passed on, so it carries both the input data and the user's
	 * choices.
	 */
	private Bundle bundle;
	private KeyValueAdapter deductionAdapter;

	/**
	 * Order key passed to the ticket display request and to every payment or result call.
	 */
	private String orderTradeNo;

	// 图片定义;
	private int[] payMethodIcons = { R.drawable.yinlian_ico, R.drawable.weixin_ico, R.drawable.zhifubao_ico };

	// 支付目标
	private int payTarget = 0;

	// 定义支付方式
	private int payWay = 0;

	// 支付方式数据
	private ArrayList<HashMap<String, Object>> payAllWays = null;

	/**
	 * Only enables the pay button again; the intent delivered with the action is not read.
	 */
	private final OnActionResponse callBack = new OnActionResponse() {
		@Override
		public void onResponse(Intent intent) {
			pay.setEnabled(true);
		}

	};

	/**
	 * Result service shared by the pay click and onActivityResult for the no-cash path and the
	 * request code 10 result.
	 */
	private PayResultServ prs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypay);
		hs = new HttpServ(instance);
		ps = new PayServ(instance);
		prs = new PayResultServ(instance);
		// initView must run first because initData writes into these views, and addEvent needs the
		// adapter and payAllWays that initData may create.
		initView();
		initData();
		addEvent();
		// Each delivery of an action with this name ends the disabled state that the pay click set
		// on the button.
		registerAction(new Intent("com.galnovia.jcnsyh.pay.ui.PayActivity"), new ActionCallback() {
			@Override
			public void onAction(Intent intent) {
				callBack.onResponse(intent);
			}
		});
	}

	/**
	 * Kept as a field so the asynchronous callback in the password branch can dismiss it; that
	 * callback sets it back to null.
	 */
	LoadingDialog dialog = null;

	// 获取支付方式
	private ArrayList<HashMap<String, Object>> getPayWays(int payTarget) {
		// 名称支付方式
		ArrayList<HashMap<String, Object>> payWays = new ArrayList<>();
		// 微信支付
		{
			// Each entry carries the keys PayMethodAdapter reads plus payWays, the code copied
			// into payWay on selection; WeChat (code 1) comes first and Alipay (code 2) second.
			HashMap<String, Object> wechatMap = new HashMap<>();
			wechatMap.put("payWays", 1);
			wechatMap.put("payicon", payMethodIcons[1]);
			wechatMap.put("paymethodname", "微信支付");
			wechatMap.put("paymethoddescriptiuon", "推荐微信用户使用");
			payWays.add(wechatMap);
		}

		// 支付宝支付
		{
			HashMap<String, Object> alipayMap = new HashMap<>();
			alipayMap.put("payWays", 2);
			alipayMap.put("payicon", payMethodIcons[2]);
			alipayMap.put("paymethodname", "支付宝支付");
			alipayMap.put("paymethoddescriptiuon", "推荐支付宝用户使用");
			payWays.add(alipayMap);
		}
		return payWays;
	}

	private void initView() {
		tit = (TitleView) findViewById(R.id.tit);
		tv_order_desc = (TextView) findViewById(R.id.orderNumber);
		ll_live = (LinearLayout) findViewById(R.id.ll_live);
		lv_deduction = (ListView) findViewById(R.id.lv_deduction);
		tv_needvalue = (TextView) findViewById(R.id.stillNeedToPayMoney);
		listView_payMethod = (ListViewForScrollView) findViewById(R.id.listView_payMethod);
		pay = (Button) findViewById(R.id.pay);
		tvSelectWay = (TextView) findViewById(R.id.tvSelectWay);// 选择支付方式
		rl_shop_name = (RelativeLayout) findViewById(R.id.rl_shop_name);// 店铺名称
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		vDivider = findViewById(R.id.vDivider);
	}

	private void initData() {
		// 支付目标
		bundle = getIntent().getExtras();

		// payTarget defaults to TARGET_TICKET, and noCashmoneyPay defaults to true, which gives
		// payWay 0: no cash step, and the method list stays hidden.
		payTarget = bundle.getInt("payTarget", PayServ.TARGET_TICKET);
		// 无需现金支付
		payWay = bundle.getBoolean("noCashmoneyPay", true) == true ? 0 : -1;
		// 订单trade no
		orderTradeNo = bundle.getString("orderTradeNo");

		// 初始化选项
		listView_payMethod.setVisibility(View.GONE);
		tvSelectWay.setVisibility(View.GONE);
		// Example: noCashmoneyPay false gives payWay -1, so the list is shown and payWay is
		// replaced by entry 0's code 1. This matches the adapter's initial selected row 0, so the
		// highlighted row and payWay agree before any click.
		if (payWay != 0) {
			listView_payMethod.setVisibility(View.VISIBLE);
			tvSelectWay.setVisibility(View.VISIBLE);

			payAllWays = getPayWays(payTarget);
			payWay = MathUtils.parse(0, payAllWays.get(0).get("payWays").toString());

			adapter = new PayMethodAdapter(PayActivity.this, payAllWays);
			listView_payMethod.setAdapter(adapter);
		}
		// One adapter is shared by all four display paths; each of them replaces its items.
		deductionAdapter = new KeyValueAdapter(instance, R.layout.deduction_item, R.id.title, R.id.value);
		lv_deduction.setAdapter(deductionAdapter);
		// 按支付目标显示数据
		switch (payTarget) {
		case PayServ.TARGET_MEMBERCARD: {
			showMembercard();
		}
			break;
		case PayServ.TARGET_BILL: {
			showBill();
		}
			break;
		// The literal 1024 routes to the live-fee display.
		case 1024: {
			showLivePayFee();
		}
			break;
		// Any other value, including the TARGET_TICKET default, shows a ticket order.
		default: {
			showTicket();
		}
			break;
		}
	}

	/** 显示生活缴费数据 */
	private void showLivePayFee() {
		// Requires a LivePayBean under livePayData. Payment type 01 or 0204 selects the recharge
		// wording, and any other code selects the payment wording.
		LivePayBean bean = (LivePayBean) bundle.getSerializable("livePayData");
		if ("01".equals(bean.paymentType) || "0204".equals(bean.paymentType)) {// 充值类
			tit.setName("确认充值");
			pay.setText("确认充值");
		} else {
			tit.setName("确认缴费");
			pay.setText("确认缴费");
		}
		rl_shop_name.setVisibility(View.GONE);

		ll_live.setVisibility(View.VISIBLE);
		ImageView iv_live_ico = (ImageView) findViewById(R.id.iv_live_ico);
		TextView tv_live_name = (TextView) findViewById(R.id.tv_live_name);
		TextView tv_live_money = (TextView) findViewById(R.id.tv_live_money);
		// The placeholder icon is looked up by paymentType in Life.ICO_MAP_LIGHT; -1 is passed
		// when that map has no entry.
		Integer paymentType = Life.ICO_MAP_LIGHT.get(bean.paymentType);
		ImageUtils.displayImageWithPlaceholder(bean.imgUrl, iv_live_ico, paymentType == null ? -1 : paymentType);
		tv_live_name.setText(bean.name);
		tv_live_money.setText("¥" + MathUtils.format(bean.totalAmt));

		deductionAdapter.setItems(getLivePayList(bean));
		tv_needvalue.setText("¥" + MathUtils.format(bean.needCashAmt));
	}

	/** 设置生活缴费扣减项 */

	private List<KeyValue> getLivePayList(LivePayBean bean) {
		// Adds only nonzero amounts, in the order wallet, points, red packet; if all are zero, the
		// list is empty.
		List<KeyValue> list = new ArrayList<>();
		if (bean.useVaccAmt != 0d) {
			list.add(new KeyValue("电子钱包：   ", "¥" + MathUtils.format(bean.useVaccAmt)));
		}
		if (bean.useIntegralAmt != 0) {
			list.add(new KeyValue("积分抵扣：  ", "¥" + MathUtils.format(bean.useIntegralAmt)));
		}
		if (bean.useRedAmt != 0d) {
			list.add(new KeyValue("红包抵扣: ", "¥" + MathUtils.format(bean.useRedAmt)));
		}
		return list;
	}

	private void showTicket() {
		tit.setName("订单支付");
		findViewById(R.id.ll_tip).setVisibility(View.GONE);

		// Data arrives asynchronously, so the deduction list and the amount still to pay are not
		// filled until this callback runs.
		ps.getTicketShowData(orderTradeNo, new ValueCallback<Bundle>() {

			@Override
			public void onReceiveValue(Bundle data) {
				tv_shop_name.setText(data.getString("shopName"));
				tv_order_desc.setVisibility(View.VISIBLE);
				tv_order_desc.setText(data.getString("orderName"));
				findViewById(R.id.vDivider11).setVisibility(View.VISIBLE);
				// The order total row is always added, and each deduction row only when it is
				// nonzero. Example: total 100 and bonusMoney 10, with the rest 0, gives two rows:
				// the total and the red-packet deduction.
				List<KeyValue> list = new ArrayList<KeyValue>();
				double totalMoney = data.getDouble("totalMoney");
				double bonusMoney = data.getDouble("bonusMoney");
				double pfBonusMoney = data.getDouble("pfBonusMoney");
				double scoreMoney = data.getDouble("scoreMoney");
				double virtualMoney = data.getDouble("virtualMoney");
				list.add(new KeyValue("订单总价：", "¥" + MathUtils.format(totalMoney)));
				if (bonusMoney != 0.0) {
					list.add(new KeyValue("红包抵扣：", "¥" + MathUtils.format(bonusMoney)));
				}
				if (pfBonusMoney != 0.0) {
					list.add(new KeyValue("银杉红包抵扣：", "¥" + MathUtils.format(pfBonusMoney)));
				}
				if (scoreMoney != 0.0) {
					list.add(new KeyValue("积分抵扣：", "¥" + MathUtils.format(scoreMoney)));
				}
				if (virtualMoney != 0.0) {
					list.add(new KeyValue("电子钱包：", "¥" + MathUtils.format(virtualMoney)));
				}
				deductionAdapter.setItems(list);
				// The amount still to pay is read from the returned data as cashMoney, not
				// computed from the rows.
				tv_needvalue.setText("¥" + MathUtils.format(data.getDouble("cashMoney")));
			}
		});
	}

	private void showMembercard() {
		// Requires a VIPPayBean under vipPayData; the pay click reads the same bean again.
		VIPPayBean bean = (VIPPayBean) bundle.getSerializable("vipPayData");
		// The title text is compared again in onBack and onKeyDown to pick the stronger exit
		// warning. Changing this string breaks that check.
		tit.setName("open".equals(bean.payType) ? "确认开通" : "确认充值");
		rl_shop_name.setVisibility(View.VISIBLE);
		tv_order_desc.setVisibility(View.GONE);
		findViewById(R.id.vDivider11).setVisibility(View.VISIBLE);
		// Shows the shop name in brackets followed by the card name.
		tv_shop_name.setText("【" + bean.shopName + "】" + bean.cardName);
		deductionAdapter.setItems(getMembercardList(bean));
		tv_needvalue.setText("¥" + MathUtils.format(bean.needCashAmt));
	}

	private List<KeyValue> getMembercardList(VIPPayBean bean) {
		// Adds one row per nonzero amount in a fixed order; the labels describe recharge parts
		// rather than deductions.
		List<KeyValue> list = new ArrayList<>();
		if (bean.totalAmt != 0.0) {
			list.add(new KeyValue("合计充值：   ", "¥" + MathUtils.format(bean.totalAmt)));
		}
		if (bean.bonusAmt != 0.0) {
			list.add(new KeyValue("红包充值：   ", "¥" + MathUtils.format(bean.bonusAmt)));
		}
		if (bean.pfBonusAmt != 0.0) {
			list.add(new KeyValue("银杉红包充值：   ", "¥" + MathUtils.format(bean.pfBonusAmt)));
		}
		if (bean.scoreAmt != 0.0) {
			list.add(new KeyValue("积分充值：   ", "¥" + MathUtils.format(bean.scoreAmt)));
		}
		if (bean.shopScoreAmt != 0.0) {
			list.add(new KeyValue("商户积分充值：   ", "¥" + MathUtils.format(bean.shopScoreAmt)));
		}
		if (bean.rewardAmt != 0.0) {
			list.add(new KeyValue("商户奖励：   ", "¥" + MathUtils.format(bean.rewardAmt)));
		}
		if (bean.subsidyAmt != 0.0) {
			list.add(new KeyValue("银行补贴：  ", "¥" + MathUtils.format(bean.subsidyAmt)));
		}
		if (bean.vaccAmt != 0.0) {
			list.add(new KeyValue("电子钱包: ", "¥" + MathUtils.format(bean.vaccAmt)));
		}
		return list;

	}

	private void showBill() {
		BillPayBean bean = (BillPayBean) bundle.getSerializable("billPayData");
		tit.setName("确认支付");
		rl_shop_name.setVisibility(View.VISIBLE);
		tv_shop_name.setText(bean.shopName);
		deductionAdapter.setItems(getBillList(bean));
		// For bills, the amount still to pay is taken from oldCashAmt.
		tv_needvalue.setText("¥" + MathUtils.format(bean.oldCashAmt));
	}

	private List<KeyValue> getBillList(BillPayBean bean) {
		List<KeyValue> list = new ArrayList<>();
		if (bean.totalAmt != 0.0) {
			list.add(new KeyValue("消费总额：   ", "¥" + MathUtils.format(bean.totalAmt)));
		}
		if (bean.discountAmt != 0.0) {
			list.add(new KeyValue("商家折扣：   ", "¥" + MathUtils.format(bean.discountAmt)));
		}
		if (bean.subsidyAmt != 0.0) {
			// subsidyType is read only when subsidyAmt is nonzero; type 02 replaces the amount
			// with a random-subsidy label.
			if (bean.subsidyType.equalsIgnoreCase("02")) {
				list.add(new KeyValue("银行补贴：   ", "随机补贴"));
			} else {
				list.add(new KeyValue("银行补贴：   ", "¥" + MathUtils.format(bean.subsidyAmt)));
			}
		}
		if (bean.oldVaccAmt != 0.0) {
			list.add(new KeyValue("电子钱包：   ", "¥" + MathUtils.format(bean.oldVaccAmt)));
		}
		if (bean.useIntegralAmount != 0.0) {
			list.add(new KeyValue("积分抵扣：  ", "¥" + MathUtils.format(bean.useIntegralAmount)));
		}
		if (bean.shopScoreAmt != 0.0) {
			list.add(new KeyValue("商户积分抵扣", "¥" + MathUtils.format(bean.shopScoreAmt)));
		}
		if (bean.bonusAmt != 0.0) {
			list.add(new KeyValue("红包抵扣: ", "¥" + MathUtils.format(bean.bonusAmt)));
		}
		if (bean.pfBonusAmt != 0.0) {
			list.add(new KeyValue("银杉红包抵扣: ", "¥" + MathUtils.format(bean.pfBonusAmt)));
		}
		return list;

	}

	private void addEvent() {
		tit.setListener(new TitleView.TitleListener() {

			@Override
			public void onRightClick(Context context) {

			}

			@Override
			public void onBack(Context context) {
				// Same choice as onKeyDown: the longer warning appears only for a membership-card
				// target whose title is the opening text set in showMembercard.
				if (payTarget == PayServ.TARGET_MEMBERCARD && "确认开通".equals(tit.getName())) {
					showExitPop("您确定放弃该笔交易吗，放弃交易后需5分钟才可进行下一次交易。");
				} else {
					showExitPop("确定要取消付款吗");
				}
			}
		});
		// Clicks can happen only when the list was shown, which is also when the adapter and
		// payAllWays exist. A click moves the highlight and copies that entry's payWays code into
		// payWay.
		listView_payMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				adapter.setSelected(position);
				payWay = MathUtils.parse(0,
						payAllWays.get(position).get("payWays").toString());
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View source) {
				// Disabled before any request so repeated taps cannot start a second payment.
				pay.setEnabled(false);
				boolean needPopPwdKeyboard = true;
				if (payTarget == PayServ.TARGET_MEMBERCARD) {
					VIPPayBean bean = (VIPPayBean) bundle.getSerializable("vipPayData");
					int cardLevel = bean.cardLevel;

					// A card opening with cardLevel 99 skips the password keyboard and asks for
					// the no-cash result directly; every other case goes through ps.allPayWays.
					if ("open".equals(bean.payType) && cardLevel == 99) {
						needPopPwdKeyboard = false;
					}

				}

				if (!needPopPwdKeyboard) {
					prs.getNoCashmoneyPayResult(payTarget, orderTradeNo, bundle, new ValueCallback<String>() {

						@Override
						public void onReceiveValue(String payResult) {
							prs.resultFromNoCashmoney(payTarget, payResult);
						}
					});

				} else {
					// payWay is put into the bundle before the call so that the stored bundle
					// carries the chosen method.
					bundle.putInt("payWay", payWay);
					ps.allPayWays(payWay, payTarget, orderTradeNo, pay);
				}
				// Runs on both paths after the request starts and stores the bundle in the static
				// PayServ.payData, where code outside this activity can reach it.
				PayServ.payData = bundle;
			}
		});
	}

	// 监听回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so holding the key does not stack dialogs.
		// Returning true keeps the activity open until the dialog is confirmed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (payTarget == PayServ.TARGET_MEMBERCARD && "确认开通".equals(tit.getName())) {
				showExitPop("您确定放弃该笔交易吗，放弃交易后需5分钟才可进行下一次交易。");
			} else {
				showExitPop("确定要取消付款吗");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancel only closes the dialog; confirm also finishes the activity.
	 */
	private void showExitPop(String msg) {
		CommonDialog.Builder builder = new CommonDialog.Builder(instance);
		builder.setMessage(msg).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		}).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PayActivity.this.finish();
			}

		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10: {
			// 银联返回结果
			Bundle bundle = data.getExtras();
			// This local bundle shadows the field and holds only the returned extras; if there are
			// no extras, resultFromUntion gets an empty string.
			String str = bundle != null ? bundle.getString("pay_result", "") : "";

			prs.resultFromUntion(payTarget, str);
			pay.setEnabled(true);
		}
			break;
		case PayServ.REQUEST_PAY_PASSWORD: {
			// Only CheckPhonePasswrodActivity.RESULT_CODE is handled in this branch.
			if (resultCode == CheckPhonePasswrodActivity.RESULT_CODE) {
				// doNothing equal to 1 means no payment follows: pay is enabled again, and the
				// break leaves the switch.
				if(data.getExtras().get("doNothing").equals("1")){// 无需处理
					pay.setEnabled(true);
					break;
				}
				// 支付密码校验得到的授权号随无现金支付提交
				bundle.putString("payAuthId", data.getStringExtra("payAuthId"));
				// Stored in the field so the callback below can dismiss it once the result
				// arrives.
				dialog = LoadingDialog.show(instance);
				dialog.show();
				prs.getNoCashmoneyPayResult(payTarget, orderTradeNo, bundle, new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String payResult) {
						// When the result comes back, it is handed on, pay is enabled again, and
						// the loading dialog is dismissed and cleared.
						prs.resultFromNoCashmoney(payTarget, payResult);
						pay.setEnabled(true);
						dialog.dismiss();
						dialog=null;
					}
				});
			}

		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
