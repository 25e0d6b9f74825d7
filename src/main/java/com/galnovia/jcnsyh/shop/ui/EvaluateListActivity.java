/*
 * Shows all reviews of one commented object in a pull-to-refresh list, under a header with the
 * review count, average score and stars. onCreate finds the views; then loadData reads the object
 * type and code from the intent, wires a PagedListLoader to the list and adapter, and starts it.
 * The loader hands each page's JSON to parseList, which refreshes the header and turns commentList
 * into EvaluationItem rows.
 */
package com.galnovia.jcnsyh.shop.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.shop.adapter.EvaluationAdapter;
import com.galnovia.jcnsyh.shop.model.EvaluationItem;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.paging.PageDataSource;
import com.galnovia.jcnsyh.utils.paging.PagedListLoader;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.LoadFrameLayout;
import com.galnovia.jcnsyh.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 全部评价
 * 
 */
public class EvaluateListActivity extends BaseActivity {

	private LinearLayout backLayout;
	private LinearLayout evaluateLayout;// 评价layout
	private PullToRefreshListView listView;
	private TextView scoreText;
	private TextView quantityText;// 几条评价

	private StarBar ratingBar;
	private EvaluationAdapter adapter;
	private PagedListLoader loader;
	private LoadFrameLayout loadFrameLayout;
	private String objType = "";
	private String objCode = "";
	protected String imageServerUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		initViews();
		loadData();
		initListeners();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		evaluateLayout = (LinearLayout) findViewById(R.id.ll_evaluate);
		loadFrameLayout = (LoadFrameLayout) findViewById(R.id.lfl);
		ratingBar = (StarBar) findViewById(R.id.ratingbarpj);
		scoreText = (TextView) findViewById(R.id.tv_scorepj);
		quantityText = (TextView) findViewById(R.id.tv_evaluation_quantity);
	}

	private void loadData() {
		// Both extras are sent below as the commObjType and commObjCode request parameters.
		objType = getIntent().getStringExtra("commObjType");
		objCode = getIntent().getStringExtra("commObjCode");
		adapter = new EvaluationAdapter(context);
		listView.setAdapter(adapter);
		loader = PagedListLoader.create(listView, adapter, new PageDataSource() {

			@Override
			public List parseList(JSONObject json) throws JSONException {
				// The header is rewritten from every parsed page, so it shows the values from the
				// latest response.
				quantityText.setText(ResponseCallback.getString(json, "commentNum") + "条评价");
				String string = ResponseCallback.getString(json, "mark");
				double parseValue = FormatUtils.parseValue(Double.valueOf(5), string).doubleValue();
				scoreText.setText(FormatUtils.formatNumber(Double.valueOf(parseValue), "0.0") + "分");
				// The stars use the same parsed value as the score text, so both agree.
				ratingBar.setStarMark((float) parseValue);
				// Stored before the loop because each relative image path is joined to it by plain
				// concatenation with no separator added: a base of img/ and a path a.jpg give
				// img/a.jpg.
				imageServerUrl = ResponseCallback.getString(json, "imgServerUrl");
				JSONArray jsonArray = ResponseCallback.getArray(json, "commentList");
				List<EvaluationItem> list = new ArrayList<EvaluationItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					EvaluationItem item = new EvaluationItem();
					JSONObject object = jsonArray.getJSONObject(i);
					// Every item gets a list, empty when commentImgs has no entries, so the
					// adapter hides its image strip instead of meeting null.
					List<String> urlList=new ArrayList<String>();
					JSONArray imgJsonArray = ResponseCallback.getArray(object, "commentImgs");
					for (int j = 0; j < imgJsonArray.length(); j++) {
						urlList.add(imageServerUrl+imgJsonArray.getString(j));
					}
					item.setImages(urlList);
					item.setContent(ResponseCallback.getString(object, "commentDesc"));
					item.setMark(ResponseCallback.getString(object, "commentMark"));
					item.setTime(ResponseCallback.getString(object, "createDate"));
					item.setUserName(ResponseCallback.getString(object, "userName"));
					list.add(item);
				}
				return list;
			}
		});
		// The load frame and its empty layout are attached before start, so the first request can
		// already show them.
		loader.setLoadFrame(loadFrameLayout);
		loadFrameLayout.setEmptyView(R.layout.load_empty);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("commObjCode", objCode);
		values.put("commObjType", objType);
		// Parameters are set before start, which issues the first page request with them.
		loader.setUrlAndParams(ServerUrls.AddressUrls.removeAddressRequest, values);
		loader.start();
	}

	private void initListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
