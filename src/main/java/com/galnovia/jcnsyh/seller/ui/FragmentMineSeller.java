/*
 * Runs the seller home screen: a header with balance, turnover and rating, a main grid of feature
 * tiles, a pop-up "more" grid and an advert slider, all filled from server responses. On resume
 * with a network, initData requests shop info. Its success callback swaps to the success layout,
 * requests statistics, copies the profile into user and saves it, then builds both grids from the
 * module JSON held in shopModuleStr. A Handler reposts a runnable every TIME ms that polls sanmiao
 * for a fresh balance; onPause and onDestroy remove it. Button and tile clicks are debounced and
 * mostly refused while user.shopCode is empty.
 */
package com.galnovia.jcnsyh.seller.ui;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.karics.library.zxing.android.CaptureActivity;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.seller.analysis.ui.SellerAnalysisActivity;
import com.galnovia.jcnsyh.seller.cashierdesk.ui.SellerCashierDeskActivity;
import com.galnovia.jcnsyh.seller.checking.ui.SellerReconcileActivity;
import com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty;
import com.galnovia.jcnsyh.seller.goods.ui.SellerGoodsActivity;
import com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity;
import com.galnovia.jcnsyh.seller.order.ui.SellerOrdersActivity;
import com.galnovia.jcnsyh.seller.settlement.ui.SellerSettlementManagementAty;
import com.galnovia.jcnsyh.seller.submerchantflow.ui.SellerSubShopFlowAty;
import com.galnovia.jcnsyh.seller.verifyhistory.ui.SellerVerifyRecordsActivity;
import com.galnovia.jcnsyh.seller.vip.ui.SellerVipActivity;
import com.galnovia.jcnsyh.serv.action.CaptureSaoQRServ;
import com.galnovia.jcnsyh.shop.ui.EvaluateListActivity;
import com.galnovia.jcnsyh.ticket.verify.ui.SellerVerifyActivity;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BarService;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.message.ui.MessageActivity;
import com.galnovia.jcnsyh.utils.ApkUpdateManager;
import com.galnovia.jcnsyh.utils.C;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.NetworkUtils;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.TextUtil;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.IcoNumberLayout;
import com.galnovia.jcnsyh.view.StarBar;
import com.galnovia.jcnsyh.view.advertisement.SlideShowView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both the buttons (onClick) and the two grids (onItemClick), so each handler separates
 * its sources by view id.
 */
public class FragmentMineSeller extends BaseFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Failure layout; getShopInfoData's error callback and onResume without a network show it and
	 * hide ll_success, and a successful load reverses the swap.
	 */
	private LinearLayout ll_fial;
	private RelativeLayout ll_success;
	private LinearLayout ll_balance, ll_hot_btnbar;
	private LinearLayout ll_fial_click, ll_verify_code, ll_scan_verify, ll_tuijiankaika;
	private LinearLayout iv_setting;
	private Button btn_jiazai;
	private ImageView iv_kefu, iv_help;
	private IcoNumberLayout inl_xiaoxi;
	private ImageView iv_xiaoxi;
	private StarBar ratingbar; // 星级分

	// 商家统计
	private TextView tv_store_name, tv_role, tv_balance;
	private TextView tv_vip_money, tv_turnover, tv_score;

	protected String TAG = FragmentMineSeller.class.getName();
	private GridView gv;
	private GvAdapter mainAdapter;
	private LinearLayout ll_vip_money;

	// data
	private String kefuTelephone = "";
	/**
	 * These hold "--" until getShopStatisData overwrites them with response values.
	 */
	private String vipTotalMoney = "--";
	private String vipCount = "--";
	private String unReadMsgNum = "--";
	private String shopMark = "--"; // 商家星级

	/**
	 * Starts as user.shopId in initViews, is replaced by the shop info response in updateUser, and
	 * is rebuilt from user.shopId before the orders screen opens.
	 */
	private String shopId;

	// 二维码解码
	private static final int REQUEST_CODE_SCAN_MINE_SELLER = 2; // 二维码扫描，请求码
	private static final int REQUEST_CODE_SCAN_MEMBERCARD_SELLER = 3; // 二维码扫描获取名片
	/**
	 * 二维码解码请求标签
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";

	private LinearLayout iv_setting_no;

	private LinearLayout ll_title1;

	private MyScrollView seller_custom_scroll_view;

	private LinearLayout ll_space;

	private SlideShowView adview;
	/**
	 * Module switches from the shop info response, kept as text and parsed again by each grid
	 * builder; each key is compared with "01".
	 */
	private String shopModuleStr = "";
	private GridView gv_more;
	private RelativeLayout rl_more;
	private ImageView iv_close;
	private View v_close;
	private View v_line;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_seller;
	}

	@Override
	public void initViews() {
		// Starts the balance poll; onResume posts it again after onPause has removed it.
		handler.postDelayed(runnable, TIME);
		// Concatenating with "" turns the numeric shopId into text.
		shopId = "" + user.shopId;
		initView();
		initlisteners();

		// 启动后台服务并保持唤醒
		Intent startIntent = new Intent(getActivity(), BarService.class);
		// The wake lock is taken before the background service starts, and no code in this class
		// releases it.
		acquireWakeLock(getActivity());
		getActivity().startService(startIntent);

		Log.d("loginlogin", "FragmentMineSeller user 信息 telephone = " + us.getUser().telephone + "; userCode = " + us.getUser().code + "; isLogin = " + User.isLogin);
	}

	/**
	 * Static, so every instance shares one lock, and it is created at most once per process.
	 */
	public static PowerManager.WakeLock mWakeLock;

	/**
	 * The null check makes repeat calls do nothing once a lock exists. PARTIAL_WAKE_LOCK keeps the
	 * CPU running with the screen off, and ON_AFTER_RELEASE affects only the screen timeout when
	 * the lock is released.
	 */
	public static void acquireWakeLock(Context context) {
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WakeLock");
			if (null != mWakeLock) {
				mWakeLock.acquire();
			}
		}
	}

	@SuppressLint("NewApi")
	private boolean isNotificationEnabled(Context context) {

		String CHECK_OP_NO_THROW = "checkOpNoThrow";
		String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class<?> appOpsClass = null;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

			// The field is static, so the object passed to Field.get is ignored.
			int value = (Integer) opPostNotificationValue.get(Integer.class);
			return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, Integer.valueOf(uid), pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Must run before initlisteners, which attaches listeners to these views.
	 */
	private void initView() {
		ratingbar = findView(R.id.ratingbar);

		ll_fial = findView(R.id.ll_fial);
		v_line = findView(R.id.v_line);
		ll_success = findView(R.id.ll_success);
		ll_balance = findView(R.id.ll_balance);
		ll_hot_btnbar = findView(R.id.ll_hot_btnbar);
		ll_fial_click = findView(R.id.ll_fial_click);
		ll_verify_code = findView(R.id.ll_verify_code);
		ll_scan_verify = findView(R.id.ll_scan_verify);
		ll_tuijiankaika = findView(R.id.ll_tuijiankaika);
		iv_setting = findView(R.id.iv_setting);

		btn_jiazai = findView(R.id.btn_jiazai);
		iv_kefu = findView(R.id.iv_kefu);
		iv_help = findView(R.id.iv_help);
		inl_xiaoxi = findView(R.id.inl_xiaoxi);
		iv_xiaoxi = findView(R.id.iv_xiaoxi);
		tv_store_name = findView(R.id.tv_store_name);
		tv_role = findView(R.id.tv_role);
		tv_balance = findView(R.id.tv_balance);
		tv_vip_money = findView(R.id.tv_vip_money);
		ll_vip_money = findView(R.id.ll_vip_money);
		tv_turnover = findView(R.id.tv_turnover);
		tv_score = findView(R.id.tv_score);
		iv_setting_no = findView(R.id.iv_setting_no);
		gv = findView(R.id.gv);

		ll_title1 = findView(R.id.ll_title1);
		seller_custom_scroll_view = findView(R.id.seller_custom_scroll_view);
		ll_space = findView(R.id.ll_space);
		adview = findView(R.id.adview);
		gv_more = findView(R.id.gv_more);
		rl_more = findView(R.id.rl_more);
		iv_close = findView(R.id.iv_close);
		v_close = findView(R.id.v_close);
	}

	// 参数 userCode
	private void sanmiao() {
		// The balance poll; the runnable calls it every TIME ms with the user code as the only
		// query parameter.
		String url = UrlUtils.getInstance().getSanmiao() + "?userCode=" + user.code;

		hs.getHttp2(url, false, new HttpResponseOld() {
			@Override
			public void successOld(int what, String response) {
				Log.i("shuju", response);
				try {
					JSONObject data = new JSONObject(response);
					// msgList is read as text and parsed again as a JSON array.
					JSONArray array = new JSONArray(HttpResponse.getValue(data, "msgList"));

					// Only the last message counts. An empty list asks for index -1, and that
					// JSONException is caught, so the balance stays unchanged.
					JSONObject j = array.getJSONObject(array.length() - 1);
					String msgType = HttpResponse.getValue(j, "msgType");

					if ("02".equals(msgType)) {
						JSONObject ob = new JSONObject(HttpResponse.getValue(j, "msgContent"));
						String totalMoney = HttpResponse.getValue(ob, "totalMoney");
						String frozenMoney = HttpResponse.getValue(ob, "frozenMoney");
						// Available balance is total minus frozen; for example totalMoney "150.00"
						// and frozenMoney "30.5" give 119.5, stored in user.availMoney and shown
						// formatted after "¥".
						double dd = Double.parseDouble(totalMoney) - Double.parseDouble(frozenMoney);
						user.availMoney = String.valueOf(dd);
						tv_balance.setText("¥" + MathUtils.format(Double.valueOf(dd)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored; the next poll TIME ms later tries again.
			@Override
			public void error(int what, int errorCode, String msg) {

			}

		});

	}

	private void initlisteners() {
		ll_balance.setOnClickListener(this);
		ll_verify_code.setOnClickListener(this);
		ll_scan_verify.setOnClickListener(this);
		ll_tuijiankaika.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_setting_no.setOnClickListener(this);
		iv_kefu.setOnClickListener(this);
		btn_jiazai.setOnClickListener(this);
		iv_help.setOnClickListener(this);
		iv_xiaoxi.setOnClickListener(this);
		ll_fial_click.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		v_close.setOnClickListener(this);
		// Hides the header title once the scroll view moves down and shows it again when it
		// returns to the top (y of 0 or less).
		seller_custom_scroll_view.setOnScrollListener(new MyScrollView.OnScrollListener()
		{

			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy)
			{
				if(y > 0)
				{
					ll_title1.setVisibility(View.GONE);
				}
				else
				{
					ll_title1.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * 调用数据接口
	 */
	private void initData() {
		// Sets the badge from the cached unread count before fresh data arrives: -2 when noticeNum
		// is positive, otherwise -3. getShopStatisData repeats the same choice with the new count.
		inl_xiaoxi.setColor(Color.WHITE);
		inl_xiaoxi.setNumber(user.noticeNum > 0 ? -2 : -3);
		getShopInfoData();
	}

	/**
	 * Filled from the statistics response and passed as an extra when the reconcile tile opens
	 * SellerReconcileActivity.
	 */
	private String reconciliation = "";

	/**
	 * Loads the header figures, updates user and saves it. For shop types other than "03" it also
	 * writes the member count into the main grid, which needs mainAdapter already built.
	 */
	private void getShopStatisData() {
		String url = UrlUtils.getInstance().getShopStatisData();

		hs.getHttp2(url, true, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					user.availMoney = HttpResponse.getValue(data, "walletAvailMoney");
					user.turnover = Double.parseDouble(HttpResponse.getValue(data, "operateMoney"));
					vipTotalMoney = HttpResponse.getValue(data, "vipTotalMoney");
					vipCount = HttpResponse.getValue(data, "vipCount");
					unReadMsgNum = HttpResponse.getValue(data, "unReadMsgNum");
					shopMark = HttpResponse.getValue(data, "shopMark");
					// shopMark is kept both as text in the field and as a number in user.
					user.shopMark = Double.valueOf(shopMark);
					user.noticeNum = Integer.parseInt(unReadMsgNum);
					reconciliation = HttpResponse.getValue(data, "reconciliation");
					// The "03" grid has only three tiles, so shopVipCardNum, which reads index 4,
					// runs only for other shop types.
					if (!"03".equals(user.shopType)) {
						shopVipCardNum();
					}
					tv_balance.setText("¥" + MathUtils.format(user.availMoney));
					tv_turnover.setText("¥" + MathUtils.format(Double.valueOf(user.turnover)));
					tv_score.setText(MathUtils.format(Double.valueOf(user.shopMark), "0.#") + "分");
					double mark = MathUtils.parse(5.0, "" + user.shopMark).doubleValue();
					ratingbar.setStarMark((float) mark);

					// Same badge rule as initData, now using the unread count just parsed.
					if (user.noticeNum > 0) {
						inl_xiaoxi.setNumber(-2);
					} else {
						inl_xiaoxi.setNumber(-3);
					}
					us.saveUser(user);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 用户信息更新
	 * 
	 * @param data
	 */
	void updateUser(JSONObject data) {
		try {

			user.userName = HttpResponse.getValue(data, "userName");
			user.shopName = HttpResponse.getValue(data, "shopName");
			user.telephone = HttpResponse.getValue(data, "mobile");
			user.shopTelephone = HttpResponse.getValue(data, "mobile");
			user.userType = HttpResponse.getValue(data, "userType");
			user.shopType = HttpResponse.getValue(data, "shopType");
			user.hasLoginPwd = HttpResponse.getValue(data, "hasLoginPwd").equals("1");
			user.hasPayPwd = HttpResponse.getValue(data, "hasPayPW").equals("1");
			user.shopSquareType = HttpResponse.getValue(data, "squareType");
			user.isReceiveMsg = HttpResponse.getValue(data, "isReceiveMsg").equals("1");
			user.isNeedtts = HttpResponse.getValue(data, "isPush").equals("1");
			user.bankTel = HttpResponse.getValue(data, "bankTel");
			// The dial button uses this number; it stays empty until a shop info response arrives.
			kefuTelephone = HttpResponse.getValue(data, "bankTel");
			user.idNum = HttpResponse.getValue(data, "idNum");
			user.realName = HttpResponse.getValue(data, "realName");
			user.isSetCert = HttpResponse.getValue(data, "isUserCert").equals("1") ? true : false;
			shopId = HttpResponse.getValue(data, "shopId");
			user.shopId = Integer.parseInt(shopId);
			user.shopCode = HttpResponse.getValue(data, "shopCode");
			// The user is saved before the modules and adverts are read, so a JSONException from
			// shopAdvertList does not lose the profile fields.
			us.saveUser(user);

			shopModuleStr = data.optJSONObject("shopModules").toString();

			// A missing or non-array shopAdvertList throws here and is caught below, so the slider
			// is left as it was.
			updateAD(data.getJSONArray("shopAdvertList"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商店信息
	 */
	private void getShopInfoData() {
		// Entry point of each full refresh; initData calls it, and it is reached from onResume and
		// the two reload buttons.
		String url = UrlUtils.getInstance().getShopInfoData();
		hs.getHttp2(url, true, new HttpResponse() {
			@Override
			public void error(int what, int errorCode, String msg) {
				// A failed request shows the failure layout, whose ll_fial_click and btn_jiazai
				// call initData again.
				ll_fial.setVisibility(View.VISIBLE);
				ll_success.setVisibility(View.GONE);

				super.error(what, errorCode, msg);
			}

			@Override
			public void success(int what, JSONObject data) {
				ll_fial.setVisibility(View.GONE);
				ll_success.setVisibility(View.VISIBLE);
				// Statistics are requested first. Their callback reads mainAdapter, which
				// initGvAdapter below creates in the same callback.
				getShopStatisData();
				updateUser(data);
				updateView();
				// Runs after updateUser so shopModuleStr and shopType come from this response.
				initGvAdapter();

				new ApkUpdateManager(mContext).checkUpdate();
				tv_store_name.setText(user.shopName);

				// The more grid is built only for shop types other than "03"; the "03" main grid
				// has no "more" tile.
				if (!"03".equals(user.shopType)) {
					initGvMoreAdapter();
				}
				// The role label depends on userType: "03" gets the first prefix, every other
				// value the second.
				if ("03".equals(user.userType)) {
					tv_role.setText("店主：" + user.userName);
				} else {
					tv_role.setText("收银员：" + user.userName);
				}
			}

		});
	}

	/**
	 * Hides the member-money row and the hot button bar for shop type "03" and shows them
	 * otherwise.
	 */
	private void updateView() {
		if (!"03".equals(user.shopType)) {
			ll_vip_money.setVisibility(View.VISIBLE);
			ll_hot_btnbar.setVisibility(View.VISIBLE);
		} else {
			ll_vip_money.setVisibility(View.GONE);
			ll_hot_btnbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the main tiles. For shop types other than "03", each module key set to "01" gives the
	 * normal drawable and any other value the _disable one. Order matters: the member tile must
	 * stay at index 4 (settlement, cashier, loans, promotion, member) because shopVipCardNum
	 * writes there.
	 */
	private void initGvAdapter() {
		List<MainGvItem> list = new ArrayList<MainGvItem>();
		try {
			JSONObject jObj = new JSONObject(shopModuleStr);
			if (!user.shopType.equals("03")) {
				if (jObj.optString("01").equals("01")) {
					list.add(new MainGvItem("结算管理", R.drawable.settlement_management_ico, false));
				} else {
					list.add(new MainGvItem("结算管理", R.drawable.settlement_management_ico_disable, false));
				}
				if (jObj.optString("02").equals("01")) {
					list.add(new MainGvItem("收银台", R.drawable.seller_cashier, false));
				} else {
					list.add(new MainGvItem("收银台", R.drawable.seller_cashier_disable, false));
				}

				// userType "12" gets the disabled loans tile whatever module "13" says.
				if ("12".equals(user.userType)) {
					list.add(new MainGvItem("借贷款", R.drawable.seller_loans_disable, false));
				} else {
					if (jObj.optString("13").equals("01")) {
						list.add(new MainGvItem("借贷款", R.drawable.seller_loans, false));
					} else {
						list.add(new MainGvItem("借贷款", R.drawable.seller_loans_disable, false));
					}

				}

				if (jObj.optString("04").equals("01")) {
					// The promotion label is a styled CharSequence from TextUtil.getText rather
					// than plain text, with a different color resource for the enabled and
					// disabled cases.
					list.add(new MainGvItem(TextUtil.getText("促销", Color.WHITE, ColorUtils.getColorCompat(R.color.maintextColor)), R.drawable.seller_merchants, false));
				} else {
					list.add(new MainGvItem(TextUtil.getText("促销", Color.WHITE, ColorUtils.getColorCompat(R.color.thirdTextColor)), R.drawable.seller_merchants_disable, false));
				}

				if (jObj.optString("05").equals("01")) {
					list.add(new MainGvItem("我的会员", R.drawable.huiyuan, false));
				} else {
					list.add(new MainGvItem("我的会员", R.drawable.huiyuan_disable, false));
				}
				if (jObj.optString("06").equals("01")) {
					list.add(new MainGvItem("对账", R.drawable.seller_checking, false));
				} else {
					list.add(new MainGvItem("对账", R.drawable.seller_checking_disable, false));
				}
				if (jObj.optString("03").equals("01")) {
					list.add(new MainGvItem("经营分析", R.drawable.seller_business_analysis, false));
				} else {
					list.add(new MainGvItem("经营分析", R.drawable.seller_business_analysis_disable, false));
				}
				if (jObj.optString("08").equals("01")) {
					list.add(new MainGvItem("验证历史", R.drawable.seller_verify_history, false));
				} else {
					list.add(new MainGvItem("验证历史", R.drawable.seller_verify_history_disable, false));
				}
				// The "more" tile has no module check; tapping it opens rl_more.
				list.add(new MainGvItem("更多", R.drawable.more_ico, false));
				v_line.setVisibility(View.VISIBLE);
				gv.setBackgroundResource(R.color.divider2);
			} else {
				// Shop type "03" gets a fixed three-tile grid with no module checks and a white
				// background in place of the divider color.
				list.add(new MainGvItem("结算管理", R.drawable.settlement_management_ico, false));
				list.add(new MainGvItem("商户流水", R.drawable.seller_flow, false));
				list.add(new MainGvItem("对账", R.drawable.seller_checking, false));
				v_line.setVisibility(View.GONE);
				gv.setBackgroundResource(R.color.white);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new adapter replaces mainAdapter on each load, so shopVipCardNum writes into the list
		// now on screen.
		mainAdapter = new GvAdapter(mContext);
		mainAdapter.setList(list);
		gv.setAdapter(mainAdapter);
		gv.setOnItemClickListener(this);
	}

	/**
	 * Builds the "more" panel. The discount and co-brand card tiles always use their disabled
	 * drawables, so onItemClick ignores them.
	 */
	private void initGvMoreAdapter() {
		List<MainGvItem> list = new ArrayList<MainGvItem>();
		try {
			JSONObject jObj = new JSONObject(shopModuleStr);
			if (jObj.optString("09").equals("01")) {
				list.add(new MainGvItem("商品", R.drawable.seller_goods, false));
			} else {
				list.add(new MainGvItem("商品", R.drawable.seller_goods_disable, false));
			}
			
			list.add(new MainGvItem("折扣管理", R.drawable.shopper_zhekouguanli_disable, false));
			list.add(new MainGvItem("联名卡管理", R.drawable.shopper_vipguanli_disable, false));
			
			if (jObj.optString("12").equals("01")) {
				list.add(new MainGvItem("评价", R.drawable.seller_evaluate, false));
			} else {
				list.add(new MainGvItem("评价", R.drawable.seller_evaluate_disable, false));
			}
			if (jObj.optString("07").equals("01")) {
				list.add(new MainGvItem("订单", R.drawable.seller_order, false));
			} else {
				list.add(new MainGvItem("订单", R.drawable.seller_order_disable, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This adapter is not kept in a field; onItemClick gets it back through
		// gv_more.getAdapter().
		GvAdapter adapter = new GvAdapter(mContext);
		adapter.setList(list);
		gv_more.setAdapter(adapter);
		gv_more.setOnItemClickListener(this);
	}

	/**
	 * Binds a MainGvItem to shopper_gv_item: label, icon, "new" marker and member count.
	 */
	private class GvAdapter extends BaseAdapter<MainGvItem> {

		public GvAdapter(Context context) {
			super(context, R.layout.shopper_gv_item);
		}

		@Override
		public void getItemView(View v, List<MainGvItem> list, int position) {
			TextView tv = findView(v, R.id.tv);
			ImageView iv = findView(v, R.id.iv);
			ImageView iv_new = findView(v, R.id.iv_new);
			IcoNumberLayout inl_number = findView(v, R.id.inl_number);

			tv.setText(list.get(position).name);
			// Tiles whose icon is one of these drawables get thirdTextColor; others keep the color
			// the layout gives them.
			switch (list.get(position).ico) {
			case R.drawable.huiyuan_disable:
			case R.drawable.seller_business_analysis_disable:
			case R.drawable.seller_cashier_disable:
			case R.drawable.seller_checking_disable:
			case R.drawable.seller_evaluate_disable:
			case R.drawable.seller_goods_disable:
			case R.drawable.seller_loans_disable:
			case R.drawable.seller_merchants:
			case R.drawable.seller_order_disable:
			case R.drawable.seller_verify_history_disable:
			case R.drawable.settlement_management_ico_disable:
			case R.drawable.shopper_vipguanli_disable:
			case R.drawable.shopper_zhekouguanli_disable:
				tv.setTextColor(ColorUtils.getColorCompat(R.color.thirdTextColor));
				break;

			default:
				break;
			}
			iv.setImageResource(list.get(position).ico);
			iv_new.setVisibility(list.get(position).isNew ? View.VISIBLE : View.INVISIBLE);
			// 设置用户会员数量
			int vipNumber = ((MainGvItem) getItem(position)).vipNumber;
			// Counts up to 99 are shown as they are, and larger counts are passed as -1; for
			// example 37 shows 37 and 120 becomes -1. The default 0 applies to tiles that never
			// get a count.
			if (vipNumber <= 99) {
				inl_number.setNumber(vipNumber);
			} else {
				inl_number.setNumber(-1);
			}
		}
	}

	/**
	 * One tile. ico is both the image and the tile's identity: getItemView and onItemClick switch
	 * on it, so no two tiles may share a drawable.
	 */
	private class MainGvItem {

		CharSequence name;
		int ico;
		boolean isNew;
		int vipNumber = 0;

		public MainGvItem(CharSequence name, int ico, boolean isNew) {
			super();
			this.name = name;
			this.ico = ico;
			this.isNew = isNew;
		}
	}

	/**
	 * 商店会员数量
	 */
	private void shopVipCardNum() {
		List<MainGvItem> list = mainAdapter.getList();
		MainGvItem item = list.get(4);
		item.vipNumber = Integer.parseInt(vipCount);
		list.set(4, item);
		mainAdapter.setList(list);
		tv_vip_money.setText("¥" + MathUtils.format(vipTotalMoney));
	}

	/**
	 * Stops the slider, rebuilds three index-aligned lists (image, link, theme) from the adverts
	 * and restarts it. With no adverts the slider is hidden and ll_space takes its place.
	 */
	private void updateAD(JSONArray jArray) {
		if (adview != null) {
			adview.stopPlay();
		}
		try {
			ArrayList<String> goodsImgUrls = new ArrayList<String>();
			ArrayList<String> urls = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				String imgUrl = jObject.optString("pic");
				String url = jObject.optString("url");
				// A link shorter than 12 characters, such as an 11-character value, is stored as
				// null in place of the text.
				if (null == url || url.length() < 12) {
					url = null;
				}
				goodsImgUrls.add(imgUrl);
				urls.add(url);
				names.add(jObject.optString("theme"));
			}
			if (jArray.length() > 0) {
				adview.init(goodsImgUrls, urls, names);
				adview.setVisibility(View.VISIBLE);
				ll_space.setVisibility(View.GONE);
			} else {
				adview.setVisibility(View.GONE);
				ll_space.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive too close together are dropped before any other check.
		if (DebounceUtils.isRapidClick()) {
			return;
		}
		// An empty shop code blocks every button except the balance entry, the settings button and
		// the reload buttons. The other controls need the shop code.
		if (user.shopCode.length() == 0 && R.id.ll_balance != v.getId() && R.id.iv_setting != v.getId()
				&& R.id.btn_jiazai != v.getId() && R.id.ll_fial_click != v.getId()) {
			T.showShort(getActivity(), "商店编号为空");
			return;
		}
		switch (v.getId()) {
		// Opens CommonFrgmAty with 2, the same as iv_setting, but unlike iv_setting this button is
		// refused while shopCode is empty.
		case R.id.iv_setting_no:// 设置
			CommonFrgmAty.start(getActivity(), 2);
			break;
		case R.id.ll_fial_click:
			// Both reload targets run the full shop info request again.
			initData();
			break;
		case R.id.btn_jiazai: // 加载
			initData();
			break;

		case R.id.ll_balance: // 余额明细
			Intent intent2 = new Intent(mContext, SellerEleWalletAty.class);
			startActivity(intent2);
			break;
		case R.id.ll_verify_code: // 验证券码
			SellerVerifyActivity.start(getActivity());
			break;
		case R.id.ll_scan_verify: // 扫一扫
			final Intent intent_cap = new Intent(getActivity(), CaptureActivity.class);

			// 扫描界面标题
			intent_cap.putExtra("title", "扫一扫");
			// The decoded text comes back in onActivityResult under this request code.
			startActivityForResult(intent_cap, REQUEST_CODE_SCAN_MINE_SELLER);
			break;
		case R.id.ll_tuijiankaika: // 推荐开卡
			sas.goShopperRecommendOpenCard();
			break;
		case R.id.v_close:
		case R.id.iv_close:
			// The overlay v_close and the close icon both hide the "more" panel.
			rl_more.setVisibility(View.GONE);
			break;
		// 设置按钮
		case R.id.iv_setting:
			CommonFrgmAty.start(getActivity(), 2);
			break;
		case R.id.iv_kefu: // 客服
			// A null or blank number is refused. ACTION_DIAL only opens the dialer with the number
			// filled in, so it needs no call permission.
			if (kefuTelephone == null || "".equals(kefuTelephone.trim())) {
				T.showShort(mContext, "电话号码有误");
				return;
			}
			Intent intent3 = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + kefuTelephone);
			intent3.setData(data);
			startActivity(intent3);
			break;
		// 消息
		case R.id.iv_xiaoxi:
			Intent i = new Intent(getActivity(), MessageActivity.class);
			startActivity(i);
			break;
		// 帮助
		case R.id.iv_help:
			String url = UrlUtils.getInstance().shop_help();
			sas.goWebView(url, "帮助中心");
			break;
		default:
			break;
		}
	}

	/**
	 * 处理二维码扫描结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both scan request codes are handled the same way: the text stored under codedContent
		// goes to saoAll, and a false result shows the invalid-code message. data is read only
		// when the result is RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
		CaptureSaoQRServ csqs = new CaptureSaoQRServ(getActivity());
		if (getActivity().RESULT_OK == resultCode && REQUEST_CODE_SCAN_MINE_SELLER == requestCode) {
			String content = data.getStringExtra(DECODED_CONTENT_KEY);
			boolean b = csqs.saoAll(content);
			if (b == false) {
				T.showShort(getActivity(), "请扫描有效的二维码");
			}
		} else if (getActivity().RESULT_OK == resultCode && REQUEST_CODE_SCAN_MEMBERCARD_SELLER == requestCode) {
			String content = data.getStringExtra(DECODED_CONTENT_KEY);
			boolean b = csqs.saoAll(content);
			if (b == false) {
				T.showShort(getActivity(), "请扫描有效的二维码");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!NetworkUtils.isNetworkConnected(mContext)) {
			T.showShort(mContext, "好像没有网络噢");
			ll_success.setVisibility(View.GONE);
			ll_fial.setVisibility(View.VISIBLE);
		} else {
			handler.postDelayed(runnable, TIME);
			initData();
			setCheckUpdatePushId();
			

			if (!isNotificationEnabled(getActivity())) {
				// After the prompt is shown the flag is set to "YES" and saved, so this check
				// fails on later resumes and the dialog appears at most once.
				if ("".equals(User.isNotificationEnabled)) {
					showNotificationTipDialog();
					User.isNotificationEnabled = "YES";
					us.saveUser(user);
				}
			}
		}

	};

	/**
	 * Poll interval in milliseconds for the balance runnable.
	 */
	private int TIME = 3000;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// handler自带方法实现定时器
			try {
				// The runnable reposts itself before calling sanmiao, so the poll goes on even if
				// that call throws.
				handler.postDelayed(this, TIME);
				sanmiao();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onPause() {
		// Stops the balance poll while the fragment is paused; onResume posts it again.
		handler.removeCallbacks(runnable);
		super.onPause();
	};

	/**
	 * Stores the push registration id in C.registrationId and sends it as pushId. The response is
	 * only logged, and errors are ignored.
	 */
	private void setCheckUpdatePushId() {
		C.registrationId = JPushInterface.getRegistrationID(getActivity());
		String url = UrlUtils.getInstance().getCheckUpdatePushId() + "?pushId=" + C.registrationId;
		Log.i("pushId", C.registrationId);
		hs.getHttp2(url, true, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				Log.i("Application======registrationId", data.toString());
				Log.i("Application======registrationId", JPushInterface.getRegistrationID(getActivity()));
			}

			@Override
			public void error(int what, int errorCode, String msg) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long arg3) {
		if (DebounceUtils.isRapidClick()) {
			return;
		}
		if (user.shopCode.length() == 0) {
			T.showShort(getActivity(), "商店编号为空");
			return;
		}
		GvAdapter adapter = null;
		if (view.getId() == R.id.gv) {
			adapter = mainAdapter;
		} else if (view.getId() == R.id.gv_more) {
			adapter = (GvAdapter) gv_more.getAdapter();
		} else {
			return;
		}

		MainGvItem item = (MainGvItem) adapter.getList().get(position);
		Intent intent;
		switch (item.ico) {
		case R.drawable.huiyuan_disable:
		case R.drawable.seller_business_analysis_disable:
		case R.drawable.seller_cashier_disable:
		case R.drawable.seller_checking_disable:
		case R.drawable.seller_evaluate_disable:
		case R.drawable.seller_goods_disable:
		case R.drawable.seller_loans_disable:
		case R.drawable.seller_merchants_disable:
		case R.drawable.seller_order_disable:
		case R.drawable.seller_verify_history_disable:
		case R.drawable.settlement_management_ico_disable:
		case R.drawable.shopper_vipguanli_disable:
		case R.drawable.shopper_zhekouguanli_disable:
			return;
		case R.drawable.shopper_zhekouguanli:
		case R.drawable.shopper_vipguanli:
		case R.drawable.shopper_help:
			T.showShort(mContext, "敬请期待");
			return;
		case R.drawable.settlement_management_ico:// 结算管理
			intent = new Intent(getActivity(), SellerSettlementManagementAty.class);
			startActivity(intent);
			break;
		case R.drawable.seller_cashier: // 收银台
			// Shop type "03" gets a message here instead of the cashier screen.
			if (user.shopType.equals("03")) {
				T.showShort(mContext, "平台商户暂不提供此服务");
			} else {
				intent = new Intent(getActivity(), SellerCashierDeskActivity.class);
				startActivity(intent);
			}
			break;
		case R.drawable.seller_merchants: // 促销
			intent = new Intent(getActivity(), MemberHistoryActivity.class);

			startActivity(intent);
			return;
		case R.drawable.huiyuan: // 我的会员
			intent = new Intent(getActivity(), SellerVipActivity.class);
			startActivity(intent);
			break;
		case R.drawable.seller_checking: // 对账
			intent = new Intent(getActivity(), SellerReconcileActivity.class);
			intent.putExtra("reconciliation", reconciliation);
			startActivity(intent);
			break;
		case R.drawable.seller_loans: // 借贷款
			// A logged-out user is sent to login with "03", and the loan screen is not opened.
			if (!User.isLogin) {
				T.showShort(getActivity(), "请登录");
				sas.goLogin("03");
				return;
			}
			sas.goFastApplyLoan(1, 1);
			break;
		case R.drawable.seller_business_analysis: // 经营分析
			if (user.shopType.equals("03")) {
				T.showShort(mContext, "平台商户暂不提供此服务");
			} else {
				startActivity(new Intent(getActivity(), SellerAnalysisActivity.class));
			}
			break;
		case R.drawable.seller_verify_history: // 验证历史
			startActivity(new Intent(getActivity(), SellerVerifyRecordsActivity.class));
			break;
		case R.drawable.more_ico: // 更多
			rl_more.setVisibility(View.VISIBLE);
			break;
		case R.drawable.seller_goods: // 商品
			startActivity(new Intent(getActivity(), SellerGoodsActivity.class));
			break;
		case R.drawable.seller_order: // 订单
			// Rebuilt from user.shopId so the orders screen gets the id saved by the last load.
			shopId = "" + user.shopId;
			if (shopId == null) {
				Toast.makeText(getActivity(), "网络错误 0010", Toast.LENGTH_SHORT).show();
				break;
			}
			intent = new Intent(getActivity(), SellerOrdersActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("shopId", shopId);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.drawable.seller_evaluate: // 评价
			intent = new Intent(getActivity(), EvaluateListActivity.class);
			Bundle bd = new Bundle();
			// The evaluation list gets the object type "02" and this shop's code.
			bd.putString("commObjType", "02");
			bd.putString("commObjCode", user.shopCode);
			intent.putExtras(bd);
			startActivity(intent);
			break;
		case R.drawable.seller_flow:
			startActivity(new Intent(getActivity(), SellerSubShopFlowAty.class));
			break;
		default:
			break;
		}
		// Only taps from the "more" grid close its panel; cases above that return early skip this
		// step.
		if(view.getId() == R.id.gv_more)
		{
			rl_more.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the notification tip built from dialog_certificate_layout; both buttons only close the
	 * dialog.
	 */
	private void showNotificationTipDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
		builder.setTitle("建议将该应用开启状态栏通知");

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		CommonDialog noticeDialog = builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv);
		noticeDialog.show();
	}
	
	@Override
	public void onDestroy() {
		// Removes the poll on destroy as well, so no callback runs after the fragment is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	};
}
