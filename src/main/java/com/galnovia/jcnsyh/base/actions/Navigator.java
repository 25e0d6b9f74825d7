/*
 * Starts app screens from the Context held by BaseAction, using explicit intents whose extras
 * carry the arguments. Most methods call startActivity directly on that context. openMain adds the
 * new-task flag when the context is not an Activity, and openPhonePasswordCheck does nothing
 * unless it is one. logout chains a server request, clearing the local session, a loading
 * indicator and a delayed move to the login screen that ends with finishActivity.
 */
package com.galnovia.jcnsyh.base.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnovia.jcnsyh.base.BaseAction;
import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconciliationDetailActivity;
import com.galnovia.jcnsyh.shop.ui.EvaluateListActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;
import com.galnovia.jcnsyh.uicommon.web.ui.UrlJumpActivity;
import com.galnovia.jcnsyh.user.account.ui.LoginActivity;
import com.galnovia.jcnsyh.user.account.ui.WithdrawCashAty;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class Navigator extends BaseAction {

    public Navigator(Context context) {
        super(context);
    }

    /**
     * 跳转到首页
     */
    public void openHome() {
        openMain(null);
    }

    /**
     * 打开主页
     *
     * @param args 以 "frgmData" 传给主页的数据，可为 null
     */
    public void openMain(Bundle args) {
        Intent i = new Intent(context, MainActivity.class);
        Bundle b = new Bundle();
        // The Bundle is attached even when args is null, so MainActivity always receives extras
        // and just finds no "frgmData" entry.
        if (args != null)
            b.putBundle("frgmData", args);
        i.putExtras(b);
        // 从推送接收器等非 Activity 的 Context 打开时须另起任务
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 跳转到登录页面
     */
    public void openLogin(String loginRole) {
        // Opened without a new-task flag, so the context must be able to start activities
        // directly.
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("userType", loginRole));
    }

    /**
     * 打开WebView页面
     *
     * @param url   WebView加载的页面地址
     * @param title 页面标题
     */
    public void openUrl(String url, String title) {
        // A null or empty url returns silently and opens nothing.
        if (url != null && !"".equals(url)) {
            Intent i = new Intent(context, UrlJumpActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", title);
            context.startActivity(i);
        }
    }

    /**
     * 打开对账详情页
     *
     * @param date 以 "code" 传入的值
     * @param type 筛序类别
     */
    public void openReconciliationDetail(String date, int type) {
        Intent intent = new Intent(context,
                SellerReconciliationDetailActivity.class);
        intent.putExtra("code", date);
        // The int type is passed as-is for the detail page's filter.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 打开评论列表
     *
     * @param commObjType 评论对象类型
     * @param commObjCode 评论对象代码
     */
    public void openEvaluateList(String commObjType, String commObjCode) {
        Intent intent = new Intent();
        intent.putExtra("commObjType", commObjType);
        intent.putExtra("commObjCode", commObjCode);
        intent.setClass(context, EvaluateListActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开提现页
     *
     * @param mayUseMoney 可提现金额
     */
    public void openWithdraw(double mayUseMoney) {
        Intent intent = new Intent();
        intent.putExtra("mayUseMoney", mayUseMoney);
        intent.setClass(context, WithdrawCashAty.class);
        context.startActivity(intent);
    }

    /**
     * 打开手机密码验证窗口，完成后会回调 {@link Activity#onActivityResult(int, int, Intent)}
     */
    public void openPhonePasswordCheck() {
        // Request code 100 identifies this result in the caller's onActivityResult; with a
        // non-Activity context nothing opens.
        if (context instanceof Activity) {
            ((Activity) context)
                    .startActivityForResult(new Intent(context,
                                    CheckPhonePasswrodActivity.class),
                            100);
        }
    }

    /**
     * 释放：取消仍在进行的网络请求，页面关闭后不再回调
     */
    public void release() {
        HttpHelper.cancelAll();
    }

    /**
     * 安全退出登录
     */
    public void logout() {
        // The request is sent without waiting for it, and its only effect on success is a toast.
        HttpHelper.get(ServerUrls.FileUrls.craditCommitTransMsg, new ResponseCallback(4) {

            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                ToastUtils.show(context, "退出登录");
            }
        });

        // The local session is cleared right away, whatever the server request returns.
        new UserSession(context).clearUser();
        // The loading indicator stays up until the countdown callback dismisses it.
        AppState.showLoading(context, "");

        // Once the countdown started with 1000 finishes, the indicator is dismissed, the login
        // screen opens with role "03", and the current screen closes if it is an Activity.
        DateUtil.startCountdown(1000,
                new DateUtil.CountdownListener() {
                    @Override
                    public void onFinish(int milisUntilFinished) {
                        AppState.dismissLoading();
                        openLogin("03");
                        finishActivity();
                    }
                });
    }
}
