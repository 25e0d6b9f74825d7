/*
 * Drives a pull-to-refresh list from a paged HTTP endpoint. create binds pull-down to a reload
 * from page 1 and pull-up to fetching the next page, and start sends the first request once a URL
 * is set. Every request uses one shared PageHandler. It shows loading, error and empty states on
 * the optional LoadFrameLayout, fills the adapter from the data source's parsed list, and updates
 * page.
 */
package com.galnovia.jcnsyh.utils.paging;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedListLoader {
    private PagedListLoader() {
    }

    /**
     * Last page loaded, or -1 once a short or empty page shows the list is exhausted; pull-up
     * requests page + 1.
     */
    private int page = 1;
    private int pageSize = 10;
    private Map<String, String> params = null;
    private PullToRefreshBase refreshLayout;
    private String url;
    private BaseListAdapter adapter;
    private LoadFrameLayout loadFrame;
    private PageDataSource dataSource;
    private PullToRefreshBase.Mode refreshMode;

    private boolean initialLoading = false;

    private PageHandler handler = new PageHandler();

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlAndParams(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public void setLoadFrame(LoadFrameLayout loadFrame) {
        this.loadFrame = loadFrame;
    }

    /**
     * Returns null if any argument is null; otherwise the loader already listens for pulls, though
     * nothing loads until a URL is set and start is called.
     */
    public static PagedListLoader create(PullToRefreshBase refreshLayout, BaseListAdapter adapter,
                                         PageDataSource dataSource) {
        if (refreshLayout == null || adapter == null || dataSource == null) {
            return null;
        }
        PagedListLoader loader = new PagedListLoader();
        loader.dataSource = dataSource;
        loader.refreshLayout = refreshLayout;
        loader.adapter = adapter;
        loader.refreshMode = PullToRefreshBase.Mode.BOTH;
        loader.bindRefresh();
        return loader;
    }

    private void bindRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadPage(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadPage(true);
            }
        });
    }

    /**
     * Does nothing without a URL. initialLoading makes the handler show a dialog around this first
     * request only.
     */
    public void start() {
        if (url != null) {
            initialLoading = true;
            refreshLayout.setMode(refreshMode);
            loadPage(false);
        }
    }

    /**
     * true fetches the page after page; false clears the adapter and reloads page 1.
     */
    private void loadPage(boolean increaseOrReset) {
        int targetPage = 1;
        int oldPage = page;
        if (increaseOrReset) {// 加载下一页
            // The refresh is still completed, after a short delay, so the pull-up gesture ends
            // even though no request is sent.
            if (oldPage == -1) {// 已经到了最后一页
                ToastUtils.show(refreshLayout.getContext(), "已经是最后一页了");
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {// 加载结束
                        refreshLayout.onRefreshComplete();
                    }
                }, 500);
                return;
            } else {
                targetPage = oldPage + 1;
            }
        } else {
            adapter.clear();
            page = 1;
        }
        // A fresh map, so adding pageNum and pageSize never alters the caller's params.
        HashMap<String, String> targetParams = new HashMap<>();
        if (params != null) {
            targetParams.putAll(params);
        }
        targetParams.put("pageNum", "" + targetPage);
        targetParams.put("pageSize", "" + pageSize);

        // The handler reads these when the response arrives, to choose between appending and
        // replacing items.
        handler.loadMore = increaseOrReset;
        handler.requestPage = targetPage;
        HttpHelper.get(url, targetParams, handler);
    }

    private class PageHandler extends ResponseCallback {
        private boolean loadMore = false;
        private int requestPage = 1;

        public PageHandler() {
            super(4);
        }

        @Override
        protected void endRequest() {// 请求结束
            // 加载结束
            refreshLayout.onRefreshComplete();
            super.endRequest();
            if (initialLoading) {
                initialLoading = false;
                dismissDialog();
            }
        }

        @Override
        protected void beginRequest() {
            if (loadFrame != null) {
                loadFrame.showContent();
            }
            // If interceptStart returns true, the default begin behaviour is skipped, but the
            // content view and first-load dialog still show.
            if (!dataSource.interceptStart(requestPage)) {
                super.beginRequest();
            }
            if (initialLoading) {
                showDialog();
            }
        }

        @Override
        public void handleError(String errorCode, String errorMsg) {
            // 优先交给数据源处理错误码
            boolean interval = dataSource.handleResult(1, page, errorCode, errorMsg);
            if (!loadMore && loadFrame != null) {
                loadFrame.showError();
            }
            if (interval) {
                return;
            }
            super.handleError(errorCode, errorMsg);
        }

        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            List<?> items = dataSource.parseList(response);
            int size = (items != null ? items.size() : 0);

            if (size != 0) {// 添加/设置列表的值
                if (loadMore) {
                    adapter.addItems(items); //不清空,只添加
                } else {
                    adapter.setItems(items);
                }
            }
            // With pageSize 10, a next-page load of 10 items sets page to the requested page, so
            // another pull-up fetches the following one; 4 or 0 items set page to -1.
            if (loadMore) {
                if (size == 0) {
                    ToastUtils.show(refreshLayout.getContext(), "已经是最后一页了");
                    page = -1;
                } else if (size == pageSize) {
                    page = requestPage;// 可以添加下一页
                } else {
                    page = -1;// 已经是最后一页了
                }
            } else {
                // On a reload, page stays 1 from loadPage, and a short first page marks the end
                // only when a loadFrame is set.
                if (loadFrame != null) {// 如果在没有加载更多时发现是空, 空提示; 第一页数量小于分页数量时, 设置为最后一页
                    if (size == 0) {
                        loadFrame.showEmpty();
                    } else if (size != pageSize) {
                        page = -1;
                    }
                }
            }

            // Success is reported with the same code 1 that handleError passes, but with null
            // error fields and the updated page.
            dataSource.handleResult(1, page, null, null);
        }
    }
}
