/*
 * Account profile screen: each row shows part of the user's data, and a tap opens the matching
 * edit screen or a prompt. onCreateView inflates and binds the rows, attaches listeners and loads
 * the cached User. onResume then shows the cached fields at once and replaces user with the server
 * copy when it arrives, so later clicks act on fresh flags. The certification, bank card and
 * points rows require real-name certification, which in turn requires a payment password; a
 * missing step leads to a dialog pointing to the next one. back receives a new name from the host
 * and saves it.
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
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.trash.AddressesActivity;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.ParamUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.UserInfoView;

public class AccountPersonFrgm extends Fragment implements View.OnClickListener,CommonFrgmAty.FragmentCallback {
	private Activity mContext;
	private View parentView;
	private UserInfoView uiv_username;//个人信息里的用户名
	private UserInfoView uiv_telephone;//个人信息里的手机号
	private UserInfoView uiv_address;//个人信息里的收货地址
	private UserInfoView uiv_certification;//个人信息里的身份认证
	private UserInfoView uiv_bundcard;//个人信息里的银行卡绑定
	private UserInfoView uiv_bundintegral;//个人信息里的积分绑定
	private UserInfoView uiv_twokindsaccount;//个人信息里的双账户管理
	private UserInfoView uiv_loginpwd;//个人信息里的登陆密码修改
	private UserInfoView uiv_paypwd;//个人信息里的支付密码修改
	private UserInfoView uiv_vipno;//个人信息里的VIP号码
	private RelativeLayout rl_headview;//头像
	private LinearLayout ll_back;
	private LinearLayout ll_login_out;//退出帐户
	private UserServ us;//用户操作
	private User user;//用户

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		parentView = LayoutInflater.from(mContext).inflate(R.layout.account_person_frgm, null);
		initView(parentView);
		addEvent();
		us = new UserServ(mContext);
		// user must be loaded here because onResume reads it right away and onClick relies on it
		// before the server reply arrives.
		user = us.getUser();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getHttpData();
	}
    /**获取网络数据**/
	private void getHttpData() {
		// Cached values appear first and the callback overwrites them; the VIP number comes only
		// from the cache, since the callback does not update it.
		uiv_username.setSubContent(user.userName);
		uiv_telephone.setSubContent(ParamUtils.maskPhone(user.telephone));
		uiv_vipno.setSubContent(user.code);
		us.getUserData(new ValueCallback<User>() {

			@Override
			public void onReceiveValue(User value) {
				// Replacing user makes the checks in onClick use the server's flags.
				user = value;
				uiv_username.setSubContent(value.userName);
				uiv_telephone.setSubContent(ParamUtils.maskPhone(value.telephone));
				String certification;
				// Once certified, the row shows the real name and ID number joined by "|" and its
				// click listener is removed, so tapping it no longer opens certification.
				if(value.isSetCert){
					certification = value.realName+"|"+value.idNum;
					uiv_certification.setSubContent(certification);
					uiv_certification.setName("身份认证");
					uiv_certification.setOnClickListener(null);
				}else{
					uiv_certification.setSubContent("未认证");
				}
				if(value.isBindIntegral){
					uiv_bundintegral.setSubContent("已绑定");
				}else{
					uiv_bundintegral.setSubContent("未绑定");
				}
				// The dual-account row shows the same text whatever the server returns.
				uiv_twokindsaccount.setSubContent("未开通");
				// A missing password is labelled in the red text colour; an existing one uses the
				// black title colour. The same rule applies to the payment password below.
				if(!value.hasLoginPwd){
					uiv_loginpwd.setSubContent("设置");
					uiv_loginpwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.redtextColor));
				}else{
					uiv_loginpwd.setSubContent("修改");
					uiv_loginpwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.favorite_title_black));
				}
				if(!value.hasPayPwd){
					uiv_paypwd.setSubContent("设置");
					uiv_paypwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.redtextColor));
				}else{
					uiv_paypwd.setSubContent("修改");
					uiv_paypwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.favorite_title_black));
				}
			}
		});
	}
	/** 事件监听 */
	private void addEvent() {
		ll_back.setOnClickListener(this);
		rl_headview.setOnClickListener(this);
		uiv_username.setOnClickListener(this);
		uiv_telephone.setOnClickListener(this);
		uiv_address.setOnClickListener(this);
		uiv_certification.setOnClickListener(this);
		uiv_bundcard.setOnClickListener(this);
		uiv_bundintegral.setOnClickListener(this);
		uiv_twokindsaccount.setOnClickListener(this);
		uiv_loginpwd.setOnClickListener(this);
		uiv_paypwd.setOnClickListener(this);
		ll_login_out.setOnClickListener(this);
	}
	/** 绑定控件 */
	private void initView(View v) {
		ll_back = (LinearLayout) v.findViewById(R.id.ll_back);
		rl_headview = (RelativeLayout) v.findViewById(R.id.rl_headview);
		uiv_username = (UserInfoView) v.findViewById(R.id.uiv_username);
		uiv_telephone = (UserInfoView) v.findViewById(R.id.uiv_telephone);
		uiv_address = (UserInfoView) v.findViewById(R.id.uiv_address);
		uiv_certification = (UserInfoView) v.findViewById(R.id.uiv_certification);
		uiv_bundcard = (UserInfoView) v.findViewById(R.id.uiv_bundcard);
		uiv_bundintegral = (UserInfoView) v.findViewById(R.id.uiv_bundintegral);
		uiv_twokindsaccount = (UserInfoView) v.findViewById(R.id.uiv_twokindsaccount);
		uiv_loginpwd = (UserInfoView) v.findViewById(R.id.uiv_loginpwd);
		uiv_paypwd = (UserInfoView) v.findViewById(R.id.uiv_paypwd);
		uiv_vipno = (UserInfoView) v.findViewById(R.id.uiv_vipno);
		ll_login_out = (LinearLayout) v.findViewById(R.id.ll_login_out);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
			case R.id.ll_back://返回
				mContext.finish();
				break;
			case R.id.rl_headview://选择更换头像
				com.galnovia.jcnsyh.utils.T.showShort(mContext, "敬请期待");			
				break;
			case R.id.uiv_username://修改用户名
				// Opens the rename screen unless the name is the empty string, passing tag "uname"
				// and the current name.
				if(!"".equals(user.userName)){
					intent = new Intent(mContext, UpdateUnamePidActivity.class);
					bundle = new Bundle();
					bundle.putString("tag", "uname");
					bundle.putString("uname", user.userName);
					intent.putExtras(bundle);
					startActivity(intent);
				}				
				break;
			case R.id.uiv_telephone://修改手机号
				// Changing the phone number requires a non-empty number on record.
				if(user.telephone != null && user.telephone.length() != 0){
					intent = new Intent(mContext, UpdatePhoneActivity.class);
					bundle = new Bundle();
					bundle.putString("phone", user.telephone);
					intent.putExtras(bundle);
					startActivity(intent);
				}				
				break;
			case R.id.uiv_address://前往收货地址页面
				startActivity(new Intent(mContext, AddressesActivity.class));
				break;
			case R.id.uiv_certification://身份认证
				// Certified users get no action here. Uncertified users go to certification only
				// if a payment password exists; otherwise they get dialog type 2.
				if(!user.isSetCert){
					if(user.hasPayPwd){
						startActivity(new Intent(mContext, CertificationAty.class));
					}else{
						showCertificationDialog(2);
					}
				}
				break;
			case R.id.uiv_bundcard://绑定银行卡
				// Certified users open their bank cards. Otherwise dialog type 1 asks for
				// certification when a payment password exists, and type 2 asks for the password
				// first.
				if(user.isSetCert){//已经身份认证，这进入银行卡绑定流程
					startActivity(new Intent(mContext, MyBankCardAty.class));
				}else{
					if(user.hasPayPwd){//没有身份认证，判断有没有设置支付密码
						showCertificationDialog(1);//已设置支付密码，提示先进行身份认证
					}else{//没有设置支付密码
						showCertificationDialog(2);//提示设置支付密码并以此身份认证
					}
				}
				break;
			case R.id.uiv_bundintegral://绑定积分
				if(user.isBindIntegral){//已绑定积分
					// Type 0 means already bound and type 1 means not bound but certified; for
					// example, isBindIntegral false with isSetCert true opens the screen with type
					// 1.
					startActivity(new Intent(mContext, BundIntegralAty.class).putExtra("type", 0));
				}else if(user.isSetCert){//没绑定积分并且已经进行了身份认证
					startActivity(new Intent(mContext, BundIntegralAty.class).putExtra("type", 1));
				}else{
					if(user.hasPayPwd){//没有身份认证，判断有没有设置支付密码
						showCertificationDialog(1);//已设置支付密码，提示先进行身份认证
					}else{//没有设置支付密码
						showCertificationDialog(2);//提示设置支付密码并以此身份认证
					}
				}
				break;
			case R.id.uiv_twokindsaccount://双账户管理
				// Only certified users get the toast; other users get no response.
				if(user.isSetCert){//已经进行了身份认证
					com.galnovia.jcnsyh.utils.T.showShort(mContext, "敬请期待");
				}
				break;
			case R.id.uiv_loginpwd://登录密码
				intent = new Intent(mContext, UpdatePwdActivity.class);
				bundle = new Bundle();
				bundle.putString("tag", "loginpwd");
				// hasoldpwd tells the password screen whether an old password exists; the payment
				// password case below passes hasPayPwd the same way.
				bundle.putBoolean("hasoldpwd", user.hasLoginPwd);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.uiv_paypwd://支付密码
				intent = new Intent(mContext, UpdatePwdActivity.class);
				bundle = new Bundle();
				bundle.putString("tag", "paypwd");
				bundle.putBoolean("hasoldpwd", user.hasPayPwd);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.ll_login_out://退出登录
				Utils.loginOut(getActivity());
				break;
			default:
				break;
		}
	}
	
	/**
	 * Type 1 confirms to the certification screen. Type 2 confirms to the payment password screen
	 * with goCertification set. With any other type the dialog has no title, and confirm neither
	 * navigates nor dismisses.
	 */
	private void showCertificationDialog(final int type){
		CommonDialog.Builder builder = new CommonDialog.Builder(mContext);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				if(type == 1){//前往身份认证
					startActivity(new Intent(mContext,CertificationAty.class));
					dialog.dismiss();
				}else if(type == 2){//前往设置密码
					Intent intent = new Intent(mContext, UpdatePwdActivity.class);
					intent.putExtra("tag", "paypwd");
					intent.putExtra("goCertification", true);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		if(type == 1){
			builder.setTitle("尚未实名认证，请先进行实名认证！");
		}else if(type == 2){
			builder.setTitle("请先设置支付密码并实名认证！");
		}
		CommonDialog noticeDialog = builder.buildDialog(R.layout.dialog_certificate_layout,
				R.id.ivContent, R.id.sure_tv, R.id.cancel_tv);
		noticeDialog.show();
	}
	
	@Override
	public void back(Bundle bundle) {
		// Only bundles carrying "name" are handled; the name is saved through UserServ so the
		// cached user keeps it, then shown in the row.
		if(bundle.containsKey("name")){
			user.userName = bundle.getString("name");
			us.saveUser(user);
			uiv_username.setSubContent(user.userName);	
			Log.i("BroadcastReceiver", "-----我是广播办到的啦啦啦~~~");
		}
	}
	
	
}
