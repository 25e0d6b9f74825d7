/*
 * Shows the account screen: onCreateView inflates the layout, finds the rows, makes this fragment
 * their click listener and loads the cached UserInfo from UserSession. Each onResume asks the
 * server for the account status, fills the rows and overwrites the certified and payPwdSet flags
 * on that cached UserInfo. onClick reads those two flags to pick the next screen, or shows a
 * dialog that sends the user to certification or to pay-password setup first. back() takes a
 * changed name from the host activity and writes it to the row and the session.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.UserInfoView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的账户
 */
public class AccountInfoFragment extends Fragment implements
		View.OnClickListener, CommonFrgmAty.FragmentCallback {
	/**
	 * Layout inflated in onCreateView and returned as this fragment's view.
	 */
	private View rootView;
	private Activity activity;
	private UserInfoView usernameView, telephoneView, addressView,
			certificationView, bundCardView, bundIntegralView,
			twoKindsAccountView, loginPwdView, payPwdView,
			vipnoView;
	private LinearLayout backLayout, logoutLayout;
	private RelativeLayout headLayout;
	
	/**
	 * Cached user from the session; loadAccountInfo overwrites certified and payPwdSet, and
	 * onClick reads them, so its flags match the server only after the first response has arrived.
	 */
	private UserInfo userInfo;
	/**
	 * Session store that supplies userInfo and also saves it after each change.
	 */
	private UserSession userInfoStore;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root; the SuppressLint annotation silences the lint warning about this.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.account_person_frgm, null);
		// bindViews must run before bindClickListeners, because the latter calls
		// setOnClickListener on the fields that bindViews assigns; in the other order they are
		// still null and throw.
		bindViews(rootView); // 初始化视图
		bindClickListeners(); // 初始化点击事件
		userInfoStore = new UserSession(activity);
		// userInfo is set here, before the view is shown, so onClick and the response in
		// loadAccountInfo always find it assigned.
		userInfo = userInfoStore.getUser();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the rows, and the flags, when the user comes back
		// from a screen started here, such as the password or certification screens.
		loadAccountInfo();		
	}

	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		usernameView.setOnClickListener(this);
		telephoneView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		certificationView.setOnClickListener(this);
		bundCardView.setOnClickListener(this);
		bundIntegralView.setOnClickListener(this);
		twoKindsAccountView.setOnClickListener(this);
		loginPwdView.setOnClickListener(this);
		payPwdView.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	private void bindViews(View rootView) {
		backLayout = (LinearLayout) rootView.findViewById(R.id.ll_back);
		headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_headview);

		usernameView = (UserInfoView) rootView.findViewById(R.id.uiv_username);
		telephoneView = (UserInfoView) rootView
				.findViewById(R.id.uiv_telephone);
		addressView = (UserInfoView) rootView.findViewById(R.id.uiv_address);
		certificationView = (UserInfoView) rootView
				.findViewById(R.id.uiv_certification);
		bundCardView = (UserInfoView) rootView.findViewById(R.id.uiv_bundcard);
		bundIntegralView = (UserInfoView) rootView
				.findViewById(R.id.uiv_bundintegral);
		twoKindsAccountView = (UserInfoView) rootView
				.findViewById(R.id.uiv_twokindsaccount);
		loginPwdView = (UserInfoView) rootView.findViewById(R.id.uiv_loginpwd);
		payPwdView = (UserInfoView) rootView.findViewById(R.id.uiv_paypwd);
		vipnoView = (UserInfoView) rootView
				.findViewById(R.id.uiv_vipno);
		
		logoutLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_out);
	}

	@Override
	public void onClick(View v) {
		// Each id here matches a view wired in bindClickListeners; any other id falls to the empty
		// default.
		switch (v.getId()) {
		case R.id.ll_back:
			activity.finish();
			break;
		case R.id.rl_headview:
			ToastUtils.show(activity, "敬请期待");
			break;
		case R.id.uiv_username:
			// The name editor opens only when the cached name is not the empty string; it gets tag
			// "uname" and the current name.
			if (!"".equals(userInfo.userName)) {
				Intent uname_intent = new Intent(activity, UpdateUnamePidActivity.class);
				Bundle uname_data = new Bundle();
				uname_data.putString("tag", "uname");
				uname_data.putString("uname", userInfo.userName);
				uname_intent.putExtras(uname_data);
				startActivity(uname_intent);
			}
			break;
		case R.id.uiv_telephone:
			// The phone editor opens only for a non-null, non-empty mobile, which it receives
			// under "phone".
			if (userInfo.mobile != null && userInfo.mobile.length() != 0) {
				Intent phone_intent = new Intent(activity, UpdatePhoneActivity.class);
				Bundle phone_data = new Bundle();
				phone_data.putString("phone", userInfo.mobile);
				phone_intent.putExtras(phone_data);
				startActivity(phone_intent);
			}
			break;
		case R.id.uiv_certification:
			// Nothing happens once certified. Otherwise, with a pay password already set, the user
			// goes straight to CertificationAty; without one, dialog type 2 asks for the password
			// first.
			if (!userInfo.certified) {
				if (userInfo.payPwdSet) {
					// 已经设置密码未认证
					startActivity(new Intent(activity, CertificationAty.class));
				} else {
					// 设置密码并进行认证
					showAuthDialog(2);
				}
			}
			break;
		case R.id.uiv_bundcard:
			// Bank cards need certification. Example: certified false and payPwdSet true gives
			// dialog 1 (certify); both false gives dialog 2 (set the pay password, then certify).
			if (userInfo.certified) {
				startActivity(new Intent(activity, MyBankCardAty.class));
			} else {
				if (userInfo.payPwdSet) {
					// 已经设置密码未认证
					showAuthDialog(1);
				} else {
					// 设置密码并进行认证
					showAuthDialog(2);
				}
			}
			break;
		case R.id.uiv_twokindsaccount:
			if (userInfo.certified) {
				ToastUtils.show(activity, "敬请期待");
			}
			break;
		case R.id.uiv_loginpwd:
			// Both password rows open UpdatePwdActivity; the "tag" extra ("loginpwd" or "paypwd")
			// picks which password it edits.
			Intent updatePwd_intent = new Intent(activity, UpdatePwdActivity.class);
			Bundle bundle_pwd = new Bundle();
			bundle_pwd.putString("tag", "loginpwd");
			updatePwd_intent.putExtras(bundle_pwd);
			startActivity(updatePwd_intent);
			break;
		case R.id.uiv_paypwd:
			Intent updatePwd_intent_pay = new Intent(activity, UpdatePwdActivity.class);
			Bundle bundle_pwd_pay = new Bundle();
			bundle_pwd_pay.putString("tag", "paypwd");
			updatePwd_intent_pay.putExtras(bundle_pwd_pay);
			startActivity(updatePwd_intent_pay);
			break;
		case R.id.ll_login_out:
			new Navigator(activity).logout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * authType 1 shows the certification prompt, and its confirm button opens CertificationAty.
	 * authType 2 shows the pay-password prompt, and its confirm button opens UpdatePwdActivity for
	 * "paypwd" with goCertification true. onClick passes only these two values.
	 */
	private void showAuthDialog(final int authType) {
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
				if (authType == 1) {
					startActivity(new Intent(activity, CertificationAty.class));
					dialog.dismiss();
				} else if (authType == 2) {
					Intent setIntent = new Intent(activity, UpdatePwdActivity.class);
					// putExtra writes into the same extras bundle that putExtras fills in the
					// other branches, so the receiver reads "tag" the same way.
					setIntent.putExtra("tag", "paypwd");
					setIntent.putExtra("goCertification", true);
					startActivity(setIntent);
					dialog.dismiss();
				}
			}
		});
		if (authType == 1) {
			builder.setTitle("尚未实名认证，请先进行实名认证！");
		} else if (authType == 2) {
			builder.setTitle("请先设置支付密码并实名认证！");
		}
		// The dialog is built from a custom layout, with the ids of its content, confirm and
		// cancel views.
		builder.buildDialog(R.layout.dialog_certificate_layout,
				R.id.ivContent, R.id.sure_tv, R.id.cancel_tv).show();
	}
		
	@Override
	public void back(Bundle data) {
		if (data.containsKey("name")) {
			userInfo.userName = data.getString("name");
			userInfoStore.saveUser(userInfo);
			usernameView.setSubContent(userInfo.userName);
			
			AppLogger.warnTagged("BroadcastReceiver", "-----我是广播办到的啦啦啦~~~");
		}
	}
	
	private void loadAccountInfo() {
		// The map is empty, so the request carries no extra parameters.
		HashMap<String,String> params = new HashMap<String,String>();
		
		HttpHelper.get(ServerUrls.TradeUrls.queryCCionRequest, params, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject data) throws JSONException {
				AppLogger.warnTagged("我的账户", data.toString());
				
				String hasBindScore = getString(data, "hasBindScore");
				String hasCerted = getString(data, "hasCerted");
				String userCode = getString(data, "userCode");
				String cardCount = getString(data, "hasBindCard");
				String userName = getString(data, "userName");
				String hasSetPayPw = getString(data, "hasSetPayPw");
				String hasSetLoginPw = getString(data, "hasSetLoginPw");
				String telephone = getString(data, "telephone");
				
				// Each flag compares against "0" only, so any other value counts as set; for
				// example, hasCerted "1" marks the user certified.
				if ("0".equals(hasBindScore)) {
					bundIntegralView.setSubContent("未绑定");
				} else{
					bundIntegralView.setSubContent("已绑定");
				}
				
				if ("0".equals(hasCerted)) {
					certificationView.setSubContent("未认证");
					// certified is changed only in memory here; the saveUser calls in the
					// pay-password branch below persist the whole userInfo, this flag included.
					userInfo.certified = false;
				} else {
					// When certified, the row's label changes and its sub content is left as it
					// was.
					certificationView.setName("身份信息");
					userInfo.certified = true;
				}
				
				vipnoView.setSubContent(userCode);
				
				// The card count is shown as the server sent it.
				bundCardView.setSubContent(cardCount+"");
				
				usernameView.setSubContent(userName);
				
				telephoneView.setSubContent(telephone);

//				"hasSetLoginPw"-是否设置登录密码  "0" 表示未设置
				if ("0".equals(hasSetLoginPw)) {
					// An unset login password shows the first label in redtextColor; a set one
					// shows the other label in favorite_title_black.
					loginPwdView.setSubContent("设置");
					loginPwdView.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.redtextColor));
				} else {
					loginPwdView.setSubContent("修改");
					loginPwdView.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.favorite_title_black));
				}
				
//				"hasSetPayPw"-是否设置支付密码  "0" 表示未设置
				if ("0".equals(hasSetPayPw)) { 
					payPwdView.setSubContent("设置");
					userInfo.payPwdSet = false;
					// Both branches save, so later screens that read the session see the server's
					// payPwdSet value (and certified) without waiting for a new request.
					userInfoStore.saveUser(userInfo);
					payPwdView.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.redtextColor));
				} else{
					userInfo.payPwdSet = true;
					userInfoStore.saveUser(userInfo);
					payPwdView.setSubContent("修改");
					payPwdView.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.favorite_title_black));
				}
			}
		});
	}
}
