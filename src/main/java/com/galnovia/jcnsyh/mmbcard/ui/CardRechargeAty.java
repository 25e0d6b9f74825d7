/*
 * Shows the card from the intent extras and loads the recharge rules for cardCode into rules and
 * into a matching list of texts; tapping a rule copies its charge amount into the amount field. On
 * next, the highest rule the amount reaches is chosen and passed, with the amount, reward and
 * rate, to ConfirmOrderForMemberCardAty with vip_type 1. rules and the list rows share indices
 * because one loop fills both.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.vip.CardRechargeBean;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联名卡充值：列出该卡的充值规则，选择规则或输入金额后进入确认支付（vip_type=1）
 */
public class CardRechargeAty extends BaseActivity {

	private EditText et_amount;
	private ListView lv_recharge_rule;
	private Button btn_next;

	private String accountNo, cardCode, shopCode, shopName, cardName;
	private int cardLevel;
	/**
	 * Index i here is row i of the rule list, so both are cleared and rebuilt together in
	 * loadRules.
	 */
	private List<CardRechargeBean> rules = new ArrayList<CardRechargeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_card_recharge);
		((TitleView) findViewById(R.id.title)).setName("联名卡充值");

		Bundle b = getIntent().getExtras();
		accountNo = b.getString("accountNo");
		cardCode = b.getString("cardCode");
		shopCode = b.getString("shopCode");
		shopName = b.getString("shopName");
		cardName = b.getString("cardName");
		cardLevel = b.getInt("cardLevel");

		((TextView) findViewById(R.id.tv_shop_name)).setText(shopName);
		((TextView) findViewById(R.id.tv_card_name)).setText(cardName);
		((TextView) findViewById(R.id.tv_balance)).setText("¥" + FormatUtils.formatMoney(b.getDouble("totalAmt")));
		et_amount = (EditText) findViewById(R.id.et_amount);
		lv_recharge_rule = (ListView) findViewById(R.id.lv_recharge_rule);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		lv_recharge_rule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				et_amount.setText(FormatUtils.formatMoney(rules.get(position).charge_amt));
			}
		});
		loadRules();
	}

	// 充值规则：data.dataList，每条带 ruleRemark 及充值/赠送/利率字段
	private void loadRules() {
		String url = UrlUtils.getInstance().getMemberCardRecharge() + "?cardCode=" + cardCode;
		new HttpServ(this).getHttp2(url, false, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
				try {
					JSONObject data = new JSONObject(response).optJSONObject("data");
					// A missing data object gives an empty array; a missing dataList gives null,
					// which the loop condition treats as empty.
					JSONArray ja = data == null ? new JSONArray() : data.optJSONArray("dataList");
					List<String> texts = new ArrayList<String>();
					Gson gson = new Gson();
					rules.clear();
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// Gson maps the whole object, so the JSON keys must match
						// CardRechargeBean's field names such as charge_amt and reward_amt.
						rules.add(gson.fromJson(jo.toString(), CardRechargeBean.class));
						String remark = jo.optString("ruleRemark");
						// With no remark, the text is built from charge_amt and reward_amt, e.g.
						// charge 100 with reward 10; missing values show as 0.
						texts.add(remark.length() > 0 ? remark : "充值" + FormatUtils.formatMoney(jo.optDouble("charge_amt", 0))
								+ "元，赠送" + FormatUtils.formatMoney(jo.optDouble("reward_amt", 0)) + "元");
					}
					lv_recharge_rule.setAdapter(new ArrayAdapter<String>(CardRechargeAty.this, R.layout.dialog_text_item, texts));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onViewClicked(View v, int viewId) {
		if (viewId != R.id.btn_next) {
			return;
		}
		double amount = FormatUtils.parseValue(0d, et_amount.getText().toString());
		if (amount <= 0) {
			ToastUtils.show(this, "请输入充值金额");
			return;
		}
		// 取充值金额能达到的最高一档规则；一档都达不到时按卡本身的信息充值，不赠送
		CardRechargeBean rule = null;
		for (CardRechargeBean r : rules) {
			// With rules of 100 and 500: 300 picks 100, 500 picks 500 because the test is >=, and
			// 50 picks none; between rules of equal charge the first one wins.
			if (amount >= r.charge_amt && (rule == null || r.charge_amt > rule.charge_amt)) {
				rule = r;
			}
		}
		// 达不到任何规则时赠送额传 -1（确认页按“不赠送”处理；传 0 会改用卡的赠送额）
		double reward = rule == null ? -1 : rule.reward_amt;
		if (rule == null) {
			// A bean carrying only the card's code, name and level; fields not set here keep the
			// bean's own defaults, including interest_rate.
			rule = new CardRechargeBean();
			rule.card_code = cardCode;
			rule.card_name = cardName;
			rule.card_level = cardLevel;
		}
		Intent intent = new Intent(this, ConfirmOrderForMemberCardAty.class);
		intent.putExtra("vip_type", 1);
		intent.putExtra("accountNo", accountNo);
		intent.putExtra("cardCode", cardCode);
		intent.putExtra("shopCode", shopCode);
		intent.putExtra("shopName", shopName);
		intent.putExtra("cardLevel", cardLevel);
		// Forwarded from this page's intent, 0 when absent.
		intent.putExtra("totalAmt", getIntent().getDoubleExtra("totalAmt", 0));
		intent.putExtra("amount", amount);
		intent.putExtra("reward_amt", reward);
		intent.putExtra("yearRate", rule.interest_rate);
		intent.putExtra("cardRechargeBean", rule);
		startActivity(intent);
	}
}
