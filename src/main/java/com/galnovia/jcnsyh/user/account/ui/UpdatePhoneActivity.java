/*
 * Changes the user's phone number in two steps driven by the step field. Step 1 shows the current
 * phone from the "phone" extra, locked for editing, and checks it with a verification code through
 * verifyOldPhone. On success step becomes 2, and refreshStep clears and unlocks the fields for a
 * new phone and code. bindNewPhone then finishes the activity on success. The title back action
 * and the back key return from step 2 to step 1, and otherwise close the screen.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.TimeButton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码
 */
public class UpdatePhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleText, safeValidateText, changePhoneText;
	private EditText phoneEdit, codeEdit;
	private TimeButton validateCodeButton;
	private Button sureButton;
	private String phone;

	/**
	 * 1 means verify the current phone and 2 means enter the new phone. refreshStep and onClick
	 * handle only these two values.
	 */
	private int step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone_or_paypwd);
		bindViews();
		refreshStep();
		bindListeners();
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.tv_head_title);
		safeValidateText = (TextView) findViewById(R.id.tv_safe_validate);
		changePhoneText = (TextView) findViewById(R.id.tv_change_phone);
		phoneEdit = (EditText) findViewById(R.id.et_myphone);
		codeEdit = (EditText) findViewById(R.id.et_msg_code);
		validateCodeButton = (TimeButton) findViewById(R.id.tbtn_validate_code);
		sureButton = (Button) findViewById(R.id.btn_sure);
		// Trimmed so that a value of only whitespace becomes empty and is rejected by refreshStep.
		phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			phone = phone.trim();
		}
	}

	
	private void refreshStep() {
		// A missing or empty phone leaves step 1 with nothing to verify, so the screen is closed.
		if (phone == null || phone.equals("")) {
			ToastUtils.show(mContext, "数据获取异常");
			finish();
		}
		switch (step) {
		case  1:
			// 第一步
			titleText.setText("验证绑定手机");
			safeValidateText.setTextColor(getResources().getColor(
					R.color.greentextColor));
			changePhoneText.setTextColor(getResources().getColor(
					R.color.textblack));

			// 重置验证码button
			validateCodeButton.setCountdownSuffix("秒后刷新").setIdleText("获取验证码");
			codeEdit.setText("");
			// 设置手机号码
			phoneEdit.setText(phone);
			// 手机号码设为不可编辑
			phoneEdit.setEnabled(false);
			sureButton.setText("下一步");
			break;
		case 2:
			// 第二步
			titleText.setText("修改手机号");
			safeValidateText.setTextColor(getResources().getColor(
					R.color.textblack));
			changePhoneText.setTextColor(getResources().getColor(
					R.color.greentextColor));
			// 重置验证码button
			validateCodeButton.setCountdownSuffix("秒后刷新").setIdleText("获取验证码");
			// 手机号码设为可编辑
			phoneEdit.setEnabled(true);
			// 重置计时
			validateCodeButton.reset();
			// Both fields are cleared so the code that verified the old phone is not resubmitted
			// with the new one.
			codeEdit.setText("");
			// 清空手机号码
			phoneEdit.setText("");
			sureButton.setText("确定");
			break;
		}
	}

	private void bindListeners() {
		validateCodeButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		String inputPhone = phoneEdit.getText().toString().trim();
		String verifyCode = codeEdit.getText().toString().trim();

		switch (v.getId()) {
		// 下一步或者确定
		case R.id.btn_sure:
			// The phone and the code are checked with ValidateUtils.matchesPattern, using pattern
			// ids 1 and 5, before any request. A failed check also resets the countdown button so
			// a new code can be requested.
			if (!ValidateUtils.matchesPattern(inputPhone, 1)) {
				ToastUtils.show(mContext, "请填写正的手机号码");
				validateCodeButton.reset();
				return;
			}
			if (!ValidateUtils.matchesPattern(verifyCode, 5)) {
				ToastUtils.show(mContext, "验证码格式有误");
				validateCodeButton.reset();
				return;
			}
			switch (step) {
			case 1:
				verifyOldPhone(inputPhone,verifyCode);
				break;
			case 2:
				bindNewPhone(inputPhone,verifyCode);
				break;
			}
			break;
		// 获取验证码
		case R.id.tbtn_validate_code:
			// The untrimmed field text is sent with code type "05". In step 1 this is the locked
			// current phone; in step 2 it is whatever new number has been typed.
			String telephone = phoneEdit.getText().toString();
			CommonAction.getInstance().requestVerifyCode(validateCodeButton,
					telephone, "05");
			break;
		}

	}

	/**
	 * Sends the phone and code from the step-1 form. On success it moves to step 2 and redraws the
	 * form.
	 */
	private void verifyOldPhone(String newPhone, String verifyCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telephone", newPhone);
		params.put("captcha", verifyCode);
		HttpHelper.get(ServerUrls.FileUrls.sengBindPhoneVerify, params,
				new ResponseCallback() {
					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
					Log.i("验证旧手机", response.toString());
					step = 2;
					refreshStep();
					}
				});
	}

	/**
	 * Submits the new phone, the code and the current user's type. On success the screen closes
	 * without showing a message.
	 */
	private void bindNewPhone(String newPhone, String verifyCode) {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("newTelephone", newPhone);
		params.put("captchCode", verifyCode);
		params.put("userType", currentUser.userType);
		HttpHelper.get(ServerUrls.TradeUrls.turnCoinRequest, params, new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				Log.i("绑定新手机", response.toString());
				finish();
				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its timer does not keep running after the activity is gone.
		validateCodeButton.stopTimer();
	}

	public void back(View v) {
		// Same step handling as the back key: step 2 returns to step 1 instead of closing the
		// screen.
		if(step == 2){
			step = 1;
			refreshStep();
		}else{
		this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键：第二步时回到第一步，否则关闭页面
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Repeated events from a held back key fail the repeat-count check and go to the
			// default handler.
			if (step == 2) {
				step = 1;
				refreshStep();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
