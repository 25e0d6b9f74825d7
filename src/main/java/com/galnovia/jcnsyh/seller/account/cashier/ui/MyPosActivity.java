/*
 * Shows the seller's POS accounts in a list and links to screens for adding one, deleting one or
 * switching to the cashier list. Each onResume fetches the cashier list from the server and keeps
 * only entries whose userType is "21". It flattens each kept entry into a map of display strings
 * and hands the list to PosListAdapter, which draws the rows and opens the delete screen for
 * eligible rows. The adapter is built in onCreate, before the first onResume, so the network
 * callback always has an adapter to fill.
 */
package com.galnovia.jcnsyh.seller.account.cashier.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPosActivity  extends BaseActivity{
	private ListView posListView;
	private Button addPosButton;

	private LinearLayout cashierLayout;
	private LinearLayout posLayout;

	/**
	 * Created once in onCreate and refilled by every loadPosList response; the row click listener
	 * also reads items back from it.
	 */
	private PosListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pos);

		//初始化视图
		initViews();

		//初始化列表
		adapter = new PosListAdapter(context);
		posListView.setAdapter(adapter);

		//设置监听
		setListeners();

	}
	/**
	 * Loading here rather than in onCreate refreshes the list each time the user returns, for
	 * example after AddPosActivity or DeletePosActivity closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//加载数据
		loadPosList();
	}

	private void initViews(){
		posListView = (ListView) findViewById(R.id.lv_list);
		addPosButton = (Button) findViewById(R.id.btn_add);

		cashierLayout = (LinearLayout) findViewById(R.id.ll_cashier);
		posLayout = (LinearLayout) findViewById(R.id.ll_pos);
	}

	/**
	 * 加载pos列表
	 */
	private void loadPosList(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("pageNum", "1");
		// Asks for page 1 with the largest int page size so the whole list arrives in one request;
		// no later page is ever requested.
		params.put("pageSize", String.valueOf(Integer.MAX_VALUE));
		HttpHelper.get(ApiConfig.ServerUrls.OrderUrls.cashierListUrl, params, new ResponseCallback(){
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				JSONArray tempArr = getArray(json, "cashierList");
				List<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
				for(int i = 0; i < tempArr.length(); i++){
					HashMap<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("isMeLogin",getValue("0", tempArr.getJSONObject(i), "isMeLogin"));
					tempMap.put("userName", getString(tempArr.getJSONObject(i), "userName"));
					tempMap.put("userCode", getString(tempArr.getJSONObject(i), "userCode"));
					tempMap.put("userStatusValue", getString(tempArr.getJSONObject(i), "statusDesc"));
					tempMap.put("bindCashierName", getString(tempArr.getJSONObject(i), "bindCashierName"));
					tempMap.put("bindCashierTel", getString(tempArr.getJSONObject(i), "bindCashierTel"));
					// Only accounts whose userType is "21" are shown; other entries are parsed and
					// then dropped, so a response with no such entries yields an empty list.
					if("21".equals(getString(tempArr.getJSONObject(i), "userType")))
						tempList.add(tempMap);
				}
				adapter.setItems(tempList);
			}
		});
	}

	private void setListeners(){
		cashierLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to the cashier screen and finishes this one, so Back from there does
				// not return to the POS list.
				Intent intent=new Intent(MyPosActivity.this, MyCashierActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		//添加pos
		addPosButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyPosActivity.this, AddPosActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Row adapter over the flattened maps; each row shows the name, the status text and the bound
	 * cashier.
	 */
	private class PosListAdapter extends BaseListAdapter<HashMap<String, String>>{

		public PosListAdapter(Context ctx) {
			super(ctx, R.layout.my_pos_listitem);
		}

		@Override
		public void bindView(View view, List<HashMap<String, String>> items, final int position) {
			TextView nameText  = (TextView) findCachedView(view, R.id.tv_name);
			TextView stateText  = (TextView) findCachedView(view, R.id.tv_state);
			TextView cashierText  = (TextView) findCachedView(view, R.id.tv_cashier);

			nameText.setText(((HashMap<String, String>) getItem(position)).get("userName"));
			stateText.setText(((HashMap<String, String>) getItem(position)).get("userStatusValue"));
			// A cashier "A" with tel "123" shows as A(123); an absent key would print as the text
			// null through string concatenation.
			cashierText.setText(((HashMap<String, String>) getItem(position)).get("bindCashierName")+"("+((HashMap<String, String>) getItem(position)).get("bindCashierTel")+
					")");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetches the item again at click time through the captured position rather
					// than keeping a reference to the map.
					HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position);
					// Only rows whose isMeLogin is "0" open DeletePosActivity with userName and
					// userCode; clicks on other rows do nothing.
					if("0".equals(item.get("isMeLogin"))){
						Intent it = new Intent();
						it.putExtra("userName", item.get("userName"));
						it.putExtra("userCode", item.get("userCode"));
						it.setClass(MyPosActivity.this, DeletePosActivity.class);
						MyPosActivity.this.startActivity(it);
					}
				}
			});
		}
	}
}
