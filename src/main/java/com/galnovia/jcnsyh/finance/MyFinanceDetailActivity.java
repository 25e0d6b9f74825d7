/*
 * Shows the details of one finance application, fetched from the URL passed in the launching
 * Intent, and offers modify, cancel, progress-feedback and navigation actions. onCreate binds
 * views and listeners once. onResume rereads the extras and refetches every time the screen comes
 * back, so changes made on the edit screen appear on return. The applyName extra chooses, in
 * nearly every method, the page title, the JSON key of the detail object, the rows shown, the
 * values handed to the edit screen and the type parameter of the update or delete URL. handleData
 * stores the record id in pdtId and fills modifyValue, and the modify, cancel and feedback actions
 * read both, so they need a parsed response first.
 */
package com.galnovia.jcnsyh.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.ListViewForScrollView;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFinanceDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Alias for this, so the anonymous listeners and callbacks below can pass the activity as a
	 * Context or listener; inside them, this means the listener object.
	 */
	private MyFinanceDetailActivity instance = this;
	private TitleView tit;
	private ListViewForScrollView lv_applyok_info;
	private TextView tv_modify, tv_go_my_finance_pdt, tv_revocation,
			tv_applying;
	/**
	 * pdtId is the detail object's "id" and stays null until handleData has parsed a response;
	 * goWebpage and getUpdateOrDeleteUrl append it to their URLs. jumpUrl is rebuilt by goWebpage
	 * on each feedback click.
	 */
	private String jumpUrl, pdtId;
	private ImageView iv_more;
	private String title, applyName;
	/**
	 * Field values handed to FinanceMallApplyActivity as the "data" extra. The order differs per
	 * applyName and is set only in handleData, so keep any reader of that extra aligned with it.
	 * The list is empty until a response is parsed, which the modify click checks.
	 */
	private ArrayList<String> modifyValue = new ArrayList<String>();
	/**
	 * The three flags come from the extras on every resume; Bundle.getBoolean yields false when a
	 * key is absent.
	 */
	private Boolean fromMine = false;
	private Boolean application = false;
	private Boolean modifyApply = false;
	private String getDetailUrl;
	private TextView tv_time;
	private RelativeLayout rl_submit_success;
	private TextView tv_apply_state;
	private RelativeLayout rl_feedback;
	/**
	 * Becomes visible only once a detail response has arrived.
	 */
	private ScrollView svLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_finance_detail);
		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read here rather than in onCreate, so title, button text and banner are
		// reapplied before each refetch.
		initBundleData();
		initData();
	}

	private void initBundleData() {
		// Requires the Intent to carry extras, with "url" and "applyName" present, because
		// applyName is dereferenced without a null check here and in every later method.
		Bundle bundle = getIntent().getExtras();
		getDetailUrl = bundle.getString("url");// 需要访问到的URL
		applyName = bundle.getString("applyName");// 申请类型
		application = bundle.getBoolean("application");// 是否刚刚申请成功
		modifyApply = bundle.getBoolean("modifyApply");// 申请修改是否成功的标志
		fromMine = bundle.getBoolean("fromMine");// 是否从“我的金融”界面进来的，默认为不是
		// Each known applyName has two titles: the short one when the screen opens right after a
		// submit or an edit, and the "详情" (details) form otherwise. An unmatched applyName leaves
		// title unchanged.
		if (applyName.equals("BankCardApply")) {
			if (application || modifyApply) {
				title = "银行卡申请";
			} else {
				title = "银行卡申请详情";
			}
		} else if (applyName.equals("LoanApply")) {
			if (application || modifyApply) {
				title = "贷款申请";
			} else {
				title = "贷款申请详情";
			}
		} else if (applyName.equals("InsuranceApply")) {
			if (application || modifyApply) {
				title = "保险申购";
			} else {
				title = "保险申购详情";
			}
		} else if (applyName.equals("KftApply")) {
			if (application || modifyApply) {
				title = "快付通申请";
			} else {
				title = "快付通申请详情";
			}
		} else if (applyName.equals("MobileBankApply")) {
			if (application || modifyApply) {
				title = "手机银行申请";
			} else {
				title = "手机银行申请详情";
			}
		} else if (applyName.equals("NetBankApply")) {
			if (application || modifyApply) {
				title = "网上银行申请";
			} else {
				title = "网上银行申请详情";
			}
		} else if (applyName.equals("PosApply")) {
			if (application || modifyApply) {
				title = "POS机申请";
			} else {
				title = "POS机申请详情";
			}
		} else if (applyName.equals("MoneyApply")) {
			if (application || modifyApply) {
				title = "理财申购";
			} else {
				title = "理财申购详情";
			}
		}
		// Only the two subscription types rename the section heading, to "申购明细".
		if (applyName.equals("MoneyApply")
				|| applyName.equals("InsuranceApply")) {
			TextView tv = (TextView) findViewById(R.id.tv_detail_title);
			tv.setText("申购明细");
		}
		// Users whose type is not "01" always get the "back to home" label. For "01" users,
		// fromMine is checked before application, and if neither flag is set the label from the
		// layout stays.
		if (!"01".equals(user.userType)) {
			tv_go_my_finance_pdt.setText("返回首页");
		} else if (fromMine) {
			tv_go_my_finance_pdt.setText("进入我的金融");
		} else if (application) {
			tv_go_my_finance_pdt.setText("返回金融商城");
		}

		tit.setName(title);
		// application takes precedence over modifyApply when both are set, so the banner then
		// reads "提交成功!" rather than "修改成功!".
		if (application) {
			rl_submit_success.setVisibility(View.VISIBLE);
			tv_apply_state.setText("提交成功!");
		} else if (modifyApply) {
			rl_submit_success.setVisibility(View.VISIBLE);
			tv_apply_state.setText("修改成功!");
		} else {
			rl_submit_success.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		tit = (TitleView) this.findViewById(R.id.title);
		lv_applyok_info = (ListViewForScrollView) this
				.findViewById(R.id.lv_applyok_info);
		tv_modify = (TextView) this.findViewById(R.id.tv_modify);
		tv_revocation = (TextView) this.findViewById(R.id.tv_revocation);
		tv_go_my_finance_pdt = (TextView) this
				.findViewById(R.id.tv_go_my_finance_pdt);
		iv_more = (ImageView) this.findViewById(R.id.iv_more);
		tv_applying = (TextView) this.findViewById(R.id.tv_applying);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		rl_submit_success = (RelativeLayout) findViewById(R.id.rl_submit_success);
		tv_apply_state = (TextView) findViewById(R.id.tv_apply_state);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		svLayout = (ScrollView) findViewById(R.id.svLayout);
	}

	private void initListeners() {
		// iv_more gets no listener of its own; taps on "more" reach onClick through the
		// rl_feedback container.
		tv_modify.setOnClickListener(instance);
		tv_revocation.setOnClickListener(instance);
		tv_go_my_finance_pdt.setOnClickListener(instance);
		rl_feedback.setOnClickListener(instance);
	}

	private void initData() {
		String url = getDetailUrl;
		HttpServ hs = new HttpServ(instance);
		HttpServ.HttpCallBack callBack = hs.new HttpCallBack();
		// The failure listener is empty, so after a failed request nothing on screen is updated
		// and svLayout keeps its layout visibility.
		callBack.setFailurePlainListener(new HttpServ.FailurePlainListener() {

			@Override
			public void onFailurePlain(int errorNum, String content) {
			}
		});
		callBack.setSuccessPlainListener(new HttpServ.SuccessPlainListener() {

			@Override
			public void onSuccessPlain(int errorNum, String content) {
				handleData(content);
				// Runs after handleData even when handleData caught a JSONException, so the page
				// can appear with an empty list.
				svLayout.setVisibility(View.VISIBLE);
			}
		});
		hs.getHttpPlain(url, true, callBack);

	}

	protected void handleData(String content) {
		try {
			// The body must be a JSON array whose element 0 holds the detail object under a key
			// chosen by applyName. The insurance branch also reads CompanyName and insuType
			// directly from element 0.
			JSONArray jsonArr = new JSONArray(content);
			JSONObject jObj = null;
			String jsonKey = null;
			if (applyName.equals("LoanApply")) {
				jsonKey = "loanDetail";
			} else if (applyName.equals("MoneyApply")) {
				jsonKey = "moneyDetail";
			} else if (applyName.equals("BankCardApply")) {
				jsonKey = "cardDetail";
			} else if (applyName.equals("InsuranceApply")) {
				jsonKey = "InsuranceDetail";
			} else if (applyName.equals("KftApply")) {
				jsonKey = "KftDetail";
			} else if (applyName.equals("MobileBankApply")) {
				jsonKey = "MbDetail";
			} else if (applyName.equals("NetBankApply")) {
				jsonKey = "NbDetail";
			} else if (applyName.equals("PosApply")) {
				jsonKey = "posDetail";
			}
			jObj = jsonArr.getJSONObject(0).getJSONObject(jsonKey);
			pdtId = jObj.getString("id");

			// 判断需不需要点击修改和更多,并且可以取消订单

			// 状态：01：受理中；02：驳回修改；03：已受理；04：已安排专属客户经理；05：审评成功；06：审评失败；07：已取消

			Map<String, String> map = new HashMap<String, String>();
			// Labels for the two-digit status codes. A code outside "01"–"07" maps to null, which
			// leaves the status text empty.
			map.put("01", "受理中");
			map.put("02", "驳回修改");
			map.put("03", "已受理");
			map.put("04", "已安排专属客户经理");
			map.put("05", "审评成功");
			map.put("06", "审评失败");
			map.put("07", "已取消");
			String status = jObj.getString("currentStatus");
			// The status code is read as a number. For example "02" gives 2, so modify and cancel
			// are shown, and "04" gives 4, so the "more" icon is shown unless the type is
			// MoneyApply or InsuranceApply. This code only ever sets these views to VISIBLE.
			if (MathUtils.parse(0, status) <= 2) {
				tv_modify.setVisibility(View.VISIBLE);
				tv_revocation.setVisibility(View.VISIBLE);
			}
			if (MathUtils.parse(0, status) >= 3) {
				if (!applyName.equals("MoneyApply")
						&& !applyName.equals("InsuranceApply")) {
					iv_more.setVisibility(View.VISIBLE);
				}
			}
			// These two types never offer modify, whatever the status. The MobileBankApply and
			// NetBankApply branches below hide it as well.
			if (applyName.equals("InsuranceApply")
					|| applyName.equals("BankCardApply")) {
				tv_modify.setVisibility(View.GONE);
			}
			if (MathUtils.parse(0, status) >= 3) {
				if (applyName.equals("BankCardApply")) {
				}
			}
			String currentStatus = map.get(jObj.getString("currentStatus"));
			// 完成时间
			String doneTime;
			// donetime may be absent or JSON null, and both show "待定" (pending). In org.json,
			// JSONObject.NULL.equals(null) is true, which is what the inner test relies on.
			// Otherwise donetime is an object whose "time" field is formatted as yyyy-MM-dd.
			if (jObj.has("donetime")) {
				if (jObj.get("donetime").equals(null)) {
					doneTime = "待定";
				} else {
					JSONObject donetimeIn = jObj.getJSONObject("donetime");
					doneTime = Time.format(donetimeIn.getLong("time"),
							"yyyy-MM-dd");
				}
			} else {
				doneTime = "待定";
			}
			tv_applying.setText(currentStatus);
			// The header time is read with HttpResponse.getValue from the nested createTime/time
			// value and formatted with Time.format's default pattern.
			tv_time.setText(Time.format(HttpResponse.getValue(0L, jObj,
					"createTime", "time")));
			// Needed because onResume refetches. Without the clear, values from earlier responses
			// would pile up in front of the new ones sent to the edit screen.
			modifyValue.clear();
			List<KeyValue> list = new ArrayList<KeyValue>();
			// Some types format the creation time with "yyyy-MM-dd" and others with the Time.format
			// default format.
			if (applyName.equals("BankCardApply")) {// BankCardApply
				String pdtType;
				// pdtType "02" is shown as credit card; any other code, including a missing one,
				// is shown as debit card.
				if ("02".equals(jObj.getString("pdtType"))) {
					pdtType = "信用卡";
				} else {
					pdtType = "借记卡";
				}
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申请人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				list.add(new KeyValue("银行卡类型", pdtType));
				list.add(new KeyValue("申请时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"))));
				list.add(new KeyValue("申请状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));

				// Bank card edit values, in this order: pdtName, contact, telephone.
				modifyValue.add(jObj.getString("pdtName"));
				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
			} else if (applyName.equals("LoanApply")) {
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申请人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				// Amounts come in yuan and are shown in units of ten thousand. For example,
				// loanAmount "250000" becomes 250000 / 10000 = 25.0, then MathUtils.format output
				// followed by " 万元".
				list.add(new KeyValue("申贷金额", MathUtils.format(
						(MathUtils.parse(0.d, jObj.getString("loanAmount"))) / 10000)
						+ " 万元"));
				list.add(new KeyValue("实贷金额", MathUtils.format(
						(MathUtils.parse(0.d, jObj.getString("actualAmount"))) / 10000)
						+ " 万元"));
				// An empty term shows "待定". Otherwise the month suffix is appended, so "12"
				// becomes "12个月".
				String timeLimit = jObj.getString("timeLimit");
				if ("".equals(timeLimit)) {
					timeLimit = "待定";
				} else {
					timeLimit = timeLimit + "个月";
				}
				list.add(new KeyValue("贷款期限", timeLimit));
				list.add(new KeyValue("贷款用途", jObj.getString("loanTarget")));
				list.add(new KeyValue("申请时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"))));
				list.add(new KeyValue("申请状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));

				modifyValue.add(jObj.getString("pdtName"));
				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
				// The edit screen gets the loan amount already divided by 10000, but timeLimit
				// raw, without the month suffix or the "待定" substitution.
				modifyValue.add(MathUtils.format((MathUtils.parse(0.d,
						jObj.getString("loanAmount"))) / 10000));
				modifyValue.add(jObj.getString("timeLimit"));
				modifyValue.add(jObj.getString("loanTarget"));

			} else if (applyName.equals("InsuranceApply")) {
				String insuType;
				// Maps insurance category codes to labels. The code comes from array element 0,
				// not the detail object, and an unknown code gives a null value in the row.
				Map<String, String> mapInsure = new HashMap<String, String>();
				mapInsure.put("01", "健康医疗险");
				mapInsure.put("02", "人身意外保险");
				mapInsure.put("03", "寿险");
				mapInsure.put("04", "旅游险");
				mapInsure.put("05", "少儿保险");
				mapInsure.put("06", "汽车保险");
				mapInsure.put("07", "家庭保险");
				mapInsure.put("08", "理财保险");
				mapInsure.put("09", "其它");
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申购人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				list.add(new KeyValue("保险名称", jObj.getString("pdtName")));
				list.add(new KeyValue("保险公司", jsonArr.getJSONObject(0).getString(
						"CompanyName")));
				// insuType
				insuType = mapInsure.get(jsonArr.getJSONObject(0).getString(
						"insuType"));
				list.add(new KeyValue("保险类型", insuType));
				list.add(new KeyValue("申购时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"), "yyyy-MM-dd")));
				list.add(new KeyValue("申购状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));

				modifyValue.add(jObj.getString("pdtName"));
				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
			} else if (applyName.equals("KftApply")) {
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申请人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				list.add(new KeyValue("商户名称", jObj.getString("shopName")));
				list.add(new KeyValue("经营地址", jObj.getString("opAddress")));
				list.add(new KeyValue("申请时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"))));
				list.add(new KeyValue("申请状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));

				// The edit values include idType and idNum, which are not shown in the list.
				// PosApply below uses the same six keys in the same order.
				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
				modifyValue.add(jObj.getString("idType"));
				modifyValue.add(jObj.getString("idNum"));
				modifyValue.add(jObj.getString("shopName"));
				modifyValue.add(jObj.getString("opAddress"));
			} else if (applyName.equals("MobileBankApply")) {
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申请人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				list.add(new KeyValue("申请时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"), "yyyy-MM-dd")));
				list.add(new KeyValue("申请状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));

				modifyValue.add(jObj.getString("mobileBankType")); // 手机银行产品选择
				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
				// modifyValue is still filled for this type, but the modify button is hidden, so
				// that list is not used from here.
				tv_modify.setVisibility(View.GONE);
			} else if (applyName.equals("NetBankApply")) {
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申请人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				list.add(new KeyValue("申请时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"), "yyyy-MM-dd")));
				list.add(new KeyValue("申请状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));
				modifyValue.add(jObj.getString("netBankType"));
				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
				tv_modify.setVisibility(View.GONE);
			} else if (applyName.equals("PosApply")) {
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申请人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				list.add(new KeyValue("商户名称", jObj.getString("shopName")));
				list.add(new KeyValue("经营地址", jObj.getString("opAddress")));
				list.add(new KeyValue("申请时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"))));
				list.add(new KeyValue("申请状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));

				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
				modifyValue.add(jObj.getString("idType"));
				modifyValue.add(jObj.getString("idNum"));
				modifyValue.add(jObj.getString("shopName"));
				modifyValue.add(jObj.getString("opAddress"));
			} else if (applyName.equals("MoneyApply")) { // 理财
				list.add(new KeyValue("编号", jObj.getString("serialNo")));
				list.add(new KeyValue("申购人", jObj.getString("contact")));
				list.add(new KeyValue("电话", jObj.getString("telephone")));
				// optString returns "" for a missing key instead of throwing, so these two amounts
				// cannot abort the parse the way getString fields do.
				list.add(new KeyValue("申购金额", "¥"+MathUtils.format(
						jObj.optString("applyMoney")) + "元"));
				list.add(new KeyValue("实购金额", "¥"+MathUtils.format(
						jObj.optString("actualMoney")) + "元"));
				list.add(new KeyValue("申购时间", Time.format(jObj.getJSONObject(
						"createTime").getLong("time"), "yyyy-MM-dd")));
				list.add(new KeyValue("申购状态", currentStatus));
				list.add(new KeyValue("完成时间", doneTime));

				modifyValue.add(jObj.getString("pdtName")); // 产品名称
				modifyValue.add(jObj.getString("contact"));
				modifyValue.add(jObj.getString("telephone"));
				modifyValue.add(jObj.getString("applyMoney"));
			}

			// A new adapter is built for each response, which replaces the rows from any earlier
			// fetch.
			KeyValueAdapter adapter = new KeyValueAdapter(instance, list,
					R.layout.finance_applayok_info_item);
			lv_applyok_info.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
			T.testShow(instance, e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_modify:// 点击修改，会进入申请界面，同时传入修改的值
			// modifyValue is created with the field, so in practice this checks for "no response
			// parsed yet".
			if (modifyValue == null || modifyValue.size() == 0) {
				T.showShort(instance, "数据有误");
			} else {
				intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isModify", true);
				// The update URL carries the type and pdtId, so it needs a response parsed first.
				// The edit screen gets it together with the isModify flag and the ordered values.
				bundle.putString("url", getUpdateOrDeleteUrl(true));
				bundle.putString("applyName", applyName);
				bundle.putStringArrayList("data", modifyValue);
				intent.putExtras(bundle);
				intent.setClass(instance, FinanceMallApplyActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.rl_feedback:// 点击“更多”
			// rl_feedback is always clickable but acts only when handleData showed the icon, that
			// is when the status is 3 or more and the type is neither MoneyApply nor
			// InsuranceApply.
			if (iv_more.getVisibility() == View.VISIBLE) {
				goWebpage();
			}
			break;
		case R.id.tv_revocation:// 撤销，弹框
			revocation();
			break;
		case R.id.tv_go_my_finance_pdt: // 非01类用户返回首页
			if (!"01".equals(user.userType)) {
				sas.goMain(5);
			} else {
				if (application) { // 刚提交申请进入的，返回金融商城
					sas.goMain(3);
					instance.finish();
				} else { // 金融产品列表界面
					// Closes any open MyFinanceListActivity screens. When the user came from
					// MyFinanceActivity, that screen is started again before this one finishes.
					BaseApplication.getInstance().finishActivitiesByClass(
							MyFinanceListActivity.class);
					if (fromMine) {
						this.startActivity(new Intent(instance,
								MyFinanceActivity.class));
					}
					this.finish();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Appends pdtId as the id query to the feedback page for the type. An unmatched applyName
	 * keeps the previous jumpUrl, which is null on the first click.
	 */
	private void goWebpage() { // 跳转到金融业务反馈页
		if (applyName.equals("LoanApply")) {
			jumpUrl = UrlUtils.getInstance().loanFeedback() + "?id=" + pdtId;
		} else if (applyName.equals("MoneyApply")) {
			jumpUrl = UrlUtils.getInstance().moneyFeedback() + "?id=" + pdtId;
		} else if (applyName.equals("BankCardApply")) {
			jumpUrl = UrlUtils.getInstance().cardFeedback() + "?id=" + pdtId;
		} else if (applyName.equals("InsuranceApply")) {
			jumpUrl = UrlUtils.getInstance().insuranceFeedback() + "?id="
					+ pdtId;
		} else if (applyName.equals("KftApply")) {
			jumpUrl = UrlUtils.getInstance().kftFeedback() + "?id=" + pdtId;
		} else if (applyName.equals("MobileBankApply")) {
			jumpUrl = UrlUtils.getInstance().mbFeedback() + "?id=" + pdtId;
		} else if (applyName.equals("NetBankApply")) {
			jumpUrl = UrlUtils.getInstance().nbFeedback() + "?id=" + pdtId;
		} else if (applyName.equals("PosApply")) {
			jumpUrl = UrlUtils.getInstance().posFeedback() + "?id=" + pdtId;
		}
		Intent i = new Intent(this, UrlJumpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", jumpUrl);
		bundle.putString("title", "进度反馈");
		i.putExtras(bundle);
		startActivity(i);
	}

	private void revocation() {
		// The negative button carries the "确定" (confirm) label and sends the delete request; the
		// positive button, labelled "取消", only dismisses the dialog.
		new AlertDialog.Builder(instance, R.style.Dialog)
				.setMessage("你确定要取消？")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								HttpServ httpServ = new HttpServ(instance);
								HttpServ.HttpCallBack httpCallBack = httpServ.new HttpCallBack();
								httpCallBack
										.setFailurePlainListener(new HttpServ.FailurePlainListener() {
											@Override
											public void onFailurePlain(
													int errorNum, String content) {
											}
										});
								httpCallBack
										.setSuccessPlainListener(new HttpServ.SuccessPlainListener() {
											@Override
											public void onSuccessPlain(
													int errorNum, String content) {
												String result = content;
												// Only a body of exactly "OK" counts as success.
												// Either way the activity then finishes. On an HTTP
												// failure the empty listener leaves the screen open
												// and shows nothing.
												if (result.equals("OK")) {
													T.showShort(instance,
															"撤销成功!");
												} else {
													T.showShort(instance,
															"撤销失败");
												}
												instance.finish();
											}
										});
								httpServ.getHttpPlain(getUpdateOrDeleteUrl(false),
										true, httpCallBack);
							}
						})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 
	 * @param b true 为修改，false 为撤销
	 */
	private String getUpdateOrDeleteUrl(boolean b) {
		// For example, b false, applyName "LoanApply" and pdtId "88" give DeleteUserApply() +
		// "?type=loan&id=88". An unmatched applyName returns the base URL ending in a bare "?".
		String url;
		if (b) {
			url = UrlUtils.getInstance().UpdateUserApply() + "?";
		} else {
			url = UrlUtils.getInstance().DeleteUserApply() + "?";
		}
		if (applyName.equals("BankCardApply")) {
			url = url + "type=card" + "&id=" + pdtId;
		} else if (applyName.equals("LoanApply")) {
			url = url + "type=loan" + "&id=" + pdtId;
		} else if (applyName.equals("KftApply")) {
			url = url +"type=kft" + "&id=" + pdtId;
		} else if (applyName.equals("MobileBankApply")) {
			url = url + "type=mobilebank" + "&id=" + pdtId;
		} else if (applyName.equals("NetBankApply")) {
			url = url +"type=netbank" + "&id=" + pdtId;
		} else if (applyName.equals("PosApply")) {
			url = url + "type=pos" + "&id=" + pdtId;
		}else if (applyName.equals("MoneyApply")) {
			url = url + "type=money" + "&id=" + pdtId;
		}  else if (applyName.equals("InsuranceApply")) {
			url = url + "type=insurance" + "&id=" + pdtId;
		} 
		return url;
	}

}
