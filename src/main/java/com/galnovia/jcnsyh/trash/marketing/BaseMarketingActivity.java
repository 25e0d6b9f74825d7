/*
 * Template for the marketing entry forms. Subclasses supply title, tag, product type and reward
 * code, and switch on the amount or shop fields through needAmount and needShop. onCreate binds
 * the shared layout, prefills the recommender from the logged-in user, and starts the branch list
 * and reward rule loads. submit checks the common fields, then appendProductParams, and sends one
 * GET request. onSubmitResult reads the plain-text reply and opens the success page when the save
 * is accepted.
 */
package com.galnovia.jcnsyh.trash.marketing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.serv.data.MarketingServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.DictUtils;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存款、开卡、手机银行/网上银行、快付通/POS 营销的共用录入页（贷款营销见 MarketingLoanActivity）：
 * 客户信息、营销网点、推荐人，加上各产品自己的字段；提交返回 "OK:<id>" 时进入 MarketingSubmitOkActivity。
 */
public abstract class BaseMarketingActivity extends BaseActivity {

	protected EditText customername_marketing, customertype_marketing, idnumber_marketing,
			phonenumber_marketing, et_orgCode_marketing, money_marketing,
			shopname_marketing, address_marketing, name_recommended_marketing,
			phone_recommended_marketing;
	protected TextView marketing_title, rewardrule_tv;
	protected Button submit_marketing;

	private MarketingServ ms;
	/**
	 * Each map carries "bankName" for display and "code" for the request; every branch load
	 * replaces the whole list.
	 */
	private ArrayList<HashMap<String, String>> webSites = new ArrayList<HashMap<String, String>>();
	/**
	 * Empty until a branch is chosen; the auto-selection of the first branch runs only while it is
	 * still empty.
	 */
	private String strOrgCode = "";
	private String strIdType = "001";// 默认证件为身份证

	/** 页面标题 */
	protected abstract String title();

	/** 营销类型，MarketingSubmitOkActivity 据此打开对应的营销业绩 */
	protected abstract int tag();

	/** 服务端的产品类型：deposit、card、mb、nb、kft、pos */
	protected abstract String productType();

	/** 奖励规则代码 */
	protected abstract String rewardCode();

	/** 是否填写金额（存款） */
	protected boolean needAmount() {
		// Overridden to true by the deposit form to show and require the amount field.
		return false;
	}

	/** 是否填写商户名称和经营地址（快付通、POS） */
	protected boolean needShop() {
		// Overridden to true by the more-products form to show and require the shop name and
		// address.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_apply);
		marketing_title = (TextView) findViewById(R.id.marketing_title);
		customername_marketing = (EditText) findViewById(R.id.customername_marketing);
		customertype_marketing = (EditText) findViewById(R.id.customertype_marketing);
		idnumber_marketing = (EditText) findViewById(R.id.idnumber_marketing);
		phonenumber_marketing = (EditText) findViewById(R.id.phonenumber_marketing);
		et_orgCode_marketing = (EditText) findViewById(R.id.et_orgCode_marketing);
		money_marketing = (EditText) findViewById(R.id.money_marketing);
		shopname_marketing = (EditText) findViewById(R.id.shopname_marketing);
		address_marketing = (EditText) findViewById(R.id.address_marketing);
		name_recommended_marketing = (EditText) findViewById(R.id.name_recommended_marketing);
		phone_recommended_marketing = (EditText) findViewById(R.id.phone_recommended_marketing);
		rewardrule_tv = (TextView) findViewById(R.id.rewardrule_tv);
		submit_marketing = (Button) findViewById(R.id.submit_marketing);

		// The abstract hooks are called here during super.onCreate, so a subclass must answer them
		// before its own onCreate code has run.
		marketing_title.setText(title());
		findViewById(R.id.ll_amount).setVisibility(needAmount() ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_shop).setVisibility(needShop() ? View.VISIBLE : View.GONE);
		// The default label matches the default strIdType "001", because submit derives the type
		// from this text.
		customertype_marketing.setText("身份证");
		if (currentUser != null) {
			// Prefills the recommender with the logged-in user; without one the fields stay blank
			// for manual entry.
			name_recommended_marketing.setText(currentUser.userName);
			phone_recommended_marketing.setText(currentUser.mobile);
		}
		customertype_marketing.setOnClickListener(this);
		et_orgCode_marketing.setOnClickListener(this);
		submit_marketing.setOnClickListener(this);

		ms = new MarketingServ(this);
		// Both loads run independently; the form can be filled and submitted before either
		// returns.
		getWebSite();
		getRewardRule();
	}

	private void getWebSite() {
		ms.getWebSite(new ValueCallback<ArrayList<HashMap<String, String>>>() {
			@Override
			public void onReceiveValue(ArrayList<HashMap<String, String>> value) {
				webSites = value;
				// 默认选第一个网点
				if (value.size() > 0 && strOrgCode.length() == 0) {
					et_orgCode_marketing.setText(value.get(0).get("bankName"));
					strOrgCode = value.get(0).get("code");
				}
			}
		});
	}

	private void getRewardRule() {
		// The subclass's reward code selects which rule text the server returns.
		String url = UrlUtils.getInstance().getWardRule() + "?code=" + rewardCode();
		new HttpServ(this).getHttp2(url, false, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
				try {
					JSONObject jo = new JSONObject(response);
					JSONObject data = jo.optJSONObject("data");
					// Replaces the layout's rule text only when result is not 1 and reward_rule is
					// non-empty; otherwise the default text stays.
					if (jo.optInt("result") != 1 && data != null
							&& !ParamUtils.isEmpty(data.optString("reward_rule"))) {
						rewardrule_tv.setText(data.optString("reward_rule"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Takes a View so it can serve directly as a click handler; it just closes the form.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	protected void onViewClicked(View v, int viewId) {
		if (viewId == R.id.submit_marketing) {
			submit();
		} else if (viewId == R.id.et_orgCode_marketing) {
			// With no branches loaded yet, a tap retries the load instead of opening an empty
			// dialog.
			if (webSites.isEmpty()) {
				getWebSite();
				return;
			}
			ArrayList<String> names = new ArrayList<String>();
			for (HashMap<String, String> map : webSites) {
				names.add(map.get("bankName"));
			}
			new AlertDialog.Builder(this).setAdapter(
					new ArrayAdapter<String>(this, R.layout.dialog_text_item, names),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog index lines up with webSites because names was built from
							// it in the same order.
							et_orgCode_marketing.setText(webSites.get(which).get("bankName"));
							strOrgCode = webSites.get(which).get("code");
							dialog.dismiss();
						}
					}).show();
		} else if (viewId == R.id.customertype_marketing) {
			// IDTYPE_VALUES and IDTYPE_IDS are read as parallel arrays: the label at an index
			// belongs to the code at the same index.
			final String[] names = ms.IDTYPE_VALUES;
			final String[] ids = ms.IDTYPE_IDS;
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					strIdType = ids[which];
					customertype_marketing.setText(names[which]);
					dialog.dismiss();
				}
			}).show();
		}
	}

	/** 追加各产品自己的请求参数，校验不通过时提示并返回 false */
	protected boolean appendProductParams(StringBuffer url) {
		// Overridable hook run after the common checks; returning false means a toast has already
		// been shown and submit stops.
		if (needAmount()) {
			String amount = money_marketing.getText().toString().trim();
			// The amount is parsed with 0 as the default, so "0" and an empty field are both
			// rejected.
			if (FormatUtils.parseValue(0d, amount) == 0) {
				ToastUtils.show(this, "金额不能为0");
				return false;
			}
			url.append("&amount=").append(amount);
		}
		if (needShop()) {
			String shopName = shopname_marketing.getText().toString().trim();
			String opAddress = address_marketing.getText().toString().trim();
			if (shopName.length() == 0) {
				ToastUtils.show(this, "请输入商户名称");
				return false;
			}
			if (opAddress.length() == 0) {
				ToastUtils.show(this, "请输入经营地址");
				return false;
			}
			// Shop name and address are URL-encoded because they are free text placed in the query
			// string.
			url.append("&shopName=").append(ParamUtils.encode(shopName)).append("&opAddress=").append(ParamUtils.encode(opAddress));
		}
		return true;
	}

	private void submit() {
		String contact = customername_marketing.getText().toString().trim();
		String idNum = idnumber_marketing.getText().toString().trim();
		String telephone = phonenumber_marketing.getText().toString().trim();
		// Checks run in the order name, phone, ID number, then product fields; the first failure
		// shows its toast and stops.
		if (contact.length() == 0) {
			ToastUtils.show(this, "请输入客户姓名");
			return;
		}
		if (!ParamUtils.isMatched(telephone, 1)) {
			ToastUtils.show(this, "手机号码输入有误！");
			return;
		}
		// The ID type is read back from the displayed label, so the dialog choice counts only
		// through the text it set.
		strIdType = DictUtils.getIdType(customertype_marketing.getText().toString());
		// The ID number format is checked only for type "001"; other ID types accept any text.
		if ("001".equalsIgnoreCase(strIdType) && !ParamUtils.isMatched(idNum, 6)) {
			ToastUtils.show(this, "身份证号码输入有误");
			return;
		}
		StringBuffer url = new StringBuffer(Config.subUrl).append("/saveMarketing.app?type=").append(productType());
		url.append("&contact=").append(ParamUtils.encode(contact));
		url.append("&idType=").append(strIdType);
		url.append("&idNum=").append(idNum);
		url.append("&telephone=").append(telephone);
		url.append("&orgCode=").append(strOrgCode);
		url.append("&username=").append(ParamUtils.encode(name_recommended_marketing.getText().toString().trim()));
		url.append("&userMobile=").append(phone_recommended_marketing.getText().toString().trim());
		// Runs after the common URL parts are appended, so product fields come last in the query.
		if (!appendProductParams(url)) {
			return;
		}
		new HttpServ(this).getHttp2(url.toString(), new HttpResponseOld() {
			@Override
			public void start(int what) {
				// The button stays disabled from start until end, so a second tap cannot send the
				// form twice.
				submit_marketing.setEnabled(false);
			}

			@Override
			public void successOld(int what, String response) {
				onSubmitResult(response);
			}

			@Override
			public void error(int what, int errorCode, String msg) {
				// Network failures show a generic retry message; the button is re-enabled in end.
				ToastUtils.show(context, "提交失败，请稍后重试");
			}

			@Override
			public void end(int what) {
				submit_marketing.setEnabled(true);
			}
		});
	}

	/** 回复 "OK:<id>" 为成功，"ERROR_REPEATED" 为近期已营销过，"ERROR:<原因>" 显示原因 */
	private void onSubmitResult(String response) {
		// Replies are plain text. "OK:123" opens the success page with id "123", "ERROR_REPEATED"
		// means the customer was marketed recently, and "ERROR:reason" shows the reason.
		if ("ERROR_REPEATED".equals(response)) {
			ToastUtils.show(this, "该客户在近期内已被营销过");
		} else if (response != null && response.startsWith("OK") && response.length() > 3) {
			// The length check above ensures at least one character follows "OK:" before the id is
			// cut out.
			String id = response.substring(3);
			Intent intent = new Intent(this, MarketingSubmitOkActivity.class);
			intent.putExtra("way", 1);
			intent.putExtra("tag", tag());
			intent.putExtra("id", id);
			// The success page loads this record's detail from the url, and uses tag to choose the
			// performance category.
			intent.putExtra("url", Config.subUrl + "/marketingDetail.app?type=" + productType() + "&id=" + id);
			startActivity(intent);
			// Closes the form so back from the success page skips it.
			finish();
		} else if (response != null && response.length() > 6 && response.substring(0, 5).equalsIgnoreCase("ERROR")) {
			// "ERROR:x" has length 7 and shows "x"; a bare "ERROR" falls through to the generic
			// message.
			ToastUtils.show(this, response.substring(6));
		} else {
			ToastUtils.show(this, "提交失败，请稍后重试");
		}
	}
}
