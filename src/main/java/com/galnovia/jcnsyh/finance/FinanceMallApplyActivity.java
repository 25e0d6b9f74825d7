/*
 * Lets a user apply for a financial product, or edit an earlier application: loans, bank cards,
 * wealth products, e-banking services (mobile bank, online bank, Kft, POS), deposits and
 * insurance. onCreate reads the intent extras and then takes one of two paths. For a new
 * application it lays out the form from a serialized product bean (updateView, then initData); for
 * an edit it refills the form from a string list (updateModifyView). On submit, a GET url is built
 * whose query carries the form values. A failed check comes back from the url builders as a string
 * starting with ERROR_ and is shown as a toast instead of being sent. A reply starting with OK
 * opens the detail screen for the returned id; any other reply returns to the main screen.
 */
package com.galnovia.jcnsyh.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.FinanceMallBeans;
import com.galnovia.jcnsyh.model.finance.MoneyProduct;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.data.FinanceServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.EmojiFilter;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.MyRadioGroup;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own click listener for the submit button and as the TextWatcher that enables or
 * disables that button.
 */
public class FinanceMallApplyActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private Context context;
	private HttpServ httpServ;
	private FinanceServ fs;
	private UserServ us;
	private User user;
	private TitleView tit;
	private FormView fv_loan_money, // 贷款金额
			fv_loan_limit, // 贷款期限
			fv_loan_purpose, // 贷款目的
			fv_name, // 产品名称
			fv_man_phone, // 业务员电话
			fv_man,// 业务员姓名
			fv_id_number,// 证件号
			fv_merchant_name,// 商户名
			fv_operating_address,// 经营地址
			fv_apply_money;
	/**
	 * Section containers that are shown or hidden per product; afterTextChanged checks their
	 * visibility to decide which fields must be filled before submitting.
	 */
	private LinearLayout mLlLoans, mLlIdNumber;
	private MyRadioGroup mrg_type, // 电子银行产品类型
			mrg_id_type;

	/**
	 * Product selector. New applications read 1..6 from the intent: 1 loan, 2 card, 3 wealth, 4
	 * e-bank, 5 deposit, 6 insurance. Edits derive 1..8 from applyName with a different numbering:
	 * 4 mobile bank, 5 net bank, 6 Kft, 7 POS, 8 insurance. So the same number means a different
	 * product in the two modes.
	 */
	private int tag = -1;
	private Button mBtnSubmit;
	private Map<String, String> params = new HashMap<String, String>();
	private FinanceMallBeans.Loans loans;
	private FinanceMallBeans.Cards cards;
	private FinanceMallBeans.Deposits deposits;
	private FinanceMallBeans.EcBankList ecBank;
	private FinanceMallBeans.Insurances insurances;
	private MoneyProduct moneys;
	private Boolean isModify = false;
	/**
	 * Server-side apply type, such as LoanApply; it picks the branch in getModifyUrl and the
	 * detail url in forGetResult. For new applications initData overwrites it, except for deposits
	 * (tag 5), where it keeps whatever initBundleData read.
	 */
	private String applyName = "";
	/**
	 * Prefilled values for edit mode; the order of entries per product is laid out in
	 * updateModifyView.
	 */
	private ArrayList<String> modifyValue;

	private final String[] titles = { "贷款申请", "银行卡申请", "理财产品申购", "电子银行申请",
			"存款申请", "保险申购", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financemall_apply);
		this.context = this;
		httpServ = new HttpServ(context);
		us = new UserServ(context);
		user = us.getUser();
		fs = new FinanceServ(context);
		// initView must come first because every later step touches the views. updateView runs
		// before initData so that initData's per-product title, button text and enabled state
		// override updateView's defaults; for tag 3 the button ends up reading 立即申购, not 确定.
		initView();
		initBundleData();
		// Edit mode maps the apply type to the edit numbering of tag, which updateModifyView
		// switches on; an unknown name leaves tag at -1, and only the button text and enabled
		// state change.
		if (isModify) {
			if (applyName.equals("BankCardApply")) { // 银行卡修改
				tag = 2;
			} else if (applyName.equals("LoanApply")) { // 贷款修改
				tag = 1;
			} else if (applyName.equals("KftApply")) { // 快付通产品修改
				tag = 6;
			} else if (applyName.equals("MobileBankApply")) { // 手机银行产品修改
				tag = 4;
			} else if (applyName.equals("NetBankApply")) { // 网银产品修改
				tag = 5;
			} else if (applyName.equals("PosApply")) { // Pos机产品修改
				tag = 7;
			} else if (applyName.equals("MoneyApply")) { // 理财产品申购
				tag = 3;
			} else if (applyName.equals("InsuranceApply")) { // 保险产品申购
				tag = 8;
			}
			updateModifyView();
		} else {
			updateView();
			initData();
		}
		addEvent();
	}

	/**
	 * getExtras() is dereferenced directly, so the activity must be started with a non-null extras
	 * bundle in both modes.
	 */
	private void initBundleData() {
		Bundle bundle = getIntent().getExtras();
		isModify = bundle.getBoolean("isModify");
		applyName = bundle.getString("applyName");
		modifyValue = bundle.getStringArrayList("data");
	}

	/**
	 * Only these four fields feed afterTextChanged, so only typing in them can change whether the
	 * submit button is enabled.
	 */
	private void addEvent() {
		fv_loan_money.setChangedListener(this);
		fv_apply_money.setChangedListener(this);
		fv_id_number.setChangedListener(this);
		fv_merchant_name.setChangedListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	/**
	 * Loads the product bean that matches the new-application tag and shows its name in fv_name;
	 * getUrl later reads the id, code and name from that same bean.
	 */
	private void initData() {
		tag = getIntent().getExtras().getInt("tag");
		switch (tag) {
		case 1:
			applyName = "LoanApply";
			loans = (FinanceMallBeans.Loans) getIntent().getExtras().getSerializable("loans");
			fv_name.setText(loans.name);
			break;
		case 2:
			applyName = "BankCardApply";
			cards = (FinanceMallBeans.Cards) getIntent().getExtras().getSerializable("cards");
			fv_name.setText(cards.name);
			break;
		case 3:
			applyName = "MoneyApply";
			moneys = (MoneyProduct) getIntent().getExtras().getSerializable(
					"moneys");
			fv_name.setText(moneys.getName());
			mBtnSubmit.setText("立即申购");
			break;
		case 4:
			ecBank = (FinanceMallBeans.EcBankList) getIntent().getExtras().getSerializable(
					"ecBankList");
			fv_name.setText(ecBank.name);
			// productType is a numeric string. Types 1 and 2 show a two-option radio group and
			// keep the button enabled. Types 3 and 4 show the id and merchant section and disable
			// the button until afterTextChanged sees both an id number and a merchant name.
			switch (Integer.valueOf(ecBank.productType)) {
			case 1:
				applyName = "MobileBankApply";
				mLlIdNumber.setVisibility(View.GONE);
				tit.setName("手机银行申请");
				mrg_type.setVisibility(View.VISIBLE);
				mrg_type.setMode(true, new String[] { "新版手机银行", "方付通" });
				mrg_type.create();
				break;
			case 2:
				applyName = "NetBankApply";
				mLlIdNumber.setVisibility(View.GONE);
				tit.setName("网银申请");
				mrg_type.setVisibility(View.VISIBLE);
				mrg_type.setMode(true, new String[] { "个人网银", "企业网银" });
				mrg_type.create();
				break;
			case 3:
				applyName = "KftApply";
				mLlIdNumber.setVisibility(View.VISIBLE);
				tit.setName("快付通申请");
				mBtnSubmit.setEnabled(false);
				break;
			case 4:
				applyName = "PosApply";
				mLlIdNumber.setVisibility(View.VISIBLE);
				tit.setName("POS机申请");
				mBtnSubmit.setEnabled(false);
				break;
			}
			break;
		case 5:
			deposits = (FinanceMallBeans.Deposits) getIntent().getExtras()
					.getSerializable("deposits");
			fv_name.setText(deposits.name);
			break;
		case 6:
			applyName = "InsuranceApply";
			insurances = (FinanceMallBeans.Insurances) getIntent().getExtras()
					.getSerializable("insurances");
			fv_name.setText(insurances.name);
			mBtnSubmit.setText("立即申购");
			break;
		}
		// Salesman fields are filled for every new-application tag, after the product-specific
		// setup.
		getAccountData();
	}

	/**
	 * Uses the cached user's name and phone when both are non-empty; otherwise it asks UserServ to
	 * fetch the user and fills both fields from the callback's User.
	 */
	private void getAccountData() {
		// 业务员赋值
		if (user.userName.length() > 0 && user.telephone.length() > 0) {
			fv_man.setText(user.userName);
			fv_man_phone.setText(user.telephone);
		} else {
			us.getUserData(new ValueCallback<User>() {
				@Override
				public void onReceiveValue(User user) {
					fv_man.setText(user.userName);
					fv_man_phone.setText(user.telephone);
				}
			});
		}
	}

	/**
	 * Default layout per tag for a new application. Loan and wealth forms start with the button
	 * disabled until an amount is typed; card, deposit and insurance forms need no typed value and
	 * stay enabled.
	 */
	private void updateView() {
		mBtnSubmit.setEnabled(true);
		tag = getIntent().getExtras().getInt("tag");
		switch (tag) {
		case 1:
			tit.setName("贷款申请");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.GONE);
			// 设置贷款金额最大值
			fv_loan_money.setMaxMoney(10000);
			mLlLoans.setVisibility(View.VISIBLE);
			mLlIdNumber.setVisibility(View.GONE);
			fv_name.setName("品种");
			mBtnSubmit.setEnabled(false);
			fv_loan_purpose.addInputFilter(new EmojiFilter());
			break;
		case 2:
			tit.setName("银行卡申请");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.GONE);
			mLlLoans.setVisibility(View.GONE);
			mLlIdNumber.setVisibility(View.GONE);
			fv_name.setName("银行卡");
			break;
		case 3:
			tit.setName("理财产品申购");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.VISIBLE);
			// 设置申购金额最大值
			fv_apply_money.setMaxMoney(999999.99);
			mLlLoans.setVisibility(View.GONE);
			mLlIdNumber.setVisibility(View.GONE);
			fv_name.setName("理财产品");
			fv_man_phone.setShowbottomline(true);
			mBtnSubmit.setEnabled(false);
			break;
		case 4:
			tit.setName("电子银行申请");
			fv_name.setVisibility(View.GONE);
			fv_apply_money.setVisibility(View.GONE);
			fv_man_phone.setShowbottomline(true);
			mLlLoans.setVisibility(View.GONE);
			// mLlIdNumber is left alone here because initData decides it from the e-bank product
			// type.
			mrg_type.setSelected(0);
			break;
		case 5:
			tit.setName("存款申请");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.GONE);
			mLlLoans.setVisibility(View.GONE);
			mLlIdNumber.setVisibility(View.GONE);
			break;
		case 6:
			tit.setName("保险申请");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.GONE);
			mLlLoans.setVisibility(View.GONE);
			mLlIdNumber.setVisibility(View.GONE);
			fv_name.setName("险种");
			break;
		}
		// Runs after the switch, so every tag starts with 确定; initData then replaces it for wealth
		// and insurance.
		mBtnSubmit.setText("确定");
	}

	private void initView() {
		tit = (TitleView) findViewById(R.id.tit);
		fv_name = (FormView) findViewById(R.id.fv_name);
		fv_apply_money = (FormView) findViewById(R.id.fv_apply_money);
		mLlLoans = (LinearLayout) findViewById(R.id.ll_loans);
		mLlIdNumber = (LinearLayout) findViewById(R.id.ll_id_number);
		mrg_type = (MyRadioGroup) findViewById(R.id.mrg_type);
		mrg_id_type = (MyRadioGroup) findViewById(R.id.mrg_id_type);
		fv_loan_money = (FormView) findViewById(R.id.fv_loan_money);
		fv_loan_limit = (FormView) findViewById(R.id.fv_loan_limit);
		fv_loan_purpose = (FormView) findViewById(R.id.fv_loan_purpose);
		fv_man_phone = (FormView) findViewById(R.id.fv_man_phone);
		fv_man = (FormView) findViewById(R.id.fv_man);
		fv_id_number = (FormView) findViewById(R.id.fv_id_number);// 证件号
		fv_merchant_name = (FormView) findViewById(R.id.fv_merchant_name);// 商户名
		fv_operating_address = (FormView) findViewById(R.id.fv_operating_address);// 经营地址
		mBtnSubmit = (Button) findViewById(R.id.submit_marketing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_marketing:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Edit mode appends to a url passed in the intent; new mode builds the whole url from the tag.
	 */
	private void submit() {
		String url;
		if (isModify) {
			url = getModifyUrl();
		} else {
			url = getUrl();
		}
		// Error strings have the form ERROR_ followed by a message: "ERROR_金额不能为0" passes both
		// checks, and substring(6) shows just "金额不能为0".
		if (url.length() > 6
				&& url.substring(0, 5).equalsIgnoreCase("ERROR")) {
			T.showShort(context, url.substring(6));
		} else {
			httpServ.getHttp2(url, new HttpResponseOld() {

				@Override
				public void successOld(int what, String response) {
					String result = response;
					// ERROR_REPEATED is the server's reply for an application already made today;
					// every other reply goes to forGetResult.
					if ("ERROR_REPEATED".equals(response)) {
						T.showShort(context, "您今天已经申请过该笔业务");
					} else {
						try {
							forGetResult(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Parameters are appended with '&', so the url extra is expected to already hold a query part.
	 * Checks mirror getUrl for loans and wealth; card and insurance edits send the url unchanged.
	 */
	private String getModifyUrl() {
		String url = getIntent().getStringExtra("url");
		if (applyName.equals("LoanApply")) {
			String loansMoneyStr = fv_loan_money.getText();
			String loansTimeStr = fv_loan_limit.getText();
			String loansPurposeStr = fv_loan_purpose.getText();
			// The typed amount is scaled by 10000 before sending: typing 5 gives 5.0 * 10000 and
			// the string "50000.0".
			double loansMoneyD = Double.valueOf(loansMoneyStr);
			loansMoneyStr = (loansMoneyD * 10000) + "";
			if (!ParamUtils.isMatched(loansMoneyStr, 2)) {
				return "ERROR_存在非法字符";
			} else if (loansMoneyD == 0) {
				return "ERROR_贷款金额不能为0";
			}
			// A blank term skips the character check; the zero check below is what rejects a term
			// that parses to 0.0.
			if (!"".equals(loansTimeStr.trim())) {
				if (!ParamUtils.isMatched(loansTimeStr, 2)) {
					return "ERROR_存在非法字符";
				}
			}
			double arg = MathUtils.parse(0.0, loansTimeStr);
			if (arg == 0.0) {
				return "ERROR_期限不能为0";
			}
			url += "&loanAmount=" + loansMoneyStr;
			url += "&timeLimit=" + loansTimeStr;
			url += "&loanTarget=" + ParamUtils.encode(loansPurposeStr);
		} else if (applyName.equals("MoneyApply")) {
			String moneyStr = fv_apply_money.getText();
			double arg = MathUtils.parse(0.0, moneyStr);
			if (arg == 0.0) {
				return "ERROR_金额不能为0";
			} else {
				url += "&applyMoney=" + moneyStr;
			}
		} else if (applyName.equals("BankCardApply")
				|| applyName.equals("InsuranceApply")) {
			// 无需追加参数
		} else if (applyName.equals("KftApply")) {
			String idNum = fv_id_number.getText();
			String shopName = fv_merchant_name.getText();
			String opAddress = fv_operating_address.getText();
			// Kft and POS send the same fields. Radio index 0 maps to id type 101 and any other
			// index to 102, with the merchant values appended as typed.
			url += "&opType=01";
			url += "&idType=";
			url += mrg_id_type.getSelected() == 0 ? "101" : "102";
			url += "&idNum=" + idNum;
			url += "&shopName=" + shopName;
			url += "&opAddress=" + opAddress;
		} else if (applyName.equals("MobileBankApply")) {
			// Radio index 0 maps to type 01 and any other index to 02, the same mapping
			// getEcBankUrl uses.
			url += "&opType=01";
			url += "&mobileBankType=";
			url += mrg_type.getSelected() == 0 ? "01" : "02";
		} else if (applyName.equals("NetBankApply")) {
			url += "&opType=01";
			url += "&netBankType=";
			url += mrg_type.getSelected() == 0 ? "01" : "02";
		} else if (applyName.equals("PosApply")) {
			String idNum = fv_id_number.getText();
			String shopName = fv_merchant_name.getText();
			String opAddress = fv_operating_address.getText();
			url += "&opType=01";
			url += "&idType=";
			url += mrg_id_type.getSelected() == 0 ? "101" : "102";
			url += "&idNum=" + idNum;
			url += "&shopName=" + shopName;
			url += "&opAddress=" + opAddress;

		}
		return url;
	}

	/**
	 * A success reply is OK, one separator character, then the record id: "OK:88" yields "?id=88"
	 * on the detail url chosen by applyName.
	 */
	private void forGetResult(String result) throws JSONException {
		if (result.substring(0, 2).equals("OK")) {
			String url = "";
			if (applyName.equals("LoanApply")) {
				url = UrlUtils.getInstance().loanDetail();
			} else if (applyName.equals("MoneyApply")) {
				url = UrlUtils.getInstance().moneyDetail();
			} else if (applyName.equals("BankCardApply")) {
				url = UrlUtils.getInstance().cardDetail();
			} else if (applyName.equals("InsuranceApply")) {
				url = UrlUtils.getInstance().InsuranceDetail();
			} else if (applyName.equals("KftApply")) {
				url = UrlUtils.getInstance().KftDetail();
			} else if (applyName.equals("MobileBankApply")) {
				url = UrlUtils.getInstance().MbDetail();
			} else if (applyName.equals("NetBankApply")) {
				url = UrlUtils.getInstance().NbDetail();
			} else if (applyName.equals("PosApply")) {
				url = UrlUtils.getInstance().posDetail();
			}
			url += "?id=" + result.substring(3);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("applyName", applyName);
			// The two flags are always opposite and tell the detail screen whether it follows an
			// edit or a new application.
			if (isModify) {
				bundle.putBoolean("modifyApply", true);
				bundle.putBoolean("application", false);
			} else {
				bundle.putBoolean("application", true);
				bundle.putBoolean("modifyApply", false);
			}
			intent.putExtras(bundle);
			intent.setClass(FinanceMallApplyActivity.this,
					MyFinanceDetailActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(context, "操作失败！！", Toast.LENGTH_LONG).show();
			Intent it = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("sign", 3);
			it.putExtras(bundle);
			startActivity(it);
			FinanceMallApplyActivity.this.finish();
		}
		FinanceMallApplyActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * New applications start from Config.subUrl + "/" and add a per-tag path and query. Deposits
	 * (tag 5) get the bare base url.
	 */
	private String getUrl() {
		String url = Config.subUrl + "/";
		switch (tag) {
		case 1:
			String loansMoneyStr = fv_loan_money.getText();
			String loansTimeStr = fv_loan_limit.getText();
			String loansPurposeStr = fv_loan_purpose.getText();
			double loansMoneyD = Double.valueOf(loansMoneyStr);
			// Same scaling as in getModifyUrl: the server receives the typed amount times 10000,
			// so 2 becomes "20000.0".
			loansMoneyStr = (loansMoneyD * 10000) + "";
			if (!ParamUtils.isMatched(loansMoneyStr, 2)) {
				return "ERROR_存在非法字符";
			} else if (loansMoneyD == 0) {
				return "ERROR_贷款金额不能为0";
			}
			if (!"".equals(loansTimeStr.trim())) {
				if (!ParamUtils.isMatched(loansTimeStr, 2)) {
					return "ERROR_存在非法字符";
				}
			}
			double arg = MathUtils.parse(0.0, loansTimeStr);
			if (arg == 0.0) {
				return "ERROR_期限不能为0";
			}
			// Product id, code and name come from the loans bean loaded in initData.
			url += "loanReqSuc.app?debtorType=01&pdtId=" + loans.id
					+ "&pdtCode=" + loans.code + "&pdtName=" + loans.name;
			url += "&loanAmount=" + loansMoneyStr;
			url += "&timeLimit=" + loansTimeStr;
			url += "&loanTarget=" + ParamUtils.encode(loansPurposeStr);
			break;
		case 2:
			url += "cardReqSuc.app" + "?pdtId=" + cards.id + "&pdtCode="
					+ cards.code + "&pdtName=" + cards.name;
			break;
		case 3:
			String moneyStr = fv_apply_money.getText();
			double moneyD = MathUtils.parse(0.0, moneyStr);
			if (moneyD == 0.0) {
				return "ERROR_金额不能为0";
			} else {
				// The amount is sent as typed, not scaled, and only after it parses to a non-zero
				// value.
				url += "moneyReqSuc.app?pdtId=" + moneys.getId() + "&pdtCode="
						+ moneys.getCode() + "&pdtName=" + moneys.getName()
						+ "&applyMoney=" + moneyStr;
			}
			break;
		case 4:
			// A string starting with ERROR is returned as is so that submit shows it; otherwise
			// the e-bank path is appended to the base url.
			String ecBankUrl = getEcBankUrl();
			if (ecBankUrl.length() >= 6
					&& !ecBankUrl.substring(0, 5).equalsIgnoreCase(
							"ERROR")) {
				url += ecBankUrl;
			} else {
				return ecBankUrl;
			}
			break;
		case 5:
			break;
		case 6:
			url += "insureReqSuc.app" + "?pdtId=" + insurances.id + "&pdtCode="
					+ insurances.code + "&pdtName=" + insurances.name;
			break;
		}
		return url;
	}

	/**
	 * Builds the path and query for an e-bank product from the bean's productType. For example, a
	 * mobile bank with the first option selected gives
	 * "saveMb.apx?mobileBankType=01&opType=01&pdtId=…&pdtName=…&pdtCode=…".
	 */
	private String getEcBankUrl() {
		String url = "";
		int productType = Integer.valueOf(ecBank.productType);
		switch (productType) {
		case 1:
		case 2:
			if (productType == 1) {
				url = "saveMb.apx?mobileBankType=";
			} else {
				url = "saveNb.apx?netBankType=";
			}
			url += mrg_type.getSelected() == 0 ? "01" : "02";
			break;
		case 3:
		case 4:
			String idNum = fv_id_number.getText();
			String shopName = fv_merchant_name.getText();
			String opAddress = fv_operating_address.getText();
			if (productType == 3) {
				url = "saveKft.apx";
			} else {
				url = "savePos.apx";
			}
			url += "?idType=";
			url += mrg_id_type.getSelected() == 0 ? "101" : "102";
			url += "&idNum=" + idNum;
			url += "&shopName=" + shopName;
			url += "&opAddress=" + opAddress;
			break;
		}
		// Appended for every product type, after the type-specific part that already opened the
		// query with '?'.
		url += "&opType=01";
		url += "&pdtId=" + ecBank.id;
		url += "&pdtName=" + ecBank.name;
		url += "&pdtCode=" + ecBank.code;
		return url;
	}

	public void back(View source) {
		finish();
	}

	/**
	 * Fills the form for an edit from modifyValue and, for e-bank products, also sets applyName.
	 * Loan, card, wealth and insurance lists start with product name, salesman and phone; loans
	 * add amount, term and purpose, and wealth adds the amount.
	 */
	private void updateModifyView() {
		if (modifyValue == null || modifyValue.size() == 0) {
			this.finish();
			T.showShort(this.mContext, "数据有误");
			return;
		}
		// Enabled up front because the prefilled values are taken as already complete.
		mBtnSubmit.setEnabled(true);
		int ebank = 0;
		switch (tag) {
		case 1:
			tit.setName("贷款申请");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.GONE);
			// 设置贷款金额最大值
			fv_loan_money.setMaxMoney(10000);
			mLlLoans.setVisibility(View.VISIBLE);
			mLlIdNumber.setVisibility(View.GONE);

			fv_name.setName("品种");
			fv_name.setText(modifyValue.get(0));
			fv_man.setText(modifyValue.get(1));
			fv_man_phone.setText(modifyValue.get(2));

			fv_loan_money.setText(modifyValue.get(3));
			fv_loan_limit.setText(modifyValue.get(4));
			fv_loan_purpose.setText(modifyValue.get(5));
			break;
		case 2:
			tit.setName("银行卡申请");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.GONE);
			mLlLoans.setVisibility(View.GONE);
			mLlIdNumber.setVisibility(View.GONE);

			fv_name.setName("银行卡");
			fv_name.setText(modifyValue.get(0));
			fv_man.setText(modifyValue.get(1));
			fv_man_phone.setText(modifyValue.get(2));
			break;
		case 3:
			tit.setName("理财产品申购");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.VISIBLE);
			// 设置申购金额最大值
			fv_apply_money.setMaxMoney(999999.99);
			mLlLoans.setVisibility(View.GONE);
			mLlIdNumber.setVisibility(View.GONE);

			fv_name.setName("理财产品");
			fv_man_phone.setShowbottomline(true);
			fv_name.setText(modifyValue.get(0));
			fv_man.setText(modifyValue.get(1));
			fv_man_phone.setText(modifyValue.get(2));
			fv_apply_money.setText(modifyValue.get(3));
			break;
		case 4:
			// The four e-bank edit tags are mapped to ebank 1..4 here and share the layout block
			// below the switch.
			ebank = 1;
			break;
		case 5:
			ebank = 2;
			break;
		case 6:
			ebank = 3;
			break;
		case 7:
			ebank = 4;
			break;
		case 8:
			tit.setName("保险申请");
			fv_name.setVisibility(View.VISIBLE);
			fv_apply_money.setVisibility(View.GONE);
			mLlLoans.setVisibility(View.GONE);
			mLlIdNumber.setVisibility(View.GONE);

			fv_name.setName("险种");
			fv_name.setText(modifyValue.get(0));
			fv_man.setText(modifyValue.get(1));
			fv_man_phone.setText(modifyValue.get(2));
			break;
		}
		mBtnSubmit.setText("确认修改");
		// Common e-bank layout: the product name and amount fields are hidden, then each kind adds
		// its own section.
		if (ebank > 0 && ebank < 5) {
			tit.setName("电子银行申请");
			fv_name.setVisibility(View.GONE);
			fv_apply_money.setVisibility(View.GONE);
			fv_man_phone.setShowbottomline(true);
			mLlLoans.setVisibility(View.GONE);
			switch (ebank) {
			case 1:
				applyName = "MobileBankApply";
				mLlIdNumber.setVisibility(View.GONE);

				fv_man.setText(modifyValue.get(1));
				fv_man_phone.setText(modifyValue.get(2));

				// For mobile and net bank edits, index 0 holds the type code: "01" selects option
				// 0, and any other value selects option 1.
				if (modifyValue.get(0).equals("01")) {
					mrg_type.setSelected(0);
				} else {
					mrg_type.setSelected(1);
				}
				tit.setName("手机银行申请");
				mrg_type.setVisibility(View.VISIBLE);
				mrg_type.setMode(true, new String[] { "新版手机银行", "方付通" });
				mrg_type.create();
				break;
			case 2:
				applyName = "NetBankApply";
				mLlIdNumber.setVisibility(View.GONE);
				tit.setName("网银申请");
				mrg_type.setVisibility(View.VISIBLE);
				mrg_type.setMode(true, new String[] { "个人网银", "企业网银" });
				mrg_type.create();
				fv_man.setText(modifyValue.get(1));
				fv_man_phone.setText(modifyValue.get(2));

				if (modifyValue.get(0).equals("01")) {
					mrg_type.setSelected(0);
				} else {
					mrg_type.setSelected(1);
				}
				break;
			case 3:
			case 4:
				applyName = ebank == 3 ? "KftApply" : "PosApply";
				mLlIdNumber.setVisibility(View.VISIBLE);
				tit.setName(ebank == 3 ? "快付通申请" : "POS机申请");

				// Kft and POS lists have no product name: salesman, phone, id type ("101" selects
				// option 0), id number, merchant name and address.
				fv_man.setText(modifyValue.get(0));
				fv_man_phone.setText(modifyValue.get(1));

				if (modifyValue.get(2).equals("101")) {
					mrg_id_type.setSelected(0);
				} else {
					mrg_id_type.setSelected(1);
				}
				fv_id_number.setText(modifyValue.get(3));
				fv_merchant_name.setText(modifyValue.get(4));
				fv_operating_address.setText(modifyValue.get(5));
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Checks the visible sections in order and the first match enables the button. With the amount
	 * field visible, typing "3" enables it; clearing the field falls through to the later checks,
	 * and if none of them match the button is disabled.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (fv_apply_money.getVisibility() == View.VISIBLE
				&& !TextUtils.isEmpty(fv_apply_money.getText())) {
			mBtnSubmit.setEnabled(true);
		} else if (mLlLoans.getVisibility() == View.VISIBLE
				&& !TextUtils.isEmpty(fv_loan_money.getText())) {
			mBtnSubmit.setEnabled(true);
		} else if (mLlIdNumber.getVisibility() == View.VISIBLE
				&& (!TextUtils.isEmpty(fv_id_number.getText()))
				&& (!TextUtils.isEmpty(fv_merchant_name.getText()))) {
			mBtnSubmit.setEnabled(true);
		} else {
			mBtnSubmit.setEnabled(false);
		}
	}
}
