/*
 * Builds the merchant home screen from a shop-info JSON object: header text, star rating, an
 * advert banner and two grids of menu tiles. The object comes either from the "shopInfo" argument
 * or from an HTTP request, and the same callback handles both. The callback copies its fields into
 * currentUser and saves it. Each tile is enabled or greyed by a SparseArray keyed by icon resource
 * id, parsed from the "funModules" array; that array is also cached in preferences so a newly
 * built adapter can read the last known list. Taps on enabled tiles and header views open other
 * screens, and QR scan results come back through onActivityResult.
 */
package com.galnovia.jcnsyh.seller.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.base.actions.QrCodeHandler;
import com.galnovia.jcnsyh.seller.analysis.ui.SellerAnalysisActivity;
import com.galnovia.jcnsyh.seller.cashierdesk.ui.SellerCashierDeskActivity;
import com.galnovia.jcnsyh.seller.coupon.CouponActivity;
import com.galnovia.jcnsyh.seller.discount.AddShopDiscountActivity;
import com.galnovia.jcnsyh.seller.etreasure.EtreasureActivity;
import com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty;
import com.galnovia.jcnsyh.seller.gathering.GatheringActivity;
import com.galnovia.jcnsyh.seller.goods.ui.SellerGoodsActivity;
import com.galnovia.jcnsyh.seller.marketing.ui.MemberHistoryActivity;
import com.galnovia.jcnsyh.seller.order.ui.SellerOrdersActivity;
import com.galnovia.jcnsyh.seller.settlement.ui.SellerSettlementManagementAty;
import com.galnovia.jcnsyh.seller.verifyhistory.ui.SellerVerifyRecordsActivity;
import com.galnovia.jcnsyh.seller.vip.ui.SellerVipActivity;
import com.galnovia.jcnsyh.seller.vip.ui.VipCardListAty;
import com.galnovia.jcnsyh.ticket.verify.ui.SellerVerifyActivity;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;
import com.galnovia.jcnsyh.uicommon.ui.CommonFrgmAty;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.user.message.ui.MessageActivity;
import com.galnovia.jcnsyh.utils.AppConfig;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.PhoneInfo;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.utils.SafeClickListener;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.IcoNumberLayout;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.StarBar;
import com.galnovia.jcnsyh.view.advertisement.ADView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerHomeFragment extends BaseFragment implements View.OnClickListener{
	
	protected String TAG = SellerHomeFragment.class.getName();
	
	/**
	 * Built once in initShopInfoLoader and reused by the retry button and by onResume, so both
	 * requests land in the same onSuccess/handleError pair.
	 */
	private ResponseCallback shopInfoCallback = null;
	/**
	 * Holds the argument JSON only until the first onResume, which clears it instead of
	 * requesting, so data just handed in is not fetched again at once.
	 */
	private String shopInfoJson = null;
	
	private LoadFrameLayout loadFrameLayout;
	
	private ADView adView;
	private StarBar ratingBar ;
	private TextView storeNameText ,roleText ,balanceText ,vipMoneyText ,revenueText ,scoreText,statusText;
	private LinearLayout balanceLayout ,hotButtonBar ,promoteLayout ,verifyCodeLayout ,scanVerifyLayout,vipMoneyLayout ,titleLayout ,spaceLayout ,statusLayout;
	private ImageView settingIcon ,serviceIcon ,messageIcon ,closeIcon ,helpIcon,statusIcon;
	private IcoNumberLayout messageCountLayout;
	
	private GridView menuGridView ,moreGridView;
	private MenuAdapter menuAdapter ,moreMenuAdapter;
	/**
	 * Set in onSuccess before the grids are rebuilt and read by MenuAdapter.bindView for the badge
	 * on the huiyuan tile.
	 */
	private int newMemberCount = 0;
	/**
	 * Lets the notification prompt in initErrorView appear at most once for this fragment
	 * instance.
	 */
	private boolean firstLaunch = true;
	/**
	 * Kept so showCertificateDialog can show the same dialog again instead of building a new one
	 * each time.
	 */
	private CommonDialog certificateDialog = null;
	private RelativeLayout moreLayout;
	private View closeViewDivider ,divider;
	/**
	 * Filled from the response and dialed from the iv_kefu button; stays null until the first
	 * successful load.
	 */
	private String bankTelephone;
	private CommonDialog signDialog = null;
	/**
	 * One grid tile. Its enabled icon id doubles as the key for its enable state and for the click
	 * dispatch; selected is recomputed on every bind.
	 */
	private class MenuItem{
		public MenuItem(String title ,int iconRes ,int disabledIconRes ,boolean showNew) {
			this.title = title;
			this.iconRes = iconRes;
			this.disabledIconRes = disabledIconRes;
			this.showNew = showNew;
		}
		String title;
		int iconRes;
		int disabledIconRes;
		boolean showNew;
		boolean selected;//对应状态是否高亮显示
	}
	/**
	 * Shared by both grids. Mode 1 (main grid) pads its count up to a multiple of three; mode 2
	 * (more grid) reports the real count.
	 */
	private class MenuAdapter extends BaseListAdapter<MenuItem>{

		private SparseArray<Integer> selectStates = null;//对应状态是否高亮显示
		private int mode = 1;
		public MenuAdapter(Context context ,int mode) {
			super(context, R.layout.shopper_gv_item);
			// Starts from the cached "funModules" preference, so tiles show the last known
			// permissions before a fresh response replaces them.
			selectStates = parseMenuStates(null);
			this.mode = mode;
		}
		
		/**
		 * 设置选中状态是否显示高亮，即是否允许点击
		 * @param states : key:图标资源id and value:int (1:selected)
		 */
		public void setSelectStates(SparseArray<Integer> states) {
			// Replaces the whole state map and redraws, so every tile's selected flag is worked
			// out again in bindView.
			this.selectStates = states;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			int count = super.getCount();
			// Example: 7 items gives 7 + 3 - 1 = 9, so two empty cells complete the last row; 9
			// items stays 9.
			if(mode == 1 && count%3 != 0){
				count = count + 3 - count%3;
			}
			return count;
		}
		
		@Override
		public void bindView(View view, List<MenuItem> list, int position) {
			TextView tv = (TextView) findCachedView(view, R.id.tv);
			ImageView iv = (ImageView) findCachedView(view, R.id.iv);
			ImageView ivNew = (ImageView) findCachedView(view, R.id.iv_new);
			IcoNumberLayout icoNumberLayout = (IcoNumberLayout) findCachedView(view, R.id.inl_number);
			// Positions at or past the list size are padding cells from getCount; they get no
			// text, icon or click binding here.
			if(position<list.size()){
				tv.setText(list.get(position).title);
				// Reset first so a tile stays disabled when the map is empty; it becomes enabled
				// only when its icon id maps to 1.
				list.get(position).selected=false;
				int iconRes = ((MenuItem)getItem(position)).iconRes;
				if(selectStates!=null && selectStates.size()>0){
					list.get(position).selected = selectStates.get(iconRes)==1;
				}
				// Enabled tiles show iconRes and disabled ones show disabledIconRes, so the icon
				// itself shows whether a tap will do anything.
				iv.setImageResource(list.get(position).selected ? iconRes : ((MenuItem) getItem(position)).disabledIconRes);
				ivNew.setVisibility(list.get(position).showNew? View.VISIBLE : View.INVISIBLE);
				// 会员小红点
				switch (iconRes) {
				case R.drawable.huiyuan:
					if (newMemberCount <= 99) 
						icoNumberLayout.setNumber(newMemberCount);
					else
						icoNumberLayout.setNumber(-1);
					break;
				default:
					icoNumberLayout.setNumber(-3);

					break;
				}
				bindClickListener(view);
			}
		}
		
		@Override
		protected void onItemClick2(View v, int position) {
			MenuItem item = (MenuItem) getItem(position);
			// Taps on disabled tiles are ignored. Dispatch is by icon id, so one handler serves
			// both grids.
			if(item.selected){
				Intent intent = null;
				switch (item.iconRes) {
					case R.drawable.settlement_management_ico:
						startActivity(new Intent(getActivity(), SellerSettlementManagementAty.class));
						break;
					case R.drawable.seller_cashier:
						startActivity(new Intent(getActivity(), SellerCashierDeskActivity.class));
						break;
					case R.drawable.seller_checking:
						startActivity(new Intent(getActivity(), SellerYearReconcileActivity.class));
						break;	
					case R.drawable.seller_verify_history:
						startActivity(new Intent(getActivity(), SellerVerifyRecordsActivity.class));
						break;
					case R.drawable.seller_goods:
						startActivity(new Intent(getActivity(), SellerGoodsActivity.class));
						break;
					case R.drawable.seller_merchants:
						intent = new Intent(getActivity(),MemberHistoryActivity.class);
						startActivity(intent);
						break;
					case R.drawable.seller_evaluate:
						// Opens the evaluation list through apiClient with the fixed code "02" and
						// the shop code cached from the last response.
						apiClient.openEvaluateList("02", currentUser.shopCode);
						break;
					case R.drawable.seller_loans:	//金融
						// Certified users open the loan screen. Others get the certification
						// dialog with isTipDialog false, which skips its hasProtocol check.
						if(currentUser.certified){
							startActivity(new Intent(getActivity(), SellerLoanAty.class));
						}else{
							showCertificateDialog(false);
						}
						break;
					case R.drawable.huiyuan:
						startActivity(new Intent(getActivity(), SellerVipActivity.class));
						break;
					case R.drawable.ecaifu:
						intent = new Intent(getActivity(),EtreasureActivity.class);
						startActivity(intent);
						break;
					case R.drawable.seller_order:
						intent = new Intent(getActivity(),SellerOrdersActivity.class);
						startActivity(intent);
						break;
					// Opens the more panel and returns early, so the hide below does not close it
					// again at once.
					case R.drawable.more_ico:
						moreLayout.setVisibility(View.VISIBLE);
						return;
					case R.drawable.shopper_zhekouguanli:
						intent = new Intent(getActivity(), AddShopDiscountActivity.class);
						startActivity(intent);
						break;
					case R.drawable.seller_business_analysis:
						 intent = new Intent(getActivity(),SellerAnalysisActivity.class);
						 startActivity(intent);
						break;
					case R.drawable.seller_billticket:
						 intent = new Intent(context,CouponActivity.class);
						 startActivity(intent);
						break;
					case R.drawable.shopper_vipguanli:
						 intent = new Intent(getActivity(),VipCardListAty.class);
						 startActivity(intent);
						break;
					}
					// Reached after every other enabled tile, including icon ids no case matches,
					// so a tap in the more panel also closes it.
					moreLayout.setVisibility(View.GONE);
				}
				
		}
		
	}
	
	@SuppressLint("UseSparseArrays")
	private SparseArray<Integer> parseMenuStates(String info){
		SparseArray<Integer> states = new SparseArray<Integer>();
		try{
			if(info==null){
				info = (String)PrefsUtils.getPref(activity, "funModules","[]");
			}
			JSONArray array = new JSONArray(info);
			List<String> modes = new ArrayList<String>();
	    	for(int i=0 ;i<array.length() ;i++){
	    		JSONObject object = array.getJSONObject(i);
	    		String mode = ResponseCallback.getString(object, "key");
	    		modes.add(mode);
	    	}
			////////////////////////////菜单模块////////////////////////////
	    	states.put(R.drawable.settlement_management_ico,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_cashier,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_business_analysis,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_merchants,getMenuValue(array,modes,""));
	    	states.put(R.drawable.huiyuan,getMenuValue(array,modes,""));
	    	states.put(R.drawable.ecaifu,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_order,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_verify_history,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_goods,getMenuValue(array,modes,""));
	    	
	    	states.put(R.drawable.shopper_zhekouguanli,getMenuValue(array,modes,""));
	    	states.put(R.drawable.shopper_vipguanli,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_evaluate,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_loans,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_checking,getMenuValue(array,modes,""));
	    	states.put(R.drawable.seller_billticket,getMenuValue(array,modes,""));
	    	
			
	    	//更多
	    	if((getMenuValue(array,modes,"")==1||getMenuValue(array,modes,"")==1
	    			||getMenuValue(array,modes,"")==1
	    			||getMenuValue(array,modes,"")==1
	    			||getMenuValue(array,modes,"")==1
	    			||getMenuValue(array,modes,"")==1)){
	    		// more_ico is enabled when at least one of the checks above returned 1, and
	    		// disabled otherwise.
	    		states.put(R.drawable.more_ico,1); 
	    	}else{
	    		states.put(R.drawable.more_ico,0);
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			
		}
		return states;
	}
	
	/**
	 * Finds the first entry whose key equals menuKey and returns its int "value". If a key appears
	 * twice, the first one wins. It returns 0 when the key is absent or when reading fails.
	 */
	private int getMenuValue(JSONArray array, List<String> modes ,String menuKey){
		int value=0;
		try{
			if(modes.indexOf(menuKey)  != -1){
				value =  array.getJSONObject(modes.indexOf(menuKey)).getInt("value");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			
		}
		return value;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_seller_yiwuling;
	}

	@Override
	public void initViews() {
		findViews();
		initErrorView();
		initShopInfoLoader();
		bindClickListeners();
		PhoneInfo.init(VtoBankApplication.getInstance());
	}
	
	/**
	 * 加载失败的错误视图
	 */
	private void initErrorView() {
		// The error view's retry button re-sends the shop-info request with the shared callback,
		// and its settings icon opens the same screen as the header's.
		View view = View.inflate(activity, R.layout.fragment_mine_seller_error, null);
		view.findViewById(R.id.ll_try_again).setOnClickListener(new SafeClickListener() {
			protected void onDebouncedClick(View v, int id) {
				if (shopInfoCallback != null) {
					HttpHelper.get(ServerUrls.OrderUrls.shopInfo, shopInfoCallback);
				}
			}
		});
		view.findViewById(R.id.iv_setting).setOnClickListener(new SafeClickListener() {
			@Override
			protected void onDebouncedClick(View v, int id) {
				CommonFrgmAty.start(getActivity(), 2);
			}
		});
		loadFrameLayout.setErrorView(view);
		
		// Shows the notification prompt only when notifications are off and it has not appeared
		// before for this instance; currentUser is then saved.
		if (!ScreenUtil.isNotificationEnabled(activity) && firstLaunch) {
			showStatusBarDialog();
			firstLaunch = false;
			userLoader.saveUser(currentUser);
		}
	}
	
	/**
	 * Both buttons only dismiss the dialog; it offers no shortcut to the settings screen.
	 */
	private void showStatusBarDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
		builder.setTitle("建议将该应用开启状态栏通知");
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		CommonDialog dialog = builder.buildDialog(R.layout.dialog_certificate_layout,R.id.ivContent , R.id.sure_tv ,R.id.cancel_tv );
		dialog.show();
	}

	private void findViews() {
		loadFrameLayout = (LoadFrameLayout) findView(R.id.lfl);
		ratingBar = (StarBar) findView(R.id.ratingbar);
		balanceLayout = (LinearLayout)findView(R.id.ll_balance);
		hotButtonBar = (LinearLayout)findView(R.id.ll_hot_btnbar);
		verifyCodeLayout = (LinearLayout)findView(R.id.ll_verify_code);
		scanVerifyLayout = (LinearLayout)findView(R.id.ll_scan_verify);
		promoteLayout = (LinearLayout)findView(R.id.ll_tuijiankaika);
		settingIcon = (ImageView)findView(R.id.iv_setting);
		serviceIcon = (ImageView)findView(R.id.iv_kefu);
		helpIcon = (ImageView)findView(R.id.iv_help);
		messageCountLayout = (IcoNumberLayout)findView(R.id.inl_xiaoxi);
		messageIcon = (ImageView)findView(R.id.iv_xiaoxi);
		storeNameText = (TextView)findView(R.id.tv_store_name);
		roleText = (TextView)findView(R.id.tv_role);
		balanceText = (TextView)findView(R.id.tv_balance);
		vipMoneyText = (TextView)findView(R.id.tv_vip_money);
		vipMoneyLayout = (LinearLayout) findView(R.id.ll_vip_money);
		revenueText = (TextView)findView(R.id.tv_revenue_count);
		scoreText = (TextView)findView(R.id.tv_score);
		menuGridView = (GridView) findView(R.id.gv);
		titleLayout = (LinearLayout) findView(R.id.ll_title1);
		spaceLayout = (LinearLayout) findView(R.id.ll_space);
		adView = (ADView) findView(R.id.adview);
		moreGridView = (GridView) findView(R.id.gv_more);
		moreLayout = (RelativeLayout) findView(R.id.rl_more);
		closeIcon = (ImageView) findView(R.id.iv_close);
		closeViewDivider = findView(R.id.v_close);
		statusLayout = (LinearLayout)findView(R.id.ll_statu);
		statusText = (TextView)findView(R.id.tv_statu);
		statusIcon = (ImageView)findView(R.id.iv_statu);
		divider = findView(R.id.v_line);
	}
	
	/**
	 * 加载商户信息加载器实现
	 */
	private void initShopInfoLoader() {
		// onSuccess order matters. User fields are cached first, because refreshHeader and the
		// dialogs read them. initMenuGrid must come before setSelectStates because it creates the
		// adapter. The user is saved before showSignDialog reads the protocol flags.
		shopInfoCallback = new ResponseCallback(){

			@Override
			public void onSuccess(JSONObject object) throws JSONException {
				loadFrameLayout.showContent();
				// 缓存用户信息
				currentUser.userType = getString(object, "userType"); // 用户类型
				currentUser.userName = getString(object, "userName");  //当前登陆用户名
				currentUser.mobile = getString(object, "mobile");
				currentUser.shopName = getString(object, "shopName");
				currentUser.shopType = getString(object, "shopType");
				currentUser.shopCode = getString(object, "shopCode");
				// Score defaults to 5.0 when absent and is later shown as text and as stars.
				currentUser.score = getValue(5.0,object, new String[]{}).doubleValue();
				currentUser.shopStatusText = getValue("",object, new String[]{});
				currentUser.certified = getValue(0,object, new String[]{}).intValue() == 1;
				// Real name and id number are read only for certified users; otherwise the values
				// already on currentUser are kept.
				if (currentUser.certified) {
					currentUser.realName = getString(object, "realName");
					currentUser.idNum = getString(object, "idNum");
				}
				currentUser.bankCardBound = getValue(0,object, new String[]{}).intValue() == 1;
				currentUser.shopPositionAuth = getValue(0,object, new String[]{}).intValue() == 1; 
				currentUser.shopAuthPerson = getValue(0,object, new String[]{}).intValue() == 1; 
				currentUser.cpsShop = getValue(0,object, new String[]{}).intValue() == 1; 
				currentUser.agent = getValue(0,object, new String[]{}).intValue() == 1; 
				currentUser.shopStatus = getString(object, "shopStatus");//商家入驻状态
				
				// Only in the first branch does the status row become clickable; its tap opens
				// MerchantEntryAgreement in onViewClicked.
				if("".equals(currentUser.shopStatus) && "03".equals(currentUser.userType)){
					statusIcon.setVisibility(View.VISIBLE);
					statusLayout.setClickable(true);
				}else{
					statusIcon.setVisibility(View.GONE);
					statusLayout.setClickable(false);
				}
				
				currentUser.merNo = getString(object, "");
				currentUser.termNo = getString(object, "");
				currentUser.disEndDate = getString(object, "disEndDate");  //折扣截止日期
				
				statusText.setText(currentUser.shopStatusText);
				
				// 补全界面信息
				double account = getValue(0.0,object, new String[]{}).doubleValue(); //电子钱包
				double vipMoney = getValue(0.0,object, new String[]{}).doubleValue(); //会员卡余额
				double orderCost = getValue(0.0,object, new String[]{}).doubleValue(); //订单收入
				newMemberCount = getValue(0,object, new String[]{}).intValue(); //新增会员数
				int memberShipCount = getValue(0,object, new String[]{}).intValue();
				bankTelephone = getString(object, "bankTelephone");
				// getArray's behaviour when the key is missing is not shown, and toString below
				// assumes a non-null array.
				JSONArray funModules = getArray(object, "funModules");
				
				////////////////////////////菜单模块////////////////////////////
				PrefsUtils.putPref(activity, "funModules", funModules.toString());
				
				// A fresh adapter is created on every response. Its constructor reads the
				// preference just written, and setSelectStates then parses the same string again.
				initMenuGrid();
				menuAdapter.setSelectStates(parseMenuStates(funModules.toString()));
		    	
				//////////////////////////广告banner///////////////////////////
				JSONArray advertArray = getArray(object, "shopAdverts");
				// A JSONException from an advert entry leaves onSuccess here, so the header,
				// protocol flags, save and sign dialog below are skipped for that response.
				loadAdverts(advertArray);
		    	
				
				// refreshHeader also builds the more grid, so the more panel's adapter is replaced
				// on every response as well.
				refreshHeader(account, orderCost, memberShipCount ,vipMoney);
				currentUser.hasProtocol = getValue("" ,object, new String[]{});
				currentUser.switchHasProtocol = getValue("" ,object, new String[]{});
				userLoader.saveUser(currentUser);
				showSignDialog();
			}
			
			// Shows the error view with its retry button after the base class handles the error.
			public void handleError(String httpCode, String errorMessage) {
				super.handleError(httpCode, errorMessage);
				loadFrameLayout.showError();
			}
		};
		
		// Argument JSON is fed to onSuccess synchronously. A JSONException from parsing or from
		// inside onSuccess clears shopInfoJson, so the next onResume asks the server instead.
		try{
			if(getArguments()!=null){
				shopInfoJson = getArguments().getString("shopInfo");
				if(shopInfoJson!=null){
					shopInfoCallback.onSuccess(new JSONObject(shopInfoJson));
				}
			}
		}catch(JSONException e){
			shopInfoJson = null;
		}
	}
	
	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners() {
		// Registers this fragment as the click listener for the header and panel views; their ids
		// are the ones switched on in onViewClicked.
		balanceLayout.setOnClickListener(this);
		verifyCodeLayout.setOnClickListener(this);
		scanVerifyLayout.setOnClickListener(this);
		promoteLayout.setOnClickListener(this);
		settingIcon.setOnClickListener(this);
		serviceIcon.setOnClickListener(this);
		helpIcon.setOnClickListener(this);
		messageIcon.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		closeViewDivider.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
	}
	
	/**
	 * Nine tiles in mode 1; nine is already a multiple of three, so the main grid gets no padding
	 * cells.
	 */
	private void initMenuGrid(){
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		menuItems.add(new MenuItem("", R.drawable.settlement_management_ico, R.drawable.settlement_management_ico_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_cashier, R.drawable.seller_cashier_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_checking, R.drawable.seller_checking_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_billticket, R.drawable.seller_billticket_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_goods, R.drawable.seller_goods_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_verify_history, R.drawable.seller_verify_history_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_loans, R.drawable.seller_loans_disable, false));
		menuItems.add(new MenuItem("", R.drawable.ecaifu, R.drawable.ecaifu_gray, false));
		menuItems.add(new MenuItem("", R.drawable.more_ico, R.drawable.more_ico_disable, false));
		menuAdapter = new MenuAdapter(activity,1);
		menuAdapter.setItems(menuItems);
		menuGridView.setAdapter(menuAdapter);
		divider.setVisibility(View.VISIBLE);
	}
	/**
	 * Six tiles in mode 2, shown inside moreLayout, which the more_ico tile opens.
	 */
	private void initMoreGrid(){
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		menuItems.add(new MenuItem("", R.drawable.seller_order, R.drawable.seller_order_disable, false));
		menuItems.add(new MenuItem("", R.drawable.shopper_zhekouguanli, R.drawable.shopper_zhekouguanli_disable, false));
		menuItems.add(new MenuItem("", R.drawable.shopper_vipguanli, R.drawable.shopper_vipguanli_disable, false));
		menuItems.add(new MenuItem("", R.drawable.huiyuan, R.drawable.huiyuan_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_business_analysis, R.drawable.seller_business_analysis_disable, false));
		menuItems.add(new MenuItem("", R.drawable.seller_merchants, R.drawable.seller_merchants_disable, false));
		
		moreMenuAdapter = new MenuAdapter(activity,2);
		moreMenuAdapter.setItems(menuItems);
		moreGridView.setAdapter(moreMenuAdapter);
	}
	
	/**
	 * The wallet balance is written only for userType "03". Shops of shopType "03" hide the
	 * member-card balance and the hot button bar. Both branches rebuild the more grid.
	 */
	private void refreshHeader(double accountBalance ,double orderCost ,int membershipCount ,double vipBalance) {
		storeNameText.setText(currentUser.shopName);
		if("03".equals(currentUser.userType)){
			roleText.setText(currentUser.userName + "");
			balanceText.setText(FormatUtils.formatMoney(accountBalance) + "");
		}else{
			roleText.setText(currentUser.userName+"");
		}
		revenueText.setText(FormatUtils.formatMoney(orderCost)+"");
		// Formatted with pattern "0.#", so 4.5 shows as "4.5" and 5.0 as "5".
		scoreText.setText(FormatUtils.formatNumber(currentUser.score, "0.#")+"");
		ratingBar.setStarMark((float)currentUser.score);
		messageCountLayout.setColor(Color.WHITE);
		// The message badge gets -2 when there are members and -3 otherwise; no count is shown.
		messageCountLayout.setNumber(membershipCount>0 ?-2:-3);

		if("03".equals(currentUser.shopType)){
			vipMoneyLayout.setVisibility(View.GONE);
			hotButtonBar.setVisibility(View.GONE);
			initMoreGrid();
		}else{
			vipMoneyLayout.setVisibility(View.VISIBLE);
			hotButtonBar.setVisibility(View.VISIBLE);
			vipMoneyText.setText(FormatUtils.formatMoney(vipBalance)+"");
			initMoreGrid();
		}
	}
	
	private void loadAdverts(JSONArray array) throws JSONException {
		final ArrayList<String> imgurls = new ArrayList<String>();
		final ArrayList<String> urls = new ArrayList<String>();
		final ArrayList<String> ds = new ArrayList<String>();
		for(int i=0 ;i<array.length() ;i++){
			JSONObject obj = array.getJSONObject(i);
			String imgurl = obj.optString("imageUrl");
			String url = obj.optString("url");
			if(url == null || url.length() < 12)url = null;
			imgurls.add(imgurl);
			urls.add(url);
			String da = obj.optString("theme");
			ds.add(da);
		}
		// An empty list hides the banner and shows the spacer instead, and auto-play is not
		// started.
		if(array.length()>0){
			adView.showImageList(imgurls ,-1);
			adView.startAutoPlay();
			adView.setOnClickItemListener(new ADView.OnItemClickListener() {
				@Override
				public void onItemClick(int position,View view) {
					// The click position indexes the same lists filled above, so images, links and
					// themes stay aligned.
					apiClient.openUrl(urls.get(position),ds.get(position));
				}
			});
			adView.setVisibility(View.VISIBLE);
			spaceLayout.setVisibility(View.GONE);
		}else{
			adView.setVisibility(View.GONE);
			spaceLayout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onViewClicked(View v, int id) {
		switch (id) {
		case R.id.v_close:
		case R.id.iv_close:
			moreLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_balance:
			startActivity(new Intent(activity, SellerEleWalletAty.class));
			break;
		case R.id.ll_verify_code: {
			SellerVerifyActivity.start(getActivity());
			break;
		}
		case R.id.ll_scan_verify:
			Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
			openCameraIntent.putExtra("title", "");
			// Request code 2 is sent, but onActivityResult does not check it, so any RESULT_OK
			// result is handled as a scan.
			startActivityForResult(openCameraIntent, 2);
			break;
		case R.id.ll_tuijiankaika:
			startActivity(new Intent(getActivity(), GatheringActivity.class));
			break;
		case R.id.iv_setting:
			CommonFrgmAty.start(getActivity(), 2);
			break;
		case R.id.iv_kefu:
			// A null, empty or blank number shows a toast and stops here, before dialPhone.
			if(bankTelephone==null || "".equals(bankTelephone.trim())){
				ToastUtils.show(activity, "电话号码有误");
				break;
			}
			CommonAction.getInstance().dialPhone(activity, bankTelephone);
			break;
		case R.id.iv_xiaoxi:
			startActivity(new Intent(getActivity(), MessageActivity.class));
			break;
		case R.id.iv_help:
			apiClient.openUrl(ServerUrls.H5PageUrls.shopHelpListPage,"");
			break;
		case R.id.ll_statu:
			startActivity(new Intent(activity, MerchantEntryAgreement.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shown when isTipDialog is false or hasProtocol is "1". A previously built dialog that is not
	 * on screen is shown again; otherwise a new one is built and stored. Its key listener consumes
	 * back and search, so those keys cannot close it.
	 */
	private void showCertificateDialog(boolean isTipDialog) {
		if ("1".equals(currentUser.hasProtocol) || !isTipDialog) {
			if (certificateDialog != null && !certificateDialog.isShowing()) {
				certificateDialog.show();
			} else {
				CommonDialog.Builder builder = new CommonDialog.Builder(activity);
				builder.setPositiveButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(activity, CertificationAty.class));
						dialog.dismiss();
					}
				});
				builder.setTitle("");
				certificateDialog = builder.buildDialog(R.layout.dialog_certificate_layout ,R.id.ivContent , R.id.sure_tv ,R.id.cancel_tv);
				certificateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false; // 默认返回 false
						}
					}
				});
				certificateDialog.show();
			}
		}
	}
	
	/**
	 * 提示商户去签约
	 */
	private void showSignDialog(){
		// Runs the certification prompt in tip mode first. The sign dialog appears only when
		// hasProtocol is "2" and switchHasProtocol is "1", and it is built once and then reused.
		// Its negative button opens MerchantEntryAgreement.
		showCertificateDialog(true);
		if("2".equals(currentUser.hasProtocol) && "1".equals(currentUser.switchHasProtocol)){
			if(signDialog!=null){
				if(!signDialog.isShowing()){
					signDialog.show();
				}
				return;
			}
			CommonDialog.Builder builder = new CommonDialog.Builder(activity);
			builder.setNegativeButton("", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(activity, MerchantEntryAgreement.class));
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setTitle("恭喜您通过我行审核，\n请点击“去签约”按钮，在完成在线签约后，您即可使用平台提供的收单功能、门店推广等服务！");
			signDialog = builder.buildDialog(R.layout.gosign_dialog ,R.id.tv_info,R.id.iv_close, R.id.btn);
			signDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		QrCodeHandler qrCodeHandler = new QrCodeHandler(getActivity());
		if (Activity.RESULT_OK == resultCode) {
			String codedContent = intent.getStringExtra("codedContent");
			if (!qrCodeHandler.handleQrCode(codedContent)) {
				if (isValidScanCode(codedContent)) {
					Intent intent2 = new Intent(getActivity(), GatheringActivity.class);
					intent2.putExtra("interType", 2);
					intent2.putExtra("codedContent", codedContent);
					startActivity(intent2);
				} else {
					ToastUtils.show(getActivity(), "请扫描有效的二维码");
				}
			}
		}
	}

	/**
	 * A code passes only when its length is between 16 and 24 inclusive and its first two
	 * characters pass the prefix test. For example, a 15-character code fails before the prefix is
	 * read.
	 */
	private boolean isValidScanCode(String codedContent) {
		boolean flag = true;
		if ((codedContent.length() < 16) || (codedContent.length() > 24)) {
			flag = false;
		} else {
			String substring = codedContent.substring(0, 2);
			if (!"".contains(substring) && !"".contains(substring)) {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onResume() {
		// Skips one request when argument JSON was just shown, then refreshes AppConfig and
		// uploads the push ids on every resume.
		super.onResume();
		if(shopInfoJson!=null){
			shopInfoJson = null;
		}else{
			HttpHelper.get(ServerUrls.OrderUrls.shopInfo, shopInfoCallback);
		}
		AppConfig.getInstance(activity).refresh();
		CommonAction.getInstance().uploadPushIds();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner while the fragment is paused; loadAdverts starts it again after the
		// next successful load with at least one advert.
		adView.stopAutoPlay();
	}
	
}
