/*
 * Hosts the merchant's VIP section: a ViewPager over three fragments (AccountListFragment,
 * ChargeRecordFragment, ConsumeRecordFragment), four tab layouts, each with text and an indicator
 * image, a back button and an entry to the point import screen. Tab clicks and page swipes both
 * update currentIndex and go through selectTab. selectTab resets all tab text colours, highlights
 * the chosen tab, moves the pager and shows only that tab's indicator. The fragment list must be
 * built in onCreate before initViews, because the adapter created there reads it.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.utils.ColorUtils;

import java.util.ArrayList;

public class SellerVipActivity extends BaseActivity2 implements View.OnClickListener {
    private Context context;

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Backing list for the pager adapter; its order is the page order, with AccountListFragment at
     * index 0.
     */
    private ArrayList<Fragment> fragments;
    private AccountListFragment accountFragment;
    private ChargeRecordFragment chargeFragment;
    private ConsumeRecordFragment consumeFragment;
    /**
     * Index of the selected tab, written by both the click handler and the page listener.
     */
    private int currentIndex;

    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private LinearLayout backLayout;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;
    private TextView tabText4;
    private ImageView tabImage1;
    private ImageView tabImage2;
    private ImageView tabImage3;
    private ImageView tabImage4;
    /**
     * Both colours are resolved when the activity object is constructed, before onCreate runs.
     */
    private int selectedColor = ColorUtils.getColorCompat(R.color.mainColor);
    private int normalColor = ColorUtils.getColorCompat(R.color.black);
    private TextView interVipText;
    private View rootView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Inflated with no parent and kept in rootView, then set as the content view.
        rootView = getLayoutInflater().inflate(R.layout.activity_seller_cards, null);
        setContentView(rootView);
        fragments = new ArrayList<Fragment>();
        accountFragment = new AccountListFragment();
        chargeFragment = new ChargeRecordFragment();
        consumeFragment = new ConsumeRecordFragment();
        fragments.add(accountFragment);
        fragments.add(chargeFragment);
        fragments.add(consumeFragment);
        initViews();
        initListeners();
    }
    
    private void initViews() {
        interVipText = (TextView) findViewById(R.id.tv_inter_vip);
        layout1 = (LinearLayout) findViewById(R.id.seller_cards_layout1);
        layout2 = (LinearLayout) findViewById(R.id.seller_cards_layout2);
        layout3 = (LinearLayout) findViewById(R.id.seller_cards_layout3);
        layout4 = (LinearLayout) findViewById(R.id.seller_cards_layout4);
        tabText1 = (TextView) findViewById(R.id.seller_cards_text1);
        tabText2 = (TextView) findViewById(R.id.seller_cards_text2);
        tabText3 = (TextView) findViewById(R.id.seller_cards_text3);
        tabText4 = (TextView) findViewById(R.id.seller_cards_text4);
        tabImage1 = (ImageView) findViewById(R.id.seller_cards_img1);
        tabImage2 = (ImageView) findViewById(R.id.seller_cards_img2);
        tabImage3 = (ImageView) findViewById(R.id.seller_cards_img3);
        tabImage4 = (ImageView) findViewById(R.id.seller_cards_img4);
        viewPager = (ViewPager) findViewById(R.id.seller_cards_vp);
        backLayout = (LinearLayout) findViewById(R.id.back);
        // The adapter serves pages straight from the fragments list, so the list's size sets the
        // page count.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            
            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        // Marks the first tab's indicator at start, matching the pager's initial page 0; no other
        // tab changes until selectTab runs.
        tabImage1.setVisibility(View.VISIBLE);
    }
    
    private void initListeners() {
        interVipText.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // A limit of 4 exceeds the three pages, so every fragment is kept while swiping instead of
        // being destroyed and recreated.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageSelected(int position) {
                // A swipe syncs the tab state; selectTab then sets the pager to the page that is
                // already current, which does not fire onPageSelected again.
                currentIndex = position;
                selectTab(currentIndex);
            }
        });
    }

    @Override
    public void onViewClick(View v, int id) {
        switch (id) {
        case R.id.back:
            finish();
            break;
        case R.id.tv_inter_vip:
            openInterVip();
            break;
        case R.id.seller_cards_layout1:
            currentIndex = 0;
            selectTab(currentIndex);
            break;
        case R.id.seller_cards_layout2:
            currentIndex = 1;
            selectTab(currentIndex);
            break;
        case R.id.seller_cards_layout3:
            currentIndex = 2;
            selectTab(currentIndex);
            break;
        case R.id.seller_cards_layout4:
            currentIndex = 3;
            selectTab(currentIndex);
            break;
        default:
            break;
        }

    }

    private void openInterVip() {
        // Started without finishing this activity, so pressing back on the import form returns
        // here.
        Intent intent = new Intent(context, InterVipIntegralAty.class);
        startActivity(intent);
    }
    
    private void selectTab(int index) {
        // Clearing all four text colours first leaves at most one tab highlighted after the
        // switch.
        resetTabColors();
        // Each case hides the other three indicators; an index outside 0 to 3 only resets the
        // colours.
        switch (index) {
        case 0:
            tabText1.setTextColor(selectedColor);
            viewPager.setCurrentItem(0);
            tabImage1.setVisibility(View.VISIBLE);
            tabImage2.setVisibility(View.GONE);
            tabImage3.setVisibility(View.GONE);
            tabImage4.setVisibility(View.GONE);
            break;
        case 1:
            tabText2.setTextColor(selectedColor);
            viewPager.setCurrentItem(1);
            tabImage1.setVisibility(View.GONE);
            tabImage2.setVisibility(View.VISIBLE);
            tabImage3.setVisibility(View.GONE);
            tabImage4.setVisibility(View.GONE);
            break;
        case 2:
            tabText3.setTextColor(selectedColor);
            viewPager.setCurrentItem(2);
            tabImage1.setVisibility(View.GONE);
            tabImage2.setVisibility(View.GONE);
            tabImage3.setVisibility(View.VISIBLE);
            tabImage4.setVisibility(View.GONE);
            break;
        case 3:
            tabText4.setTextColor(selectedColor);
            viewPager.setCurrentItem(3);
            tabImage1.setVisibility(View.GONE);
            tabImage2.setVisibility(View.GONE);
            tabImage3.setVisibility(View.GONE);
            tabImage4.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    private void resetTabColors() {
        tabText1.setTextColor(normalColor);
        tabText2.setTextColor(normalColor);
        tabText3.setTextColor(normalColor);
        tabText4.setTextColor(normalColor);
    }
    
}
