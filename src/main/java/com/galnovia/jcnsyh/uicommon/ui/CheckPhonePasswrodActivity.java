/*
 * Payment-password screen built in code around a PasswordView. The keyboard's confirm key reaches
 * update through the shared SureBtnObserver observable; update checks for six digits and requests
 * a trade authorisation through HttpHelper. Every exit path ends in finishWithResult, which sets
 * the result with RESULT_CODE instead of RESULT_OK and closes the page. The page registers with
 * the static observable in onCreate and unregisters in onDestroy, so a destroyed page stops
 * receiving confirm events.
 */
package com.galnovia.jcnsyh.uicommon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.keyboard.SureBtnObserver;
import com.galnovia.jcnsyh.view.keyboard.widget.PasswordView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 支付密码校验页：输入6位支付密码并按“确认”后向服务端申请交易授权。
 * <p>
 * 结果码固定为100：通过时 doNothing="0"、payAuthId=服务端返回的授权号；
 * 取消（关闭、收起键盘或返回键）时 doNothing="1"、payAuthId="1000"。
 */
public class CheckPhonePasswrodActivity extends BaseActivity implements Observer {

    /** 返回给调用页的结果码 */
    public static final int RESULT_CODE = 100;
    /** actionStartForResult使用的请求码 */
    public static final int REQUEST_CODE = 101;
    /** 取消时返回的payAuthId */
    public static final String CANCELED_AUTH_ID = "1000";

    private PasswordView passwordView;
    /**
     * True while an authorisation request is pending; cleared in endRequest so a failed attempt
     * can be retried.
     */
    private boolean verifying = false;

    /**
     * 以请求码101打开本页，结果在调用页的onActivityResult中返回
     */
    public static void actionStartForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CheckPhonePasswrodActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 半透明背景，密码框贴在底部
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x66000000);
        passwordView = new PasswordView(this);
        passwordView.setScoreLayoutGone();
        root.addView(passwordView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        };
        // The close icon and the keyboard's hide key share one listener, so both count as a
        // cancel.
        passwordView.getImgCancel().setOnClickListener(cancel);
        passwordView.getVirtualKeyboardView().getLayoutBack().setOnClickListener(cancel);
        SureBtnObserver.getObserverable().addObserver(this);
    }

    /**
     * 键盘“确认”键：满6位时提交校验
     */
    @Override
    public void update(Observable o, Object arg) {
        String pwd = passwordView.getPwd();
        // Checked before the busy flag, so a short password always shows the hint, even while a
        // request is running.
        if (pwd.length() != 6) {
            ToastUtils.show(this, "请输入6位支付密码");
            return;
        }
        // Blocks a second request when confirm is pressed again before the first one returns.
        if (verifying) {
            return;
        }
        verifying = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("payPassword", pwd);
        HttpHelper.get(ServerUrls.TradeUrls.tradeAwardRequest, params, new ResponseCallback(this) {
            @Override
            public void onSuccess(JSONObject jsonData) throws JSONException {
                // doNothing "0" marks success; payAuthId is read from the response data.
                finishWithResult("0", getString(jsonData, "payAuthId"));
            }

            @Override
            public void handleError(String errorCode, String errorMessage) {
                super.handleError(errorCode, errorMessage);
                // 校验失败，清空后重新输入
                passwordView.clearPwd();
            }

            @Override
            protected void endRequest() {
                super.endRequest();
                verifying = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns the cancel result instead of simply finishing, so the caller always
        // receives RESULT_CODE.
        cancel();
    }

    private void cancel() {
        finishWithResult("1", CANCELED_AUTH_ID);
    }

    private void finishWithResult(String doNothing, String payAuthId) {
        Intent data = new Intent();
        data.putExtra("doNothing", doNothing);
        data.putExtra("payAuthId", payAuthId);
        // The caller must test for 100, not Activity.RESULT_OK, in onActivityResult.
        setResult(RESULT_CODE, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        SureBtnObserver.getObserverable().deleteObserver(this);
        super.onDestroy();
    }
}
