/*
 * Loads wallet money-flow records filtered by a change type, one page at a time, into a
 * pull-to-refresh list. Pulling down calls getData(false), which reloads from offset 0 and
 * replaces the adapter contents. Pulling up calls getData(true), which fetches the next page and
 * appends it. The begin field is shared between calls and changes only in the HTTP success
 * callback. The size of each response decides the list's pull mode and whether the empty view or
 * the content view is shown. A non-empty value passed to onReceiveValue also triggers a reload.
 */
package com.galnovia.jcnsyh.seller.ewallet.ui;

import android.os.Bundle;
import android.webkit.ValueCallback;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpResponseOld;
import com.galnovia.jcnsyh.model.shopper.EleWalletMainBean;
import com.galnovia.jcnsyh.seller.ewallet.adapter.EleWalletMainAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseV4Fragment;
import com.galnovia.jcnsyh.utils.MathUtils;
import com.galnovia.jcnsyh.utils.T;
import com.galnovia.jcnsyh.utils.url.UrlUtils;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EleWalletTabFrgm extends BaseV4Fragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, ValueCallback<String> {

    private PullToRefreshListView mListView;
    private EleWalletMainAdapter adapter;
    private LoadFrameLayout lfl;
    /**
     * Sent as the changeTypes query parameter. It stays empty when the fragment was created
     * without arguments.
     */
    private String changeType = "";

    /**
     * Offset of the last page loaded. A value of -1 means the final page has already arrived.
     */
    private int begin = 0;
    /**
     * Page size, and also the end threshold: a response shorter than this is treated as the last
     * page.
     */
    private final int LENGTH = 10;

    @Override
    public int getLayoutResID() {
        return R.layout.frgm_stickynavlayout_inner_listview;
    }

    @Override
    public void onCreate() {
        if (getArguments() != null) {
            changeType = getArguments().getString("changeType");
        }
        mListView = (PullToRefreshListView) findView(R.id.id_stickynavlayout_innerscrollview);
        lfl = (LoadFrameLayout) findView(R.id.lfl);
        adapter = new EleWalletMainAdapter(mContext);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        lfl.setEmptyView(R.layout.load_empty);
    }

    public void getData(final boolean next) {
        if (next) {
            // At the end of the list, a pull-up shows a toast and stops the spinner after a delay
            // instead of requesting. The -1 marker is set only after a short appended page, and a
            // successful pull-down resets it.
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
        // The offset is kept only once the page has loaded, so a failed pull-up asks for the same
        // page again. Pages start at 0, then 10, then 20.
        final int offset = next ? begin + LENGTH : 0;
        // With begin at 10, a pull-up builds ?begin=20&length=10.
        String pageParam = "?begin=" + offset + "&length=" + LENGTH;
        String url = UrlUtils.getInstance().listMoneyFlow() + pageParam + "&changeTypes=" + changeType;
        hs.getHttp2(url, new HttpResponseOld() {
            @Override
            public void successOld(int what, String response) {
                try {
                    List<EleWalletMainBean> list = new ArrayList<>();
                    JSONArray jArray = new JSONObject(response)
                            .getJSONArray("list");
                    EleWalletMainBean bean;
                    JSONObject j;
                    for (int i = 0; i < jArray.length(); i++) {
                        j = jArray.getJSONObject(i);
                        bean = new EleWalletMainBean();
                        bean.changeTypeValue = HttpResponse.getValue(j, "changeTypeValue");
                        bean.changeType = HttpResponse.getValue(j, "changeType");
                        bean.ioType = HttpResponse.getValue(j, "ioType");
                        // MathUtils.format formats both the balance and the amount. The adapter
                        // later adds the sign and currency symbol to the amount.
                        bean.sub_desc = "余额：¥" + MathUtils.format(HttpResponse.getValue(j, "afterMoney"));
                        bean.money = MathUtils.format(HttpResponse.getValue(j, "changeMoney"));
                        bean.time = HttpResponse.getValue(j, "tranDate");
                        list.add(bean);
                    }
                    // Stored before the size checks, so a successful reload sets begin back to 0
                    // and also clears the -1 end marker.
                    begin = offset;
                    if (next) {
                        adapter.addAll(list);
                        // For example, a page of 7 records at offset 20 sets begin to -1, so the
                        // next pull-up stops without a request.
                        if (jArray.length() < LENGTH) {
                            begin = -1;
                        }
                    } else {
                        adapter.setList(list);
                        // A short first page turns off pull-up, so an end marker is not needed
                        // after a reload. A full page enables both directions.
                        if (jArray.length() < LENGTH) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    // The empty view appears only after a reload that returns no rows. An empty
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
                // Stops the refresh indicator once the request ends, for pull-down and pull-up
                // alike.
                super.end(what);
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Builds the fragment with the change type in its arguments, where onCreate reads it back.
     */
    public static final EleWalletTabFrgm newInstance(String changeType) {
        EleWalletTabFrgm frgm = new EleWalletTabFrgm();
        Bundle bundle = new Bundle();
        bundle.putString("changeType", changeType);
        frgm.setArguments(bundle);
        return frgm;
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
    public void onReceiveValue(String value) {
        // An empty string is ignored, while any other value, including null, reloads from the
        // first page.
        if (!"".equals(value)) {//如果有值，则需要刷新列表
            getData(false);
        }
    }
}
