/*
 * One message tab: it builds a MessageListAdapter and a PagedListLoader that fetches messages for
 * this tab's msgType. The loader parses the JSON into MessageItems and feeds them to the adapter
 * and the pull-to-refresh view. initView finds the views before loading, because loadMessages uses
 * all three.
 */
package com.galnovia.jcnsyh.user.message.ui;

import android.support.v4.app.Fragment;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment2;
import com.galnovia.jcnsyh.user.message.adapter.MessageListAdapter;
import com.galnovia.jcnsyh.user.message.model.MessageItem;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.ListViewForScrollView;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTabFragment extends BaseFragment2 {

	private PullToRefreshScrollView refreshView;
	private ListViewForScrollView listView;
	private MessageListAdapter listAdapter;
	private PagedListLoader loader;
	private LoadFrameLayout loadFrame;

	/**
	 * Set only by newInstance, directly on the field rather than in the arguments bundle.
	 * MessagePagerAdapter.getItem replaces the arguments with its own "key" bundle.
	 */
	public String msgType;

	public static Fragment newInstance(String msgType) {
		MessageTabFragment fragment = new MessageTabFragment();
		fragment.msgType = msgType;
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.tab_messages;
	}

	@Override
	public void initView() {
		findViews(rootView);
		loadMessages();
	}

	private void loadMessages() {
		listAdapter = new MessageListAdapter(context);
		listView.setAdapter(listAdapter);

		// The loader takes the refresh view, the adapter and this parser; parseList turns each
		// response object into the list of rows.
		loader = PagedListLoader.create(refreshView, listAdapter,
				new PageDataSource() {

					@Override
					public List parseList(JSONObject data)
							throws JSONException {
						// The array key is spelled "messges" and must match the server response
						// exactly as written.
						JSONArray datas = ResponseCallback.getArray(data, "messges");
						List<MessageItem> _datas = new ArrayList<MessageItem>();

						for (int i = 0; i < datas.length(); i++) {
							JSONObject itemJson = datas.getJSONObject(i);
							MessageItem item = new MessageItem();
							// JSON "content" goes into title and JSON "title" into body.
							// MessageListAdapter swaps them back when binding, so the row and the
							// details screen show each field in its matching view.
							item.setTitle(ResponseCallback.getString(itemJson,
									"content"));
							item.setTime(ResponseCallback.getString(itemJson,
									"time"));
							item.setBody(ResponseCallback.getString(itemJson,
									"title"));
							item.code = ResponseCallback.getString(itemJson,"msgId");
							// This read status is what MessageListAdapter compares with "01" to
							// show the unread dot.
							item.message = ResponseCallback.getString(itemJson,"readStatus");

							_datas.add(item);
						}

						return _datas;
					}
				});
		// The load frame, URL and params are all set before start(), so the first request uses
		// them.
		loader.setLoadFrame(loadFrame);

		Map<String, String> params = new HashMap<String, String>();
		// Example: the second tab sends msgType=02.
		params.put("msgType", msgType);

		loader.setUrlAndParams(ServerUrls.TradeUrls.queryAccountBalanceRequest, params);
		loader.start();
	}

	private void findViews(View rootView) {
		refreshView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pullrefresh_scrollview);
		listView = (ListViewForScrollView) rootView
				.findViewById(R.id.messages_tab_lv);
		loadFrame = (LoadFrameLayout) rootView.findViewById(R.id.lfl);
	}
}
