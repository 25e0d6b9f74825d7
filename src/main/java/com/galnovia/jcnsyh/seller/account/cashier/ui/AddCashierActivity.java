/*
 * Runs a two-step form for adding a cashier, with the int field step deciding which fields show
 * and what submit does. In step 1 the phone field holds the logged-in user's mobile and is locked;
 * the user requests a verification code for it and submits it through CommonAction.submitCaptcha.
 * Only on success does step become 2: the phone and code fields are cleared and the layout
 * switches to cashier name, cashier phone, code and two password fields. Step 2 checks the input
 * locally, sends it, and closes the screen on success. back() and the hardware back key both
 * return from step 2 to step 1.
 */
package com.galnovia.jcnsyh.seller.account.cashier.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TimeButton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  添加收银员
 */
public class AddCashierActivity extends BaseActivity implements View.OnClickListener {

    private TimeButton sendCodeButton;

    private FormView nameView;
    private FormView phoneView;
    private FormView codeView;
    private FormView passwordView;
    private FormView confirmPasswordView;
    private Button addButton;

    private TextView setPasswordText;

    /**
     * Only 1 and 2 are handled by refreshSteps and submit; any other value leaves the layout as it
     * is and makes the add button do nothing.
     */
    private int step = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_my_cashier);

        initViews();

        // Must run after initViews, because both branches of refreshSteps use the view fields that
        // initViews fills.
        refreshSteps();

        bindListeners();

    }

    private void initViews() {
        sendCodeButton = (TimeButton) findViewById(R.id.tbtn_validate_code);
        nameView = (FormView) findViewById(R.id.fv_name);
        phoneView = (FormView) findViewById(R.id.fv_phone);
        codeView = (FormView) findViewById(R.id.fv_code);
        passwordView = (FormView) findViewById(R.id.fv_loginpwd);
        confirmPasswordView = (FormView) findViewById(R.id.fv_loginpwd2);
        setPasswordText = (TextView) findViewById(R.id.tv_setloginpwd);
        addButton = (Button) findViewById(R.id.btn_add);
    }

    private void refreshSteps() {
        switch (step) {
            case 1:
                // Refilling from currentUser.mobile here also restores the user's number when
                // back() returns from step 2.
                phoneView.setText(currentUser.mobile);
                nameView.setVisibility(View.GONE);
                phoneView.setName("您的手机号:");
                phoneView.setHint("请输入您的手机号");
                // Locking the field means the step-1 code request and check always use the user's
                // own number.
                phoneView.setEnabled(false);
                addButton.setText("去添加");

                //去掉验证码前面的宽度占位空间。
                codeView.setName_width(0);

                setPasswordText.setVisibility(View.GONE);
                passwordView.setVisibility(View.GONE);
                confirmPasswordView.setVisibility(View.GONE);

                break;
            case 2:
                setPasswordText.setVisibility(View.VISIBLE);
                passwordView.setVisibility(View.VISIBLE);
                confirmPasswordView.setVisibility(View.VISIBLE);

                //块之间与验证码距离拉开
                codeView.setName_width(ViewGroup.LayoutParams.WRAP_CONTENT);

                // The phone field is re-enabled here because it now takes the new cashier's
                // number, which the code request reads.
                nameView.setVisibility(View.VISIBLE);
                phoneView.setName("收银员手机号:");
                phoneView.setHint("请输入手机号码");
                phoneView.setEnabled(true);
                addButton.setText("确认添加");
                break;

            default:
                break;
        }
    }

    private void bindListeners() {
        sendCodeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The number is read when the click happens, so in step 1 the code goes to the user's
        // mobile and in step 2 to whatever cashier number has been typed.
        String phoneNum = phoneView.getText();

        switch (v.getId()) {
            case R.id.btn_add:
                submit();
                break;
            case R.id.tbtn_validate_code:
                CommonAction.getInstance().requestVerifyCode(sendCodeButton, phoneNum, "08");
                break;
        }
    }

    private void submit() {
        final String phone = phoneView.getText();
        final String code = codeView.getText();
        switch (step) {
            case 1:
                // Step 1 does no local check of phone or code; both go straight to submitCaptcha.
                CommonAction.getInstance().submitCaptcha(context, phone, code, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {
                        // step changes only inside onSuccess, so a rejected code keeps the screen
                        // on step 1 with its input still in place.
                        step = 2;
                        ToastUtils.show(AddCashierActivity.this,"下一步");
                        //对按钮进行初始化
                        sendCodeButton.reset();
                        // Clearing must happen before refreshSteps, because the step-2 branch
                        // never sets the phone text and would otherwise keep the user's own
                        // number.
                        phoneView.setText("");
                        codeView.setText("");
                        refreshSteps();
                    }
                });
                break;
            case 2:
                String name = nameView.getText();

                String pwd1 = passwordView.getText();
                String pwd2 = confirmPasswordView.getText();

                // Only the length is checked here. For example, a 10-character entry shows the
                // error, while any 11 characters pass on to the password checks.
                if (phone.length() != 11) {
                    ToastUtils.show(this, "请输入正确的手机号码...");
                    return;
                }

                // Both entries must pass ValidateUtils.matchesPattern with rule 4 before they are
                // compared with each other.
                if (!ValidateUtils.matchesPattern(pwd1, 4) || !ValidateUtils.matchesPattern(pwd2, 4)) {
                    ToastUtils.show(this, "请输入有效的登录密码");
                    return;
                }

                // Because the format check runs first, the mismatch message appears only when both
                // entries are well formed.
                if (!pwd1.equals(pwd2)) {
                    ToastUtils.show(this, "两次输入不一致");
                    return;
                }

                // The cashier name is sent as typed and has no local check; the code comes from
                // the step-2 code field.
                HashMap<String, String> params = new HashMap<>();
                params.put("verifyCode", code);
                params.put("cashierName", name);
                params.put("cashierMobile", phone);
                params.put("password", pwd1);

                HttpHelper.get(ServerUrls.OrderUrls.groupPayOrder, params, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) throws JSONException {
                        ToastUtils.show(context,"添加成功");
                        finish();
                    }

                    @Override
                    protected void endRequest() {
                        super.endRequest();
                        // Besides the base end-of-request handling, the code button is reset.
                        sendCodeButton.reset();
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The button is reset and then released, in that order, before the activity goes away.
        sendCodeButton.reset();
        sendCodeButton.release();
    }

    /**
     * Public, with a single View parameter, which is the signature an XML onClick handler needs.
     * In step 2 it steps back rather than leaving, keeping the same logic as onKeyDown.
     */
    public void back(View v) {
        if (step == 2) {
            step = 1;
            refreshSteps();
            sendCodeButton.reset();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same step handling as back(). Only the first press counts, not auto-repeats. In step 2
        // the event is consumed; otherwise it still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 按下的如果是BACK，同时没有重复
            if (step == 2) {
                step = 1;
                refreshSteps();
                sendCodeButton.reset();
                return true;
            } else {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
