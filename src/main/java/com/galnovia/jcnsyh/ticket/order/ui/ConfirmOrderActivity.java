/*
 * Confirms a single-item purchase. On creation it loads the goods, the buyer's address and the
 * score and money accounts from the server, then shows them and lets the user change the quantity
 * and the address. An embedded payment fragment (awpf) receives each new total and reports bonus,
 * score, balance and the remaining cash amount back through a listener, and those values are
 * cached in fields. Submitting builds a JSON pay-info string from the cached values and posts the
 * order. It then fetches the order by its trade number and hands off to PayActivity.
 */
package com.galnovia.jcnsyh.ticket.order.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.ConfirmOrderBeans;
import com.galnovia.jcnsyh.pay.ui.AllWayPayFrgm;
import com.galnovia.jcnsyh.pay.ui.PayActivity;
import com.galnovia.jcnsyh.serv.action.pay.PayServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.trash.AddressesActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Static, so every instance shares it: set to 1 in onCreate, reset to 0 in onDestroy, and used
	 * as the request code when the address picker is launched.
	 */
	public static int requestCode;
	
	private LinearLayout ll_back;
	private TextView tv_title;
	
	private RelativeLayout rl_new_address;
	private RelativeLayout rl_old_address;
	private TextView tv_name;
	private TextView tv_gender;//性别
	private TextView tv_phone;
	private TextView tv_address;
	private ImageView iv_change_address;
	
	private TextView tv_goods_name;
	private TextView tv_goods_price;
	private TextView tv_goods_number;
	
	private ImageView iv_minus;//减一
	private ImageView iv_plus;//加一
	
	private RelativeLayout rl_freight;
	private TextView tv_freight_description;
	private TextView tv_freight;
	
	private TextView tv_total_price;
	private TextView tv_need_value;
	private TextView tv_need_value2;
	
	private RelativeLayout rl_bottom_submit;
	private Button btn_submit;
	private Button btn_submit2;
	
	/**
	 * Used as the enclosing instance for creating the inner Goods and PayInfo objects, which is
	 * why the field must be initialised before goods.
	 */
	private ConfirmOrderBeans cob = new ConfirmOrderBeans();

	private ConfirmOrderBeans.Address ads;
	private ConfirmOrderBeans.ScoreAccount scoreAccount;
	private ConfirmOrderBeans.MoneyAccount moneyAccount;

	/** 1表示有地址; 0表示无地址(需要添加新地址); 2表示虚拟商品**/
	private int addressTAG = 0;
	
	/**
	 * tradeNumber starts at 1, and after every quantity change totalValue is price * tradeNumber;
	 * e.g. price 12.5 and quantity 3 give 37.5.
	 */
	private int tradeNumber = 1;
	private double freight = 0;
	private double totalValue = 0;//总金额
	private double price;//单价
	/**最大购买数量**/
	private int canBuy;
	
	/** 实际需要支付的金额 **/
	private String needValue = "0.0";
	/** 使用的红包价值 **/
	private String useRed = "0.0";
	/**使用的积分**/
	private int useIntegral = 0;
	/**积分可兑换的金额**/
	private String useIntegralAmount = "0.0";
	/**
	 * Balance amount reported by the payment fragment; getPayInfo sends it as virtualPayMoney.
	 */
	private String useEleBalance = "0.0";
	/** 积分兑换比率 **/
	private double scoreRate = 0.000;
	
	/**
	 * goodIdStr comes from the launching intent's "id" extra; numberStr is read from the quantity
	 * label at submit time; addressIdStr comes from the server's address or from the address
	 * picker.
	 */
	private String goodIdStr;
	private String numberStr;
	private String addressIdStr;
	
	/**
	 * Three parallel lists from the fragment; getPayInfo reads all three at each index of
	 * useBoundsCode, so they are expected to be the same length.
	 */
	private ArrayList<String> useBoundsCode;
	private ArrayList<String> useBoundsValue;
	private ArrayList<String> useBoundsType;
	
	/**
	 * Placeholder until handleData replaces it with the parsed goods; getPayInfo reads shopId,
	 * goodsCategory and bankCode from it.
	 */
	private ConfirmOrderBeans.Goods goods = cob.new Goods();
	private AllWayPayFrgm awpf;
	
	private HttpServ httpServ;
	private ConfirmOrderActivity instance = this;
	
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order2);
		requestCode = 1;
		// initView must run first, since initData and addEvent use awpf and the buttons it looks
		// up.
		initView();
		initData();
		addEvent();
	}

	private void initView(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		rl_new_address = (RelativeLayout) findViewById(R.id.rl_new_address);
		rl_old_address = (RelativeLayout)findViewById(R.id.rl_old_address);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);//性别
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_change_address = (ImageView) findViewById(R.id.iv_change_address);
		
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_number = (TextView) findViewById(R.id.tv_goods_number);
		
		iv_minus = (ImageView) findViewById(R.id.iv_minus);//减一
		iv_plus = (ImageView) findViewById(R.id.iv_plus);//加一
		
		rl_freight = (RelativeLayout) findViewById(R.id.rl_freight);
		tv_freight_description = (TextView) findViewById(R.id.tv_freight_description);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
	
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_need_value = (TextView) findViewById(R.id.tv_need_value);
		tv_need_value2 = (TextView) findViewById(R.id.tv_need_value2);
		
		rl_bottom_submit = (RelativeLayout) findViewById(R.id.rl_bottom_submit);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit2 = (Button) findViewById(R.id.btn_submit2);
		
		// Both submit buttons stay disabled until the first server response arrives in initData's
		// callback.
		btn_submit.setEnabled(false);
		btn_submit2.setEnabled(false);
		
		awpf = (AllWayPayFrgm) getFragmentManager().findFragmentById(R.id.f_pay_math);
	}
	
	private void initData() {
		httpServ = new HttpServ(instance);
		// Requires the launching intent to carry extras with an "id" string.
		goodIdStr = getIntent().getExtras().getString("id");
		String url = UrlUtils.getInstance().GetUserBonusAndScore() + "?id=" + goodIdStr;
		// The fragment is given the same URL that is fetched here.
		awpf.setUrl(url);
		httpServ.getHttp2(url, new HttpResponseOld() {
			
			@Override
			public void successOld(int what, String json) {
				try {
					// Buttons are enabled before parsing; if parsing throws JSONException, the
					// error is shown and the activity finishes.
					btn_submit.setEnabled(true);
					btn_submit2.setEnabled(true);
					JSONObject jsonObj = new JSONObject(json);
					handleData(jsonObj);
				} catch (JSONException e) {
					T.testShow(instance, e.toString());
					instance.finish();
					e.printStackTrace();
				}
			}
		});
	}
	
	private void handleData(JSONObject jsonObj) throws JSONException {
		Gson gson = new Gson();
		
		// optInt yields 0 when the key is absent, and in the plus handler canBuy 0 means the
		// default limit of 20 applies.
		canBuy = jsonObj.optInt("canBuy");
		// getJSONObject throws when "goods" is missing, which ends in finish() through initData's
		// catch.
		goods = gson.fromJson(jsonObj.getJSONObject("goods").toString(), ConfirmOrderBeans.Goods.class);
		//实体商品
		if(Integer.valueOf(goods.goodsCategory).intValue()==1){
			//有地址
			if(!jsonObj.getJSONObject("user").has("address")){
				// A physical item whose user has no address gets tag 0, which shows the
				// new-address row.
				addressTAG = 0;
			}else{
				ads = gson.fromJson(jsonObj.getJSONObject("user").getJSONObject("address").toString(), ConfirmOrderBeans.Address.class);
				addressIdStr = ads.id;
				addressTAG = 1;
			}
		}else{//虚拟商品
			// Any category other than 1 gets tag 2, and both address rows are hidden.
			addressTAG = 2;
		}
		
		price =  Double.valueOf(goods.realPrice);
		// Resets the quantity to 1 so the total equals the unit price.
		tradeNumber = 1;
		totalValue = price;
		
		try{
			// Both accounts are optional: any exception leaves the field null, and getPayInfo
			// checks for null before reading it.
			scoreAccount = gson.fromJson(jsonObj.getJSONObject("scoreAccount").toString(), ConfirmOrderBeans.ScoreAccount.class);
		}catch(Exception e){
			//do noting
		}
		try{
			moneyAccount = gson.fromJson(jsonObj.getJSONObject("moneyAccount").toString(), ConfirmOrderBeans.MoneyAccount.class);
		}catch(Exception e){
			//do noting
		}
		
		if(addressTAG==2){
			rl_new_address.setVisibility(View.GONE);
			rl_old_address.setVisibility(View.GONE);
		}else if(addressTAG == 1){
			rl_new_address.setVisibility(View.GONE);
			rl_old_address.setVisibility(View.VISIBLE);
			tv_name.setText(ads.name);
			// The gender label is set to a fixed text; it is not read from the address.
			tv_gender.setText("先生");
			tv_phone.setText(ads.contactTelephone);
			tv_address.setText(ads.province + " " + ads.city + " " + ads.area + " " + ads.address);
		}else{
			rl_new_address.setVisibility(View.VISIBLE);
			rl_old_address.setVisibility(View.GONE);
		}
		
		tv_goods_name.setText(goods.name);
		tv_goods_price.setText("¥ " + f(price));
		tv_total_price.setText(f(totalValue));
		
		// Hands the starting total to the payment fragment; needValue is only updated when the
		// fragment calls the listener set in addEvent.
		awpf.setTotalValue(totalValue);
		tv_freight_description.setText("满1件包邮");
		tv_freight.setText(f(freight));
	}
	
	/**
	 * Shared two-decimal formatter for the price, total and freight labels set in handleData.
	 */
	private String f(double value){
		return MathUtils.format(value, "0.00");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are used. An "id" extra means an address was chosen, a true
		// "empty" extra brings back the new-address row, and anything else leaves the display
		// unchanged.
		if(resultCode==RESULT_OK){
			if(data.hasExtra("id")){
				// Replaces the server-supplied address id; this value becomes addressId at submit.
				addressIdStr = data.getStringExtra("id");
				rl_new_address.setVisibility(View.GONE);
				rl_old_address.setVisibility(View.VISIBLE);
				tv_name.setText(data.getStringExtra("name"));
				tv_gender.setText("先生");
				tv_phone.setText(data.getStringExtra("contactTelephone"));
				tv_address.setText(data.getStringExtra("completeAddress"));
			}else if(data.getBooleanExtra("empty", false)){
				rl_new_address.setVisibility(View.VISIBLE);
				rl_old_address.setVisibility(View.GONE);
			}
		}
	}
	
	private void sumbitForOne(View v) {
		// Checked before the buttons are disabled: a cash amount of "50000.01" is rejected with a
		// message, while "50000" passes.
		if(needValue!=null && Double.valueOf(needValue)>50000){
			T.showShort(instance, "现金支付金额不能超过5万元");
			return ;
		}
		// Disabled to block a second submission until one of the callbacks below enables them
		// again.
		btn_submit.setEnabled(false);
		btn_submit2.setEnabled(false);
		// The label is only written by the fragment listener, so the number sent is the
		// tradeNumber as of the last fragment callback.
		numberStr = tv_goods_number.getText().toString();
		// Virtual goods, or physical goods with no chosen address, send an empty addressId.
		if(addressTAG == 2 || addressIdStr == null){
			addressIdStr = "";
		}
		String payInfoStr = getPayInfo();
		String url = UrlUtils.getInstance().MainGoodsOrderSubmit() + "?id=" + goodIdStr + "&number=" + numberStr + "&addressId="+ addressIdStr +"&payInfo=" +
				payInfoStr + "&userCode=" + new UserServ(instance).getUser().code;
		// A new local HttpServ, reused for the follow-up order lookup.
		final HttpServ httpServ = new HttpServ(instance);
		httpServ.getHttp2(url, new HttpResponseOld() { 
			
			@Override
			public void successOld(int what, final String result) {
				if (result.contains("OK")) {
					// A reply containing "OK" is treated as success, and the trade number is
					// everything after the first three characters.
					final String orderTradeNo = result.substring(3);
					String url = UrlUtils.getInstance().getOrderByTradeNo() +"?orderTradeNo=" + orderTradeNo;
					// Looks up the order by trade number; its "code" and needValue (parsed by
					// MathUtils.parse with 0.0 passed as the first argument) go into the bundle
					// built by PayServ.
					httpServ.getHttp2(url,false, new HttpResponse() {
						
						@Override
						public void success(int what, JSONObject data) {
							try {
								Intent it = new Intent();
								it = new Intent(instance, PayActivity.class);
								PayServ ps = new PayServ(instance);
								String orderCode = data.getString("code");
								Bundle bundle = ps.getTicketPayNeedData(
										orderTradeNo, MathUtils.parse(0.0, needValue).doubleValue(), orderCode);
								
								it.putExtras(bundle);
								startActivity(it);
								// Finishes after PayActivity starts, so going back does not return
								// to this form.
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after the try as well, so the buttons come back even when
							// "code" is missing.
							btn_submit.setEnabled(true);
							btn_submit2.setEnabled(true);
						}
						
						@Override
						public void error(int what, int errorCode, String msg) {
							super.error(what, errorCode, msg);
							btn_submit.setEnabled(true);
							btn_submit2.setEnabled(true);
						}
					});
				} else {
					// On any other reply, a non-empty reply text is shown to the user as it is.
					if (result != null && result.length()>0) {
						T.showShort(instance, result);
					}
					btn_submit.setEnabled(true);
					btn_submit2.setEnabled(true);
				}
			}
			
			@Override
			public void start(int what) {
				
			}
			
			@Override
			public void end(int what) {
				btn_submit.setEnabled(false);
				btn_submit2.setEnabled(false);
			}

			@Override
			public void error(int what, int errorCode, String msg) {
				super.error(what, errorCode, msg);
				btn_submit.setEnabled(true);
				btn_submit2.setEnabled(true);
			}
			
		});
	}
	
	/**
	 * 获取支付信息
	 */
	private String getPayInfo() {
		// Type "02" bonuses go to the pf fields, while "01" and any other type go to the ordinary
		// bonus fields. Each code and value gets a leading comma, and the first comma is removed
		// later; e.g. codes A and B give ",A,B" and then "A,B".
		ConfirmOrderBeans.PayInfo payInfo = cob.new PayInfo();
		payInfo.ShopId = goods.shopId;
		payInfo.goodsCategory = goods.goodsCategory;
		//实际支付金额
		payInfo.cashPayMoney = needValue;
		
		payInfo.bankCode = goods.bankCode;
		// The score bank code reuses the goods' bankCode.
		payInfo.scoreBankCode = goods.bankCode;
		//积分支付数
		payInfo.payScore = "" + useIntegral;
		try{
			if(scoreAccount!=null){
				payInfo.scoreAccountId = scoreAccount.id;
				payInfo.scoreAccountCode = scoreAccount.code;
			}	
		}catch(Exception e){}
		//积分支付金额
		payInfo.scorePayMoney = useIntegralAmount;
		payInfo.scoreRate = MathUtils.format(scoreRate);
		
		payInfo.bonusCodes = "";
		payInfo.bonusValues = "";
		payInfo.pfBonusCodes = "";
		payInfo.pfBonusValues = "";
		
		double dbonusPayMoney = 0;
		double dpfBonusPayMoney = 0;
		// If any list is null, no bonuses are added: the code and value strings stay empty and
		// both sums stay 0.
		if(useBoundsCode!=null && useBoundsValue!=null && useBoundsType!=null){
			for(int i=0;i<useBoundsCode.size();i++){
				String code = useBoundsCode.get(i);
				String value = useBoundsValue.get(i);
				String type = useBoundsType.get(i);
				if("01".equals(type)){
					payInfo.bonusCodes += ","+code;
					payInfo.bonusValues += ","+value;
					dbonusPayMoney += MathUtils.parse(0.0, value).doubleValue();
				}else if("02".equals(type)){
					payInfo.pfBonusCodes += ","+code;
					payInfo.pfBonusValues += ","+value;
					dpfBonusPayMoney += MathUtils.parse(0.0, value).doubleValue();
				}else{
					payInfo.bonusCodes += ","+code;
					payInfo.bonusValues += ","+value;
					dbonusPayMoney += MathUtils.parse(0.0, value).doubleValue();
				}
			}
		}
		// Each sum is capped at the order total; e.g. bonus values 30 and 40 with a total of 50
		// give bonusPayMoney 50.
		payInfo.bonusPayMoney = MathUtils.format(Math.min(dbonusPayMoney, totalValue));
		payInfo.pfBonusPayMoney = MathUtils.format(Math.min(dpfBonusPayMoney, totalValue));
		
		// On an empty string replaceFirst changes nothing, so unused fields stay "".
		payInfo.bonusCodes = payInfo.bonusCodes.replaceFirst(",", "");
		payInfo.bonusValues = payInfo.bonusValues.replaceFirst(",", "");
		payInfo.pfBonusCodes = payInfo.pfBonusCodes.replaceFirst(",", "");
		payInfo.pfBonusValues = payInfo.pfBonusValues.replaceFirst(",", "");
		
		payInfo.deviceType = "ANDROID";
		//虚拟账户金额
		payInfo.virtualPayMoney = useEleBalance;
		try{
			if(moneyAccount!=null){
				payInfo.vaccountCode = moneyAccount.code;
			}
		}catch(Exception e){}
		// Marks the order as a single-goods order, not a cart order.
		payInfo.cartOrder = false;
		
		Gson gson = new Gson();
		String payInfoStr = gson.toJson(payInfo);
		return payInfoStr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared request code when this screen is destroyed.
		requestCode = 0;
	}
	
	private void addEvent() {
		ll_back.setOnClickListener(this);
		rl_new_address.setOnClickListener(this);
		iv_change_address.setOnClickListener(this);
		iv_minus.setOnClickListener(this);
		iv_plus.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_submit2.setOnClickListener(this);
		awpf.setDataChangeListener(new AllWayPayFrgm.DataChangeListener() {
			
			@Override
			public void resultNeedRealValue(Bundle bundle) {
				// Every fragment callback overwrites the cached payment fields, which sumbitForOne
				// and getPayInfo read later.
				useBoundsCode = bundle.getStringArrayList("useBoundsCode");
				useBoundsValue = bundle.getStringArrayList("useBoundsValue");
				useBoundsType = bundle.getStringArrayList("useBoundsType");
				needValue = bundle.getString("needValue");
				useRed = bundle.getString("useRed");
				
				useEleBalance = bundle.getString("useEleBalance");
				scoreRate = bundle.getDouble("scoreRate");
				useIntegral = bundle.getInt("useIntegral");
				useIntegralAmount = bundle.getString("useIntegralAmount");
				tv_need_value.setText("¥ " + needValue);
				tv_need_value2.setText("¥ " + needValue);
				// The only place the quantity label is written, which keeps it in step with the
				// amounts the fragment last reported.
				tv_goods_number.setText(""+tradeNumber);
				// Uses MathUtils.format without a pattern, unlike f() in handleData.
				tv_total_price.setText("¥ " + MathUtils.format(totalValue));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_submit://确认支付
		case R.id.btn_submit2:
			sumbitForOne(v);
			break;
		case R.id.rl_new_address:
		case R.id.iv_change_address:
			// The picker is launched with the static request code; onActivityResult does not check
			// that code.
			startActivityForResult(new Intent(ConfirmOrderActivity.this, AddressesActivity.class), ConfirmOrderActivity.requestCode);
			break;
		case R.id.iv_minus: // -
			// At quantity 1 the minus button disables itself and returns without changing
			// anything.
			if(tradeNumber<=1){
				iv_minus.setImageResource(R.drawable.shoppingcart_shear_unable);
				iv_minus.setClickable(false);
				iv_plus.setImageResource(R.drawable.shoppingcart_plus_enable);
				iv_plus.setClickable(true);
				return;
			}
			// E.g. going from 2 to 1 also disables the minus button.
			tradeNumber--;
			if(tradeNumber<=1){
				iv_minus.setImageResource(R.drawable.shoppingcart_shear_unable);
				iv_minus.setClickable(false);
			}
			iv_plus.setImageResource(R.drawable.shoppingcart_plus_enable);
			iv_plus.setClickable(true);
			// The new total goes to the fragment; the labels change only when the fragment calls
			// the listener back.
			totalValue = price * tradeNumber;
			awpf.setTotalValue(totalValue);
			break;
		case R.id.iv_plus:// +1
			// Increments first, then checks the limit: 20 unless canBuy is between 1 and 19. E.g.
			// with canBuy 3, going from 2 to 3 disables plus; with canBuy 0 or 25, the limit is
			// 20.
			tradeNumber++;
			int limit = 20;
			if(canBuy > 0 && canBuy < 20){
				limit = canBuy;
			}
			if (tradeNumber >= limit) {
				iv_plus.setImageResource(R.drawable.shoppingcart_plus_unable);
				iv_plus.setClickable(false);
			}
			// Any increase makes minus usable again.
			iv_minus.setImageResource(R.drawable.shoppingcart_shear_enable);
			iv_minus.setClickable(true);
			totalValue = price * tradeNumber;
			awpf.setTotalValue(totalValue);
			break;
		}
	}

}
