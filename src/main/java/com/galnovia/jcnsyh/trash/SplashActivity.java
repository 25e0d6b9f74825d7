/*
 * Shows a full-screen splash image, requests permissions, then runs a timed countdown that swaps
 * in a second image, shows two skip buttons and finally opens MainActivity. Outside debug mode the
 * countdown starts only when the proxy check returns false and either no su binary is found or the
 * user accepts the root dialog. init runs straight after, whatever the checks decide, setting up
 * image loading, fetching bank info into the shared C.info and Config fields, and setting
 * User.isLogin from the cached user. The stop flag, set by either button or by onDestroy, keeps
 * the countdown from opening MainActivity.
 */
package com.galnovia.jcnsyh.trash;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.MainActivity;
import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.Log;
import com.galnovia.jcnsyh.utils.NetworkUtils;
import com.galnovia.jcnsyh.utils.PermissionUtils;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements OnClickListener {

	private Activity instance = this;
	private Button btnGoNow, btn;
	private ImageView imageView;
	/**
	 * Read by the countdown callback; once true the callback keeps counting but no longer logs or
	 * opens MainActivity.
	 */
	private boolean stop = false;
	/**
	 * Stays 0 until the countdown swaps in the second image, so that swap happens at most once.
	 */
	private int index = 0;
	protected StartAtyServ sas;
	private UserServ us;
	private PermissionUtils mPermissionUtil;
	/**
	 * Permission result value
	 */
	private static final int PERMISSION_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(this).inflate(R.layout.activity_splash, null);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(view);

		btnGoNow = (Button) view.findViewById(R.id.btnGoNow);
		btn = (Button) view.findViewById(R.id.btn);
		// Both buttons stay hidden until the countdown shows them together with splash_1.
		btnGoNow.setVisibility(View.GONE);
		btn.setVisibility(View.GONE);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setBackgroundResource(R.drawable.splash_0);
		us = new UserServ(this);
		sas = new StartAtyServ(instance);

		Log.sysStart("Application set permission");
		mPermissionUtil = PermissionUtils.getInstance();
		mPermissionUtil.requestPermissions2(this, PERMISSION_CODE);
		btn.setOnClickListener(this);
		btnGoNow.setOnClickListener(this);
		if (!C.set.IS_DEBUG_MODE) {

			Log.sysStart("Application check proxy host");
			// When showProxyWarning returns true, gotoNextPage is not called on this path, so the
			// countdown never starts.
			if (!NetworkUtils.showProxyWarning(instance)) {

				Log.sysStart("Application check root");
				if (isRoot()) {
					CommonDialog.Builder builder = new CommonDialog.Builder(instance);
					// The "是" button, placed in the negative slot, continues to the countdown; the
					// "否" button, in the positive slot, ends the process with System.exit(0).
					builder.setMessage("检测到你的手机已经获取root权限，是否继续执行？").setNegativeButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoNextPage();
							dialog.dismiss();
						}
					}).setPositiveButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							System.exit(0);
						}
					});
					// 创建
					CommonDialog dialog = builder.create();

					// 显示
					dialog.show();
				} else {
					gotoNextPage();
				}
			}

		} else {
			gotoNextPage();
		}

		// Runs after the checks without waiting for the dialog or the countdown, so data loading
		// overlaps the splash.
		init();

	}

	/**
	 * 验证是否root权限
	 */
	private static boolean isRoot() {
		// Reports root when an su binary exists at either of the two checked paths; an exception
		// while checking leaves the result false.
		boolean res = false;
		try {
			if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
				res = false;
			} else {
				res = true;
			}
		} catch (Exception e) {

		}
		return res;
	}

	private void gotoNextPage() {

		// Each call of run() works on now, which starts at 7: calls one and two take now to 6 then
		// 5; call three sees now 5 with index 0, swaps to splash_1, shows the buttons and sets now
		// to 4; calls four to six label the skip button 4s, 3s and 2s; call seven labels it 1s,
		// takes now to 0 and opens MainActivity unless stop is set.
		Time.executeN(1000, 7, new Time.CallBack() {
			private int now = 7;

			@Override
			public void run() {
				// This branch decrements now itself and skips the stop check, so the image swap
				// still happens if a button was pressed earlier.
				if (index == 0 && now == 5) {
					index++;
					now--;
					btnGoNow.setVisibility(View.VISIBLE);
					btn.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.drawable.splash_1);
				} else {
					if (now <= 4) {
						btn.setText("跳过" + now + "s");
					}
					now--;
					if (stop == false) {
						if (now < 1) {
							Log.sysStart("Application welcome!!!");
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							startActivity(intent);
							// finish removes the splash from the back stack, so Back from
							// MainActivity does not return here.
							finish();
						} else {
							Log.sysStart("Application ---" + now + "---");
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Once the screen is gone, the countdown no longer opens MainActivity.
		stop = true;
		super.onDestroy();
	}

	private void needPermissItem() {

		Log.sysStart("Application init log");
		// 初始化log配置
		initLogConfig();

		Log.sysStart("Application init rsa");

		Log.sysStart("Application init imageUtils");
		// 初始化图像加载相关设置
		ImageUtils.initImageLoader(this);

		Log.sysStart("Application get bank data");
		// 获取行产品信息
		getBankLogo();
	}

	private void getBankLogo() {
		String requestUrl = UrlUtils.getInstance().getBankInfo();
		HttpServ httpServ = new HttpServ(instance);
		// Only the success callback is handled, and keys are read with optString, so a missing key
		// does not throw.
		httpServ.getHttp2(requestUrl, false, new HttpResponseOld() {
			@Override
			public void successOld(int what, String info) {
				try {
					JSONObject result = new JSONObject(info);
					String bankName = result.optString("bank_name");
					C.info.bankName = bankName;
					Config.bankCode = result.optString("code");
					String bankLogoUrl = result.optString("shop_card_logo");
					// The logo URL is Config.fileUrl plus a fixed upload path plus the file name
					// returned by the server.
					C.info.bankLogoUrl = Config.fileUrl + "/upload/bank/bank/shopcard/img/" + bankLogoUrl;
					// The bitmap is downloaded on a separate thread, off the callback's thread;
					// C.info.bankLogo keeps its previous value when loading returns null.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = ImageUtils.loadBitmap(C.info.bankLogoUrl);
							if (bitmap != null) {
								C.info.bankLogo = bitmap;
							}
						}
					}).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void init() {
		needPermissItem();

		Log.sysStart("Application get user data");
		// 获取user对象信息
		User user = us.getUser();
		// 查询缓存中是否有用户对象
		if (user.userType.length() > 0) {
			User.isLogin = true;
		} else {
			User.isLogin = false;
		}
		// 用户的登录状态
		if (!User.isLogin) {
			Log.sysStart("Application user is not logged-in");
		} else {
			// Only userType "01" triggers the member data request through UserServ.
			if ("01".equals(user.userType)) {
				Log.sysStart("Application user is person");
				// 查询会员信息
				us.getUserData();
			} else {
				Log.sysStart("Application user is not person");
			}
		}
		Log.sysStart("Application end");
	}

	private void initLogConfig() {
	}

	private void initJpush() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// Setting stop first keeps the still-running countdown from also opening MainActivity;
			// the two buttons differ only in the value passed to goMain.
			stop = true;
			sas.goMain(1);
			break;
		case R.id.btnGoNow:
			stop = true;
			sas.goMain(6);
			break;

		default:
			break;
		}
	}

}
