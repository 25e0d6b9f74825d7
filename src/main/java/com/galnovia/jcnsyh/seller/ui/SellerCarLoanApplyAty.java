/*
 * Collects a seller's loan application and submits it as query parameters; it handles either a new
 * application (editType 1) or a change to an existing one (editType 3). In edit mode every field
 * is prefilled from the InfoBean passed in the intent. In new mode only the applicant's name and
 * phone are prefilled, from the current user. Each text change decides again whether the submit
 * button is enabled. The click copies the fields into carLoanApply and checks them, and a
 * successful submission opens SellerLoanApplyFinishAty with the returned apply code.
 */
package com.galnovia.jcnsyh.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.bean.InfoBean;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.EmojiFilter;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerCarLoanApplyAty extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	private Context activityContext;
	private TitleView titleView;
	private FormView fv_man, fv_man_phone, fvMoneyAmt, fvDeadline, fvTarget;
	private Button btn;

	// 编辑类型 1:借款申请 3：修改申请
	private int editType = 1;
	private InfoBean carLoanApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_car_loan_apply);
		activityContext = this;

		initViews();
		initData();
		initListener();

	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.tit);
		fv_man = (FormView) findViewById(R.id.fv_man);
		fv_man_phone = (FormView) findViewById(R.id.fv_man_phone);
		fvMoneyAmt = (FormView) findViewById(R.id.fvMoneyAmt);
		fvDeadline = (FormView) findViewById(R.id.fvDeadline);
		fvTarget = (FormView) findViewById(R.id.fvTarget);
		btn = (Button) findViewById(R.id.btn);
	}

	private void initData() {
		editType = getIntent().getIntExtra("editType", 1);
		// The amount field is in units of 10,000 (万), so this cap applies to the scaled value.
		fvMoneyAmt.setMaxMoney(10000.0);
		fv_man.addFilter(new EmojiFilter());
		fvTarget.addFilter(new EmojiFilter());
		if (editType == 3) {
			carLoanApply = (InfoBean) getIntent().getSerializableExtra(
					"CarLoanApplyBean");
			fv_man.setText(carLoanApply.applyUser);
			fv_man_phone.setText(carLoanApply.applyUserTel);
			// Stored amounts are in base units and are shown divided by 10,000, so 250000 is
			// prefilled as formatMoney(25.0).
			fvMoneyAmt.setText(FormatUtils.formatMoney(carLoanApply.loanMoney / 10000));
			fvDeadline.setText(carLoanApply.timeLimit + "");
			fvTarget.setText(carLoanApply.loanUse);
			// A prefilled edit form starts enabled, because afterTextChanged has not run yet.
			btn.setEnabled(true);
		} else {
			carLoanApply = new InfoBean();
			carLoanApply.pdtCode = getIntent().getStringExtra("pdtCode");
			fv_man.setText(currentUser.userName);
			fv_man_phone.setText(currentUser.mobile);
		}
	}

	private void initListener() {
		btn.setOnClickListener(this);
		fv_man.setChangedListener(this);
		fv_man_phone.setChangedListener(this);
		fvMoneyAmt.setChangedListener(this);
		fvDeadline.setChangedListener(this);
		fvTarget.setChangedListener(this);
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
		// The purpose field is left out of this check, so it may stay empty.
		boolean enabled = fv_man.isValid() && fv_man_phone.isValid()
				&& fvMoneyAmt.isValid() && fvDeadline.isValid();
		btn.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			collectInput();
			break;
		}
	}

	private void collectInput() {
		carLoanApply.applyUser = fv_man.getText();
		carLoanApply.applyUserTel = fv_man_phone.getText();
		double loanMoney = Double.valueOf(fvMoneyAmt.getText());
		// A zero amount or a zero term stops submission with a toast; the fields already copied
		// stay in carLoanApply.
		if (loanMoney == 0) {
			ToastUtils.show(context, "贷款金额不能为0");
			return;
		}
		// Scales back to base units: an entry of 2.5 is stored as 25000.0.
		carLoanApply.loanMoney = loanMoney * 10000;

		carLoanApply.timeLimit = FormatUtils.parseValue(0, fvDeadline.getText());
		if (carLoanApply.timeLimit == 0) {
			ToastUtils.show(context, "贷款期限不能为0");
			return;
		}

		carLoanApply.loanUse = fvTarget.getText();
		submit();
	}

	// 提交申请
	private void submit() {

		// An empty purpose is allowed; a non-empty one must match ValidateUtils pattern 14.
		if (!carLoanApply.loanUse.isEmpty()
				&& !ValidateUtils.matchesPattern(carLoanApply.loanUse, 14)) {
			ToastUtils.show(activityContext, "用途请不要输入特殊字符噢");
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ServerUrls.OrderUrls.checkBookShipping);
		// opType 02 changes an existing application and also needs applyCode; 01 creates a new
		// one.
		if (editType == 3) {
			sb.append("?opType=02");
		} else {
			sb.append("?opType=01");
		}
		// Example for a new application of 2.5 with a 12-month term and purpose x:
		// checkBookShipping followed by ?opType=01&loanMoney=25000.0&timeLimit=12&loanUse=x.
		sb.append("&loanMoney=" + carLoanApply.loanMoney);
		sb.append("&timeLimit=" + carLoanApply.timeLimit);
		sb.append("&loanUse=" + carLoanApply.loanUse);
		if (editType == 3) {
			sb.append("&applyCode=" + carLoanApply.applyCode);
		}
		HttpHelper.get(sb.toString(), new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject ret) {
				try {
					String applyCode = getString(ret, "applyCode");
					ToastUtils.show(activityContext,
							"信息已登记，工作人员将尽快与您联系！");
					Intent intent = new Intent(activityContext,
							SellerLoanApplyFinishAty.class);
					intent.putExtra("applyCode", applyCode);
					// The finish page gets the same editType, so it shows the matching success
					// banner.
					intent.putExtra("editType", editType);
					startActivity(intent);
					finish();
					// Sent after finish so that receivers of this action, named after
					// SellerLoanAty, see the new or changed application.
					sendBroadcast(new Intent(
							"com.galnovia.jcnsyh.seller.ui.SellerLoanAty"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
