/*
 * Two-level picker for shop categories. onCreate puts a local "全部" entry at index 0 of the parent
 * list, then loadSorts appends the server's categories after it. Tapping a parent lists its
 * children on the right, with childCodes kept in step with the displayed rows. Tapping a child, or
 * "全部", ends the screen with RESULT_OK through back.
 */
package com.galnovia.jcnsyh.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.trash.SortParentAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部分类：左侧一级商户分类，右侧其子分类。选中的分类代码以 "code" 返回给商户列表；
 * 选 "全部" 时不带 code，列表不按分类过滤。
 */
public class AllSortActivity extends BaseActivity {

	private ListView lv_parent, lv_child;
	private SortParentAdapter parentAdapter;
	/** 一级分类，第 0 项为 "全部"；每项 code、typeName、children（JSONArray） */
	private ArrayList<HashMap<String, Object>> parents = new ArrayList<HashMap<String, Object>>();
	/**
	 * Kept in step with the right-hand list: row i of the child adapter returns childCodes.get(i).
	 * It is cleared and rebuilt each time showChildren runs.
	 */
	private ArrayList<String> childCodes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_sort);
		((TitleView) findViewById(R.id.title)).setName("全部分类");
		lv_parent = (ListView) findViewById(R.id.lv_parent);
		lv_child = (ListView) findViewById(R.id.lv_child);

		// The synthetic "全部" entry is added before loading, so it always sits at index 0 and
		// server categories follow it. Its empty children array keeps the map shape uniform,
		// though a tap on position 0 never reaches showChildren.
		HashMap<String, Object> all = new HashMap<String, Object>();
		all.put("code", "");
		all.put("typeName", "全部");
		all.put("children", new JSONArray());
		parents.add(all);
		parentAdapter = new SortParentAdapter(this, parents);
		lv_parent.setAdapter(parentAdapter);

		lv_parent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 ends the screen without a code, so the caller gets no "code" extra
				// and does not filter by category.
				if (position == 0) {
					back(null);
					return;
				}
				// The tapped parent is highlighted and the adapter refreshed before the right-hand
				// list is replaced.
				parentAdapter.setSelectItem(position);
				parentAdapter.notifyDataSetChanged();
				showChildren(parents.get(position));
			}
		});
		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 returns the parent's own code, which picks the whole top-level category;
				// later rows return a child code.
				back(childCodes.get(position));
			}
		});
		// Loading starts only after the adapter is attached, so entries appended on success appear
		// once notifyDataSetChanged runs.
		loadSorts();
	}

	private void loadSorts() {
		new HttpServ(this).getHttp2(Config.subUrl + "/shopTypeList.app", new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = getJArray(data, "dataList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("code", getValue(jo, "code"));
						map.put("typeName", getValue(jo, "typeName"));
						// children stays a JSONArray in the map, and showChildren casts it back.
						map.put("children", getJArray(jo, "children"));
						parents.add(map);
					}
					// On a JSONException the loop stops and this refresh is skipped, although any
					// entries already appended stay in parents.
					parentAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 右侧列出子分类，第一行为整个一级分类
	private void showChildren(HashMap<String, Object> parent) {
		ArrayList<String> names = new ArrayList<String>();
		childCodes.clear();
		// For example, a parent named "餐饮" gets the first row "全部餐饮", paired with the parent's own
		// code.
		names.add("全部" + parent.get("typeName"));
		childCodes.add((String) parent.get("code"));
		JSONArray children = (JSONArray) parent.get("children");
		for (int i = 0; i < children.length(); i++) {
			// Items that are not JSON objects are skipped for both lists together, so names and
			// childCodes stay aligned index for index.
			JSONObject jo = children.optJSONObject(i);
			if (jo != null) {
				names.add(jo.optString("typeName"));
				childCodes.add(jo.optString("code"));
			}
		}
		// A new ArrayAdapter is set on every parent tap, replacing the previous child rows.
		lv_child.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_text_item, names));
	}

	/** code 为 null 表示全部分类 */
	private void back(String code) {
		Intent data = new Intent();
		// Only a non-null code is attached; an empty-string code would still be sent as "code".
		if (code != null) {
			data.putExtra("code", code);
		}
		// Both the "全部" choice and a real choice return RESULT_OK; the caller tells them apart by
		// whether "code" is present.
		setResult(RESULT_OK, data);
		finish();
	}
}
