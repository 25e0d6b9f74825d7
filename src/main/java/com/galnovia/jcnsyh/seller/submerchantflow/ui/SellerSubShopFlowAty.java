/*
 * Shows a sub-shop's transaction flow for a chosen date range in a paged list, with a drop-down to
 * pick a sub-shop and a shared calendar popup to pick the start and end dates. onCreate builds the
 * views, then initData takes the shop and dates from the intent or from defaults and issues the
 * first load, and only after that are the listeners and the date picker wired up. loadRecords
 * resets paging and installs a fresh response callback, which the scroll listener reuses for every
 * later page. parseRecords appends rows and moves the page counter forward or ends paging. The
 * fields pageNum, canLoadMore, begDate, endDate and shopCode are shared by all request paths.
 */
package com.galnovia.jcnsyh.seller.submerchantflow.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.uicommon.base.ui.BasePopupWindow;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.DateUtil;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.calendar.CalendarPopup;
import com.galnovia.jcnsyh.view.calendar.OnDateSelectListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerSubShopFlowAty extends BaseActivity implements View.OnClickListener {

    private LinearLayout backButton;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private ListView shopListView;
    private RelativeLayout closeButton;

    private View popupView;

    private ListView recordListView;
    private RelativeLayout classificationLayout;
    private TextView classificationName;
    /**
     * Created in bindListeners, which runs after initData has already called loadRecords, so code
     * that runs before then must check it for null.
     */
    private FlowAdapter adapter;

    /**
     * Gives anonymous listeners and callbacks a reference to the activity for toasts and adapters.
     */
    private SellerSubShopFlowAty activity = this;
    /**
     * Always the callback from the most recent loadRecords call; responses that reach any older
     * callback are ignored by its identity check.
     */
    private ResponseCallback callback;

    /**
     * Added below the flow list, so the list's count is one higher than the number of rows.
     */
    private View footerView;
    private LoadFrameLayout loadFrame;
    private LayoutInflater inflater = null;

    /**
     * Replaced by loadShopList; the shop popup's adapter binds to whichever list object exists
     * when the popup is first built.
     */
    private ArrayList<HashMap<String, String>> shopList = new ArrayList<>();
    private PopupWindow shopPopup = null;
    private ArrayList<HashMap<String, String>> flowList = new ArrayList<>();

    // -1 once the last page has been loaded
    private int pageNum = 1;
    /**
     * Set to false while a request is in flight so repeated scroll events do not send the same
     * page twice.
     */
    private boolean canLoadMore = true;

    /**
     * These hold "yyyy-MM-dd" strings when set from DateUtil; an empty value stops the date picker
     * from loading.
     */
    private String begDate = "";
    private String endDate = "";
    private String shopName = "";
    /**
     * Empty until a shop is picked or passed in the intent, and it is sent as subShopCode on every
     * flow request.
     */
    private String shopCode = "";

    /**
     * One calendar popup serves both date fields; pickerTarget decides which field a picked date
     * goes to.
     */
    private CalendarPopup datePopup;
    // 0: start date, 1: end date
    private int pickerTarget = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_sub_shop_flow);
        initViews();
        initData();
        bindListeners();
        setupDatePicker();
    }

    private void setupDatePicker() {
        datePopup = new CalendarPopup(context, new OnDateSelectListener() {
            @Override
            public void onDateSelected(String dateStr) {
                // Both branches write the picked date into their field and read it back. They
                // reload only when both dates are non-empty and otherwise show a long toast.
                switch (pickerTarget) {
                    case 0:
                        startDateEdit.setText(dateStr);
                        begDate = startDateEdit.getText().toString();
                        if (begDate != null && !"".equalsIgnoreCase(begDate)
                                && endDate != null && !"".equalsIgnoreCase(endDate)) {
                            loadRecords();
                        } else {
                            Toast.makeText(activity, "请选择日期", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        endDateEdit.setText(dateStr);
                        endDate = endDateEdit.getText().toString();
                        if (begDate != null && !"".equalsIgnoreCase(begDate)
                                && endDate != null && !"".equalsIgnoreCase(endDate)) {
                            loadRecords();
                        } else {
                            Toast.makeText(activity, "请选择日期", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The shop list view and close button are looked up inside the inflated popup layout, not the
     * activity layout. Their popup window is only built on the first tap on the classification
     * row.
     */
    private void initViews() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = getLayoutInflater().inflate(R.layout.pop_verify_record_goods_list, null, false);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);

        backButton = (LinearLayout) findViewById(R.id.back);
        shopListView = (ListView) popupView.findViewById(R.id.goods_name_lv);
        closeButton = (RelativeLayout) popupView.findViewById(R.id.closebutton);
        startDateEdit = (EditText) findViewById(R.id.edit_date1);
        endDateEdit = (EditText) findViewById(R.id.etDate2);
        classificationName = (TextView) findViewById(R.id.classification_name);
        classificationLayout = (RelativeLayout) findViewById(R.id.classification);
        recordListView = (ListView) findViewById(R.id.lv_verify_records);
        loadFrame = (LoadFrameLayout) findViewById(R.id.lfl);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        startDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        startDateEdit.setInputType(InputType.TYPE_NULL);
        endDateEdit.setInputType(InputType.TYPE_NULL);
        classificationLayout.setOnClickListener(this);
        adapter = new FlowAdapter();
        // The footer is added before setAdapter so that the list wraps the adapter with room for
        // it.
        this.recordListView.addFooterView(footerView);
        this.recordListView.setAdapter(adapter);
        this.recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when the footer is the last visible item. For example, with 10 rows and
                // the footer, the count is 11, so the request goes out once position 10 is
                // visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // pageNum of -1 means parseRecords saw a short page. canLoadMore guards
                    // against a request already in flight.
                    if (pageNum > -1 && canLoadMore) {
                        canLoadMore = false;
                        TextView loadText = (TextView) footerView.findViewById(R.id.loading);
                        loadText.setVisibility(View.VISIBLE);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("pageNum", pageNum + "");
                        params.put("begDate", begDate);
                        params.put("endDate", endDate);
                        params.put("subShopCode", shopCode);
                        // Reuses the callback installed by the latest loadRecords, so this page's
                        // rows are appended to the same flowList.
                        HttpHelper.get(ApiConfig.OrderUrls.SUB_SHOP_FLOW, params, callback);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        // The shop list request is sent with pageNum still at its initial value of 1 and is
        // independent of the flow paging.
        loadShopList();
        if (getIntent().hasExtra("subShopName") && getIntent().hasExtra("subShopCode")) {
            shopName = getIntent().getStringExtra("subShopName");
            shopCode = getIntent().getStringExtra("subShopCode");
            classificationName.setText(shopName);
        }

        // A single tranDate makes the range one day long. Without it, the range runs from
        // DateUtil.getDateBefore(1) to today.
        if (getIntent().hasExtra("tranDate")) {
            begDate = getIntent().getStringExtra("tranDate");
            endDate = begDate;
        } else {
            begDate = DateUtil.getDateBefore(1);
            endDate = DateUtil.formatCurrentDate("yyyy-MM-dd");
        }
        startDateEdit.setText(begDate);
        endDateEdit.setText(endDate);

        // Runs before bindListeners, so the adapter does not yet exist here; loadRecords checks
        // for that.
        loadRecords();
    }

    /**
     * Resets to page 1 and clears the old rows at once so stale entries vanish before the new
     * response arrives.
     */
    private void loadRecords() {
        pageNum = 1;
        flowList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A new callback object per reload lets onSuccess drop responses from earlier reloads or
        // earlier pages. This is how switching shop or dates mid-request avoids mixing rows.
        callback = new ResponseCallback() {
            @Override
            public void beginRequest() {
                super.beginRequest();
                canLoadMore = false;
            }

            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                if (callback != this) {
                    return;
                }
                parseRecords(json);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void endRequest() {
                // Runs whatever the outcome, re-enabling paging and hiding the footer's loading
                // text.
                super.endRequest();
                canLoadMore = true;
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNum", pageNum + "");
        params.put("begDate", begDate);
        params.put("endDate", endDate);
        params.put("subShopCode", shopCode);
        HttpHelper.get(ApiConfig.OrderUrls.SUB_SHOP_FLOW, params, callback);
    }

    private void parseRecords(JSONObject json) throws JSONException {
        try {
            JSONArray list = json.getJSONArray("squareList");
            // Pages are treated as 10 rows. A full page of 10 moves pageNum from 1 to 2, and a
            // later page of 4 sets it to -1 so no more are requested.
            if (list.length() < 10) {
                pageNum = -1;
            } else {
                pageNum++;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject alipay = list.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("shop_name", alipay.optString("shopName"));
                map.put("time", alipay.optString("tradeDate"));
                map.put("remit_money", FormatUtils.formatMoney(alipay.getDouble("tradeMoney")));
                flowList.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty view is shown only when paging has ended with no rows at all, such as a first
        // page of zero items.
        if (pageNum == -1 && flowList.size() == 0) {
            loadFrame.showEmpty();
        } else {
            loadFrame.showContent();
        }
    }

    private void loadShopList() {
        // A new list object is created here, before the popup adapter exists, so the adapter built
        // later binds to this list.
        shopList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNum", pageNum + "");
        params.put("pageSize", Integer.MAX_VALUE + "");
        HttpHelper.get(ApiConfig.OrderUrls.SUB_SHOP_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // The first row added has an empty code, so choosing it sends an empty
                // subShopCode. The server rows follow in response order.
                JSONArray list = getArray(json, "subShopList");
                HashMap<String, String> map = new HashMap<>();
                map.put("name", "全部商户");
                map.put("code", "");
                shopList.add(map);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = (JSONObject) list.get(i);
                    map = new HashMap<String, String>();
                    map.put("name", item.getString("shopName"));
                    // shopName is read with getString and throws if absent, while shopCode falls
                    // back via optString.
                    map.put("code", item.optString("shopCode"));
                    shopList.add(map);
                }
                // The adapter is null until the popup has been opened once; in that case the rows
                // are simply there when createShopPopup binds them.
                if (shopListView.getAdapter() != null) {
                    ((BaseAdapter) shopListView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.classification:
                // The popup is built lazily on first tap and reused afterwards; each tap toggles
                // it.
                if (shopPopup == null) {
                    shopPopup = createShopPopup();
                }
                if (!shopPopup.isShowing()) {
                    shopPopup.showAsDropDown(classificationLayout);
                } else {
                    shopPopup.dismiss();
                }
                break;
            case R.id.edit_date1:
                // pickerTarget must be set before the shared popup is shown so the selection
                // handler fills the right field.
                pickerTarget = 0;
                if (!datePopup.isShowing()) {
                    datePopup.showAsDropDown(findViewById(R.id.llDate));
                } else {
                    datePopup.dismiss();
                }
                break;
            case R.id.etDate2:
                pickerTarget = 1;
                if (!datePopup.isShowing()) {
                    datePopup.showAsDropDown(findViewById(R.id.llDate));
                } else {
                    datePopup.dismiss();
                }
                break;
            case R.id.closebutton:
                shopPopup.dismiss();
                break;
            default:
                break;
        }
    }

    private PopupWindow createShopPopup() {
        // The adapter binds to the list object that loadShopList created. Rows added by its
        // response callback are announced to this adapter when they arrive.
        SimpleAdapter adapter = new SimpleAdapter(activity, shopList, R.layout.item_surrounding_chidren, new String[]{"name"}, new int[]{R.id.text_children});
        shopListView.setAdapter(adapter);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly into shopList because the popup list has no header views.
                shopPopup.dismiss();
                pageNum = 1;
                shopName = (String) shopList.get(position).get("name");
                shopCode = (String) shopList.get(position).get("code");
                // Reloading resets paging and uses the new shopCode; the label is updated after
                // the request is issued.
                loadRecords();
                classificationName.setText(shopName);
            }
        });
        popupView.setFocusable(true);
        // Overrides recolor the shop name label, highlighting it while the popup is open and
        // restoring it on any dismiss, including outside touches.
        final PopupWindow popup = new BasePopupWindow(this) {
            @Override
            public void showAsDropDown(View anchor) {
                super.showAsDropDown(anchor);
                classificationName.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
            }

            @Override
            public void dismiss() {
                super.dismiss();
                classificationName.setTextColor(ColorUtils.getColorCompat(R.color.nearby_line2));
            }
        };
        final View view = popupView;
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popup弹窗外部背景色
        popup.setBackgroundDrawable(new BitmapDrawable());
        // A non-null background together with setOutsideTouchable lets touches outside the popup
        // content dismiss it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(view);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.layout1);
        // Tapping the container area of the popup layout also dismisses it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });
        return popup;
    }

    /**
     * Caches the three row text views so recycled rows skip findViewById.
     */
    private class FlowViewHolder {
        TextView timeText;
        TextView moneyText;
        TextView shopNameText;
    }

    private class FlowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return flowList != null ? flowList.size() : 0;
        }

        /**
         * Returns the position, not the row map; getView reads flowList directly instead.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FlowViewHolder item;
            if (view == null) {
                item = new FlowViewHolder();
                // Uses the system inflater obtained in initViews. Rows are inflated without a
                // parent, so the root layout params from the XML are not applied.
                view = inflater.inflate(R.layout.item_seller_sub_shop_flow, null);
                item.timeText = (TextView) view.findViewById(R.id.tvTime);
                item.moneyText = (TextView) view.findViewById(R.id.tvMoney);
                item.shopNameText = (TextView) view.findViewById(R.id.tvShopName);
                view.setTag(item);
            } else {
                item = (FlowViewHolder) view.getTag();
            }
            HashMap<String, String> map = flowList.get(i);
            item.timeText.setText(map.get("time"));
            // remit_money is already formatted by FormatUtils.formatMoney, and only the ¥ sign is
            // added here.
            item.moneyText.setText("¥" + map.get("remit_money"));
            item.shopNameText.setText(map.get("shop_name"));
            return view;
        }
    }
}
