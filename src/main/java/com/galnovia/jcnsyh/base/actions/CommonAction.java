/*
 * Stateless, lazily created singleton that groups shared operations: sending SMS verification
 * codes, submitting a captcha, opening the dialer, dispatching a payment to a platform helper,
 * reporting push IDs and checking app configuration with the server. Each network call builds a
 * parameter map and passes it with a ResponseCallback to HttpHelper.get, and most results surface
 * only as toasts. submitCaptcha is the one method that hands the response to a caller-supplied
 * callback. Input checks with ValidateUtils run before any request, and a failed check returns
 * early with a toast, so no request is sent.
 */
package com.galnovia.jcnsyh.base.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galnovia.jcnsyh.utils.AppConfig;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.PayUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.TimeButton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonAction {

    private static CommonAction instance = null;

    private CommonAction() {
    }

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static CommonAction getInstance() {
        if (instance == null) {
            instance = new CommonAction();
        }
        return instance;
    }

    /**
     * The singleton holds no fields besides the instance, so there is nothing to clear.
     */
    public void reset() {
        // do nothing
    }

    /**
     * 请求验证码
     *
     * @param b        请求该字段的时间按钮
     * @param mobileNo 手机号
     * @param type     类型
     */
    public void requestVerifyCode(final TimeButton b, String mobileNo,
                                  String type) {
        // Defaults the user type to "03", the same role the other actions use when opening the
        // login screen.
        requestVerifyCodeWithType(b, mobileNo, type, "03");
    }

    /**
     * 请求验证码
     *
     * @param b        请求该字段的时间按钮
     * @param mobileNo 手机号
     * @param type     类型
     * @param userType 用户类型
     */
    public void requestVerifyCodeWithType(final TimeButton b, String mobileNo, String type, String userType) {
        // Pattern 1 is the rule applied to every phone number in this class; on failure no request
        // is made.
        if (!ValidateUtils.matchesPattern(mobileNo, 1)) {
            ToastUtils.show(b.getContext(), "请填写正确的手机号码");
            // Resets the countdown button so the user can correct the number and tap it again.
            b.reset();
            return;
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("telephone", mobileNo);
        paramsMap.put("validType", type);
        paramsMap.put("userType", userType);

        // The endRequest and handleError overrides only delegate to the base callback, so its
        // default behaviour applies.
        HttpHelper.get(ServerUrls.FileUrls.queryVerifySMS, paramsMap, new ResponseCallback() {
            @Override
            protected void endRequest() {
                super.endRequest();
            }

            @Override
            public void handleError(String errorCode, String errorMessage) {
                super.handleError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                AppLogger.info("验证码发送成功");
                // A server-supplied "prompt" is shown as a long toast; without one, a fixed
                // success message is shown as a short toast.
                if (hasPath(response, "prompt")) {
                    ToastUtils.showLong(getString(response, "prompt"));
                } else {
                    ToastUtils.show("验证码发送成功");
                }
            }
        });
    }

    /**
     * 从服务器验证验证码有效性
     *
     * @param context        上下文
     * @param mobileNo       手机号码
     * @param captcha        服务器返回的验证码
     * @param responseHandle 服务器返回的结果
     */
    public void submitCaptcha(Context context, String mobileNo,
                              String captcha, ResponseCallback responseHandle) {
        if (!ValidateUtils.matchesPattern(mobileNo, 1)) {
            ToastUtils.show(context, "请填写正的手机号码");
            return;
        }
        // The captcha is checked with pattern 5; only when both checks pass is the request sent,
        // and responseHandle receives the result.
        if (!ValidateUtils.matchesPattern(captcha, 5))
            ToastUtils.show(context, "验证码格式有误");
        else {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("telephone", mobileNo);
            paramMap.put("captcha", captcha);
            HttpHelper.get(ServerUrls.FileUrls.sengBindPhoneVerify, paramMap,
                    responseHandle);
        }
    }

    /**
     * @param context     上下文
     * @param phoneNumber 手机号码
     */
    public void dialPhone(Context context, String phoneNumber) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            context.startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调起支付插件
     *
     * @param context     当前 Activity
     * @param paymentType 支付方式 <ul><li/>1微信<li/>2支付宝<li/>3银联</ul>
     * @param data        服务器返回来的请求信息
     */
    public void handlePayment(Activity context, int paymentType, String data) {
        // The payment type is recorded before the switch, so it is stored even for an unknown
        // type; for example, 4 is saved but no payment screen opens.
        PayUtils.pendingRequestCode = paymentType;
        switch (paymentType) {
            case 1:
                try {
                    // For type 1 the server data must be a JSON object; its six fields are copied
                    // one by one into a Bundle under the same keys for PayUtils.sendWxPay.
                    JSONObject json = new JSONObject(data);
                    Bundle bundle = new Bundle();
                    bundle.putString("appid", ResponseCallback.getString(json, "appid"));
                    bundle.putString("partnerid", ResponseCallback.getString(json, "partnerid"));
                    bundle.putString("prepayid", ResponseCallback.getString(json, "prepayid"));
                    bundle.putString("noncestr", ResponseCallback.getString(json, "noncestr"));
                    bundle.putString("timestamp", ResponseCallback.getString(json, "timestamp"));
                    bundle.putString("sign", ResponseCallback.getString(json, "sign"));
                    PayUtils.sendWxPay(bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // For types 2 and 3 the raw server string is passed unchanged to the payment
                // helper.
                PayUtils.payAlipay(context, data);
                break;
            case 3:
                PayUtils.startUnionPay(context, data);
                break;
            default:
                break;
        }
    }

    /**
     * 上传推送ids到服务器
     */
    public void uploadPushIds() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pushId", AppConfig.pushId);
        paramsMap.put("isQuery", "0");
        paramsMap.put("phoneBrand", AppConfig.AppNames.phoneBrand);
        paramsMap.put("phoneModelNum", AppConfig.AppNames.phoneModelNum);
        paramsMap.put("systemVersion", AppConfig.AppNames.systemVersion);
        paramsMap.put("vendorSystemVersion", AppConfig.AppNames.vendorSystemVersion);
        paramsMap.put("huaWeiPushId", AppConfig.huaWeiPushId);
        paramsMap.put("xiaoMiPushId", AppConfig.xiaoMiPushId);
        paramsMap.put("geTuiPushId", AppConfig.geTuiPushId);

        // Sends the push ID, the vendor-specific push IDs and the device details in one request.
        HttpHelper.get(ServerUrls.FileUrls.versionUpDate, paramsMap,
                new ResponseCallback(4) {
                    // Both handlers are empty, and handleError does not call super, so neither the
                    // result nor a failure is shown to the user.
                    @Override
                    public void onSuccess(JSONObject response)
                            throws JSONException {
                    }

                    @Override
                    public void handleError(String errorCode,
                                            String errorMessage) {
                    }
                });
    }

    /**
     * 检查app本地配置参数是否和服务器一致
     *
     * @param appName     应用名称
     * @param jpushAppKey 极光推送 AppKey
     * @param wxAppId     微信 AppId
     */
    public void checkAppConfig(String mobileNo, String appName,
                               String jpushAppKey, String wxAppId) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appName", appName);
        paramsMap.put("jpushAppKey", jpushAppKey);
        paramsMap.put("wxAppId", wxAppId);

        HttpHelper.get(ServerUrls.FileUrls.appConfigCheck, paramsMap,
                new ResponseCallback(4) {
                    @Override
                    public void onSuccess(JSONObject response)
                            throws JSONException {
                        // A toast warns about mismatched parameters only when "isDifferent" equals
                        // "F"; any other value shows nothing.
                        if ("F".equals(getString(response, "isDifferent")))
                            ToastUtils.show("存在和服务端不一致的参数，请联系运维人员");
                    }
                });
    }

}
