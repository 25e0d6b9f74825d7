/*
 * Shows the shop's rating, comment count and newest comments as a compact block inside the shop
 * detail page. Nothing loads in onCreateView. The host must call onReceiveValue, which stores
 * shopCode, shows the passed-in mark and requests one page of comments sized SHOW_COUNT. The reply
 * updates the count, may replace the score, and fills the adapter with at most SHOW_COUNT items.
 * The "see all" link works only once shopCode has been set.
 */
package com.galnovia.jcnsyh.shop.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.shop.adapter.EvaluationAdapter;
import com.galnovia.jcnsyh.shop.model.EvaluationItem;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.ListViewUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情页里的评价摘要：评分、评价条数和最新两条评价，"查看全部" 进入 EvaluateListActivity。
 * 商家详情加载后由 onReceiveValue 传入 shopCode 和 mark。
 */
public class GoodsEvalutionFrgm extends Fragment implements View.OnClickListener {

	/** 商户作为评价对象的类型 */
	private static final String COMM_OBJ_TYPE_SHOP = "02";
	/** 摘要里显示的评价条数 */
	private static final int SHOW_COUNT = 2;

	private TextView tv_score, tv_evaluation_num;
	private ListView lv_evalution;
	private EvaluationAdapter adapter;
	/**
	 * Null until onReceiveValue runs; onClick checks it before navigating.
	 */
	private String shopCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frgm_goods_evalution, container, false);
		tv_score = (TextView) v.findViewById(R.id.tv_score);
		tv_evaluation_num = (TextView) v.findViewById(R.id.tv_evaluation_num);
		adapter = new EvaluationAdapter(getActivity());
		lv_evalution = (ListView) v.findViewById(R.id.lv_evalution);
		lv_evalution.setAdapter(adapter);
		v.findViewById(R.id.tv_all_evalution).setOnClickListener(this);
		return v;
	}

	/** 商家详情返回后调用：bundle 带 shopCode 和 mark（评分） */
	public void onReceiveValue(Bundle bundle) {
		// Must come after onCreateView, because showScore and the reply write into the views
		// created there.
		shopCode = bundle.getString("shopCode");
		showScore(bundle.getString("mark"));
		loadEvaluations();
	}

	private void showScore(String mark) {
		// A null mark becomes an empty string, and 5 is passed to parseValue as the default. The
		// "0.0" pattern turns a mark of "4" into "4.0分".
		double score = FormatUtils.parseValue(Double.valueOf(5), mark == null ? "" : mark).doubleValue();
		tv_score.setText(FormatUtils.formatNumber(score, "0.0") + "分");
	}

	private void loadEvaluations() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commObjCode", shopCode);
		params.put("commObjType", COMM_OBJ_TYPE_SHOP);
		params.put("pageNum", "1");
		// pageSize equals SHOW_COUNT, so page 1 holds just the comments the summary shows.
		params.put("pageSize", String.valueOf(SHOW_COUNT));
		HttpHelper.get(ServerUrls.AddressUrls.removeAddressRequest, params, new ResponseCallback(4) {
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				// The reply can arrive after the fragment has left its activity; in that case
				// getActivity is null and the views are left alone.
				if (getActivity() == null) {
					return;
				}
				tv_evaluation_num.setText(ResponseCallback.getValue("0", json, "commentNum") + "条评价");
				String mark = ResponseCallback.getString(json, "mark");
				// A non-empty mark from the server replaces the one taken from the bundle; an
				// empty one keeps it.
				if (mark.length() > 0) {
					showScore(mark);
				}
				String imageServerUrl = ResponseCallback.getString(json, "imgServerUrl");
				JSONArray array = ResponseCallback.getArray(json, "commentList");
				List<EvaluationItem> list = new ArrayList<EvaluationItem>();
				// Stops at SHOW_COUNT even if the server sends more comments than were asked for.
				for (int i = 0; i < array.length() && i < SHOW_COUNT; i++) {
					JSONObject object = array.getJSONObject(i);
					EvaluationItem item = new EvaluationItem();
					List<String> urls = new ArrayList<String>();
					JSONArray imgs = ResponseCallback.getArray(object, "commentImgs");
					for (int j = 0; j < imgs.length(); j++) {
						// Each image path is appended directly to imgServerUrl with no separator
						// added, so the server values must already join correctly.
						urls.add(imageServerUrl + imgs.getString(j));
					}
					item.setImages(urls);
					item.setContent(ResponseCallback.getString(object, "commentDesc"));
					item.setMark(ResponseCallback.getString(object, "commentMark"));
					item.setTime(ResponseCallback.getString(object, "createDate"));
					item.setUserName(ResponseCallback.getString(object, "userName"));
					list.add(item);
				}
				adapter.setItems(list);
				// 嵌在商家详情的滚动页里，按条目撑开高度
				ListViewUtils.setListViewHeightBasedOnChildren(lv_evalution);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ignored until onReceiveValue has supplied shopCode, so an early tap does nothing.
		if (v.getId() == R.id.tv_all_evalution && shopCode != null) {
			new Navigator(getActivity()).openEvaluateList(COMM_OBJ_TYPE_SHOP, shopCode);
		}
	}
}
