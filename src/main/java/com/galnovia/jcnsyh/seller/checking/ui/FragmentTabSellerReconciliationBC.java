/*
 * Lists the business-flow entries of one reconciliation bill, loading them page by page. initData
 * clears billList and requests the first page. Every reply goes through the same httpResponse to
 * handleDatas, which appends FlowBean rows and advances currentPage before the adapter is
 * notified. The scroll listener asks for the next page when the list reaches its last item, using
 * currentPage as pageNum and isRefresh so that only one request runs at a time. A page with fewer
 * than 10 entries sets currentPage to -1, which stops further loading.
 */
package com.galnovia.jcnsyh.seller.checking.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentTabSellerReconciliationBC extends Fragment {

    private ListView tab_seller_reconciliation_bc_lv;
    private LoadFrameLayout lfl;
    private BaseAdapter adapter;
    /**
     * The hosting activity must be a SellerReconciliationDetailActivity; the cast in onCreateView
     * fails otherwise.
     */
    private SellerReconciliationDetailActivity instance;
    protected final String TAG = FragmentTabSellerReconciliationBC.class.getName();

    private String _id;
    private HttpServ httpServ;
    private HttpResponseOld httpResponse;
    private ArrayList<FlowBean> billList = new ArrayList<FlowBean>();

    /**
     * Next page number to request, or -1 once a short page shows that no more data is expected.
     */
    private int currentPage = 0;
    /**
     * True when no request is in flight; it is cleared before each request and set again only in
     * successOld.
     */
    private boolean isRefresh = true;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_seller_reconciliation_bc, null);
        instance = (SellerReconciliationDetailActivity) getActivity();
        initViews(v);
        _id = getArguments().getString("id");
        // This creates the adapter, so it has to run before initData; the first reply calls
        // notifyDataSetChanged on it.
        initListeners(v);
        initData();
        return v;
    }


    private void initData() {
        billList.clear();
        isRefresh = false;
        String action = UrlUtils.getInstance().bussFlow();
        String url = action + "?id=" + _id;
        // httpServ and httpResponse are created once here and reused by the scroll listener for
        // later pages.
        httpServ = new HttpServ(instance);
        httpResponse = new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                isRefresh = true;
                handleDatas(response);
                adapter.notifyDataSetChanged();
            }
        };
        httpServ.getHttp2(url, true, httpResponse);
    }

    private void handleDatas(String result) {

        try {
            JSONArray jArray = new JSONArray(result);
            // Example: a first reply of 10 entries sets currentPage to 1, and the next scroll
            // requests pageNum=1; if that page returns 4 entries, currentPage becomes -1 and
            // loading stops.
            if (jArray.length() < 10) {
                currentPage = -1; // 表示没有更多的了,每页10条，要是刷新结果条数小于10那就没有更多了。
            } else {
                currentPage++;
            }
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                FlowBean bean = new FlowBean();
                String telephone = HttpResponse.getValue(jObject, "telephone");
                // createTime is read from its nested time field, defaulting to 0 when absent, and
                // shown as yyyy-MM-dd HH:mm.
                String time = Time.format(HttpResponse.getValue(0L, jObject, "createTime", "time"), "yyyy-MM-dd HH:mm");
                double amount = HttpResponse.getValue(0d, jObject, "amount");
                String credenceTypeValue = HttpResponse.getValue(jObject, "credenceTypeValue");
                // Example: telephone T with credenceTypeValue V displays as "T【V】", and the amount
                // is shown as "+¥" followed by MathUtils.format of it.
                bean.name = telephone + "【" + credenceTypeValue + "】";
                bean.time = time;
                bean.money = "+¥" + MathUtils.format(amount);
                billList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty view appears only when no more pages are expected and nothing was loaded. If
        // the array fails to parse, currentPage is unchanged, the content view is shown, and
        // scrolling can request again.
        if (currentPage == -1 && billList.size() == 0) {
            lfl.showEmptyView();
        } else {
            lfl.showContentView();
        }
    }

    private void initListeners(View v) {

        adapter = new FlowAdapter(billList, instance);
        tab_seller_reconciliation_bc_lv.setAdapter(adapter);
        tab_seller_reconciliation_bc_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked on scroll state changes rather than on every onScroll call; it loads
                // only at the last item, while pages remain and no request is pending.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && currentPage > -1 && isRefresh) {
                    isRefresh = false;
                    String action = UrlUtils.getInstance().bussFlow();
                    // Later pages send pageNum before id, whereas the first request in initData
                    // sends no pageNum.
                    String url = action + "?pageNum=" + currentPage + "&id=" + _id;
                    httpServ.getHttp2(url, true, httpResponse);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initViews(View v) {
        tab_seller_reconciliation_bc_lv = (ListView) v.findViewById(R.id.tab_seller_reconciliation_bc_lv);
        lfl = (LoadFrameLayout) v.findViewById(R.id.lfl);
    }

    /**
     * Holds the display-ready strings built in handleDatas; no raw values are kept.
     */
    private class FlowBean {
        String name;
        String time;
        String money;
    }

    /**
     * Binds the three strings of each FlowBean to the row's views with no further formatting.
     */
    public class FlowAdapter extends com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter<FlowBean> {

        public FlowAdapter(Context context) {
            super(context, R.layout.item_seller_bill_detail_list1);
        }

        public FlowAdapter(List<FlowBean> list, Context context) {
            super(list, context, R.layout.item_seller_bill_detail_list1);
        }

        @Override
        public void getItemView(View v, List<FlowBean> list, int position) {
            TextView tv_name = findView(v, R.id.tv_name);
            TextView tv_time = findView(v, R.id.tv_time);
            TextView tv_money = findView(v, R.id.tv_money);

            tv_name.setText(getItem(position).name);
            tv_time.setText(getItem(position).time);
            tv_money.setText(getItem(position).money);
        }
    }
}
