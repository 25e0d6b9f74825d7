/*
 * Hosts the seller cashier desk: a header with the day's totals, seven payment tabs, a date picker
 * in the title and, for one shop type, a sub-shop dropdown. Each tab is a CashierTabFrgm held in
 * the ViewPager. A date change, tab change or sub-shop pick all end the same way, by passing
 * "update" to the current fragment through ValueCallback. The current filter lives in the public
 * fields tranDate, subShopName and subShopCode. A pay auth id returned from the password check is
 * handed to the current tab's fragment.
 */
package com.galnovia.jcnsyh.seller.cashierdesk.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity2;
import com.galnovia.jcnsyh.uicommon.base.ui.BasePopupWindow;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls.OrderUrls;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.indicator.ViewPagerMoreTabIndicator;
import com.galnovia.jcnsyh.uicommon.ui.CheckPhonePasswrodActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerCashierDeskActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener
        , View.OnClickListener, View.OnTouchListener, ValueCallback, ViewPagerMoreTabIndicator.TabCallBack
{
    private TitleView titleView;
    private LinearLayout stickyTopView;
    private TextView typeText;
    private TextView serverFeeText;
    private TextView totalMoneyText;
    private TextView totalNumberText;

    private HorizontalScrollView tabScrollView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPagerMoreTabIndicator tabIndicator;

    private TextView classificationNameText;
    private RelativeLayout classificationLayout;
    private View popupView;
    private RelativeLayout closeButton;

    private ViewPager viewPager;
    private Fragment[] tabFragments;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Index of the tab in view, kept in step by onPageSelected and onTabClick. It decides which
     * fragment receives update messages and the pay auth id.
     */
    private int currentIndex = 0;

    /**
     * Titles and ids are parallel arrays, so tab i gets a fragment built with tabIds[i]. The
     * adapter therefore sees 0 on the first tab and 6 on the last, refund, tab.
     */
    private final String[] tabTitles = new String[]{"全部", "微信", "支付宝", "优惠买单", "联名卡", "券验证", "退款"};
    private final int[] tabIds = new int[]{0, 1, 2, 3, 4, 5, 6};

    /**
     * Selected day as yyyy-MM-dd. The initial value is today, and initData replaces it with the
     * tranDate intent extra when one is present.
     */
    public String tranDate = DateUtil.getCurrentTime("yyyy-MM-dd");
    /**
     * Sub-shop filter; the all-merchants entry uses an empty code. It is set from intent extras,
     * from defaults in initData or from the dropdown.
     */
    public String subShopName = "";
    public String subShopCode = "";

    private float touchStartY;

    private ListView goodsListView;

    /**
     * Built lazily on the first tap of the sub-shop row and reused afterwards.
     */
    private PopupWindow classificationPopup = null;

    private ArrayList<HashMap<String, String>> subShopList = new ArrayList<>();

    /**
     * Reached as the ValueCallback passed to the title's date listener; the value is cast to a
     * date string.
     */
    @Override
    public void onReceiveValue(Object value)
    {
        onDateChanged((String) value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_cashier);

        // initViews must run first because initData and initListeners use the views it looks up.
        initViews();

        initData();

        initListeners();

        // Header totals come from an action callback keyed on this class name, read from the
        // serverFee, todayAmt and tradeInfo extras.
        startActionCallback(new Intent(SellerCashierDeskActivity.class.getName()), new ActionCallback()
        {
            @Override
            public void onAction(Intent intent)
            {
                serverFeeText.setText(intent.getStringExtra("serverFee"));
                totalMoneyText.setText(intent.getStringExtra("todayAmt"));
                totalNumberText.setText(intent.getStringExtra("tradeInfo"));
            }
        });

        // Posted so it runs after layout, when the indicator has a measured width. A strip wider
        // than the screen gets the touch handler that drives the arrows; otherwise both arrows are
        // hidden and never shown again.
        tabIndicator.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (tabIndicator.getWidth() > ScreenUtil.screenWidth)
                {
                    tabScrollView.setOnTouchListener(SellerCashierDeskActivity.this);
                } else
                {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews()
    {
        titleView = findViewById(R.id.tit);

        stickyTopView = findViewById(R.id.id_stickynavlayout_topview);

        typeText = findViewById(R.id.tv_type);
        serverFeeText = findViewById(R.id.tv_serverFee);
        totalMoneyText = findViewById(R.id.tv_total_money);
        totalNumberText = findViewById(R.id.tv_total_number);

        tabScrollView = findViewById(R.id.h_scrollview);
        leftArrow = findViewById(R.id.iv_leftarrow);
        rightArrow = findViewById(R.id.iv_rightarrow);
        tabIndicator = findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = findViewById(R.id.id_stickynavlayout_viewpager);

        classificationNameText = findViewById(R.id.classification_name);
        classificationLayout = findViewById(R.id.classification);
        // The popup content is inflated once up front so initListeners can wire its close button
        // before any popup exists.
        popupView = getLayoutInflater().inflate(R.layout.pop_verify_record_goods_list, null, false);
        goodsListView = popupView.findViewById(R.id.goods_name_lv);
        closeButton = popupView.findViewById(R.id.closebutton);
    }

    private void initData()
    {
        tabIndicator.setTitles(tabTitles);

        tabFragments = new Fragment[tabTitles.length];

        //商户类型为"03"时才显示子商户切换，并加载子商户列表
        if (!"03".equals(requestHelper.shopType))
        {
            classificationLayout.setVisibility(View.GONE);
        } else
        {
            classificationLayout.setVisibility(View.VISIBLE);
            // Fetched at once so the list is already filling by the time the dropdown is first
            // opened.
            loadSubShops();

            // Both extras are needed to preselect a sub-shop. Otherwise the all-merchants entry is
            // used and the label keeps its layout text.
            if (getIntent().hasExtra("subShopName") && getIntent().hasExtra("subShopCode"))
            {
                subShopName = getIntent().getStringExtra("subShopName");
                subShopCode = getIntent().getStringExtra("subShopCode");

                classificationNameText.setText(subShopName);
            } else
            {
                subShopName = "全部商户";
                subShopCode = "";
            }
        }

        // Overwrites the field initialiser and falls back to today when no extra was passed.
        tranDate = getIntent().getStringExtra("tranDate");

        if (tranDate == null)
        {
            tranDate = DateUtil.getCurrentTime("yyyy-MM-dd");
        }

        typeText.setText(DateUtil.convertFormat(tranDate, "yyyy-MM-dd", "yyyy年MM月dd日 累计"));
        titleView.setSearchText(tranDate);

        for (int i = 0; i < tabTitles.length; i++)
        {
            // Fragments are created once and kept in the array, and the pager adapter returns
            // these same instances. That way later update calls through tabFragments reach the
            // fragments the pager shows.
            tabFragments[i] = CashierTabFrgm.newInstance(tabIds[i]);
        }

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position)
            {
                return tabFragments[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The page listener is set later in initListeners, so nothing else loads the first tab.
        // Its update is posted to run after the pager has attached the fragment.
        viewPager.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((ValueCallback) tabFragments[0]).onReceiveValue("update");
            }
        });
    }

    private void initListeners()
    {
        viewPager.setOnPageChangeListener(this);
        tabIndicator.setCallBack(this);

        titleView.setDateBackListener(this);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        classificationLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v, int index)
    {
        // index holds the clicked view's id, matched against the views registered in
        // initListeners.
        switch (index)
        {
            case R.id.iv_leftarrow:
                // The arrows jump to either end of the strip. Scrolling to the indicator's full
                // width is clamped by HorizontalScrollView to its rightmost position.
                tabScrollView.scrollTo(0, 0);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_rightarrow:
                tabScrollView.scrollTo(tabIndicator.getWidth(), 0);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                break;

            case R.id.classification:
                // The same row toggles the popup: the first tap creates and shows it, the next tap
                // dismisses it.
                if (null == classificationPopup)
                {
                    classificationPopup = createClassificationPopup();
                }

                if (!classificationPopup.isShowing())
                {
                    classificationPopup.showAsDropDown(classificationLayout);
                } else
                {
                    classificationPopup.dismiss();
                }

                break;
            case R.id.closebutton:
                classificationPopup.dismiss();
                break;
        }
    }

    @Override
    public void onTabClick(View v, int index)
    {
        currentIndex = index;
        // Jumps without animation. When the page actually changes, onPageSelected also fires and
        // sends the update.
        viewPager.setCurrentItem(index, false);
    }

    public void onDateChanged(String selectedDate)
    {

        // "cancel" leaves everything unchanged. An empty string still overwrites tranDate and the
        // header text but triggers no reload.
        if (!"cancel".equals(selectedDate))
        {
            tranDate = selectedDate;

            typeText.setText(DateUtil.convertFormat(tranDate, "yyyy-MM-dd", "yyyy年MM月dd日 累计"));

            if (!"".equals(selectedDate))
            {
                ((ValueCallback) tabFragments[currentIndex]).onReceiveValue("update");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //请求授权code
        final int REQUEST_PAYAUTHID_CODE = 100;
        if (requestCode == REQUEST_PAYAUTHID_CODE && data != null)
        {
            //获取从控件返回的payAuthId数据
            String payAuthId = (String) data.getExtras().get("payAuthId");
            // A cancelled check returns CANCELED_AUTH_ID, which is ignored. Any other id goes to
            // the current tab's fragment through updateAdapterDate.
            if (!CheckPhonePasswrodActivity.CANCELED_AUTH_ID.equals(payAuthId))
            {
                ((CashierTabFrgm) tabFragments[currentIndex]).updateAdapterDate(payAuthId);
            }
        }
    }

    @Override
    public void onPageSelected(int selectedIndex)
    {
        // Keeps the indicator in step with swipes. It reloads whenever a page becomes selected,
        // including a return to a tab seen before.
        currentIndex = selectedIndex;
        tabIndicator.setCurrentTab(currentIndex);
        ((ValueCallback) tabFragments[currentIndex]).onReceiveValue("update");
    }

    @Override
    public void onPageScrolled(int i, float v, int i1)
    {

    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    /**
     * Attached only when the strip is wider than the screen, and the arrows follow the scroll
     * offset while dragging. With an indicator 1500 wide and a screen 1080 wide the last offset is
     * 420: offset 10 shows only the right arrow, 200 shows both, 410 shows only the left. Arrows
     * dim to 0.8 while moving and return to full opacity on release. Returning false lets the
     * scroll view keep scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        float nowY = event.getY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                touchStartY = nowY;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = nowY - touchStartY;

                if (tabScrollView.getScrollX() < 20)
                {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setAlpha(0.8f);
                } else if (tabScrollView.getScrollX() < tabIndicator.getWidth() - ScreenUtil.screenWidth - 20)
                {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    leftArrow.setAlpha(0.8f);
                    rightArrow.setAlpha(0.8f);
                } else
                {
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.setAlpha(0.8f);
                    rightArrow.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                leftArrow.setAlpha(1f);
                rightArrow.setAlpha(1f);
                break;
            default:
                break;
        }

        return false;
    }

    private void loadSubShops()
    {
        // A fresh list replaces the old one before each request. Any popup adapter built from the
        // previous list would keep pointing at that one.
        subShopList = new ArrayList<>();

        HashMap<String, String> map = new HashMap();

        map.put("pageNum", "1");
        // One page sized Integer.MAX_VALUE, so the whole sub-shop list comes back in a single
        // response.
        map.put("pageSize", "" + Integer.MAX_VALUE);

        HttpHelper.get(OrderUrls.changeOrderNoticeStatus, map, new ResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response) throws JSONException
            {
                JSONArray array = getArray(response, "subShopList");

                HashMap<String, String> all_map = new HashMap<>();

                all_map.put("name", "全部商户");
                all_map.put("code", "");

                // The all-merchants entry with an empty code goes first, so it is always at index
                // 0 ahead of the server's shops.
                subShopList.add(all_map);

                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject obj = (JSONObject) array.get(i);
                    HashMap<String, String> map = new HashMap<>();

                    // shopName is required, because getString throws when it is absent. A missing
                    // shopCode becomes an empty string through optString.
                    map.put("name", obj.getString("shopName"));
                    map.put("code", obj.optString("shopCode"));

                    subShopList.add(map);
                }
            }
        });
    }

    //创建子商户选择popupWindow
    private PopupWindow createClassificationPopup()
    {
        // Rows show only the name key. The tapped position indexes back into subShopList to
        // recover both name and code.
        SimpleAdapter adapter = new SimpleAdapter(activityContext, subShopList,
                R.layout.item_surrounding_chidren, new String[]{"name"}, new int[]{R.id.text_children});

        goodsListView.setAdapter(adapter);
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Picking an entry stores it in the public filter fields and reloads only the tab
                // in view.
                classificationPopup.dismiss();
                subShopName = subShopList.get(position).get("name");
                subShopCode = subShopList.get(position).get("code");

                classificationNameText.setText(subShopName);
                ((ValueCallback) tabFragments[currentIndex]).onReceiveValue("update");
            }
        });

        popupView.setFocusable(true);

        // This subclass colours the sub-shop label with the main colour while the popup is open
        // and resets it on every dismiss. That covers a tap outside, the close button, layout1 and
        // a pick from the list.
        final PopupWindow popup = new BasePopupWindow(this)
        {
            @Override
            public void showAsDropDown(View anchor)
            {
                super.showAsDropDown(anchor);
                classificationNameText.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
            }

            @Override
            public void dismiss()
            {
                super.dismiss();
                classificationNameText.setTextColor(ColorUtils.getColorCompat(R.color.nearby_line2));
            }
        };
        final View contentView = popupView;

        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A non-null background together with setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(contentView);

        // A tap on layout1 also closes the popup.
        LinearLayout layout1 = contentView.findViewById(R.id.layout1);
        layout1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popup.dismiss();
            }
        });

        return popup;
    }
}
