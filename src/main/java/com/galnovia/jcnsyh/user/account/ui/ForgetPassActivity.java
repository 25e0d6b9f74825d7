/*
 * Runs a three-step password recovery screen: confirm the phone number, verify an SMS code, then
 * set a new login or payment password. The integer field step picks which layout updateStep shows
 * and what the shared submit button does in onClick. Step 2 stores the server's auth id in
 * captchaAuthId, which the step-3 request then sends. The "isLogin" intent extra sets loginMode,
 * which selects the title, the input handling, the validation rules and which submit method is
 * called. On success the user record is updated, saved and activities are closed.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.KeyboardUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.TimeButton;
import com.galnovia.jcnsyh.view.popup.NumberKeyboardPopup;

import java.util.HashMap;

/**
 * 忘记密码
 */
public class ForgetPassActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/** 步骤一 确认账号 */
	private LinearLayout affirmNumberLayout;
	
	/**
	 * Step-1 phone field, filled from phoneNumber; it can be edited only when no mobile number is
	 * known.
	 */
	private EditText phoneInput;
	
	
	/** 步骤二 验证手机号 */
	private RelativeLayout verifyPhoneLayout;
	
	private EditText step2PhoneInput;
	
	private EditText msgCodeInput;

	private TimeButton sendCodeButton;
	
	/** 步骤三 设置新密码 */
	private LinearLayout pwdLayout;
	
	private EditText newPwdInput;
	
	private EditText newPwdInput2;
	
	/** 显示步骤 */
	private TextView step1Label, step2Label, step3Label;
	
	private Button submitButton;
	
	
	private TextView titleView;
	
	private NumberKeyboardPopup passwordPopup;
	
	private ForgetPassActivity self = this;

    /**
     * Empty until step 2's captcha check succeeds; sent as "captcha" for login passwords and
     * "captchaAuthId" for payment passwords.
     */
    private String captchaAuthId = "";

	private View rootView;
	
	/**
	 * Starts as the current user's mobile and is replaced by the trimmed step-1 input on entering
	 * step 2; the code request and captcha check both use it.
	 */
	private String phoneNumber = "";
	/**
	 * From the "isLogin" extra, default 0; setupMode treats 1 as payment password, and onClick
	 * treats 0 as login password.
	 */
	private int loginMode = 0;
	
	/**
	 * Runs 1 to 3 and only moves forward, set by the submit handler.
	 */
	private int step = 1;
	
	private int textBlackColor = ColorUtils.getColorCompat(R.color.textblack);
	private int greenTextColor = ColorUtils.getColorCompat(R.color.greentextColor);
	private int darkGrayColor = Color.parseColor("#333333");
	private int mainColor = ColorUtils.getColorCompat(R.color.mainColor);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_forgetpass, null);
		setContentView(rootView);
		// Outside debug mode, FLAG_SECURE keeps the window out of screenshots and screen
		// recording.
		if(!AppConfig2.ProxyConfig.debugMode){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		phoneNumber = currentUser.mobile;
		loginMode = getIntent().getIntExtra("isLogin", 0);
		// bindViews must run before updateStep and setupMode because both use the view fields.
		// setupMode runs later, so its title replaces any title set from the "title" extra.
		bindViews(); // 绑定控件
		updateStep(); // 处理当前步骤
		setupMode(); // 处理账号类型
		bindListeners(); // 绑定监听器
	}
	
	
	/** 处理账号类型 */
	private void setupMode() {
		if(loginMode == 1){ //支付密码
			titleView.setText("设置支付密码");
			
			// Both payment fields are limited to 6 characters and shown masked.
			newPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			newPwdInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
			newPwdInput.setHint("请输入6位不重复或连续数字");
			newPwdInput2.setHint("请输入6位不重复或连续数字");
			newPwdInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			newPwdInput2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			newPwdInput.setTransformationMethod(PasswordTransformationMethod
			        .getInstance());
			newPwdInput2.setTransformationMethod(PasswordTransformationMethod
			        .getInstance());
			// The touch listener opens NumberKeyboardPopup. TYPE_NULL then stops the system
			// keyboard from opening on these fields.
			newPwdInput.setOnTouchListener(this);
			newPwdInput2.setOnTouchListener(this);
			// 使用自定义数字键盘，屏蔽系统输入法
			newPwdInput.setInputType(InputType.TYPE_NULL);
			newPwdInput2.setInputType(InputType.TYPE_NULL);
		}else{ //登录密码
			titleView.setText("找回登录密码");
		}
	}
	
	private void bindListeners() {
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	
	/** 更新显示步骤 */
	private void updateStep() {
		// Shows only the current step's layout, turns its label green and sets the submit button's
		// text.
		switch (step) {
		case 1:
			affirmNumberLayout.setVisibility(View.VISIBLE);
			verifyPhoneLayout.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.GONE);
			
			phoneInput.setText(phoneNumber);
			// A known number is locked, so an account with a mobile on file recovers with that
			// number.
			if(phoneNumber.length() == 0){
				phoneInput.setEnabled(true);
			}else{
				phoneInput.setEnabled(false);
			}
			
			step1Label.setTextColor(greenTextColor);
			step2Label.setTextColor(textBlackColor);
			step3Label.setTextColor(textBlackColor);
			
			submitButton.setText("确认");
			break;
		case 2:
			affirmNumberLayout.setVisibility(View.GONE);
			verifyPhoneLayout.setVisibility(View.VISIBLE);
			pwdLayout.setVisibility(View.GONE);
			
			step1Label.setTextColor(textBlackColor);
			step2Label.setTextColor(greenTextColor);
			step3Label.setTextColor(textBlackColor);
			
			submitButton.setText("验证");
			
			// Read here because step 1 is the only way into step 2, so later requests use the
			// number as confirmed.
			phoneNumber = phoneInput.getText().toString().trim();
			step2PhoneInput.setText(phoneNumber);
			break;
		case 3:
			affirmNumberLayout.setVisibility(View.GONE);
			verifyPhoneLayout.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.VISIBLE);
			
			step1Label.setTextColor(textBlackColor);
			step2Label.setTextColor(textBlackColor);
			step3Label.setTextColor(greenTextColor);
			
			submitButton.setText("设置");
			break;

		default:
			break;
		}
	}
	
	
	private void bindViews() {
		String title = getIntent().getStringExtra("title");
		titleView = (TextView)findViewById(R.id.title_forgetpwd_tv);
		if(title != null && !"".equals(title)){
			titleView.setText(title);
		}
		
		step1Label = (TextView)findViewById(R.id.forgetpass_step1);
		step2Label = (TextView)findViewById(R.id.forgetpass_step2);
		step3Label = (TextView)findViewById(R.id.forgetpass_step3);
		
		
		affirmNumberLayout = (LinearLayout) findViewById(R.id.ll_affirm_number);
		phoneInput = (EditText) findViewById(R.id.et_step1_phone);
		
		verifyPhoneLayout = (RelativeLayout) findViewById(R.id.rl_verify_phone);
		step2PhoneInput = (EditText) findViewById(R.id.et_step2_phone);
		sendCodeButton = (TimeButton) findViewById(R.id.tbtn_validate_code);
		msgCodeInput = (EditText)findViewById(R.id.et_msg_code);
		
		pwdLayout = (LinearLayout) findViewById(R.id.ll_pwd);
		newPwdInput = (EditText) findViewById(R.id.ed_new_pwd);
		newPwdInput2 = (EditText) findViewById(R.id.ed_new_pwd2);
		
		submitButton = (Button)findViewById(R.id.forget_submit);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.tbtn_validate_code:
        	// Requests the SMS code for phoneNumber with the fixed type "04".
        	CommonAction.getInstance().requestVerifyCode(sendCodeButton, phoneNumber,"04");
            break;

		case R.id.forget_submit:
			switch (step) {
			case 1:
				// Step 1 moves on without checking the number's format or calling the server.
				step = 2;
				updateStep();
				break;
			case 2:
				String code = msgCodeInput.getText().toString().trim();
				// step becomes 3 only inside onSuccess, so a rejected code leaves the user on step
				// 2. Once it passes, the resend countdown is stopped.
				CommonAction.getInstance().submitCaptcha(context, phoneNumber, code, new ResponseCallback() {
					@Override
					public void onSuccess(org.json.JSONObject jb) throws org.json.JSONException {
						captchaAuthId = getString(jb, "payAuthId");
						step = 3;
						updateStep();
						sendCodeButton.stop();
					};
				});
				break;
			case 3:
				//校验新密码
	        	String newPassword = newPwdInput.getText().toString().trim();
	            String newPasswordSub = newPwdInput2.getText().toString().trim();
	            // Checks run in order: both entries match, then the pattern (4 for login, 3 for
	            // payment), then, for payment only, the arithmetic-sequence test. The first
	            // failure shows a toast and returns without a request.
	            if(!newPassword.equals(newPasswordSub)){
	            	ToastUtils.show(context, "输入两次密码不一致");
	            	return;
	            }
	            if (!ValidateUtils.matchesPattern(newPassword, loginMode == 0 ? 4 : 3)) {
	    			ToastUtils.show(
	    					context, 
	    					loginMode == 0 ? "登录密码必须为8-20位数字和字母组合" : "支付密码必须为6位不重复或连续数字");
	    			return;
	    		}
	            if (loginMode == 1 && ValidateUtils.isArithmeticSequence(newPassword)) {
					ToastUtils.show(context, "密码过于简单，请重新输入");
					return;
				}
	            if(loginMode == 0){
	            	// opType is "1" for both kinds of password.
	            	submitNewPassword("1",newPassword);
	            }else{
	            	submitPayPassword("1",newPassword);
	            }
	            break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Sends the new login password with the user type and captcha id. On success it marks
	 * loginPwdSet, saves the user and calls finishTopActivity twice, closing two activities from
	 * the top of the stack.
	 */
	private void submitNewPassword(String opType, String newPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("newPassword", newPassword);
        params.put("opType", opType);
        //取找回类型
        params.put("userType",currentUser.userType);
        params.put("captcha",captchaAuthId);
        HttpHelper.get(ServerUrls.TradeUrls.regiftBonusDetail, params, new ResponseCallback() {
        	@Override
        	public void onSuccess(org.json.JSONObject jb) throws org.json.JSONException {
        		    ToastUtils.show(context, "设置成功");
        		    currentUser.loginPwdSet = true;
        		    userLoader.saveUser(currentUser);
        		    BaseApplication.getInstance().finishTopActivity();
        		    BaseApplication.getInstance().finishTopActivity();
        	};
        });
	}
	
	/**
	 * On success it marks payPwdSet, saves the user and broadcasts the shown action string. It
	 * always closes one top activity, and closes a second unless the "from" extra equals
	 * "CheckPhonePasswrodActivity", ignoring case.
	 */
	private void submitPayPassword(String opType, String newPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("newPassword", newPassword);
        params.put("opType", opType);
        params.put("captchaAuthId",captchaAuthId);
        HttpHelper.get(ServerUrls.TradeUrls.queryAccountInfoRequest, params, new ResponseCallback() {
        	@Override
        	public void onSuccess(org.json.JSONObject jb) throws org.json.JSONException {
        		    ToastUtils.show(context, "设置成功");
        		    currentUser.payPwdSet = true;
        		    userLoader.saveUser(currentUser);
        		    sendBroadcast(new Intent("com.galnovia.jcnsyh.pay.ui.PayActivity"));
        		    BaseApplication.getInstance().finishTopActivity();
        		    String className=getIntent().getExtras().getString("from"); 
        		    if(className==null || !className.equalsIgnoreCase("CheckPhonePasswrodActivity")){
        		    	 BaseApplication.getInstance().finishTopActivity();
        		    }
        	};
        });
	}

	/**
	 * Closes only this screen and submits nothing.
	 */
	public void back(View v) {
		finish();
	}
	
	/**
	 * Hides the soft keyboard first. It creates the popup once, reuses it, points it at the
	 * touched field and shows it at the bottom of rootView.
	 */
	private void showPasswordKeyboard(TextView tv) {
		KeyboardUtils.hideSoftKeyboard(this);
		
		if (passwordPopup == null) {
			passwordPopup = new NumberKeyboardPopup(ForgetPassActivity.this);
		}
		
		passwordPopup.setTarget(tv);
		passwordPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Colours the label tvID with mainColor when its field edId is the touched one (cId),
	 * otherwise dark gray.
	 */
	private void updateHintColor(int tvID, int edId, int cId) {
		TextView tv = (TextView) findViewById(tvID);
		tv.setTextColor(edId == cId ? mainColor : darkGrayColor);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Registered only on the two payment-password fields, so v is always one of those
		// EditTexts.
		TextView password = (TextView) v;
		showPasswordKeyboard(password);
		
		int cId = v.getId();
		// Highlights the label of the touched field and greys the other.
		updateHintColor(R.id.tv_new_pwd, R.id.ed_new_pwd, cId);
		updateHintColor(R.id.tv_new_pwd2, R.id.ed_new_pwd2, cId);
		// Returning false lets the field's normal touch handling, such as focus and cursor
		// placement, still run.
		return false;
	}


}
