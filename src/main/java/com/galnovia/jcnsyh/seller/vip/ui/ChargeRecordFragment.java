/*
 * Shows a paged list of recharge records in a pull-to-refresh scroll view. onCreateView binds
 * views, requests page 1 and then installs the refresh listener. Each request sends pageNum, and
 * the success callback appends every chargeList entry as a ChargeRecord to records, then sets a
 * new RechargeRecordAdapter over the full list. Unlike the callback-side clearing in the account
 * list, here the pull-down handler empties records before its request.
 */
package com.galnovia.jcnsyh.seller.vip.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.vip.adapter.RechargeRecordAdapter;
import com.galnovia.jcnsyh.seller.vip.bean.ChargeRecord;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:充值记录
 */
public class ChargeRecordFragment extends Fragment {

    private Context context;


    private ListViewForScrollView listView;
    private LinearLayout noDataLayout;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Next page to request; reset to 1 on pull-down and raised by one on pull-up.
     */
    private int pageNum = 1;
    private RechargeRecordAdapter adapter;
    private boolean viewCreated;

    /**
     * Every row loaded since the last pull-down; the callback only ever appends to it.
     */
    private List<ChargeRecord> records = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        viewCreated = true;
        // Views are bound before the first request because the callback touches refreshScrollView
        // and listView.
        View view = inflater.inflate(R.layout.tab_orders, container, false);
        initViews(view);
        loadChargeRecords();
        setupRefresh();
        return view;

    }

    private void initViews(View view) {
        context = getActivity();
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullrefresh_scrollview);
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        noDataLayout = (LinearLayout) view.findViewById(R.id.nodata_ll);
        listView = (ListViewForScrollView) view.findViewById(R.id.tab_orders_lv);
    }


    private void loadChargeRecords() {
        HashMap params = new HashMap();
        params.put("pageNum", (pageNum + ""));
        HttpHelper.get(ServerUrls.OrderUrls.openHomeOwnerServiceRequest, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                // Stops the refresh indicator before parsing, so a pull does not keep spinning
                // after a successful reply.
                refreshScrollView.onRefreshComplete();
                // An empty JSON object beyond page 1 ends paging with a toast and leaves the list
                // as it was.
                if (response.length() == 0 && pageNum > 1) {
                    ToastUtils.show(ChargeRecordFragment.this.getActivity(), "数据已全部加载");
                } else {
                    JSONArray arrayData = getArray(response,"chargeList");

                    // Each element becomes one ChargeRecord with account number, date and amount
                    // read as strings, e.g. a page of five entries adds five rows.
                    for (int i = 0; i< arrayData.length(); i++){

                        ChargeRecord cr = new ChargeRecord();
                        JSONObject jo = arrayData.getJSONObject(i);

                        cr.setAccountNo(getString(jo,"accountNo"));
                        cr.setChargeDate(getString(jo,"chargeDate"));
                        cr.setChargeMoney(getString(jo,"chargeMoney"));
                        records.add(cr);

                    }

                    // The adapter is rebuilt over the full list, so rows from earlier pages stay
                    // in view.
                    adapter = new RechargeRecordAdapter(context, records);
                    listView.setAdapter(adapter);
                }

            }
        });
    }

    private void setupRefresh(){

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                //刷新
                pageNum = 1;
                // Clearing before the request makes the new page-1 rows replace the old ones
                // rather than join them.
                records.clear();
                loadChargeRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                //加载更多
                pageNum += 1;
                // pageNum is raised before the call, so pulling up while on page 2 requests page
                // 3.
                loadChargeRecords();
            }
        });
    }

}
