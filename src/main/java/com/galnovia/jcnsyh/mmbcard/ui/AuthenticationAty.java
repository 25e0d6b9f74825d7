/*
 * Shows no layout of its own. On first creation it starts the password check; when the result
 * comes back it sets the static flag and opens AvoidPwdPayAty for accountNo, or else does nothing
 * more, and finishes either way. Starting the check only when savedInstanceState is null keeps a
 * recreated instance from launching it again while the result can still arrive.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.content.Intent;
import android.os.Bundle;

import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;

/**
 * 免密支付身份验证：先用支付密码验证身份（CheckPhonePasswrodActivity，请求码101/结果码100），
 * 验证通过后本次运行内不再重复验证，并进入免密支付设置
 */
public class AuthenticationAty extends BaseActivity {

	/** 本次运行中是否已通过身份验证 */
	public static boolean isAuthenfication = false;

	private String accountNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountNo = getIntent().getStringExtra("accountNo");
		if (savedInstanceState == null) {
			CheckPhonePasswrodActivity.actionStartForResult(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 验证通过且未要求放弃操作时进入免密设置；取消或失败时直接返回卡详情
		if (CheckPhonePasswrodActivity.REQUEST_CODE == requestCode && CheckPhonePasswrodActivity.RESULT_CODE == resultCode && data != null
				&& !"1".equals(String.valueOf(data.getExtras().get("doNothing")))) {
			// Static, so it holds until the process ends; nothing here resets it.
			isAuthenfication = true;
			Intent intent = new Intent(this, AvoidPwdPayAty.class);
			intent.putExtra("accountNo", accountNo);
			startActivity(intent);
		}
		// Finishes in every case, so pressing back from the settings page skips this screen.
		finish();
	}
}
