/*
 * Shows a seller's sales summary and a trend chart for one date and one business type, and
 * refetches when the title bar's date picker or a category tab changes. onCreate binds views and
 * listeners. loadSalesData then sends dateStr and the bizTypes code for selectedIndex to the
 * server. Its success callback fills the three totals and turns salesList into x labels, points in
 * chart units and money labels for drawChart. The tab strip keeps its scroll arrows only when it
 * is wider than the screen, and onTouch and the arrow clicks keep the arrows in step with the
 * scroll position.
 */
package com.galnovia.jcnsyh.seller.analysis.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.PlotxyView;
import com.galnovia.jcnsyh.view.TitleView;
import com.galnovia.jcnsyh.view.indicator.ViewPagerMoreTabIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerAnalysisActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ViewPagerMoreTabIndicator.OnTabClickListener {
    private TitleView titleView;
    private TextView amountText;
    private TextView todayAmountText;
    private TextView monthAmountText;
    private PlotxyView plotView;
    private HorizontalScrollView scrollView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPagerMoreTabIndicator tabIndicator;

    private float touchStartY;
    /**
     * Set from DateUtil.convertDate with the yyyy-MM-dd pattern, then overwritten by each date the
     * title bar returns other than cancel.
     */
    private String dateStr = DateUtil.convertDate("yyyy-MM-dd");
    /**
     * Chart coordinate space: points are scaled into 0..600 across and 0..500 up, and drawChart
     * gives the plot view the same ranges.
     */
    private final int chartWidth = 600;
    private final int chartHeight = 500;
    /**
     * Parallel arrays: tab i shows titles[i] and requests bizTypes[i], so both must keep the same
     * length and order.
     */
    private final String[] titles = {"全部", "微信收单", "支付宝", "优惠买单", "联名卡", "商品销售"};
    private final String[] bizTypes = {"0", "1", "2", "3", "4", "5"};
    /**
     * Index of the chosen tab; 0 sends bizType 0, which the server comment lists as all types.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seller_analysis);

        initViews();
        initListeners();

        tabIndicator.setTitles(titles);
        // Posted so the indicator's width is read after layout; the touch listener is attached
        // only when the tabs overflow the screen, otherwise both arrows are hidden.
        tabIndicator.post(new Runnable() {
            @Override
            public void run() {
                if (tabIndicator.getWidth() > ScreenUtil.screenWidth) {
                    scrollView.setOnTouchListener(SellerAnalysisActivity.this);
                } else {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }
            }
        });

        loadSalesData();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.tit);
        amountText = (TextView) findViewById(R.id.tv_amount);
        todayAmountText = (TextView) findViewById(R.id.tv_today_amount);
        monthAmountText = (TextView) findViewById(R.id.tv_month_amount);
        scrollView = (HorizontalScrollView) findViewById(R.id.h_scrollview);
        leftArrow = (ImageView) findViewById(R.id.iv_leftarrow);
        rightArrow = (ImageView) findViewById(R.id.iv_rightarrow);
        tabIndicator = (ViewPagerMoreTabIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        plotView = (PlotxyView) findViewById(R.id.pv_form);
    }

    private void initListeners() {
        titleView.setDateBackListener(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                onDateChanged(value);
            }

            public void onDateChanged(String date) {
                // A value of "cancel" means the picker was dismissed, so the current date and data
                // stay as they are.
                if (!"cancel".equals(date)) {
                    dateStr = date;
                    loadSalesData();//加载销售统计数据
                }
            }
        });

        tabIndicator.setCallBack(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    private void loadSalesData() {
        //string dateStr 日期（yyyy-MM-dd）
        //string bizType 管理类型 0 全部 1 微信收单 2 支付宝 3 优惠买单 4 联名卡 5 商品销售
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("dateStr", dateStr);
        requestParams.put("bizType", bizTypes[selectedIndex]);
        HttpHelper.get(ServerUrls.OrderUrls.SELLER_SALES_ANALYSIS, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                amountText.setText(getString(result, "totalMoney"));
                todayAmountText.setText("¥ " + getString(result, "dayMoney"));//今日收款
                monthAmountText.setText("¥ " + getString(result, "monthMoney"));//本月收款

                JSONArray salesList = getArray(result, "salesList");
                List<String> xValues = new ArrayList<String>();
                List<String> yValues = new ArrayList<String>();
                List<Point> points = new ArrayList<Point>();
                List<String> labels = new ArrayList<String>();
                // With an empty salesList, maxMoney stays at Double.MIN_VALUE, which casts to int
                // 0 and gives strMax "0", and no points are built.
                double maxMoney = Double.MIN_VALUE;
                double minMoney = Double.MAX_VALUE;
                for (int i = 0; i < salesList.length(); i++) {
                    double money = getValue(0d, salesList.getJSONObject(i), new String[]{"sumMoney"}).doubleValue();
                    maxMoney = Math.max(maxMoney, money);
                    minMoney = Math.min(minMoney, money);
                }
                //Y轴参考线
                String strMax = ((int) maxMoney) + "";
                // The chart top y0 rounds the largest amount up to the next leading digit after
                // dropping decimals: for 3456.7, strMax "3456" has four digits so base is 1000,
                // and if the first digit parses as 3, y0 is 4000.
                int base = 1;
                for (int i = 0; i < strMax.length() - 1; i++) {
                    base *= 10;
                }
                double y0 = (FormatUtils.parseValue(0, strMax.substring(0, 1)) + 1) * base;
                for (int i = 0; i < salesList.length(); i++) {
                    String sumDate = getString(salesList.getJSONObject(i), "sumDate");
                    double money = getValue(0d, salesList.getJSONObject(i), new String[]{"sumMoney"}).doubleValue();
                    // sumDate is read as yyyyMM and relabelled as yyyy.MM for the x axis.
                    xValues.add(DateUtil.convertDate(DateUtil.convertDate(sumDate, "yyyyMM"), "yyyy.MM"));
                    int scaledY = 0;
                    if (y0 - 0 != 0) {
                        // Money maps linearly onto 0..chartHeight against y0, so 2000 against a
                        // top of 4000 gives y 250; the check keeps y at 0 when y0 is 0.
                        scaledY = (int) ((double) (chartHeight) * (money - 0) / (y0 - 0));
                    }
                    // Points are spread evenly across chartWidth, so five entries land at x 0,
                    // 150, 300, 450 and 600; a single entry sits at 0, so the divisor is never
                    // zero.
                    points.add(new Point(salesList.length() > 1 ? i * chartWidth / ((salesList.length()) - 1) : 0, scaledY));
                    labels.add("¥" + FormatUtils.formatMoney(money));
                }

                // Fixed y labels that do not depend on the data; drawChart also hides the y axis
                // through setShowY(false).
                yValues.add("1");
                yValues.add("2");
                yValues.add("3");
                yValues.add("4");
                yValues.add("5");

                drawChart(xValues, yValues, points, labels);
            }
        });
    }

    private void drawChart(List<String> xValues, List<String> yValues, List<Point> points, List<String> labels) {
        plotView.setXRange(0, chartWidth);
        plotView.setYRange(0, chartHeight);
        plotView.setDataX(xValues);
        plotView.setDataY(yValues);
        List<PlotxyView.Series> lines = new ArrayList<>();
        // Series is an inner class of PlotxyView, so it is created through the plot view instance;
        // it carries the points in chart units and one money label per point.
        PlotxyView.Series series = plotView.new Series(getResources().getColor(R.color.mainColor), points);
        series.setLabels(labels);
        lines.add(series);
        plotView.setTextSize(18);
        // Fully transparent axis colour.
        plotView.setXYcolor(Color.parseColor("#00000000"));
        plotView.setLines(lines);
        plotView.setShowY(false);
        // Forces a redraw with the new data.
        plotView.invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float currentY = motionEvent.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = currentY - touchStartY;
                // Arrows change only on moves: within 20 px of the left edge only the right arrow
                // shows, within 20 px of the far end (tab width minus screen width) only the left
                // one, otherwise both. For tabs 1500 wide on a 1080 screen the threshold is 400,
                // so scrollX 410 hides the right arrow.
                if (scrollView.getScrollX() < 20) {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setAlpha(0.8f);
                } else if (scrollView.getScrollX() < (tabIndicator.getWidth() - ScreenUtil.screenWidth - 20)) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    leftArrow.setAlpha(0.8f);
                    rightArrow.setAlpha(0.8f);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.setAlpha(0.8f);
                    rightArrow.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Arrows are dimmed to 0.8 while dragging and restored to full opacity on release
                // or cancel.
                leftArrow.setAlpha(1f);
                rightArrow.setAlpha(1f);
                break;
        }
        // Returning false leaves the event to the scroll view, so it still scrolls.
        return false;
    }

    @Override
    protected void onViewClicked(View view, int viewId) {
        // Each arrow jumps the tab strip to its end and swaps which arrow is visible, matching the
        // edge states onTouch sets.
        if (view == leftArrow) {
            scrollView.fullScroll(View.FOCUS_LEFT);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (view == rightArrow) {
            scrollView.fullScroll(View.FOCUS_RIGHT);
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabClick(View view, int i) {
        // Store the index before reloading, because loadSalesData reads selectedIndex to pick
        // bizType.
        selectedIndex = i;
        tabIndicator.setCurrentTab(i);
        loadSalesData();//加载数据
    }
}
