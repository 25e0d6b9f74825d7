/*
 * Lists cash-box withdrawal records for the date chosen in the host SellerSettlementManagementAty,
 * ten at a time. A pull-down or a non-empty key passed to onReceiveValue reloads from offset 0,
 * and a pull-up appends the next page. begin holds the offset of the last loaded page, or -1 once
 * a short page shows there is nothing more. Each request is sent through hs.getHttp2, and the JSON
 * list is turned into CashRegisterItemBean rows. The end callback always stops the pull indicator.
 */
package com.galnovia.jcnsyh.seller.settlement.ui;

import android.webkit.ValueCallback;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.model.shopper.CashRegisterItemBean;
import com.galnovia.jcnsyh.seller.settlement.adapter.CashRegisterAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseV4Fragment;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家结算-钱箱操作记录
 */
public class CashRegisterFrgm extends BaseV4Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, ValueCallback<String> {
    /**
     * Holds every loaded row. setList replaces the rows on refresh and addAll appends them on
     * pull-up.
     */
    private CashRegisterAdapter adapter;
    /**
     * Offset of the last page loaded. The value -1 marks that the last page has been reached
     * and stops further loading.
     */
    private int begin = 0;
    /**
     * Page size, sent as length and compared with the returned count to detect the last page.
     */
    private final int LENGTH = 10;
    private PullToRefreshListView mListView;
    private LoadFrameLayout lfl;

    @Override
    public int getLayoutResID() {
        return R.layout.frgm_stickynavlayout_inner_listview;
    }

    @Override
    public void onCreate() {
    	mListView = (PullToRefreshListView) findView(R.id.id_stickynavlayout_innerscrollview);
    	// The LoadFrameLayout switches between the list and the load_empty layout registered
    	// below.
    	lfl = (LoadFrameLayout) findView(R.id.lfl);
        adapter = new CashRegisterAdapter(mContext);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        lfl.setEmptyView(R.layout.load_empty);
    }

    private void getData(final boolean next) {
        if (next) {
            // At the end marker, no request is sent. A toast is shown and the pull indicator is
            // closed after one second, because no end callback will arrive.
            if (begin == -1) {
                T.showShort(mContext, "已经是最后一页了");
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 1000);
                return;
            }
        }
        // The offset is kept only once the page has loaded, so successive pages start at 0, 10,
        // 20 and so on; a refresh restarts from offset 0, which also clears the -1 end marker.
        final int offset = next ? begin + LENGTH : 0;
        String url = UrlUtils.getInstance().maWithdrawDeposit();
        // Requires the host activity to be a SellerSettlementManagementAty; any other context
        // makes this cast throw ClassCastException.
        String tranDate = ((SellerSettlementManagementAty)mContext).beginDate;
        url = url + "?begin=" + offset + "&length=" + LENGTH + "&tranDate="+tranDate;
        hs.getHttp2(url, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    JSONArray array = HttpResponse.getJArray(data, "list");
                    List<CashRegisterItemBean> list = new ArrayList<CashRegisterItemBean>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        CashRegisterItemBean bean = new CashRegisterItemBean();
                        // Every record is shown as a withdrawal: the change type in parentheses,
                        // the balance after it, and the amount with a minus sign.
                        bean.type = "提现（"+HttpResponse.getValue(j, "changeTypeValue")+"）";
                        bean.sub_desc = "余额：¥" + HttpResponse.getValue(j, "afterMoney");
                        bean.money = "-¥" + HttpResponse.getValue(j, "changeMoney");
                        bean.time = HttpResponse.getValue(j, "tranDate");
                        list.add(bean);
                    }
                    // begin changes only after a page has parsed, so a failed request leaves it as
                    // it was and a retry asks for the same offset.
                    begin = offset;
                    if (next) {
                        adapter.addAll(list);
                        // A short page marks the end. For example, 7 rows at offset 20 set begin
                        // to -1, and the next pull-up only shows the toast.
                        if (array.length() < LENGTH) {
                            begin = -1;
                        }
                    } else {
                        adapter.setList(list);
                        // After a refresh, fewer than ten rows leave only pull-down enabled; a
                        // full page enables pull-up as well.
                        if (array.length() < LENGTH) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    // The empty view appears only when a refresh returns nothing. An empty
                    // appended page keeps the existing content visible.
                    if (!next && adapter.getCount() == 0) {
                        lfl.showEmptyView();
                    } else {
                        lfl.showContentView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void end(int what) {
                // Stops the pull indicator after the base handling, for both the refresh and the
                // append path.
                super.end(what);
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(true);
    }

    @Override
    public void onReceiveValue(String key) {
        // An empty key is ignored; any other value reloads the first page.
        if (!"".equals(key)) {
            getData(false);
        }
    }

}
