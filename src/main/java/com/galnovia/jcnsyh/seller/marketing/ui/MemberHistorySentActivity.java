/*
 * Shows a read-only list of publish records fetched from the server. onCreate looks up the views,
 * binds the back button and starts one fetch. The response is turned into PublishRecord objects
 * and shown through MemberHistoryAdapter, with loadFrame toggled by whether the list is empty. It
 * requests the same URL and query as the history screen but ignores canPublish and registers no
 * refresh action.
 */
package com.galnovia.jcnsyh.seller.marketing.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.seller.marketing.adapter.MemberHistoryAdapter;
import com.galnovia.jcnsyh.seller.marketing.model.PublishRecord;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistorySentActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout backLayout;
	private LoadFrameLayout loadFrame;
	private List<PublishRecord> sentList; // 促销发布历史
	private ListView listView;
	private MemberHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberhistorysent);

		findViews();
		bindClickListeners();
		loadSentList();

	}

	// 获取已发送的数据
	private void loadSentList() {
		// Requests only the first page with publishStatus 01; later pages are never fetched here.
		HttpHelper.get(ServerUrls.MessageUrls.publishListUrl + "?publishStatus=01&pageNum=1",
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject response)
							throws JSONException {
						JSONArray sendedListArray = getArray(response,
								"publishList");
						// Built fresh for each response and handed whole to a new adapter, so
						// there is no merging with earlier data.
						sentList = new ArrayList<PublishRecord>();

						for (int i = 0; i < sendedListArray.length(); i++) {
							PublishRecord publishRecord = new PublishRecord();
							JSONObject object = sendedListArray
									.getJSONObject(i);
							publishRecord.setId(getString(object, "id"));
							publishRecord.setCreateTime(getString(object,
									"createTime"));
							publishRecord.setContent(getString(object,
									"content"));
							publishRecord
									.setStatus(getString(object, "status"));

							publishRecord.setBegDate(getString(object, "begDate"));
							publishRecord.setEndDate(getString(object, "endDate"));
							sentList.add(publishRecord);
						}

						adapter = new MemberHistoryAdapter(
								context, sentList);
						listView.setAdapter(adapter);
						// loadFrame is shown only when the array is empty and hidden otherwise.
						if (sentList.size() > 0) {
							loadFrame.setVisibility(View.GONE);
						} else {
							loadFrame.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
	}

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		listView = (ListView) findViewById(R.id.listview);
		loadFrame = (LoadFrameLayout) findViewById(R.id.lfl);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is bound to this listener, so any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}
}
