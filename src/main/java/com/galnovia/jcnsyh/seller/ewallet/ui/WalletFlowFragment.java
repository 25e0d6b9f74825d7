/*
 * Lists wallet flow entries for one bizType, which comes from the changeType argument. The
 * activity triggers loads through onReceiveValue. loadData builds the bizType and timeSlot params
 * and starts the paged loader. The parse step broadcasts the header totals back to
 * SellerEleWalletAty and maps each flowList entry into an ItemInfo for WalletFlowAdapter. initView
 * must have run before loadData, because listLoader is created there.
 */
package com.galnovia.jcnsyh.seller.ewallet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.entity.ItemInfo;
import com.galnovia.jcnsyh.seller.ewallet.adapter.WalletFlowAdapter;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包流水列表
 */
@SuppressWarnings("unchecked")
public class WalletFlowFragment extends BaseFragment2 implements ValueCallback {

    private LoadFrameLayout loadFrame;
    private PullToRefreshListView listView;
    private WalletFlowAdapter adapter;
    private PagedListLoader listLoader;
    /**
     * Stays "" when the fragment has no arguments, and is then sent as an empty bizType.
     */
    private String changeType = "";

    @Override
    public void onReceiveValue(Object value) {
        // value must be a String. The activity always passes "update".
        loadData((String) value);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgm_stickynavlayout_inner_listview;
    }

    @Override
    public void initView() {
        if (getArguments() != null)
            changeType = getArguments().getString("changeType");

        listView = (PullToRefreshListView) findView(R.id.id_stickynavlayout_innerscrollview);
        loadFrame = (LoadFrameLayout) findView(R.id.lfl);

        adapter = new WalletFlowAdapter(context);
        listView.setAdapter(adapter);

        // parseList runs on every page response, so the header totals are refreshed with each page
        // that loads.
        listLoader = PagedListLoader.create(listView, adapter, new PageDataSource() {

            @Override
            public List parseList(JSONObject response) throws JSONException {
                //刷新数据当上方有变化时需要通知上一个页面进行修改数据

                String totalMoney = ResponseCallback.getValue("0.00", response, "totalMoney");
                String totalMoneyDesc = ResponseCallback.getValue("", response, "totalMoneyDesc");
                double availMoney = ResponseCallback.getValue(0d, response, "availMoney");

                // setPackage limits delivery to this app. The action matches the one
                // SellerEleWalletAty registers for.
                Intent it = new Intent("com.galnovia.jcnsyh.seller.ewallet.ui.SellerEleWalletAty");
                it.setPackage(context.getPackageName());
                it.putExtra("totalMoney", totalMoney);
                it.putExtra("totalMoneyDesc", totalMoneyDesc);
                it.putExtra("availMoney", availMoney);
                context.sendBroadcast(it);

                JSONArray array = ResponseCallback.getArray(response, "flowList");
                List<ItemInfo> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ItemInfo info = new ItemInfo();

                    info.name = ResponseCallback.getString(item, "flowDesc");
                    // ItemInfo fields are reused for other data: id holds bizType, type holds
                    // afterMoney, value holds the signed changeMoney that the adapter colours, and
                    // extra holds createTime.
                    info.id = ResponseCallback.getString(item, "bizType");
                    info.type = ResponseCallback.getString(item, "afterMoney");
                    info.value = ResponseCallback.getString(item, "changeMoney");
                    info.extra = ResponseCallback.getString(item, "createTime");

                    list.add(info);
                }
                return list;
            }
        });
        listLoader.setLoadFrame(loadFrame);
        // The empty layout is shown by the load frame when a load returns no entries.
        loadFrame.setEmptyView(R.layout.load_empty);

    }

    /**
     * The type is stored in the arguments Bundle so that initView can read it, including after the
     * system recreates the fragment.
     */
    public static final WalletFlowFragment newInstance(String type) {
        WalletFlowFragment fragment = new WalletFlowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("changeType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void loadData(String value) {
        // Only "" is ignored. Any other value, including null, starts a load.
        if (!"".equals(value)) {
            Map params = new HashMap<String, String>();
            params.put("bizType", "" + changeType);
            // The static week/month flag is read at request time. For example, it is "M" after the
            // month toggle, or "W" by default.
            params.put("timeSlot", "" + SellerEleWalletAty.getWalletTab());
            listLoader.setUrlAndParams(ServerUrls.OrderUrls.walletFlowList, params);
            listLoader.start();
        }
    }
}
