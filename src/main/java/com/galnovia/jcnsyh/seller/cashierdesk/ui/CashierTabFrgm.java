/*
 * Lists one business type's cashier records in a pull-to-refresh list, loaded page by page through
 * PagedListLoader. A date string passed to onReceiveValue starts a load. requestData then reads
 * the date and sub-shop code from the context, which it casts to SellerCashierDeskActivity. Each
 * parsed page also broadcasts the day's totals to that activity. A receiver registered for the
 * "com.galnovia.jcnsyh.seller.ui" action restarts the loader. initView must run before any load or
 * broadcast, because it builds dataLoader.
 */
package com.galnovia.jcnsyh.seller.cashierdesk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.model.cashier.CashierRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierTabFrgm extends BaseFragment2 implements ValueCallback {

    private PullToRefreshListView listView;
    private LoadFrameLayout loadFrameLayout;//加载提示
    private SellerCashierAdapter adapter;//商家消费的记录的适配器
    private PagedListLoader dataLoader;

    /**
     * Business type for this tab, sent as bizType; it stays 1 only when the fragment has no
     * arguments.
     */
    private int consumeType = 1;
    BroadcastReceiver receiver;
    IntentFilter filter;

    @Override
    public void onReceiveValue(Object o) {
        requestData(((String) o));
        //http获取数据
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgm_stickynavlayout_inner_listview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = new IntentFilter();
        filter.addAction("com.galnovia.jcnsyh.seller.ui");
        receiver = new myBroadCast();
        // The receiver is registered in onCreate, before initView builds dataLoader; the context
        // field is only set in onCreateView, so the host activity registers it.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity it was registered on in onCreate, pairing the two
        // lifecycle calls.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void initView() {
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when arguments exist but lack this key, which is not the
            // field's default of 1.
            consumeType = getArguments().getInt("consumType");
        }
        listView = (PullToRefreshListView) findView(R.id.id_stickynavlayout_innerscrollview);
        loadFrameLayout = (LoadFrameLayout) findView(R.id.lfl);
        loadFrameLayout.setEmptyView(R.layout.load_empty);//空数据布局
        adapter = new SellerCashierAdapter(context);
        adapter.setTabType(consumeType);

        listView.setAdapter(adapter);
        // parseList runs for each page response; besides building records, it forwards the summary
        // fields to the activity.
        dataLoader = PagedListLoader.create(listView, adapter, new PageDataSource() {
            @Override
            public List<?> parseList(JSONObject responseObject) throws JSONException {
                // Missing summary fields fall back to "0.00" or an empty description rather than
                // failing the page.
                String feeMoney = ResponseCallback.getValue("0.00", responseObject, "serviceMoney");
                String todayMoney = FormatUtils.formatMoney(ResponseCallback.getValue("0.00", responseObject, "todayMoney"));
                String consumeDesc = ResponseCallback.getValue("", responseObject, "consumeDesc");
                Intent intent = new Intent("com.galnovia.jcnsyh.seller.cashierdesk.ui.SellerCashierDeskActivity");
                // Limiting the broadcast to this app's package keeps it from reaching other apps'
                // receivers.
                intent.setPackage(context.getPackageName());
                intent.putExtra("todayAmt", todayMoney);
                intent.putExtra("tradeInfo", consumeDesc);
                intent.putExtra("serverFee", feeMoney);
                context.sendBroadcast(intent);//通知接收者更新当前界面
                JSONArray responseList = ResponseCallback.getArray(responseObject, "consumeList");

                List<CashierRecord> recordList = new ArrayList<>();
                for (int i = 0; i < responseList.length(); i++) {
                    CashierRecord consumeRecord = new CashierRecord();
                    JSONObject jsonObject = responseList.getJSONObject(i);
                    consumeRecord.typeName = ResponseCallback.getString(jsonObject, "bizName");
                    consumeRecord.subDesc = ResponseCallback.getString(jsonObject, "tradeDesc");
                    consumeRecord.amount = FormatUtils.formatMoney(ResponseCallback.getString(jsonObject, "tradeMoney"));
                    consumeRecord.time = ResponseCallback.getString(jsonObject, "tradeTime");
                    consumeRecord.bizCode = ResponseCallback.getString(jsonObject, "tradeCode");
                    consumeRecord.bizType = ResponseCallback.getString(jsonObject, "bizType");
                    consumeRecord.refundStatus = ResponseCallback.getString(jsonObject, "refundInfo");
                    consumeRecord.remark = ResponseCallback.getString(jsonObject, "remark");
                    // The record's numeric status comes from the refundStatus key and defaults to
                    // 1, while the record's refundStatus field holds the refundInfo text.
                    consumeRecord.status = ResponseCallback.getValue(1, jsonObject, "refundStatus");
                    recordList.add(consumeRecord);
                }

                return recordList;
            }
        });
        dataLoader.setLoadFrame(loadFrameLayout);
    }

    /**
     * The key "consumType" must match the one initView reads.
     */
    public final static CashierTabFrgm newInstance(int consumType) {
        CashierTabFrgm fragment = new CashierTabFrgm();
        Bundle bundle = new Bundle();
        bundle.putInt("consumType", consumType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updateAdapterDate(String date) {
        adapter.refund(date);
    }

    public void requestData(String dateStr) {
        // An empty string skips the load; any other value only gates the request, since the date
        // sent is the activity's tranDate.
        if (!"".equals(dateStr)) {
            dateStr = ((SellerCashierDeskActivity) context).tranDate;
            String subShopCode = ((SellerCashierDeskActivity) context).subShopCode;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("bizType", consumeType + "");
            requestParams.put("dateStr", dateStr + "");
            // subShopCode is left out of the params when it is empty.
            if (!"".equals(subShopCode)) {
                requestParams.put("subShopCode", subShopCode);
            }

            // URL and params are set before start, so the loader fetches with the current type,
            // date and shop.
            dataLoader.setUrlAndParams(ServerUrls.OrderUrls.CASHIER_CONSUME_LIST, requestParams);
            dataLoader.start();
        }
    }

    public class myBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads through the loader built in initView, using the URL and params requestData
            // last gave it.
            dataLoader.start();//重新请求更新界面
        }
    }
}
