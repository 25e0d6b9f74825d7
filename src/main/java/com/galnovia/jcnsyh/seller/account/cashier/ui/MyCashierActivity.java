/*
 * Lists the cashiers and links to the POS list and the add-cashier screen. The list is fetched
 * again on every onResume, so it shows changes made in AddCashierActivity or DeleteCashierActivity
 * once the user returns. Each server entry is flattened into a string map, and only entries with
 * userType "12" are kept. CashierAdapter draws each map and, for rows whose isMeLogin is "0",
 * opens the delete screen with that row's name and phone.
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
 * 	我的收银员/我的PoS机
 */
public class MyCashierActivity extends BaseActivity{
    private ListView listView;
    private Button addButton;
    private CashierAdapter adapter;
    private LinearLayout cashierEntry;
    private LinearLayout posEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_cashier);

        initViews();

        // The adapter is made once here, and each later load only replaces its items.
        adapter = new CashierAdapter(context);
        listView.setAdapter(adapter);

        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means returning from an add or delete screen
        // refreshes the list.
        loadCashiers();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        addButton = (Button) findViewById(R.id.btn_add);
        cashierEntry = (LinearLayout) findViewById(R.id.ll_cashier);
        posEntry = (LinearLayout) findViewById(R.id.ll_pos);
    }

    private void loadCashiers(){
        HashMap<String,String> params = new HashMap<>();
        params.put("pageNum","1");
        // Page 1 with a page size of Integer.MAX_VALUE (2147483647) asks for every cashier in a
        // single page, so there is no paging.
        params.put("pageSize", "2147483647");

        HttpHelper.get(ServerUrls.OrderUrls.queryOrderStatusCountRequest, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONArray array = getArray(response, "cashierList");

                List<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, String> item = new  HashMap<>();
                    // The isMeLogin value stored here is what the row click compares with "0" to
                    // decide whether the delete screen opens.
                    item.put("isMeLogin", getValue("0",array.getJSONObject(i),"isMeLogin"));
                    item.put("userName", getString(array.getJSONObject(i), "userName"));
                    item.put("telephone", getString(array.getJSONObject(i), "mobile"));
                    item.put("userStatusValue", getString(array.getJSONObject(i), "statusDesc"));

                    // The filter runs after each map is built, so other entries are simply
                    // dropped. For example, entries with userTypes "12", "21", "12" give two rows.
                    if("12".equals(getString(array.getJSONObject(i), "userType"))) {
                        itemList.add(item);
                    }
                }
                // Replaces the whole list each time, so rows are never duplicated across reloads.
                adapter.setItems(itemList);
            }
        });
    }

    private void bindListeners() {
        posEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCashierActivity.this, MyPosActivity.class);
                startActivity(intent);
                // Finishing this screen means the cashier and POS lists replace each other instead
                // of stacking up.
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCashierActivity.this, AddCashierActivity.class);
                startActivity(intent);
            }
        });
    }

    private class CashierAdapter extends BaseListAdapter<HashMap<String,String>> {

        public CashierAdapter(Context context) {
            super(context, R.layout.my_cashier_listitem);
        }

        @Override
        public void bindView(View view, List<HashMap<String,String>> list, final int position) {
            TextView nameView = (TextView) findCachedView(view, R.id.tv_name);
            TextView phoneView = (TextView) findCachedView(view, R.id.tv_phone);
            TextView stateView = (TextView) findCachedView(view, R.id.tv_state);

            nameView.setText(getItem(position).get("userName"));
            phoneView.setText(getItem(position).get("telephone"));
            stateView.setText(getItem(position).get("userStatusValue"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up when the click happens, through the outer adapter
                    // field, which is the same instance as this adapter.
                    HashMap<String,String> item = adapter.getItem(position);

                    if("0".equals(item.get("isMeLogin"))) {
                        Intent intent = new Intent();
                        intent.putExtra("userName", item.get("userName"));
                        intent.putExtra("telephone",  item.get("telephone"));
                        intent.setClass(MyCashierActivity.this, DeleteCashierActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }



}
