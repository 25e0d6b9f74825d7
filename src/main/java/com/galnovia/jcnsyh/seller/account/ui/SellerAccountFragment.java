/*
 * Drives the seller's account screen: it binds the rows and switches of account_seller_frgm, fills
 * them first from the cached currentUser and then from the USER_INFO response on every resume, and
 * sends each click to another screen, a dialog or a server toggle. refreshUserInfo writes the
 * response into the shared currentUser object and then hands walletAvailMoney to
 * refreshBalanceView, which decides which rows show and how the password and switch rows look. The
 * trade-tip and push switches change their image only after the server answers. Saving the QR code
 * captures qrLayout into qrBitmap first, so the bitmap is still there if a storage permission
 * request must finish before the save.
 */
package com.galnovia.jcnsyh.seller.account.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.seller.account.cashier.ui.MyCashierActivity;
import com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.aboutus.ui.AboutUsActivity;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.user.account.ui.MyBankCardAty;
import com.galnovia.jcnsyh.user.account.ui.UpdatePhoneActivity;
import com.galnovia.jcnsyh.user.account.ui.UpdatePwdActivity;
import com.galnovia.jcnsyh.user.account.ui.UpdateUnamePidActivity;
import com.galnovia.jcnsyh.utils.AppConfig;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.UserInfoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row, and through CommonFrgmAty.FragmentCallback it
 * receives a back call that reloads the user data.
 */
public class SellerAccountFragment extends BaseFragment implements View.OnClickListener, CommonFrgmAty.FragmentCallback {

    private UserInfoView usernameView, eleWalletView, cashierView, bindCardView, idNumberView, telephoneView,
            loginPwdView, withdrawPwdView, versionUpView, electronicContractView, aboutUsView;
    private RelativeLayout switchLayout, ttsLayout;
    private LinearLayout backLayout, loginOutLayout, qrLayout;
    private ImageView switchImage, ttsImage, qrImage;
    private View screenshotLayout;
    private Button saveQrButton;
    private TextView shopNameView;
    /**
     * Fixed in initViews from the userType seen at that moment; later writes to
     * currentUser.userType in the USER_INFO callback do not change it.
     */
    private boolean isCashierRole;
    /**
     * Set by the save-QR click and read again in onRequestPermissionsResult; it holds the most
     * recent capture of qrLayout.
     */
    private Bitmap qrBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.account_seller_frgm;
    }

    @Override
    public void initViews() {
        // True only when userType is exactly the string "12"; refreshBalanceView and the cashier
        // row click both branch on this value.
        isCashierRole = "12".equals(currentUser.userType);
        // Views must be found before bindListeners uses them, otherwise setOnClickListener would
        // run on null fields.
        bindViews();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the account each time the fragment comes back to the foreground, so values
        // changed while another screen was on top are fetched again.
        refreshUserInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each cast must match the widget type in the layout; a mismatch throws ClassCastException
     * when the views are bound.
     */
    private void bindViews() {
        usernameView = (UserInfoView) findView(R.id.uiv_username);
        eleWalletView = (UserInfoView) findView(R.id.uiv_ele_wallet);
        cashierView = (UserInfoView) findView(R.id.uiv_cashier);
        idNumberView = (UserInfoView) findView(R.id.uiv_idnumber);
        bindCardView = (UserInfoView) findView(R.id.uiv_bundcard);
        telephoneView = (UserInfoView) findView(R.id.uiv_telephone);
        loginPwdView = (UserInfoView) findView(R.id.uiv_loginpwd);
        withdrawPwdView = (UserInfoView) findView(R.id.uiv_withdrawpwd);
        versionUpView = (UserInfoView) findView(R.id.uiv_versionup);
        electronicContractView = (UserInfoView) findView(R.id.uiv_dianzixieyi);
        aboutUsView = (UserInfoView) findView(R.id.uiv_aboutus);
        switchLayout = (RelativeLayout) findView(R.id.rlSwitch);
        ttsLayout = (RelativeLayout) findView(R.id.rl_needtts);

        loginOutLayout = (LinearLayout) findView(R.id.ll_login_out);
        qrImage = (ImageView) findView(R.id.iv_QR);
        backLayout = (LinearLayout) findView(R.id.ll_back);

        switchImage = (ImageView) findView(R.id.ivSwitch);
        ttsImage = (ImageView) findView(R.id.iv_needtts);
        screenshotLayout = findView(R.id.screenshot_layout);
        saveQrButton = (Button) findView(R.id.save_QR_code);
        qrLayout = (LinearLayout) findView(R.id.ll_QR);
        shopNameView = (TextView) findView(R.id.tv_shop_name);
    }

    /**
     * Sixteen views get this fragment as listener, and each of their ids has a matching case in
     * onViewClicked; the two relative layouts and the screenshot view bound above get none.
     */
    private void bindListeners() {
        usernameView.setOnClickListener(this);
        eleWalletView.setOnClickListener(this);
        cashierView.setOnClickListener(this);

        idNumberView.setOnClickListener(this);
        bindCardView.setOnClickListener(this);
        telephoneView.setOnClickListener(this);
        loginPwdView.setOnClickListener(this);
        withdrawPwdView.setOnClickListener(this);
        versionUpView.setOnClickListener(this);
        electronicContractView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);

        loginOutLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        switchImage.setOnClickListener(this);
        ttsImage.setOnClickListener(this);
        saveQrButton.setOnClickListener(this);
    }

    /**
     * Works in two phases: cached fields show at once, then the USER_INFO callback overwrites
     * currentUser and redraws the rows.
     */
    private void refreshUserInfo() {

        usernameView.setName(currentUser.userName);
        telephoneView.setName("已绑定手机：" + currentUser.mobile);
        eleWalletView.setName("电子帐户：¥" + FormatUtils.formatMoney(currentUser.walletMoney));

        // Only the certified case rewrites this row's title; an uncertified user keeps whatever
        // title the row already has.
        if (currentUser.certified)
            idNumberView.setName("身份认证");

        HttpHelper.get(ServerUrls.OrderUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                // Values are copied into the shared currentUser, so later reads of that object,
                // such as refreshBalanceView's, see the server values.
                currentUser.userType = getString(result, "userType");
                currentUser.userName = getString(result, "userName");
                currentUser.mobile = getString(result, "mobile");
                currentUser.shopName = getString(result, "shopName");
                shopNameView.setText(currentUser.shopName);
                currentUser.shopType = getString(result, "shopType");
                currentUser.shopCode = getString(result, "shopCode");
                currentUser.score = getValue(5.00, result, "mark");
                // Each is* flag becomes true only when the number read equals 1; 0, 2 or any other
                // value gives false.
                currentUser.certified = getValue(0, result, "isUserCert") == 1;
                // realName and idNum are read only for certified users; otherwise they keep their
                // previous values, which refreshBalanceView does not show in that case.
                if (currentUser.certified) {
                    currentUser.realName = getString(result, "realName");
                    currentUser.idNum = getString(result, "idNum");
                }
                currentUser.bankCardBound = getValue(0, result, "isBindBankCard") == 1;
                currentUser.loginPwdSet = getValue(0, result, "isSetLoginPwd") == 1;
                currentUser.payPwdSet = getValue(0, result, "isSetPayPwd") == 1;
                currentUser.tradeTip = getValue(0, result, "isTradeTip") == 1;
                currentUser.pushEnabled = getValue(0, result, "isPush") == 1;
                double walletAvailMoney = getValue(0.0, result, "walletAvailMoney");
                double vipCardMoney = getValue(0.0, result, "vipCardMoney");
                double operateMoney = getValue(0.0, result, "operateMoney");
                int holdVipCardNum = getValue(0, result, "holdVipCardNum");
                int unreadMsgNum = getValue(0, result, "unreadMsgNum");
                String qrCodeUrl = getString(result,"shopQrCodeTxt");
                // The QR image is made visible only for non-empty code text; an empty value leaves
                // the view's visibility as it was.
                if (!"".equals(qrCodeUrl)){
                    qrImage.setVisibility(View.VISIBLE);
                    ImageUtils.showQrCode(qrCodeUrl,qrImage);
                }
                // Runs last so the rows are drawn from the fully updated currentUser; this
                // callback is the only caller of refreshBalanceView.
                refreshBalanceView(walletAvailMoney);
            }
        });
        // Any exception while building the version text is printed, and the version row then keeps
        // its previous text.
        try {
            if (!AppConfig.hasNewVersion) {
                versionUpView.setSubContent("V" + ScreenUtil.getVersionName(getActivity()));
            } else {
                // With hasNewVersion true and an installed version of 2.1, the row reads
                // 有新版本(V2.1) in mainColor; otherwise it shows just V2.1.
                versionUpView.setSubContent("有新版本(V" + ScreenUtil.getVersionName(getActivity()) + ")");
                versionUpView.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This reads currentUser.shopName as it is when the line runs; the response callback above
        // later writes the server's shopName to shopNameView.
        shopNameView.setText(currentUser.shopName);
    }

    /**
     * accountBalance is walletAvailMoney from the response, not the cached walletMoney that
     * refreshUserInfo showed before the request.
     */
    private void refreshBalanceView(double accountBalance) {
        // Each branch sets visibility explicitly, so the result does not depend on what an earlier
        // call left visible.
        if (isCashierRole) {

            findView(R.id.v_middle_line).setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
            eleWalletView.setVisibility(View.GONE);

            // For the cashier role the sub content is cleared and the row shows the user name
            // followed by the cashier notice instead.
            cashierView.setSubContent("");
            cashierView.setName(currentUser.userName + "，您当前身份为收银员");
        } else {

            findView(R.id.v_middle_line).setVisibility(View.VISIBLE);
            usernameView.setVisibility(View.VISIBLE);
            eleWalletView.setVisibility(View.VISIBLE);

            usernameView.setName(currentUser.userName);
            // Shows accountBalance through FormatUtils.formatMoney after the ¥ prefix.
            eleWalletView.setName("电子帐户：¥" + FormatUtils.formatMoney(accountBalance));
        }

        // Certified users see realName and idNum joined by "|", so "R" and "N" give "R|N"; all
        // others see 未认证.
        idNumberView.setSubContent(currentUser.certified ? (currentUser.realName + "|" + currentUser.idNum) : "未认证");
        telephoneView.setName("已绑定手机：" + currentUser.mobile);
        // A set password shows 修改 in favorite_title_black and an unset one shows 设置 in
        // redtextColor; the colour is rewritten together with the text each time.
        loginPwdView.setSubContent(currentUser.loginPwdSet ? "修改" : "设置");
        loginPwdView.getSubContentTv().setTextColor(ColorUtils.getColorCompat(currentUser.loginPwdSet ? R.color.favorite_title_black : R.color.redtextColor));
        withdrawPwdView.setSubContent(currentUser.payPwdSet ? "修改" : "设置");
        withdrawPwdView.getSubContentTv().setTextColor(ColorUtils.getColorCompat(currentUser.payPwdSet ? R.color.favorite_title_black : R.color.redtextColor));

        // Both switches use the same pair of drawables, with the highlight drawable when the flag
        // is true.
        switchImage.setImageResource(currentUser.tradeTip ? R.drawable.avoid_pwd_handle_highlight : R.drawable.avoid_pwd_handle);
        ttsImage.setImageResource(currentUser.pushEnabled ? R.drawable.avoid_pwd_handle_highlight : R.drawable.avoid_pwd_handle);
    }

    /**
     * The annotation marks this handler for API 23, the level of the runtime permission request
     * made in the save-QR case.
     */
    @TargetApi(23)
    @Override
    public void onViewClicked(View v, int itemId) {
        // Cases are the ids of the views registered in bindListeners; any other id does nothing.
        switch (itemId) {

            //返回
            case R.id.ll_back:
                getActivity().finish();
                break;

            //用户名
            case R.id.uiv_username:
                // currentUser is reassigned from userLoader before its fields are read, so this
                // and the other reloading cases work on what userLoader returns, not on the object
                // the USER_INFO callback last filled.
                this.currentUser = userLoader.getUser();
                Intent goEdit_uname_pid_Intent = new Intent(activity, UpdateUnamePidActivity.class);
                Bundle Bundle_uname = new Bundle();
                Bundle_uname.putString("tag", "uname");
                Bundle_uname.putString("uname", currentUser.userName);
                goEdit_uname_pid_Intent.putExtras(Bundle_uname);
                startActivity(goEdit_uname_pid_Intent);
                break;
            //绑定手机
            case R.id.uiv_telephone:
                this.currentUser = userLoader.getUser();
                Intent intent = new Intent(activity, UpdatePhoneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone", currentUser.mobile);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            //绑定银行卡
            case R.id.uiv_bundcard:
                // Certified users go straight to the bank card list; otherwise the dialog depends
                // on the withdrawal password: type 1 asks only for certification, type 2 for the
                // password first and then certification.
                this.currentUser = userLoader.getUser();
                if (currentUser.certified) {
                    startActivity(new Intent(activity, MyBankCardAty.class));
                } else if (currentUser.payPwdSet) {
                    showAuthDialog(1);
                } else {
                    showAuthDialog(2);
                }
                break;
            //修改登录密码
            case R.id.uiv_loginpwd:
                // The login and withdrawal password rows share UpdatePwdActivity and differ only
                // by the tag extra, loginpwd here and paypwd below.
                Intent Login_pwd_Intent = new Intent(activity, UpdatePwdActivity.class);
                Bundle Login_pwd_Bundle = new Bundle();
                Login_pwd_Bundle.putString("tag", "loginpwd");
                Login_pwd_Intent.putExtras(Login_pwd_Bundle);
                startActivity(Login_pwd_Intent);
                break;
            //修改提现密码
            case R.id.uiv_withdrawpwd:
                Intent Withdraw_pwd_Intent = new Intent(activity, UpdatePwdActivity.class);
                Bundle Withdraw_pwd_Bundle = new Bundle();
                Withdraw_pwd_Bundle.putString("tag", "paypwd");
                Withdraw_pwd_Intent.putExtras(Withdraw_pwd_Bundle);
                startActivity(Withdraw_pwd_Intent);
                break;
            //退出登录
            case R.id.ll_login_out:

                apiClient.logout();
                break;
            //交易提醒开关
            case R.id.ivSwitch:
                // Both switches only send a request here; the image changes in the response
                // callback.
                toggleTradeTip();
                break;
            case R.id.iv_needtts:
                togglePush();
                break;
            //版本升级
            case R.id.uiv_versionup:
                checkAppConfig();
                break;

            case R.id.uiv_dianzixieyi:
                // Sends contType=01 as a query parameter; a browser view opens only when
                // contractUrl is non-empty, otherwise the tap has no visible effect.
                HttpHelper.get(ServerUrls.OrderUrls.CONTRACT + "?contType=01", new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        String URL = getString(result, "contractUrl");
                        if (!"".equals(URL)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(URL));//url为你要链接的地址
                            startActivity(intent);
                        }
                    }
                });
                break;
            //关于我们
            case R.id.uiv_aboutus:
                Intent goAboutIntent = new Intent(activity, AboutUsActivity.class);
                startActivity(goAboutIntent);
                break;
            //保存二维码图片
            case R.id.save_QR_code:
                // Captured before the permission check so the same bitmap can be saved from
                // onRequestPermissionsResult once access is granted; the request code 1 used below
                // must match the case handled there.
                qrBitmap = ImageUtils.captureView(qrLayout);
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // A null capture shows bitmapError instead of saving.
                    if (qrBitmap != null)
                        ImageUtils.saveImageToGallery(qrBitmap, "screenshot.JPEG", getActivity());
                    else
                        Toast.makeText(getActivity(), "bitmapError", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.uiv_ele_wallet:
                startActivity(new Intent(activity, SellerEleWalletAty.class));
                break;
            case R.id.uiv_cashier:
                // A user with the cashier role stays on this screen; only other users open
                // MyCashierActivity.
                if (!isCashierRole)
                    startActivity(new Intent(activity, MyCashierActivity.class));
                break;
            case R.id.uiv_idnumber:
                this.currentUser = userLoader.getUser();
                // Certified users get no action; uncertified users with a withdrawal password go
                // directly to CertificationAty, while those without one get dialog type 2, as on
                // the bank card row.
                if (!currentUser.certified) {
                    if (currentUser.payPwdSet)
                        startActivity(new Intent(activity, CertificationAty.class));
                    else
                        showAuthDialog(2);
                }
                break;
        }
    }

    /**
     * description ： 检查应用配置（版本升级入口）
     */
    public void checkAppConfig() {
        // Reached from the version row's click; it gathers the channel name and the JPUSH_APPKEY
        // and WX_APPID metadata, then hands the check to the shared CommonAction instance with
        // null as the first argument.
        String channelName = ScreenUtil.getChannelName(activity.getApplicationContext());
        String appkey = ScreenUtil.getMetaData("JPUSH_APPKEY");
        String appId = ScreenUtil.getMetaData("WX_APPID");
        CommonAction.getInstance().checkAppConfig(null, channelName, appkey, appId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, issued by the save-QR click, is handled; any other code falls to
        // default and does nothing.
        switch (requestCode) {
            case 1:
                // An empty grantResults, which Android delivers when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限被用户同意之后的操作
                    if (qrBitmap != null)
                        ImageUtils.saveImageToGallery(qrBitmap, "screenshot.JPEG", getActivity());
                    else
                        Toast.makeText(getActivity(), "bitmapError", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "权限被拒绝了", 0).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * type 1 leads to CertificationAty and type 2 to UpdatePwdActivity with tag paypwd and
     * goCertification true; onViewClicked passes only 1 or 2, and the title and the positive
     * action branch on the same value.
     */
    private void showAuthDialog(final int type) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    startActivity(new Intent(activity, CertificationAty.class));
                    // The dialog is dismissed right after the new screen starts; the negative
                    // button only dismisses.
                    dialog.dismiss();
                } else if (type == 2) {
                    Intent intent = new Intent(activity, UpdatePwdActivity.class);
                    // Extras are put straight on the intent here, while the click handlers wrap
                    // them in a Bundle; either way the receiving activity finds the same tag key
                    // in its extras.
                    intent.putExtra("tag", "paypwd");
                    intent.putExtra("goCertification", true);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        if (type == 1) {
            builder.setTitle("尚未实名认证，请先进行实名认证！");
        } else if (type == 2) {
            builder.setTitle("请先设置提现密码并实名认证！");
        }
        builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv).show();
    }

    /**
     * Called through CommonFrgmAty.FragmentCallback; the data bundle is not read.
     */
    @Override
    public void back(Bundle data) {
        // Refreshes the user so the wallet row shows the server's walletAvailMoney.
        refreshUserInfo();
    }

    // 切换交易提醒
    private void toggleTradeTip() {
        // The request carries no desired state; the new value comes from isTradeTip in the
        // response, and the flag and image change only when the request succeeds.
        HttpHelper.get(ServerUrls.OrderUrls.TRADE_TIP_SWITCH, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                currentUser.tradeTip = getValue(1, result, "isTradeTip") == 1;
                switchImage.setImageResource(currentUser.tradeTip ? R.drawable.avoid_pwd_handle_highlight : R.drawable.avoid_pwd_handle);

                // An on or off word chosen from the new tradeTip value is passed to getValue
                // together with opMsg, and the result is shown as a toast.
                ToastUtils.show(activity, getValue(currentUser.tradeTip ? "开启" : "关闭", result, "opMsg"));
            }
        });
    }

    // 切换语音播报
    private void togglePush() {
        // Mirrors toggleTradeTip for the isPush flag and the ttsImage switch.
        HttpHelper.get(ServerUrls.OrderUrls.PUSH_SWITCH, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                currentUser.pushEnabled = getValue(1, result, "isPush") == 1;
                ttsImage.setImageResource(currentUser.pushEnabled ? R.drawable.avoid_pwd_handle_highlight : R.drawable.avoid_pwd_handle);

                // As above, the toast text comes from getValue with opMsg and an on or off word
                // chosen from the new pushEnabled value.
                ToastUtils.show(activity, getValue(currentUser.pushEnabled ? "开启" : "关闭", result, "opMsg"));
            }
        });
    }
}
