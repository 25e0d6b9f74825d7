/*
 * Collects a quick loan or car mortgage loan application (contact, phone, amount in units of ten
 * thousand, term and purpose) and sends it to the loan URL as a GET request. onCreate runs
 * initView, initData and addEvent in that order. initData fills the form either from a bean passed
 * in for editing (editType 3) or from the logged-in user, and the text listeners added afterwards
 * keep the button's enabled state in step with the fields. A click goes through nextStep, which
 * validates the fields and copies them into the bean, then submit, which sends them and on success
 * opens the finish screen and closes this one.
 */
package com.galnovia.jcnsyh.finance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.finance.CarLoanApplyBean;
import com.galnovia.jcnsyh.seller.ui.SellerLoanApplyFinishAty;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.EmojiFilter;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车/身份证按揭贷款申请
 *
 */
public class CarLoanApplyAty extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private TitleView tit;
	private FormView fv_man;
	private FormView fv_man_phone;
	private FormView fvMoneyAmt; // 贷款金额
	private FormView fvDeadline; // 贷款期限
	private FormView fvTarget; // 贷款用途

	private Button btn;

	private Context context;

	private int editType = 1;// 操作类型，3为更新
	private int applyType = 1; // 申请类型，3为汽车按揭贷款

	private boolean fromMine = false;// 标识位，判断是从我的贷款模块跳转到贷款申请模块，还是直接进去贷款申请

	private CarLoanApplyBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_car_loan_apply);
		context = this;
		initView();
		initData();
		addEvent();
	}

	private void initView() {
		tit = (TitleView) findViewById(R.id.tit);
		fv_man = (FormView) findViewById(R.id.fv_man);
		fv_man_phone = (FormView) findViewById(R.id.fv_man_phone);
		fvMoneyAmt = (FormView) findViewById(R.id.fvMoneyAmt); // 贷款金额
		fvDeadline = (FormView) findViewById(R.id.fvDeadline); // 贷款期限
		fvTarget = (FormView) findViewById(R.id.fvTarget); // 贷款用途

		btn = (Button) findViewById(R.id.btn);

		// Only users whose userType is not "01" see the right-hand title text that leads to the
		// loan record list.
		if (!"01".equals(user.userType)) {
			tit.setRightText("申贷记录");
		}
	}

	private void initData() {
		hs = new HttpServ(context);
		editType = getIntent().getIntExtra("editType", 1);

		applyType = getIntent().getIntExtra("applyType", 1);

		fromMine = getIntent().getBooleanExtra("fromMine", false);

		fvMoneyAmt.setMaxMoney(10000d);

		// 过滤表情特殊字符
		fv_man.addInputFilter(new EmojiFilter());
		fvTarget.addInputFilter(new EmojiFilter());

		// In edit mode the button is enabled directly, because the change listeners are attached
		// only later in addEvent, so prefilling the fields does not run the enable check.
		if (editType == 3) {
			bean = (CarLoanApplyBean) getIntent().getSerializableExtra(
					"CarLoanApplyBean");

			fv_man.setText(bean.contact);
			fv_man.setSelection();
			fv_man_phone.setText(bean.telephone);
			// loanAmount is kept in full units and shown divided by 10000, so a stored 25000.0
			// appears as MathUtils.format(2.5).
			fvMoneyAmt.setText(MathUtils.format(bean.loanAmount / 10000));
			fvDeadline.setText(bean.timeLimit + "");
			fvTarget.setText(bean.loanTarget);
			btn.setEnabled(true);

			if (applyType == 3) {
				tit.setName("汽车按揭贷款");

				// A car loan whose stored purpose is null or empty falls back to "购车".
				if (bean.loanTarget == null || bean.loanTarget.length() == 0)
					fvTarget.setText("购车");
			}
		} else {
			// A new application starts from an empty bean that carries only the product code from
			// the intent.
			bean = new CarLoanApplyBean();

			bean.pdtCode = getIntent().getStringExtra("pdtCode");

			fv_man.setText(user.userName);
			fv_man.setSelection();
			fv_man_phone.setText(user.telephone);

			if (applyType == 3) {
				tit.setName("汽车按揭贷款");
				fvTarget.setText("购车");
			}
		}

	}

	private void addEvent() {
		btn.setOnClickListener(this);
		fv_man.setChangedListener(this);
		fv_man_phone.setChangedListener(this);
		fvMoneyAmt.setChangedListener(this);
		fvDeadline.setChangedListener(this);
		fvTarget.setChangedListener(this);

		tit.setListener(new TitleView.TitleListener() {

			@Override
			public void onRightClick(Context context) {
				// 跳转到我的贷款借贷流程列表页

				String detailUrl = UrlUtils.getInstance().loanDetail();
				Bundle bundle = new Bundle();
				bundle.putString("detailUrl", detailUrl);
				bundle.putString("applyName", "LoanApply");

				bundle.putString("applyTitle", "我的贷款");

				startActivity(new Intent(context, MyFinanceListActivity.class)
						.putExtras(bundle));
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The purpose field also fires this check but is not part of it; an empty purpose is
		// caught later in submit.
		if (fv_man.isOK() == true && fv_man_phone.isOK() == true
				&& fvMoneyAmt.isOK() == true && fvDeadline.isOK() == true) {
			btn.setEnabled(true);
		} else {
			btn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			nextStep();
			break;
		}
	}

	private void nextStep() {
		bean.contact = fv_man.getText();
		bean.telephone = fv_man_phone.getText();

		// 校验贷款金额
		Double moneyAmt = Double.valueOf(fvMoneyAmt.getText());
		// An amount of exactly 0 stops here with a toast, before any scaling or request.
		if (moneyAmt == 0) {
			T.showShort(mContext, "贷款金额不能为0");
			return;
		}

		// For example, 1.5 typed in the field becomes loanAmount 15000.0.
		bean.loanAmount = 10000 * moneyAmt; // 贷款金额，输入单位为万元

		// 校验贷款期限
		bean.timeLimit = MathUtils.parse(0, fvDeadline.getText()).intValue();
		// A term that parses to 0 is rejected and nothing is sent.
		if (bean.timeLimit == 0) {
			T.showShort(mContext, "贷款期限不能为0");
			return;
		}

		bean.loanTarget = fvTarget.getText(); // 贷款用途

		submit();

	}

	private void submit() {
		// Runs only after nextStep has filled the bean, and an empty purpose stops here before any
		// request is made.
		if (bean.loanTarget.equals("")) {
			T.showShort(context, "请输入用途");
			return;
		}

		StringBuffer url = new StringBuffer();
		url.append(UrlUtils.getInstance().loan());
		// opType carries editType, so the server receives 3 for an update; applyCode is added only
		// in that case.
		url.append("?opType=").append(editType);

		// applyType为1时贷款类型为quickLoan，否则为carLoan
		if (applyType == 1) {
			url.append("&loanType=").append("quickLoan");
		} else {
			url.append("&loanType=").append("carLoan");
		}

		// Free-text values are URI-encoded, while the amount and term are appended as their Java
		// string forms, such as 15000.0 and 12.
		url.append("&contact=").append(Uri.encode(bean.contact));
		url.append("&telephone=").append(Uri.encode(bean.telephone));
		url.append("&loanAmount=").append(bean.loanAmount);
		url.append("&timeLimit=").append(bean.timeLimit);
		url.append("&loanTarget=").append(Uri.encode(bean.loanTarget));

		if (editType == 3) {
			url.append("&applyCode=").append(bean.applyCode);
		}

		hs.getHttp2(url.toString(), new HttpResponse() {

			@Override
			public void success(int what, JSONObject data) {
				try {

					// The serialNo from the response becomes the applyCode handed to the finish
					// screen.
					String applyCode = getValue(data, "serialNo");

					T.showShort(context, "信息已登记，工作人员将尽快与您联系！");

					Intent i = new Intent(context, SellerLoanApplyFinishAty.class);
					i.putExtra("applyCode", applyCode);
					i.putExtra("editType", editType);

					// The loanType extra for the finish screen is chosen by the same applyType ==
					// 1 test that is used for the request.
					if (applyType == 1) {
						i.putExtra("loanType", "quickLoan");
					} else {
						i.putExtra("loanType", "cardLoan");
					}

					i.putExtra("applyType", applyType);
					i.putExtra("fromMine", fromMine);
					startActivity(i);

					// finish() takes the form off the back stack, so returning from the finish
					// screen does not show it again.
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
