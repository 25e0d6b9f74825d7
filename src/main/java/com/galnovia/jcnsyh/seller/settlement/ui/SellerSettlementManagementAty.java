/*
 * Shows a seller's settlement flow list, filtered by a date range, under a header with the account
 * balance and a withdraw path. onCreate finds the views, builds a one-page ViewPager that holds a
 * SettlementListFragment, binds the clicks, registers a callback for intents whose action is this
 * class's canonical name, and creates the date popup. The fragment reads the public beginDate and
 * endDate fields when it loads. It sends back an intent with squareName and accountMoney, which
 * fills the header. Every reload passes "update" to the current fragment through ValueCallback, so
 * each page fragment must implement that interface.
 */
package com.galnovia.jcnsyh.seller.settlement.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.user.account.ui.UpdatePwdActivity;
import com.galnovia.jcnsyh.user.account.ui.WithdrawCashAty;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.util.Date;

public class SellerSettlementManagementAty extends
		BaseActivity2 implements View.OnClickListener {
	private LinearLayout backButton;
	private EditText beginDateEdit,endDateEdit;
	//viewpager处理
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	
	/**
	 * Index into fragments of the page now shown. selectTab sets it, and it picks which fragment
	 * receives "update".
	 */
	private int currentTab = 0;
	private LinearLayout topView;
	private LinearLayout leftTab;
	private LinearLayout rightTab;
	private TextView leftTabText;
	private TextView rightTabText;
	private ImageView leftIcon;
	private ImageView rightIcon;
	
	private TextView typeText;
	private TextView moneyText;
	private Button withdrawButton;
	
	/**
	 * Last balance shown, as the string FormatUtils produced. The withdraw click parses it back
	 * into a number.
	 */
	private String money = "";
	private Fragment[] fragments;

	/**
	 * Public so SettlementListFragment can read it for its request parameters. It stays empty
	 * until a begin date is picked.
	 */
	public String beginDate = "";
	public String endDate = "";
	private CalendarPopup datePicker;
	
	/**
	 * Which field the shared date popup writes to: 0 for the begin date, 1 for the end date. It is
	 * set just before the popup is shown.
	 */
	private int pickerTarget = 0;
	/**
	 * Captured once when the activity is built, so the cutoff in isDateRangeValid stays fixed for
	 * the activity's life rather than following the clock.
	 */
	private Date today = new Date();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_seller_settlement_management);
		
		findViews();
		initViewPager();
		bindListeners();
		// Intents with this action carry one of two things. An isWithDarw flag only reloads the
		// current page. Otherwise the intent carries squareName and accountMoney, which
		// SettlementListFragment sends after parsing a response, and the header is filled from
		// them.
		startActionCallback(new Intent(SellerSettlementManagementAty.class.getCanonicalName()), new ActionCallback() {

			@Override
			public void onAction(Intent intent) {
				boolean isWithdraw = intent.getBooleanExtra("isWithDarw", false);
				if (isWithdraw) {
					((ValueCallback)fragments[currentTab]).onReceiveValue("update");
				} else {
					// A missing accountMoney reads as 0, so the header then shows zero formatted
					// as money.
					money = FormatUtils.formatMoney(intent.getDoubleExtra("accountMoney", 0d));
					moneyText.setText(money);
					String name = intent.getStringExtra("squareName");
					// Only this one name is swapped for another label. Any other value is shown as
					// received.
					name = "电子钱包结算".equals(name) ? "电子帐户结算" : name;
					typeText.setText(name);
				}
			}
			
		});
		// Created here, before any tap on a date field can reach onClick, which uses the popup.
		initDatePicker();
	}
	
	/**
	 * Accepts a range only if both dates lie on the same side of the cutoff and begin is strictly
	 * before end. For example, two dates after the cutoff with begin one day before end pass. A
	 * range that straddles the cutoff fails, and so does one where begin equals end.
	 */
	private boolean isDateRangeValid(String begin,String end) {
		boolean isValidTimeRange;
		
		// The cutoff is today moved by -3 in whatever unit DateUtil.offsetDate uses. A date equal
		// to the cutoff is neither before nor after it, so such a range never passes.
		Date startDateDefaultForBussiness = DateUtil.offsetDate(today, -3);
		//起始及结束时间
		if (("").equals(begin) || ("").equals(end)) {
			// If either end is still unset there is no range, so the list is not reloaded.
			isValidTimeRange = false;
		} else if ((DateUtil.parseDate(begin, "yyyy-MM-dd").before(startDateDefaultForBussiness) && DateUtil.parseDate(end, "yyyy-MM-dd").before(startDateDefaultForBussiness)&& DateUtil.parseDate(begin, "yyyy-MM-dd").before(DateUtil.parseDate(end, "yyyy-MM-dd")))
				|| (DateUtil.parseDate(begin, "yyyy-MM-dd").after(startDateDefaultForBussiness) && DateUtil.parseDate(end, "yyyy-MM-dd").after(startDateDefaultForBussiness)&& DateUtil.parseDate(begin, "yyyy-MM-dd").before(DateUtil.parseDate(end, "yyyy-MM-dd")))) {
			isValidTimeRange = true;
		} else { 
			isValidTimeRange = false;
		}
		
		return isValidTimeRange;
	}
	
	private void initDatePicker() {
		// One popup serves both date fields, and pickerTarget decides which field and which date
		// value a selection fills.
		datePicker = new CalendarPopup(activityContext, new OnDateSelectListener() {

			@Override
			public void onDateSelected(String date) {
				switch (pickerTarget) {
				case 0:
					beginDate = date;
					beginDateEdit.setText(date);
					// The date is stored and shown even when the check fails, but the list only
					// reloads once both dates are set and the range passes. So the first of the
					// two picks shows the toast while the other field is still empty.
					if ("".equals(date) || !isDateRangeValid(beginDate,endDate)) {
						ToastUtils.show(activityContext, "请选择都在90天之前或90天之后的时间段");
					} else {
						((ValueCallback)fragments[currentTab]).onReceiveValue("update");	
					}
					break;
				case 1:
					endDate = date;
					endDateEdit.setText(date);
					if ("".equals(date) || !isDateRangeValid(beginDate, endDate)) {
						ToastUtils.show(activityContext, "请选择都在90天之前或90天之后的时间段");
					} else {
						((ValueCallback)fragments[currentTab]).onReceiveValue("update");
					}
					break;
				}
			}
		});
	}
	
	private void findViews() {
		//返回键
		backButton = (LinearLayout) findViewById(R.id.back);
		beginDateEdit = (EditText) findViewById(R.id.edit_date1);
		endDateEdit = (EditText) findViewById(R.id.etDate2);
		
		typeText = (TextView) findViewById(R.id.tv_type);
		moneyText = (TextView) findViewById(R.id.tv_money);
		withdrawButton = (Button) findViewById(R.id.btn_withdraw);
		
		topView = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview);
		viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		
		leftTabText = (TextView) findViewById(R.id.tv_left);
		rightTabText = (TextView) findViewById(R.id.tv_right);
		leftIcon = (ImageView) findViewById(R.id.iv_left);
		rightIcon = (ImageView) findViewById(R.id.iv_right);
		
		leftTab = (LinearLayout) findViewById(R.id.ll_left);
		rightTab = (LinearLayout) findViewById(R.id.ll_right);
		
		// Not focusable, so the fields can't be typed into. They still receive clicks, and onClick
		// opens the date popup from them.
		beginDateEdit.setFocusable(false);
		endDateEdit.setFocusable(false);
	}

	private void initViewPager() {
		// Accounts whose userType is not "01" see the right tab greyed, the same colour selectTab
		// uses for them.
		if(!"01".equals(requestHelper.userType)) {
			rightTabText.setTextColor(ColorUtils.getColorCompat(R.color.textgray_));
		}
		
		// The withdraw button starts hidden, and nothing in this class makes it visible again.
		withdrawButton.setVisibility(View.GONE);
		
		topView.setBackgroundResource(R.drawable.settlement_management_topbg2);
		
		// There is a single page, so 0 is the only valid value for currentTab.
		fragments = new Fragment[1];
		fragments[0] = new SettlementListFragment();
		
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// FragmentPagerAdapter reuses a fragment the FragmentManager already holds, for
				// example after the activity is recreated, instead of calling getItem. Writing the
				// result back keeps the array pointing at the attached instance, so "update"
				// reaches the fragment that is actually on screen.
				fragments[position] = (Fragment) super.instantiateItem(container, position);
				return fragments[position];
			}
		};
		
		viewPager.setAdapter(pagerAdapter);
		
		selectTab(0);
		
		// Posted to the UI queue so the first reload runs after onCreate has finished, rather than
		// during setup.
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				((ValueCallback)fragments[0]).onReceiveValue("update");
			}
		});
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(this);
		beginDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
		
		// Swiping to a page selects its tab and reloads that page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				selectTab(page);
				((ValueCallback)fragments[currentTab]).onReceiveValue("update");
			}
		});
	}

	public void onClick(View v) {
		// Drops a click that follows the previous one too quickly, as DebounceUtils judges it.
		if (DebounceUtils.isRapidClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back:
			SellerSettlementManagementAty.this.finish();
			break;
		case R.id.edit_date1:
			// Set before the popup opens so the next selection fills the begin field. Tapping
			// while the popup is open closes it instead.
			pickerTarget = 0;
			if(!datePicker.isShowing()) {
				datePicker.showAsDropDown(findViewById(R.id.llDate));
			} else {
				datePicker.dismiss();
			}
			break;
		case R.id.etDate2:
			pickerTarget = 1;
			if(!datePicker.isShowing()) {
				datePicker.showAsDropDown(findViewById(R.id.llDate));
			} else {
				datePicker.dismiss();
			}
			break;
		case R.id.btn_withdraw:
			if (!DebounceUtils.isRapidClick()) {
				// The balance comes from the formatted header text, with 0 as the fallback value,
				// so an unparsable balance fails the check below.
				double mayUseMoney = FormatUtils.parseValue(0d, money);
				// Anything below one cent counts as no balance.
				if (mayUseMoney < 0.01) {
					ToastUtils.show(activityContext, "您的余额不足，无法进行提现操作");
					return;
				}
				// Certified users go straight to WithdrawCashAty with the balance. Others get a
				// dialog: type 1 asks for certification when a pay password is already set, and
				// type 2 asks them to set the password first.
				if (requestHelper.certified) {
					startActivity(new Intent(activityContext, WithdrawCashAty.class).putExtra("mayUseMoney", mayUseMoney));
				} else {
					if (requestHelper.payPwdSet) {
						showWithdrawDialog(1);
					} else {
						showWithdrawDialog(2);
					}
				}
			}
			break;
		case R.id.ll_left:
			selectTab(0);
			((ValueCallback)fragments[currentTab]).onReceiveValue("update");
			break;
		case R.id.ll_right:
			// The right tab responds only for userType "01" and only when a second page exists.
			if("01".equals(requestHelper.userType) && fragments.length > 1) {
				selectTab(1);
				((ValueCallback)fragments[currentTab]).onReceiveValue("update");
			}
			break;
		default:
			break;
		}
	}
	
	//提现验证
	private void showWithdrawDialog(final int type) {
		// The dialog's message and its OK target depend on type. Type 1 opens CertificationAty.
		// Type 2 opens UpdatePwdActivity in pay-password mode with goCertification set. Any other
		// type leaves the message unset, and OK then does nothing.
		CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				if (type == 1) {
					startActivity(new Intent(activityContext, CertificationAty.class));
					dialog.dismiss();
				} else if (type == 2) {
					Intent intent = new Intent(activityContext, UpdatePwdActivity.class);
					intent.putExtra("tag", "paypwd");
					intent.putExtra("goCertification", true);
					startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		if (type == 1) {
			builder.setMessage("尚未实名认证，请先进行实名认证！");
		} else if (type == 2) {
			builder.setMessage("请先设置支付密码并实名认证！"); 
		}
        CommonDialog dialog = builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv);
		dialog.show();
	}
	
	private void selectTab(int page) {
		// currentTab is set before the pager moves, because callers send "update" to
		// fragments[currentTab] right after this returns.
		currentTab = page;
		viewPager.setCurrentItem(page);
		
		// Unselected right-tab colour is black for userType "01" and grey otherwise. The
		// unselected left tab is always black.
		int normalColor = R.color.textgray_;
		if ("01".equals(requestHelper.userType)) {
			normalColor = R.color.textblack;
		}
		
		leftTabText.setTextColor((page == 0) ? ColorUtils.getColorCompat(R.color.mainColor) : ColorUtils.getColorCompat(R.color.textblack));
		rightTabText.setTextColor((page == 1) ? ColorUtils.getColorCompat(R.color.mainColor) : ColorUtils.getColorCompat(normalColor));
	}
	
}
