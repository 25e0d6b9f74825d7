/*
 * Lets the user set or change either the login password or the trade password, chosen by the "tag"
 * extra ("loginpwd" or "paypwd"). onCreate finds the views, then initData reads the intent extras
 * and the current user's flags to pick titles, hints, field types and whether the old-password
 * field shows, and initListeners depends on the isPwdSet value initData leaves behind. The submit
 * button is enabled only while the three fields are reported non-empty. A click runs local checks
 * and then sends a request with opType "1" for a first setting or "2" for a change. On success the
 * user's flag is set to true and saved through userLoader, the page finishes, and for the trade
 * password CertificationAty may be opened next.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.AppConfig;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.FormView;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity
        extends BaseActivity
        implements View.OnClickListener, FormView.EmptyListener {
    private FormView oldPwdView, newPwdView, confirmPwdView;
    private Button submitButton;
    private TextView tipsView;
    private TitleView titleView;
    /**
     * Taken from the "canBack" extra, default true. When false, the title's back button is hidden
     * and onKeyDown consumes the back key, so neither back control closes the page.
     */
    private boolean canBack = true;
    /**
     * Starts as true and is overwritten from currentUser only for the two known tags. It decides
     * whether the old-password field is shown, whether the "forgot password" action is installed,
     * which opType is sent ("2" change, "1" first setting) and whether oldPassword goes into the
     * request.
     */
    private boolean isPwdSet = true;
    private boolean fromRegister = false;//是否为注册接口
    private boolean goCertification = false;//设置交易密码后去实名认证（设置页、账户页的提示框）
    private Context mContext;
    private String pageTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_setpwd);
        // FLAG_SECURE stops screenshots and screen recording of the password fields unless the
        // proxy configuration allows screenshots.
        if (!AppConfig.ProxyConfig.allowScreenshot) getWindow().addFlags(WindowManager
                .LayoutParams.FLAG_SECURE);
        mContext = UpdatePwdActivity.this;
        // Order matters: initData writes into the views found by initViews, and initListeners
        // reads the isPwdSet value that initData computes.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.tit);
        oldPwdView = (FormView) findViewById(R.id.fv_old_pwd);
        newPwdView = (FormView) findViewById(R.id.fv_new_pwd);
        confirmPwdView = (FormView) findViewById(R.id.fv_new_pwd2);
        tipsView = (TextView) findViewById(R.id.tv_tips_pwd);
        submitButton = (Button) findViewById(R.id.btn);
    }

    private void initData() {
        pageTag = getIntent().getStringExtra("tag");
        canBack = getIntent().getBooleanExtra("canBack", true);
        if (!canBack)
            titleView.hideBackButton();
        fromRegister = getIntent().getBooleanExtra("fromRegisterActivity", false);
        goCertification = getIntent().getBooleanExtra("goCertification", false);
        // For a tag other than these two, no hints, types or titles are set and isPwdSet keeps its
        // default of true, so the old-password field stays visible.
        if (pageTag.equals("loginpwd")) {//登录密码
            tipsView.setText("密码必须是8-20位数字和字母的组合");
            isPwdSet = currentUser.loginPwdSet;
            if (!isPwdSet) {
                titleView.setName("设置登录密码");
                titleView.setRightText("");
            } else {
                titleView.setName("修改登录密码");
            }
            oldPwdView.setType(FormView.TYPE_LOGIN_PWD);
            newPwdView.setType(FormView.TYPE_LOGIN_PWD);
            confirmPwdView.setType(FormView.TYPE_LOGIN_PWD);
        } else if (pageTag.equals("paypwd")) {//交易密码
            tipsView.setText("密码为6位数字");
            if ("01".equals(currentUser.userType)) {
                isPwdSet = currentUser.payPwdSet;
                if (!isPwdSet) {
                    titleView.setName("设置交易密码");
                    titleView.setRightText("");
                } else {
                    titleView.setName("修改交易密码");
                }
            } else {
                isPwdSet = currentUser.payPwdSet;
                if (!isPwdSet) {
                    titleView.setName("设置交易密码");
                    titleView.setRightText("");
                } else {
                    titleView.setName("修改交易密码");
                }
            }
            oldPwdView.setHint("请输入6位数字");
            newPwdView.setHint("请输入6位不重复或连续数字");
            confirmPwdView.setHint("请输入6位不重复或连续数字");
            oldPwdView.setType(FormView.TYPE_PAY_PWD);
            newPwdView.setType(FormView.TYPE_PAY_PWD);
            confirmPwdView.setType(FormView.TYPE_PAY_PWD);
        }
        // Only a change asks for the old password; for a first setting the field is removed from
        // the layout with GONE.
        oldPwdView.setVisibility(isPwdSet ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        // The "forgot password" link appears only when a password already exists.
        // ForgetPassActivity receives isLogin 0 for the login password and 1 for the trade
        // password.
        if (isPwdSet) {
            titleView.setRightText("忘记密码");
            titleView.setListener(new TitleView.TitleListener() {
                @Override
                public void onRightClick(Context context) {
                    Intent intent = new Intent();
                    if (pageTag.equals("loginpwd")) {
                        intent.setClass(context, ForgetPassActivity.class);
                        intent.putExtra("isLogin", 0);
                    } else if (pageTag.equals("paypwd")) {
                        intent.setClass(context, ForgetPassActivity.class);
                        intent.putExtra("isLogin", 1);
                    }
                    startActivity(intent);
                }
            });
        } else titleView.setRightText("");
        // Each of the three fields reports emptiness changes to onEmptyChanged, which switches the
        // submit button on or off.
        submitButton.setOnClickListener(this);
        oldPwdView.setEmptyListener(this);
        newPwdView.setEmptyListener(this);
        confirmPwdView.setEmptyListener(this);
    }

    /**
     * Handles the submit button. Checks run in a fixed order and each failure shows a toast and
     * returns before any request: the two new entries must match, then the tag-specific format
     * rule, then on a change the new password must differ from the old one.
     */
    @Override
    public void onViewClicked(View v, int typeId) {
        switch (v.getId()) {
            case R.id.btn:
                String newPwd = newPwdView.getText();
                String confirmPwd = confirmPwdView.getText();
                // This match check comes first for both tags, e.g. "abc12345" against "abc12346"
                // stops here.
                if (!newPwd.equals(confirmPwd)) {
                    ToastUtils.show(mContext, "两次密码不一致！");
                    return;
                }
                if (pageTag.equals("loginpwd")) {
                    //8-20位数字和字母的组合
                    if (!ValidateUtils.matchesPattern(newPwd, 4)) {
                        ToastUtils.show(mContext, "登录密码必须为8-20位数字和字母组合");
                        return;
                    }
                    if (isPwdSet) {//修改登录密码
                        String oldPwd = oldPwdView.getText();
                        if (newPwd.equals(oldPwd)) {
                            ToastUtils.show(mContext, "新密码和旧密码相同");
                            return;
                        }
                        submitLoginPwd("2");
                    } else {//设置登录密码
                        submitLoginPwd("1");
                    }
                } else {
                    // Any tag other than "loginpwd" takes this trade-password path. Only the
                    // character count is checked here, e.g. "12345" (5 characters) is refused.
                    if (newPwd.length() != 6) {
                        ToastUtils.show(mContext, "交易密码必须为6位数字");
                        return;
                    }
                    // Six-character inputs that ValidateUtils.isArithmeticSequence flags are
                    // refused as too simple, in line with the hint asking for digits that are
                    // neither repeated nor consecutive.
                    if (ValidateUtils.isArithmeticSequence(newPwd)) {
                        ToastUtils.show(mContext, "密码过于简单，请重新输入");
                        return;
                    }
                    if (isPwdSet) {//修改交易密码
                        String oldPwd = oldPwdView.getText();
                        if (newPwd.equals(oldPwd)) {
                            ToastUtils.show(mContext, "新密码和旧密码相同");
                            return;
                        }
                        submitPayPwd("2");
                    } else {//设置交易密码
                        submitPayPwd("1");
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so super never sees it and the activity stays open
        // while canBack is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canBack)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEmptyChanged(boolean allFull) {
        if (FormView.anyEmpty(oldPwdView, newPwdView, confirmPwdView))
            submitButton.setEnabled(false);
        else
            submitButton.setEnabled(true);
    }

    /**
     * 设置登录密码
     */
    private void submitLoginPwd(String opType) {
        // newPassword is read from the confirm field, which onViewClicked has already required to
        // equal the new-password field. userType is added only in this login-password request.
        HashMap<String, String> params = new HashMap<>();
        params.put("newPassword", confirmPwdView.getText());
        params.put("opType", opType);
        params.put("userType", currentUser.userType);
        // oldPassword is included only for a change, which pairs with opType "2".
        if (isPwdSet)
            params.put("oldPassword", oldPwdView.getText());
        // The map is sent with HttpHelper.get to TradeUrls.regiftBonusDetail. Only onSuccess is
        // overridden here, and it is the only place where the flag is updated and the page closes.
        HttpHelper.get(ApiConfig.ServerUrls.TradeUrls.regiftBonusDetail,
                params, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        AppLogger.warnTagged("设置登录密码", result.toString());
                        // The flag is saved through userLoader so that the next visit treats the
                        // login password as already set and shows the change form.
                        currentUser.loginPwdSet = true;
                        userLoader.saveUser(currentUser);
                        finish();
                    }
                });
    }

    /**
     * 设置交易密码
     */
    private void submitPayPwd(String opType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("newPassword", confirmPwdView.getText());
        params.put("opType", opType);
        if (isPwdSet)
            params.put("oldPassword", oldPwdView.getText());
        HttpHelper.get(ApiConfig.ServerUrls.TradeUrls.payRequest,
                params, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        AppLogger.warnTagged("设置交易密码", result.toString());
                        currentUser.payPwdSet = true;
                        userLoader.saveUser(currentUser);
                        // 设置成功
                        finish();// 关闭当前页面
                        // finish() only schedules the close, so the activity is still started from
                        // here. In the register flow CertificationAty receives
                        // fromRegisterActivity=true; with goCertification it is opened without
                        // that extra, and otherwise nothing follows.
                        if (fromRegister) {//为注册接口：跳转实名认证页面
                            startActivity(new Intent(context, CertificationAty.class)
                                    .putExtra("fromRegisterActivity", true));
                        } else if (goCertification) {
                            startActivity(new Intent(context, CertificationAty.class));
                        }
                    }
                });
    }
}
