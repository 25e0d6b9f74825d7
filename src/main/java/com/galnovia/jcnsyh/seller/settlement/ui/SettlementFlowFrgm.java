/*
 * Lists cash-box income records ten at a time from one of two sources, chosen by the type of the
 * host activity. A SellerSettlementManagementAty host gets a date-range query sent with an offset
 * and a length. A SellerSubSettlementManagementAty host gets a per-date sub-shop query sent with a
 * page number that is derived from the same offset. Both map their JSON rows into ItemDetail
 * objects and share the begin/-1 paging state, the refresh-versus-append handling and the
 * empty-view logic. Pull-down and a non-empty key passed to onReceiveValue reload, and pull-up
 * appends.
 */
package com.galnovia.jcnsyh.seller.settlement.ui;

import android.os.Bundle;
import android.webkit.ValueCallback;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.entity.ItemDetail;
import com.galnovia.jcnsyh.seller.settlement.adapter.SettlementFlowAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseV4Fragment;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.Time;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家结算-钱箱进帐记录
 */
public class SettlementFlowFrgm extends BaseV4Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, ValueCallback<String> {
	/**
	 * Built with the shop type from requestHelper. setItems replaces its rows and addItems appends
	 * to them.
	 */
	private SettlementFlowAdapter adapter;
    /**
     * Offset of the last page loaded, with -1 marking the end; a pull-up asks for the next
     * offset, which the sub-shop query converts to a page number.
     */
    private int begin = 0;
    /**
     * Page size. It is sent only by the range query, but both queries use it to detect a short
     * page.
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
    	lfl = (LoadFrameLayout) findView(R.id.lfl);
        adapter = new SettlementFlowAdapter(mContext,requestHelper.shopType);
        Bundle b = getArguments();
        // With no arguments, inflateView is not called. With arguments but no "type" key, type 1
        // is used.
        if(b != null){
        	int type = b.getInt("type",1);
        	adapter.inflateView(type);
        }
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        lfl.setEmptyView(R.layout.load_empty);
    }

    private void getData(boolean next) {
        if (next) {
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
        } else {
            // A refresh resets the offset to 0 before the request, which also clears the -1 end
            // marker.
            begin = 0;
        }
        // Only the two settlement activities are handled. Any other host sends no request and
        // leaves the list as it is.
        if(mContext instanceof SellerSettlementManagementAty){
        	String tranDate1 = ((SellerSettlementManagementAty)mContext).beginDate;
        	String tranDate2 = ((SellerSettlementManagementAty)mContext).endDate;
        	getOneFloorData(next,tranDate1,tranDate2);
        }
        else if(mContext instanceof SellerSubSettlementManagementAty){
        	String tranDate = ((SellerSubSettlementManagementAty)mContext).tradeDate;
        	getSubFloorData(next,tranDate);
        }
    }

    private void getOneFloorData(final boolean next,String tranDate1,String tranDate2){
    	String url = UrlUtils.getInstance().listSquareFlow();
        String startDate = tranDate1;
        String endDate = tranDate2;
        // An empty date is sent as is. Otherwise it is rewritten from yyyy-M-d to yyyy-MM-dd,
        // which zero-pads single-digit months and days.
        if(!"".equals(startDate)){
        	startDate = Time.format(startDate, "yyyy-M-d", "yyyy-MM-dd");
        }
        if(!"".equals(endDate)){
        	endDate = Time.format(endDate, "yyyy-M-d", "yyyy-MM-dd");
        }
        // A pull-up requests begin + 10 (for example, 10 after the first page). A refresh requests
        // begin, which was just reset to 0.
        url = url + "?begin=" + (next ? begin + LENGTH : begin) + "&length=" + LENGTH + "&startDate=" + startDate + "&endDate=" + endDate;
        hs.getHttp2(url, new HttpResponseOld() {

            @Override
            public void successOld(int what, String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    JSONArray array = HttpResponse.getJArray(data, "list");
                    List<ItemDetail> list = new ArrayList<ItemDetail>();
                    for (int i = 0; i < array.length(); i++) {
                    	ItemDetail bean = new ItemDetail();
                    	JSONObject j = array.getJSONObject(i);
                    	// The range rows map remitMoney to value, tranDate to extra and tranNum to
                    	// type.
                    	bean.value = HttpResponse.getValue(j, "remitMoney");
                    	bean.extra = HttpResponse.getValue(j, "tranDate");
                    	bean.type = HttpResponse.getValue(j, "tranNum");
                    	list.add(bean);
                    }
                    if (next) {
                        adapter.addItems(list);
                        // begin advances one page only after the response has parsed. A short page
                        // then sets it to -1, so the next pull-up only shows the toast.
                        begin += LENGTH;
                        if (array.length() < LENGTH) {
                            begin = -1;
                        }
                    } else {
                        // A refresh replaces the rows. Fewer than ten disable pull-up, and a full
                        // page enables both directions.
                        adapter.setItems(list);
                        if (array.length() < LENGTH) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    // The empty view appears only for an empty refresh, never for an empty
                    // appended page.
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
                // Stops the pull indicator after the base handling, whichever branch ran.
                super.end(what);
                mListView.onRefreshComplete();
            }
        });
    }
    
    private void getSubFloorData(final boolean next,String tranDate){
    	String url = UrlUtils.getInstance().childrenMoneyFlow();
    	String date = tranDate;
    	if(!"".equals(date)){
        	date = Time.format(date, "yyyy-M-d", "yyyy-MM-dd");
        }
    	// Converts the offset to a 1-based page number. Offsets 0, 10 and 20 give pages 1, 2 and 3.
    	int pageNum = (next ? begin + LENGTH : begin) / LENGTH + 1;
    	// Only the page number and the date are sent. The short-page test below still compares the
    	// returned count with LENGTH.
    	url = url + "?pageNum=" + pageNum + "&tranDate=" + date;
    	// This query uses HttpResponse, which hands success an already-parsed JSONObject, and the
    	// rows are read from "dataList" rather than "list".
    	hs.getHttp2(url, new HttpResponse() {
			
			@Override
			public void success(int what, JSONObject data) {
				try {
                    JSONArray array = getJArray(data, "dataList");
                    List<ItemDetail> list = new ArrayList<ItemDetail>();
                    for (int i = 0; i < array.length(); i++) {
                    	ItemDetail bean = new ItemDetail();
                    	JSONObject j = array.getJSONObject(i);
                    	// The sub-shop rows also fill id and name, from shopId and name, and take
                    	// the amount, date and count into value, extra and type.
                    	bean.id = getValue(j, "shopId");
                    	bean.name = getValue(j, "name");
                    	// The amount is formatted with MathUtils.format here, unlike remitMoney in the
                    	// range query.
                    	bean.value = MathUtils.format(getValue(j, "amt"));
                    	bean.extra = getValue(j, "date");
                    	bean.type = getValue(j, "count");
                    	list.add(bean);
                    }
                    if (next) {
                        adapter.addItems(list);
                        // The same paging rules as the range query apply here: begin advances by
                        // LENGTH, or becomes -1 after a short page.
                        begin += LENGTH;
                        if (array.length() < LENGTH) {
                            begin = -1;
                        }
                    } else {
                        adapter.setItems(list);
                        if (array.length() < LENGTH) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    // Shows the empty view only when a refresh returns no rows.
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
                super.end(what);
                // Stops the pull indicator once the sub-shop request finishes.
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
        // An empty key is ignored; any other value reloads from the first page through whichever
        // query the host activity selects.
        if (!"".equals(key)) {
            getData(false);
        }
    }

}
