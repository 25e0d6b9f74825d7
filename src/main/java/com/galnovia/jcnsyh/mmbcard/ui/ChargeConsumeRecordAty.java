/*
 * Shows an account's records in four swipeable pages, recharge, consume, refund and withdrawal,
 * held in a ViewPager. Each page is a prebuilt fragment, and its list index matches the tab
 * position that setColor uses. The tab header rows call setColor, which highlights one header,
 * shows its underline and moves the pager. The first tab comes from the "position" extra.
 * getAllMoneyData loads four summary totals into fields from a separate request.
 */
package com.galnovia.jcnsyh.mmbcard.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragmentActivity;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeConsumeRecordAty extends BaseFragmentActivity implements View.OnClickListener {
    private TextView
    tvChargeRecord,//充值记录
    tvConsumeRecord,//消费记录
    tvRefundRecord,//退款记录
    tvWithdrawRecord;//提现记录
    private View vChargeRecord,vConsumeRecord,vRefundRecord,vWithdrawRecord;
    /**
     * The order of this list fixes the page index: 0 recharge, 1 consume, 2 refund, 3 withdrawal.
     */
    private ArrayList<Fragment> fragments;
    private ViewPager consume_vp;
	private double moneyDepsit;//充值
	private double moneyDrawCash;//提现
	private double moneyConsume;//消费
	private double moneyRefund;//退款
	private LinearLayout ll_keyvalue;
	private TextView tv_key;
	private TextView tv_value;
	private String deposit_type_value;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_consume_record);
		initViews();
		initData();
		initListeners();
	}

	/**
	 * The pager adapter is set up before setColor runs, because setColor calls setCurrentItem on
	 * the pager.
	 */
	private void initData() {
		Bundle extras = getIntent().getExtras();
		deposit_type_value = extras != null ? extras.getString("deposit_type_value") : null;
		initViewPager();
		if (extras != null) {
			// Bundle.getInt returns 0 when "position" is absent, so an extras bundle without it
			// opens the recharge tab.
			int position = extras.getInt("position");
			setColor(position);
		} else {
			setColor(0);
		}

	}

	private void initViews() {
		tvChargeRecord = (TextView)findViewById(R.id.tvChargeRecord);
        tvConsumeRecord = (TextView)findViewById(R.id.tvConsumeRecord);
        tvRefundRecord = (TextView)findViewById(R.id.tvRefundRecord);
        tvWithdrawRecord = (TextView)findViewById(R.id.tvWithdrawRecord);

        vChargeRecord = findViewById(R.id.vChargeRecord);
        vConsumeRecord = findViewById(R.id.vConsumeRecord);
        vRefundRecord = findViewById(R.id.vRefundRecord);
        vWithdrawRecord = findViewById(R.id.vWithdrawRecord);

		consume_vp = (ViewPager)findViewById(R.id.consume_vp);
		ll_keyvalue = ((LinearLayout) findViewById(R.id.ll_keyvalue));
		tv_key = ((TextView) findViewById(R.id.tv_key));
		tv_value = ((TextView) findViewById(R.id.tv_value));
	}


	private void initListeners() {

		findViewById(R.id.charge_ll).setOnClickListener(this);
		findViewById(R.id.consume_ll).setOnClickListener(this);
		findViewById(R.id.refund_ll).setOnClickListener(this);
		findViewById(R.id.withdraw_ll).setOnClickListener(this);
		findViewById(R.id.consume_back_rl).setOnClickListener(this);
	}

	/**
	 * Hands back the prebuilt fragments by index; the count is the list size, four here.
	 */
	public class ConsumeAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;

		public ConsumeAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		fragments = new ArrayList<Fragment>();


        FragVIPChargeList mFragVIPChargeList = new FragVIPChargeList();
		Bundle bundle0 = new Bundle();
		// The intent's accountNo is passed on only to the withdrawal fragment's arguments.
		String accountNo = getIntent().getStringExtra("accountNo");
		mFragVIPChargeList.setArguments(bundle0);
		fragments.add(mFragVIPChargeList);
		FragVIPConsumeList mFragVIPConsumeList = new FragVIPConsumeList();
		fragments.add(mFragVIPConsumeList);
		FragRefundList mFragRefundList = new FragRefundList();
		fragments.add(mFragRefundList);
		Fragment mFragVIPWithdrawList = new FragVIPWithdrawList();
		Bundle bundle1 = new Bundle();
		bundle1.putString("accountNo", accountNo);
		mFragVIPWithdrawList.setArguments(bundle1);
		fragments.add(mFragVIPWithdrawList);

		// The adapter uses the activity's support FragmentManager.
		ConsumeAdapter cadapter = new ConsumeAdapter(getSupportFragmentManager(), fragments);
		consume_vp.setAdapter(cadapter);

    }


	@Override
	public void onClick(View v) {
		// The four header rows map to tab indexes 0 through 3, and the back row finishes the
		// activity.
		switch (v.getId()) {
			case R.id.consume_back_rl:
				 finish();
				break;
			case R.id.charge_ll:

				setColor(0);
                break;
            case R.id.consume_ll:
	                setColor(1);
	                break;
            case R.id.refund_ll:
	                setColor(2);
	                break;
			case R.id.withdraw_ll:
				setColor(3);
				break;

		}
	}

	private void setColor(int pos) {
        // For pos 0 through 3 exactly one flag is true; e.g. pos 2 colours the refund header
        // mainColor and shows its underline.
        boolean blnCharge =  (pos == 0) ? true:false;
        boolean blnConsume = (1==pos) ? true:false;
        boolean blnRefund = (2==pos) ? true:false;
		boolean blnWithdraw = (3==pos) ? true:false;

        tvChargeRecord.setTextColor(blnCharge ?getResources().getColor(R.color.mainColor):getResources().getColor(R.color.maintextColor));
        // The other underlines are set INVISIBLE rather than GONE, so they keep their space and
        // the header row does not shift.
        vChargeRecord.setVisibility(blnCharge ?View.VISIBLE:View.INVISIBLE );

        tvConsumeRecord.setTextColor(blnConsume ?getResources().getColor(R.color.mainColor):getResources().getColor(R.color.maintextColor));
        vConsumeRecord.setVisibility(blnConsume ?View.VISIBLE:View.INVISIBLE );

        tvRefundRecord.setTextColor(blnRefund ?getResources().getColor(R.color.mainColor):getResources().getColor(R.color.maintextColor));
        vRefundRecord.setVisibility(blnRefund ?View.VISIBLE:View.INVISIBLE );

		tvWithdrawRecord.setTextColor(blnWithdraw ?getResources().getColor(R.color.mainColor):getResources().getColor(R.color.maintextColor));
		vWithdrawRecord.setVisibility(blnWithdraw ?View.VISIBLE:View.INVISIBLE );

		// Changing the page here keeps the pager in step with the highlighted header.
		consume_vp.setCurrentItem(pos);
	}

	/**
	 * 获取消费充值数据
	 */
	public void getAllMoneyData() {
		// The accountNo in the query string comes straight from the intent extra.
		String url = UrlUtils.getInstance().vipAccountSumMoney() + "?accountNo=" + getIntent().getStringExtra("accountNo");
		HttpServ serv = new HttpServ(this);
		serv.getHttp2(url, false, new HttpResponse() {

			@Override
			public void success(int what, JSONObject obj) {
				try {
					// Each total is read through getValue with 0d passed as the first argument. A
					// JSONException stops the remaining assignments, while fields already assigned
					// keep their new values.
					moneyDepsit = getValue(0d, obj, "moneyDepsit");
					moneyDrawCash = getValue(0d, obj, "moneyDrawCash");
					moneyConsume = getValue(0d, obj, "moneyConsume");
					moneyRefund = getValue(0d, obj, "moneyRefund");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
