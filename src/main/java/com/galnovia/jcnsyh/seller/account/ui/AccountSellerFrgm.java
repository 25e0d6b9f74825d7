/*
 * Seller account page that reads the saved User through UserServ, draws it into UserInfoView rows,
 * and sends each row's click to the screen or dialog it opens. Users whose type parses to 12 are
 * treated as cashiers: onCreateView hides the seller rows, and initListeners gives the cashier row
 * no listener. Each onResume reloads the saved user, redraws the rows and the shop QR code, and
 * asks the server for certification flags, which are saved rather than redrawn. The two switches
 * flip mUser, save it at once, then report the new value to the server.
 */
package com.galnovia.jcnsyh.seller.account.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.WriterException;
import com.karics.library.zxing.encode.CodeCreator;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.seller.account.cashier.ui.MyCashierActivity;
import com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.aboutus.ui.AboutUsActivity;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.user.account.ui.MyBankCardAty;
import com.galnovia.jcnsyh.user.account.ui.UpdatePhoneActivity;
import com.galnovia.jcnsyh.user.account.ui.UpdatePwdActivity;
import com.galnovia.jcnsyh.user.account.ui.UpdateUnamePidActivity;
import com.galnovia.jcnsyh.utils.ApkUpdateManager;
import com.galnovia.jcnsyh.utils.AppManagerUtil;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.AppConfig;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.UserInfoView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSellerFrgm extends Fragment implements View.OnClickListener, CommonFrgmAty.FragmentCallback {
	/**
	 * Set once in onCreateView and then used to hide rows and skip listeners.
	 */
	private boolean isCashier = false;
	/**
	 * Reads and writes the locally saved User and is recreated in initData; the cert check and
	 * both toggles save through it.
	 */
	private UserServ us;
	/**
	 * Working copy of the saved user, replaced by initData and refreshUserData and changed in
	 * place by the cert check and both toggles before saving.
	 */
	private User mUser;
	private HttpServ hs;
	private View parentView;
	private Context mContext;
	private ImageView iv_QR, ivSwitch,iv_needtts;
	/**
	 * Cached from the user so click handlers can check them; an empty phone or name makes the
	 * matching row do nothing.
	 */
	private String telephone, uname, availMoney;
	private UserInfoView uiv_username, uiv_ele_wallet, uiv_cashier, uiv_telephone, uiv_loginpwd, uiv_withdrawpwd,
			uiv_versionup, uiv_aboutus,uiv_bundcard,uiv_idnumber;;
	private RelativeLayout rlSwitch,rl_needtts;
	private LinearLayout ll_back;
	private LinearLayout ll_login_out;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		parentView = LayoutInflater.from(mContext).inflate(R.layout.account_seller_frgm, null);
		us = new UserServ(mContext);
		mUser = us.getUser();
		// The user counts as a cashier only when MathUtils.parse(12, userType) yields 12; initData
		// compares the same call against 3.
		isCashier = MathUtils.parse(Integer.valueOf(12), mUser.userType).intValue() == 12 ? true : false;
		// initViews must run before initListeners and the block below, because both use the view
		// fields it fills.
		initViews(parentView);
		initListeners();
		// Cashiers lose the name, wallet and message-switch rows and the middle line, and the
		// cashier row's sub text is blanked.
		if (isCashier) {
			parentView.findViewById(R.id.v_middle_line).setVisibility(View.GONE);
			uiv_username.setVisibility(View.GONE);
			uiv_ele_wallet.setVisibility(View.GONE);
			rlSwitch.setVisibility(View.GONE);
			uiv_cashier.setSubContent("");
		}
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so values saved by activities launched from this page show when
		// the user comes back.
		initData();
	}

	private void initViews(View v) {
		uiv_username = (UserInfoView)v.findViewById(R.id.uiv_username);
		uiv_ele_wallet = (UserInfoView)v.findViewById(R.id.uiv_ele_wallet);
		uiv_cashier = (UserInfoView)v.findViewById(R.id.uiv_cashier);
		uiv_idnumber = (UserInfoView)v.findViewById(R.id.uiv_idnumber);
		uiv_bundcard = (UserInfoView)v.findViewById(R.id.uiv_bundcard);
		uiv_telephone = (UserInfoView)v.findViewById(R.id.uiv_telephone);
		uiv_loginpwd = (UserInfoView)v.findViewById(R.id.uiv_loginpwd);
		uiv_withdrawpwd = (UserInfoView)v.findViewById(R.id.uiv_withdrawpwd);
		uiv_versionup = (UserInfoView)v.findViewById(R.id.uiv_versionup);
		uiv_aboutus = (UserInfoView)v.findViewById(R.id.uiv_aboutus);
		
		rlSwitch = (RelativeLayout)v.findViewById(R.id.rlSwitch);
		rl_needtts = (RelativeLayout)v.findViewById(R.id.rl_needtts);
		ll_login_out = (LinearLayout) v.findViewById(R.id.ll_login_out);
		iv_QR = (ImageView)v.findViewById(R.id.iv_QR);
		ll_back = (LinearLayout) v.findViewById(R.id.ll_back);
		ivSwitch = (ImageView)v.findViewById(R.id.ivSwitch);
		iv_needtts = (ImageView)v.findViewById(R.id.iv_needtts);
	}

	private void initListeners() {
		uiv_username.setOnClickListener(this);
		uiv_ele_wallet.setOnClickListener(this);
		// Cashiers get no listener on the cashier row; the ID row depends on both this check and
		// the certification check below.
		if (!isCashier) {
			uiv_cashier.setOnClickListener(this);
			uiv_idnumber.setOnClickListener(this);
		}
		uiv_telephone.setOnClickListener(this);
		uiv_loginpwd.setOnClickListener(this);
		uiv_withdrawpwd.setOnClickListener(this);
		uiv_versionup.setOnClickListener(this);
		uiv_aboutus.setOnClickListener(this);
		uiv_bundcard.setOnClickListener(this);
		
		// Runs whatever the role, so an uncertified cashier's ID row is still clickable;
		// registering the same listener twice has no extra effect.
		if (!mUser.isSetCert) {
			uiv_idnumber.setOnClickListener(this);
		}
		
		ll_login_out.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		
		ivSwitch.setOnClickListener(this);
		iv_needtts.setOnClickListener(this);
	}

	private void initData() {
		// createQr reads mUser, which here still holds the user loaded by onCreateView or by the
		// previous initData.
		createQr();
		// A fresh read picks up anything saved since the last load, including flags saved by an
		// earlier cert check.
		us = new UserServ(mContext);
		User user = us.getUser();
		refreshUserData(user);
		mUser = user;
		
		// Asynchronous: its reply updates and saves mUser's flags but does not redraw the rows, so
		// the new flags show on the next initData or back().
		userCertCheck();
		
		// These repeat the names refreshUserData just set, and run for cashiers too even though
		// their name and wallet rows are hidden.
		uiv_username.setName(user.userName);
		uiv_telephone.setName("已绑定手机：" + user.shopTelephone);
		uiv_ele_wallet.setName("电子账户：¥" + MathUtils.format(user.availMoney));
		uname = user.userName;
		telephone = user.shopTelephone;
		// Type 3 shows the ID row and any other type hides it; the voice-broadcast row is shown in
		// both branches.
		if (MathUtils.parse(Integer.valueOf(12), mUser.userType).intValue() == 3) {
			uiv_idnumber.setVisibility(View.VISIBLE);
			rl_needtts.setVisibility(View.VISIBLE);
		}else {
			uiv_idnumber.setVisibility(View.GONE);
			rl_needtts.setVisibility(View.VISIBLE);
		}
		if (user.isSetCert) {
			uiv_idnumber.setName("身份认证");
		}
		// The version label shows the current version name, prefixed as a new-version notice in
		// the main colour when AppConfig.hasNewVersion is set; any exception leaves the label
		// unchanged.
		try {
			if (!AppConfig.hasNewVersion) {
				uiv_versionup.setSubContent("V" + AppManagerUtil.getVersionName(getActivity()));
			} else {
				uiv_versionup.setSubContent("有新版本(V" + AppManagerUtil.getVersionName(getActivity()) + ")", ColorUtils.getColorCompat(R.color.mainColor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户认证状态查询
	 * */
	private void userCertCheck() {
		String url = UrlUtils.getInstance().userCertCheck();
		hs = new HttpServ(mContext);
		hs.getHttp2(url, false, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// Each flag is false only when the value read is exactly "N", and "N" is also
					// passed as getValue's first argument; any other value counts as true.
					mUser.isSetCert = !"N".equals(getValue("N", data, "isCert"));
					mUser.hasPayPwd = !"N".equals(getValue("N", data, "isSetPwd"));
					mUser.isBindCard = !"N".equals(getValue("N", data, "isBindCard"));
					// Once certified, the ID row stops responding to clicks.
					if (mUser.isSetCert) {
						uiv_idnumber.setOnClickListener(null);
					}
					// Saving lets later reads through us, such as the ID-row click and back(), see
					// these flags.
					us.saveUser(mUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Copies the phone, name and balance into the cached fields, then draws the rows for the
	 * current role; a cashier gets only the cashier-row text instead of the name, wallet and ID
	 * rows.
	 */
	private void refreshUserData(User user) {
		// 刷新user对象
		telephone = user.shopTelephone;
		uname = user.userName;
		availMoney = user.availMoney;
		// 刷新界面
		if (isCashier) {
			uiv_cashier.setName(uname+"，您当前身份为收银员");
		} else {
			uiv_username.setName(uname);
			uiv_ele_wallet.setName("电子账户：¥" + MathUtils.format(availMoney));
			if(user.isSetCert) {
				uiv_idnumber.setName("身份认证");
				// A certified user's ID row shows the real name and ID number joined by "|".
				uiv_idnumber.setSubContent(user.realName+"|"+user.idNum);
			}else {
				uiv_idnumber.setSubContent("未认证");
			}
		}
		uiv_telephone.setName("已绑定手机：" + telephone);
		// An unset password shows "设置" in red and a set one shows "修改" in black; the pay-password
		// row below follows the same rule.
		if (!user.hasLoginPwd) {
			uiv_loginpwd.setSubContent("设置");
			uiv_loginpwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.redtextColor));
		} else {
			uiv_loginpwd.setSubContent("修改");
			uiv_loginpwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.favorite_title_black));
		}
		if (!user.hasPayPwd) {
			uiv_withdrawpwd.setSubContent("设置");
			uiv_withdrawpwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.redtextColor));
		} else {
			uiv_withdrawpwd.setSubContent("修改");
			uiv_withdrawpwd.getSubContentTv().setTextColor(ColorUtils.getColorCompat(R.color.favorite_title_black));
		}
		// Both switches show the highlighted handle when their flag is on.
		if (user.isReceiveMsg) {
			ivSwitch.setImageResource(R.drawable.avoid_pwd_handle_highlight);
		} else {
			ivSwitch.setImageResource(R.drawable.avoid_pwd_handle);
		}
		if (user.isNeedtts) {
			iv_needtts.setImageResource(R.drawable.avoid_pwd_handle_highlight);
		} else {
			iv_needtts.setImageResource(R.drawable.avoid_pwd_handle);
		}
		
		mUser = user;
	}

	// 构建二维码
	private void createQr() {
		iv_QR.setVisibility(View.VISIBLE);
		// The code is drawn only for a non-empty shop code; for code "A1" the encoded text is the
		// shopQrCode2 URL followed by "?code=A1", at 180 dp square.
		if (!"".equals(mUser.shopCode)) {
			try {
				Log.i("erweima", UrlUtils.getInstance().shopQrCode2());
				Bitmap bitmap = CodeCreator.createQRCode(UrlUtils.getInstance().shopQrCode2() + "?code=" + mUser.shopCode, DensityUtil.dip2px(180),DensityUtil.dip2px(180));
				iv_QR.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Drops clicks that DebounceUtils treats as a fast repeat.
		if (!DebounceUtils.isRapidClick()) {
			if (mUser.shopCode.length() == 0 && (v.getId() != R.id.ll_login_out) && (v.getId() != R.id.ll_back)) {
				// 商店编号为空时只允许登出和返回
				T.showShort(getActivity(), "商店编号为空");
				return;
			}
			switch (v.getId()) {
			case R.id.ll_login_out:
				Utils.loginOut(getActivity());
				break;
			case R.id.ll_back:
				getActivity().finish();
				break;
			case R.id.uiv_versionup:
				ApkUpdateManager apkUpdate = new ApkUpdateManager(mContext);
				apkUpdate.checkUpdate();
				break;
			case R.id.uiv_aboutus:
				Intent abuntusInt = new Intent(mContext, AboutUsActivity.class);
				startActivity(abuntusInt);
				break;
			case R.id.uiv_telephone:
				// The phone screen opens only when a bound number is cached and receives it under
				// "phone".
				if (telephone != null && telephone.length() != 0) {
					Intent it_widthraw = new Intent(mContext, UpdatePhoneActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("phone", telephone);
					it_widthraw.putExtras(bundle);
					startActivity(it_widthraw);
				}
				break;
			case R.id.uiv_cashier:
				Intent myCashierIntent = new Intent(mContext, MyCashierActivity.class);
				startActivity(myCashierIntent);
				break;
			case R.id.uiv_loginpwd:
				Intent loginIntent = new Intent(mContext, UpdatePwdActivity.class);
				// UpdatePwdActivity serves both passwords, told apart by the "tag" extra:
				// "loginpwd" here and "paypwd" for the withdrawal row.
				Bundle bundle = new Bundle();
				bundle.putString("tag", "loginpwd");
				loginIntent.putExtras(bundle);
				startActivity(loginIntent);
				break;
			case R.id.uiv_withdrawpwd:
				Intent loginIntent_pwd = new Intent(mContext, UpdatePwdActivity.class);
				Bundle bundle_pwd = new Bundle();
				bundle_pwd.putString("tag", "paypwd");
				loginIntent_pwd.putExtras(bundle_pwd);
				startActivity(loginIntent_pwd);
				break;
			case R.id.uiv_username:
				// The name editor opens only for a non-empty name and receives tag "uname" plus
				// the current name.
				if (uname != null && uname.length() != 0) {
					Intent it_updateuname = new Intent(mContext, UpdateUnamePidActivity.class);
					Bundle b_updateuname = new Bundle();
					b_updateuname.putString("tag", "uname");
					b_updateuname.putString("uname", uname);
					it_updateuname.putExtras(b_updateuname);
					startActivity(it_updateuname);
				}
				break;
			case R.id.uiv_ele_wallet:
				Intent it_ele = new Intent(mContext, SellerEleWalletAty.class);
				startActivity(it_ele);
				break;
			case R.id.uiv_bundcard:
				// Uses mUser's flags: a certified user goes to the card list; otherwise a user
				// with no pay password gets dialog 2 and one with a pay password gets dialog 1.
				if (mUser.isSetCert) {
					startActivity(new Intent(mContext, MyBankCardAty.class));
				} else {
					if (!mUser.hasPayPwd) {
						showCertificationDialog(2);
					} else {
						showCertificationDialog(1);
					}
				}
				break;
			case R.id.uiv_idnumber:
				// Reads the saved user rather than mUser. A certified user's click does nothing;
				// without a pay password dialog 2 is shown; otherwise the certification screen
				// opens directly with no dialog.
				User user = us.getUser();
				if (!user.isSetCert) {
					if (!user.hasPayPwd) {
						showCertificationDialog(2);
					}else {
						startActivity(new Intent(mContext, CertificationAty.class));
					}
				}
				break;
			case R.id.ivSwitch:
				updateMsgStatus();
				break;
			case R.id.iv_needtts:
				updateNeedTtsStatus();
				break;
			
			default:
				break;
			}
		}
	}
	
	/**
	 * 显示实名认证弹窗
	 * @param type 1：提示前去实名认证；	2：提示前去设置交易密码
	 * */
	private void showCertificationDialog(final int type){
		// The positive button opens the certification screen for type 1, or for type 2 opens the
		// pay-password screen with tag "paypwd" and goCertification set to true; the title follows
		// the same type.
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
				if (type == 1) {
					startActivity(new Intent(mContext, CertificationAty.class));
					dialog.dismiss();
				} else if(type == 2){
					Intent it = new Intent(mContext, UpdatePwdActivity.class);
					it.putExtra("tag", "paypwd");
					it.putExtra("goCertification", true);
					startActivity(it);
					dialog.dismiss();
				}
			}
		});
		if (type == 1) {
			builder.setTitle("尚未实名认证，请先进行实名认证！");
		}else if (type == 2) {
			builder.setTitle("请先设置提现密码并实名认证！");
		}
		// The layout and the ids of its content, confirm and cancel views are passed to the
		// builder to build the dialog.
		CommonDialog noticeDialog = builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv);
		noticeDialog.show();
	}
	private void updateNeedTtsStatus(){
		// The flag flips, the icon updates and the user is saved before the request is sent. The
		// server is told isPush=Y when voice broadcast is on and N when off; on a network error
		// only a toast is shown and the local value stays flipped.
		mUser.isNeedtts = !mUser.isNeedtts;
		if (mUser.isNeedtts) {
			iv_needtts.setImageResource(R.drawable.avoid_pwd_handle_highlight);
		} else {
			iv_needtts.setImageResource(R.drawable.avoid_pwd_handle);
		}
		us.saveUser(mUser);
		String s = mUser.isNeedtts ? "Y" : "N";
		hs = new HttpServ(mContext);
		String url = UrlUtils.getInstance().setPushMsgFlag() + "?isPush=" + s;
		hs.getHttp2(url, true, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					// Shows the server's "msg", with "操作成功" passed as getValue's first argument; a
					// JSON error shows "操作成功" as well.
					String msg = getValue("操作成功", data, "msg");
					T.showShort(mContext, msg);
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mContext, "操作成功");
				}
			}
			@Override
			public void error(int what, int errorCode, String msg) {
				// The base error handling runs before the toast.
				super.error(what, errorCode, msg);
				T.showShort(mContext, "网络不给力");
			}
		});
	}

	@Override
	public void back(Bundle bundle) {
		// Callback from the host activity: redraws the rows from the saved user without a new
		// server check.
		refreshUserData(us.getUser());
	}

	private void updateMsgStatus() {
		// Flips and saves before the request. The value sent is the reverse of the flag, so
		// turning messages on sends isClose=N and turning them off sends isClose=Y.
		mUser.isReceiveMsg = !mUser.isReceiveMsg;
		if (mUser.isReceiveMsg) {
			ivSwitch.setImageResource(R.drawable.avoid_pwd_handle_highlight);
		} else {
			ivSwitch.setImageResource(R.drawable.avoid_pwd_handle);
		}
		us.saveUser(mUser);
		String s = mUser.isReceiveMsg ? "N" : "Y";
		hs = new HttpServ(mContext);
		String url = UrlUtils.getInstance().updateMsgStatus() + "?isClose=" + s;
		// This callback gets the raw response text, which is parsed here.
		hs.getHttp2(url, true, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// optString gives an empty string for a missing key, so a toast appears only
					// when the server sent a non-empty message.
					if (msg != null && msg.length() > 0) {
						T.showShort(mContext, msg);
					}

					// optInt gives 0 when "result" is missing or not a number, which counts as
					// success below.
					int result = json.optInt("result");
					// A nonzero result reverts the stored flag and reloads the page through
					// initData. Zero leaves the toggled state as is.
					if (result != 0) {
						mUser.isReceiveMsg = !mUser.isReceiveMsg;
						us.saveUser(mUser);
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
