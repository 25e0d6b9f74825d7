/*
 * Seller wallet screen. It has a header with the total and available balance, a withdraw button, a
 * week/month toggle, and a four-tab pager of WalletFlowFragment lists. Each fragment loads its own
 * list and broadcasts the response totals back. The action callback registered here writes those
 * totals into the header and availMoney, or asks the visible tab to reload. The week/month choice
 * lives in the static walletTab, which fragments read when building request params; switching it
 * starts a fresh instance of this activity. Withdrawal is gated on availMoney and on
 * requestHelper's certified and payPwdSet flags.
 */
package com.galnovia.jcnsyh.seller.ewallet.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.user.account.ui.CertificationAty;
import com.galnovia.jcnsyh.user.account.ui.UpdatePwdActivity;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.view.CommonDialog;
import com.galnovia.jcnsyh.view.indicator.SimpleViewPagerIndicator;

/**
 * 商家钱包
 */
public class SellerEleWalletAty extends BaseActivity2 implements View.OnClickListener, SimpleViewPagerIndicator.OnTabClickListener {

    private TextView tvMoney;
    private TextView tvUseMoney;
    private Button btnWithdraw;
    private ViewPager viewPager;
    /**
     * Index of the selected pager page, kept in step by onPageSelected. The broadcast callback
     * uses it to reload only the visible tab.
     */
    private int currentIndex = 0;
    private SimpleViewPagerIndicator indicator;
    private FragmentPagerAdapter pagerAdapter;
    private Fragment[] fragments;
    /**
     * tabTitles and tabTypes are parallel arrays. initPager walks tabTitles.length and hands
     * tabTypes[i] to fragment i as its changeType, so both arrays must keep the same length and
     * order.
     */
    private final String[] tabTitles = new String[]{"全部", "结算", "奖励", "提现"};
    private final String[] tabTypes = new String[]{"0", "1", "2", "3"};
    //可用余额
    private double availMoney;
    private LinearLayout topLayout;

    /**
     * Static, so the choice outlives this instance and is seen by the new instance that a toggle
     * starts. "W" is the default. Fragments read it through getWalletTab each time they load.
     */
    private static String walletTab = "W";
    private LinearLayout weekLayout, monthLayout;
    private TextView tvWeekTab, tvMonthTab;
    private LinearLayout titleLayout;


    public static String getWalletTab() {
        return walletTab;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_shopper_ele_wallet);

        initViews();

        // The action string matches the one WalletFlowFragment broadcasts after parsing a
        // response. It is registered before initPager posts the first load, so the first totals
        // can reach the header.
        startActionCallback(new Intent("com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty"), new ActionCallback() {
            @Override
            public void onAction(Intent intent) {
                //接收到广播后，刷新当前页面
                boolean isWithDarw = intent.getBooleanExtra("isWithDarw", false);
                // A true isWithDarw extra only reloads the current tab. Any other intent is
                // treated as a totals update from a fragment.
                if (isWithDarw) {
                    ((ValueCallback) fragments[currentIndex]).onReceiveValue("update");
                } else {
                    // A missing extra defaults to 0, which keeps the withdraw button on the
                    // insufficient-balance toast.
                    availMoney = intent.getDoubleExtra("availMoney", 0d);
                    tvMoney.setText(intent.getStringExtra("totalMoney"));
                    tvUseMoney.setText(intent.getStringExtra("totalMoneyDesc"));
                }
            }
        });

        initPager();
        initListeners();

        //重新选择时间后要设置选中的效果
        if ("M".equals(walletTab)) {
            // Only the month case is recoloured here. For "W" the colours from the layout are left
            // as they are.
            tvWeekTab.setTextColor(Color.parseColor("#fc5f03"));
            tvMonthTab.setTextColor(Color.parseColor("#ffffff"));
        }

    }

    private void initViews() {
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvUseMoney = (TextView) findViewById(R.id.tv_use_money);
        btnWithdraw = (Button) findViewById(R.id.btn_withdraw);

        topLayout = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview);
        indicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        weekLayout = (LinearLayout) findViewById(R.id.time_w);
        monthLayout = (LinearLayout) findViewById(R.id.time_m);
        tvWeekTab = (TextView) findViewById(R.id.tv_w);
        tvMonthTab = (TextView) findViewById(R.id.tv_m);

        titleLayout = (LinearLayout) findViewById(R.id.tit);

    }

    private void initPager() {
        indicator.setTitles(tabTitles);

        // A new fragment is built for each tab. instantiateItem may later swap these for the
        // fragments the FragmentManager actually holds.
        fragments = new Fragment[tabTitles.length];

        for (int i = 0; i < tabTitles.length; i++) {
            fragments[i] = WalletFlowFragment.newInstance(tabTypes[i]);
        }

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
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // FragmentPagerAdapter reuses an existing fragment for a position when the manager
                // already has one. Writing it back keeps fragments[] pointing at the attached
                // instances, so onReceiveValue calls reach the fragment that is on screen.
                fragments[position] = fragment;
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The page-change listener is only attached in initListeners, after this method runs, so
        // page 0 gets its first load from this posted call. Posting defers it until the pager has
        // had a chance to create its pages.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ((ValueCallback) fragments[0]).onReceiveValue("update");
            }
        });

    }

    private void initListeners() {
        btnWithdraw.setOnClickListener(SellerEleWalletAty.this);
        weekLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        indicator.setOnClickTilteItemListener(SellerEleWalletAty.this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Forwards the scroll offset so the indicator tracks the swipe.
                indicator.scroll(arg0, arg1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Every selection triggers a reload, so returning to a tab fetches its list again.
                currentIndex = arg0;
                ((ValueCallback) fragments[currentIndex]).onReceiveValue("update");
            }
        });
    }

    /***
     * 提示
     */
    private void showTipDialog(final int type) {
        // Type 1 leads to CertificationAty, and type 2 leads to UpdatePwdActivity in pay-password
        // mode with goCertification set. Any other type gets no message, and confirming it does
        // nothing.
        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    startActivity(new Intent(activityContext, CertificationAty.class));
                    dialog.dismiss();
                } else if (type == 2) {
                    Intent it = new Intent(activityContext, UpdatePwdActivity.class);
                    it.putExtra("tag", "paypwd");
                    it.putExtra("goCertification", true);
                    startActivity(it);

                    dialog.dismiss();
                }


            }
        });
        if (type == 1) {
            builder.setMessage("尚未实名认证，请先进行实名认证！");
        } else if (type == 2) {
            builder.setMessage("请先设置提现密码并实名认证！");
        }
        builder.buildDialog(R.layout.dialog_certificate_layout, R.id.ivContent, R.id.sure_tv, R.id.cancel_tv).show();
    }

    @Override
    public void onViewClick(View v, int position) {
        // The title bar and the back button both call WalletHelper.onLeave and then finish.
        switch (v.getId()) {
            case R.id.tit:
                WalletHelper.onLeave();
                finish();

                break;
            case R.id.btn_withdraw:
                // 0.01 is the smallest amount that can be withdrawn. For example, an availMoney of
                // 0.005 shows the insufficient-balance toast.
                if (availMoney >= 0.01) {
                    //提现
                    if (requestHelper.certified) {
                        WalletHelper.withdraw(availMoney);
                    } else {
                        // When the seller is not certified, the dialog depends on payPwdSet. If
                        // the pay password is already set, only certification is asked for (type
                        // 1). Otherwise the seller must first set the password and then certify
                        // (type 2).
                        if (requestHelper.payPwdSet) {
                            //实名认证
                            showTipDialog(1);
                        } else {
                            //提现密码
                            showTipDialog(2);
                        }
                    }
                } else {
                    ToastUtils.show(activityContext, "您的余额不足，无法进行提现操作");
                }
                break;
            case R.id.time_w:
                // The colours update on this instance. The started instance rereads walletTab in
                // onCreate, and its fragments send it as timeSlot.
                walletTab = "W";
                tvWeekTab.setTextColor(Color.parseColor("#ffffff"));
                tvMonthTab.setTextColor(Color.parseColor("#fc5f03"));
                //当前界面中设置警醒时间状态的修改
                startActivity(new Intent(activityContext, SellerEleWalletAty.class));
                break;
            case R.id.time_m:
                walletTab = "M";
                tvWeekTab.setTextColor(Color.parseColor("#fc5f03"));
                tvMonthTab.setTextColor(Color.parseColor("#ffffff"));
                //当前界面中设置警醒时间状态的修改
                startActivity(new Intent(activityContext, SellerEleWalletAty.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabClick(int index, View v) {
        // Taps that come too quickly are ignored, so a burst of clicks switches pages at most
        // once.
        if (!DebounceUtils.isRapidClick()) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the same exit path as a tap on the title bar.
        super.onBackPressed();
        WalletHelper.onLeave();
        finish();
    }

}
