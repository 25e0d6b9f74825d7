/*
 * Shows the details of one loan application, found by the applyCode extra, and lets the user
 * modify it, revoke it or return home. initData may show a success banner, then fetches the
 * application from the server. The response fills both a key-value list and carLoanApply.
 * carLoanApply is what openModifyPage hands to SellerCarLoanApplyAty for editing, and it is filled
 * only when that fetch succeeds. Revoking sends opType 03 for the same applyCode; on success it
 * closes the open apply-form and detail activities.
 */
package com.galnovia.jcnsyh.seller.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.bean.InfoBean;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValue;
import com.galnovia.jcnsyh.uicommon.adapter.pair.KeyValueAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerLoanApplyFinishAty extends BaseActivity implements View.OnClickListener {

	private Context activityContext;
	private TitleView title;
	private ScrollView svLayout;

	private RelativeLayout rl_submit_success, rl_feedback;
	private TextView tv_apply_state;
	private TextView tv_applying, tv_time;
	private ImageView iv_more;
	private ListView lv_applyok_info;
	private TextView tv_modify, tv_revocation, tv_go_my_finance_pdt;

	/**
	 * Starts empty and is filled by the detail response; the modify button that passes it on is
	 * made visible only in that same response handler.
	 */
	private InfoBean carLoanApply = new InfoBean();

	/**
	 * Taken from the intent and used for both the detail query and the revoke request.
	 */
	private String applyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_finance_detail);
		activityContext = this;

		initViews();
		initData();
		initListener();

	}

	private void initViews() {
		title = (TitleView) findViewById(R.id.title);
		svLayout = (ScrollView) findViewById(R.id.svLayout);

		rl_submit_success = (RelativeLayout) this
				.findViewById(R.id.rl_submit_success);
		tv_apply_state = (TextView) findViewById(R.id.tv_apply_state);
		rl_feedback = (RelativeLayout) this.findViewById(R.id.rl_feedback);
		tv_applying = (TextView) findViewById(R.id.tv_applying);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		lv_applyok_info = (ListView) findViewById(R.id.lv_applyok_info);
		tv_modify = (TextView) findViewById(R.id.tv_modify);
		tv_revocation = (TextView) findViewById(R.id.tv_revocation);
		tv_go_my_finance_pdt = (TextView) findViewById(R.id.tv_go_my_finance_pdt);

	}

	private void initData() {

		title.setName("贷款申请详情");
		applyCode = getIntent().getStringExtra("applyCode");
		tv_go_my_finance_pdt.setText("返回首页");

		// The default of 2 hides the success banner; 1 and 3 come from SellerCarLoanApplyAty after
		// a new or changed submission.
		int editType = getIntent().getIntExtra("editType", 2);
		if (editType == 1) {
			tv_apply_state.setText("提交成功!");
			rl_submit_success.setVisibility(View.VISIBLE);
		} else if (editType == 3) {
			tv_apply_state.setText("修改成功!");
			rl_submit_success.setVisibility(View.VISIBLE);
		} else {
			rl_submit_success.setVisibility(View.GONE);
		}

		HttpHelper.get(ServerUrls.OrderUrls.appointmentService + "?applyCode=" + applyCode,
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject ret) throws JSONException {
						try {
							// The content is made visible only once data arrives.
							svLayout.setVisibility(View.VISIBLE);
							String currentStatus = getString(ret,
									"currentStatus");
							// Statuses up to 2 allow modification and revocation; for any other
							// status the two buttons keep the visibility the layout gives them.
							if (FormatUtils.parseValue(0, currentStatus) <= 2) {
								tv_modify.setVisibility(View.VISIBLE);
								tv_revocation.setVisibility(View.VISIBLE);
							}

							String applyStatus = getString(ret, "applyStatus");
							tv_applying.setText(applyStatus);
							tv_time.setText(getString(ret, "createTime"));
							carLoanApply.applyCode = getString(ret, "applyCode");
							carLoanApply.applyUser = getString(ret, "applyUser");
							carLoanApply.applyUserTel = getString(ret, "applyUserTel");

							// Kept in base units; SellerCarLoanApplyAty divides by 10,000 when it
							// prefills.
							carLoanApply.loanMoney = getValue(0d, ret, "loanMoney");

							// The term may arrive as 12个月 or as 12, and both give 12; anything
							// else, such as an empty string or a value with a leading zero, gives
							// 0.
							String loanLimit = getString(ret, "timeLimit");
							if (ValidateUtils.matchesRegex(loanLimit,
									"^[1-9]\\d*个月$")) {
								carLoanApply.timeLimit = FormatUtils.parseValue(0,
										loanLimit.replace("个月", ""));
							} else if (ValidateUtils.matchesRegex(loanLimit,
									"^[1-9]\\d*$")) {
								carLoanApply.timeLimit = FormatUtils.parseValue(0,
										loanLimit);
							} else {
								carLoanApply.timeLimit = 0;
							}

							carLoanApply.loanUse = getString(ret, "loanUse");

							List<KeyValue> list = new ArrayList<KeyValue>();
							list.add(new KeyValue("编号", getString(ret,
									"applyCode")));
							list.add(new KeyValue("申请人", getString(ret,
									"applyUser")));
							list.add(new KeyValue("电话", getString(ret,
									"applyUserTel")));
							// Amounts are shown in units of 10,000: a loanMoney of 250000 is shown
							// as formatMoney(25.0) followed by 万.
							list.add(new KeyValue("申贷金额", FormatUtils
									.formatMoney(FormatUtils.parseValue(0d,
											getString(ret, "loanMoney")) / 10000)
									+ " 万"));
							list.add(new KeyValue("实贷金额", FormatUtils
									.formatMoney(FormatUtils.parseValue(0d,
											getString(ret, "actualMoney")) / 10000)
									+ " 万"));
							// The term row is skipped only when timeLimit is empty; a non-empty
							// value that matched neither pattern is shown as 0个月.
							if(!"".equals(loanLimit)){
								list.add(new KeyValue("贷款期限", 
										carLoanApply.timeLimit + "个月"));
								}
							list.add(new KeyValue("申请时间", getString(ret,
									"createTime")));
							list.add(new KeyValue("申请状态", applyStatus));
							// 待定 is the fallback passed to getValue for the completion time.
							list.add(new KeyValue("完成时间", getValue("待定", ret,
									"donetime")));
							list.add(new KeyValue("用途", carLoanApply.loanUse));

							KeyValueAdapter kvAdapter = new KeyValueAdapter(
									activityContext, list,
									R.layout.finance_applayok_info_item);
							lv_applyok_info.setAdapter(kvAdapter);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	private void initListener() {
		tv_modify.setOnClickListener(this);
		tv_revocation.setOnClickListener(this);
		tv_go_my_finance_pdt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_modify: // 修改申贷申请信息
			openModifyPage();
			break;
		case R.id.tv_revocation: // 弹出对话框，确认是否撤销申贷网贷申请
			showRevokeDialog();
			break;
		case R.id.tv_go_my_finance_pdt:
			goHome();
			break;
		}
	}

	private void goHome() {
		// 回到首页
		apiClient.openHome();
		finish();
	}

	private void showRevokeDialog() {
		new AlertDialog.Builder(this, R.style.Dialog)
				.setMessage("你确定要取消？")
				.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// opType 03 on the same endpoint used for submission revokes the
								// application named by applyCode.
								HttpHelper.get(ServerUrls.OrderUrls.checkBookShipping + "?opType=03&applyCode=" + applyCode,
										new ResponseCallback() {

											@Override
											public void onSuccess(JSONObject ret)
													throws JSONException {
												ToastUtils.show(activityContext, "撤销成功!");
												sendBroadcast(new Intent("com.galnovia.jcnsyh.seller.ui.SellerLoanAty"));
												// finishActivitiesByClass is called for both the
												// apply form and this page, so no separate finish()
												// follows.
												BaseApplication.getInstance().finishActivitiesByClass(SellerCarLoanApplyAty.class);
												BaseApplication.getInstance().finishActivitiesByClass(SellerLoanApplyFinishAty.class);
											}
										});
							}
						})
				.setPositiveButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void openModifyPage() {
		Intent intent = new Intent(activityContext, SellerCarLoanApplyAty.class);
		// editType 3 makes the form prefill from CarLoanApplyBean and resubmit with opType 02 and
		// this applyCode.
		intent.putExtra("editType", 3);// 信息修改
		intent.putExtra("CarLoanApplyBean", carLoanApply);
		startActivity(intent);
		// This page closes; after a successful change the form opens a new detail page.
		finish();
	}

}
