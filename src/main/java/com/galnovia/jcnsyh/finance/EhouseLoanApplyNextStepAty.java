/*
 * Second step of a housing mortgage application. onCreate reads the step-one bean and editType
 * from the intent, then calculate asynchronously fetches the loanable amount in yuan and shows it
 * in units of 10,000 yuan. afterTextChanged enables the button once amount and term are filled.
 * submit validates the input, builds a GET URL from the bean and the form, and on success opens
 * the finish page and closes both steps. loanable is shared between the calculation callback and
 * submit, and the upper-limit check is skipped until a positive value arrives.
 */
package com.galnovia.jcnsyh.finance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.finance.EhouseLoanApplyBean;
import com.galnovia.jcnsyh.seller.ui.SellerLoanApplyFinishAty;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 住房按揭贷款申请第二步：按第一步的房产信息测算可贷额度，填写贷款金额、期限和用途后提交
 */
public class EhouseLoanApplyNextStepAty extends BaseActivity implements TextWatcher {

	private TextView tv_loanable;
	private EditText et_loan_amount; // 贷款金额，单位万元
	private EditText et_time_limit; // 贷款期限，单位月
	private EditText et_loan_target; // 贷款用途
	private Button btn;

	/**
	 * Sent as opType and forwarded to the finish page; the value 3 also adds applyCode to the
	 * request.
	 */
	private int editType = 1;// 操作类型，3为更新
	private EhouseLoanApplyBean bean;
	/** 测算出的可贷金额（元），0 表示尚未测算出 */
	private double loanable = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_ehouse_loan_apply_next);
		((TitleView) findViewById(R.id.tit)).setName("住房按揭贷款");
		tv_loanable = (TextView) findViewById(R.id.tv_loanable);
		et_loan_amount = (EditText) findViewById(R.id.et_loan_amount);
		et_time_limit = (EditText) findViewById(R.id.et_time_limit);
		et_loan_target = (EditText) findViewById(R.id.et_loan_target);
		btn = (Button) findViewById(R.id.btn);

		editType = getIntent().getIntExtra("editType", 1);
		// calculate and submit dereference bean directly, so the caller must always supply it.
		bean = (EhouseLoanApplyBean) getIntent().getSerializableExtra("EhouseLoanApplyBean");

		// The button stays off until afterTextChanged sees both amount and term; the purpose is
		// checked only in submit.
		btn.setEnabled(false);
		btn.setOnClickListener(this);
		et_loan_amount.addTextChangedListener(this);
		et_time_limit.addTextChangedListener(this);
		et_loan_target.addTextChangedListener(this);

		calculate();
	}

	// 按房产面积和按揭余额测算可贷额度
	private void calculate() {
		String url = UrlUtils.getInstance().calculateMortgageForHouse() + "?areaCode="
				+ bean.areaCode + "&communityCode=" + bean.communityCode + "&houseArea="
				+ bean.houseArea + "&mortgageAmt=" + bean.mortgageAmt;
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// For example 350000 yuan is shown as formatMoney(35) followed by 万元; a result
					// of 0 leaves submit without an upper limit.
					loanable = getValue(0d, data, "loanAmount");
					tv_loanable.setText(FormatUtils.formatMoney(loanable / 10000) + "万元");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for all three watched fields, but only amount and term decide the state.
		btn.setEnabled(et_loan_amount.getText().toString().trim().length() > 0
				&& et_time_limit.getText().toString().trim().length() > 0);
	}

	@Override
	protected void onViewClicked(View v, int viewId) {
		if (viewId == R.id.btn) {
			submit();
		}
	}

	private void submit() {
		// Input is in units of 10,000 yuan, so "12.5" becomes 125000 yuan; anything that parses to
		// 0 is rejected just below.
		double loanAmount = FormatUtils.parseValue(0d, et_loan_amount.getText().toString()) * 10000;
		if (loanAmount == 0) {
			ToastUtils.show(this, "贷款金额不能为0");
			return;
		}
		// Skipped while loanable is still 0, i.e. before calculate succeeds or when it returned 0.
		if (loanable > 0 && loanAmount > loanable) {
			ToastUtils.show(this, "贷款金额不能超过可贷额度");
			return;
		}
		// The term is in months.
		int timeLimit = FormatUtils.parseValue(0, et_time_limit.getText().toString());
		if (timeLimit == 0) {
			ToastUtils.show(this, "贷款期限不能为0");
			return;
		}
		String loanTarget = et_loan_target.getText().toString().trim();
		if (loanTarget.length() == 0) {
			ToastUtils.show(this, "请输入用途");
			return;
		}

		StringBuffer url = new StringBuffer(UrlUtils.getInstance().loan());
		url.append("?opType=").append(editType);
		url.append("&loanType=houseLoan");
		// contact, communityName and loanTarget are encoded because they can hold Chinese text;
		// the codes, numbers and phone are appended as they are.
		url.append("&contact=").append(ParamUtils.encode(bean.contact));
		url.append("&telephone=").append(bean.telephone);
		url.append("&personId=").append(bean.personId);
		url.append("&areaCode=").append(bean.areaCode);
		url.append("&communityCode=").append(bean.communityCode);
		url.append("&communityName=").append(ParamUtils.encode(bean.communityName));
		url.append("&houseArea=").append(bean.houseArea);
		url.append("&mortgageAmt=").append(bean.mortgageAmt);
		// Appended as a double, e.g. 125000.0.
		url.append("&loanAmount=").append(loanAmount);
		url.append("&timeLimit=").append(timeLimit);
		url.append("&loanTarget=").append(ParamUtils.encode(loanTarget));
		if (bean.pdtCode != null) {
			url.append("&pdtCode=").append(bean.pdtCode);
		}
		// 更新时带上原申请编号
		if (editType == 3) {
			url.append("&applyCode=").append(bean.applyCode);
		}

		// Disabled to block a second submission while the request is in flight; error turns it
		// back on, success finishes the page.
		btn.setEnabled(false);
		new HttpServ(this).getHttp2(url.toString(), new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					ToastUtils.show(context, "信息已登记，工作人员将尽快与您联系！");
					Intent i = new Intent(context, SellerLoanApplyFinishAty.class);
					// The server's serialNo becomes the applyCode shown on the finish page.
					i.putExtra("applyCode", getValue(data, "serialNo"));
					i.putExtra("editType", editType);
					i.putExtra("fromMine", getIntent().getBooleanExtra("fromMine", false));
					startActivity(i);
					// 第一步页面一并关闭，返回时不再回到已提交的表单
					BaseApplication.getInstance().finishActivitiesByClass(EhouseLoanApplyAty.class);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(int what, int code, String msg) {
				super.error(what, code, msg);
				btn.setEnabled(true);
			}
		});
	}
}
