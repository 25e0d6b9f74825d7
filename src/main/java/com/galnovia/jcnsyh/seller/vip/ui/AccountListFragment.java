/*
 * Shows a paged list of member accounts inside a pull-to-refresh scroll view. onCreateView binds
 * the views, requests page 1 and then installs the refresh listener. Each request sends the
 * current pageNum, and the success callback turns the accountList array into AccountInfo objects
 * in the shared records list, then attaches a new MemberListAdapter over that list. Pulling down
 * resets pageNum to 1 and pulling up raises it by one; both then call loadAccounts again, so
 * pageNum and records are the state that links successive requests.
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
import com.galnovia.jcnsyh.seller.vip.adapter.MemberListAdapter;
import com.galnovia.jcnsyh.seller.vip.bean.AccountInfo;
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
 * Description:商家会员列表
 */
public class AccountListFragment extends Fragment {

    private Context context;


    private ListViewForScrollView listView;
    private LinearLayout noDataLayout;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Page to request next; starts at 1 and is changed only by the refresh handlers, always before
     * the reload they trigger.
     */
    private int pageNum = 1;
    private MemberListAdapter adapter;
    private boolean viewCreated;

    /**
     * Holds rows across pages; it is emptied only when a page-1 response arrives, so after a
     * pull-down the old rows stay until new data is parsed.
     */
    private List<AccountInfo> records = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        viewCreated = true;
        // initViews must run before loadAccounts because the response callback uses
        // refreshScrollView and listView.
        View view = inflater.inflate(R.layout.tab_orders, container, false);
        initViews(view);
        loadAccounts();
        setupRefresh();
        return view;

    }

    private void initViews(View view) {
        context = getActivity();
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullrefresh_scrollview);
        // BOTH enables pull-down and pull-up, which drive the two callbacks installed in
        // setupRefresh.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        noDataLayout = (LinearLayout) view.findViewById(R.id.nodata_ll);
        listView = (ListViewForScrollView) view.findViewById(R.id.tab_orders_lv);
    }


    private void loadAccounts() {
        HashMap params = new HashMap();
        // The page goes out as a string, e.g. pageNum 3 is sent as "3"; it is read here, so
        // callers set pageNum first.
        params.put("pageNum", (pageNum + ""));
        HttpHelper.get(ServerUrls.OrderUrls.queryLiveServiceBillRequest, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {

                // Ends the refresh animation before any branching, so it stops whether or not the
                // response holds rows.
                refreshScrollView.onRefreshComplete();
                // An empty JSON object past page 1 is taken as the end of the data: a toast is
                // shown and the list is left unchanged; on page 1 the else branch runs instead.
                if (response.length() == 0 && pageNum > 1) {
                    ToastUtils.show(AccountListFragment.this.getActivity(), "数据已全部加载");
                } else {
                    JSONArray arrayData = getArray(response,"accountList");
                    // Only page 1 replaces the list; later pages append, e.g. pages 1 and 2 of ten
                    // rows each leave twenty rows.
                    if (pageNum == 1) {
                        records.clear();
                    }

                    for (int i = 0; i< arrayData.length(); i++){

                        AccountInfo ad = new AccountInfo();
                        JSONObject jo = arrayData.getJSONObject(i);

                        ad.setShopScore(getString(jo,"shopScore"));
                        ad.setUserMobile(getString(jo,"userMobile"));
                        ad.setAccountNo(getString(jo,"accountNo"));
                        ad.setAccountMoney(getString(jo,"accountMoney"));
                        ad.setCashMoney(getString(jo,"cashMoney"));
                        ad.setTotalConsumeMoney(getString(jo,"totalConsumeMoney"));
                        ad.setRecommCashierMobile(getString(jo,"recommCashierMobile"));
                        records.add(ad);

                    }

                    // A new adapter over the whole records list is set after every page, so the
                    // view shows all pages loaded so far.
                    adapter = new MemberListAdapter(context, records);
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
                loadAccounts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                //加载更多
                pageNum += 1;
                loadAccounts();
            }
        });
    }

}
