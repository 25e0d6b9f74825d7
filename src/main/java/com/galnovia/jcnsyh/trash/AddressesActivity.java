/*
 * Lists the user's delivery addresses and lets them set a default or delete one. In picking mode a
 * tap on an address returns it to the caller. loadAddresses fetches the list and builds Address
 * rows. Set-default and delete both go through operate, which reloads the list after the server
 * answers. In picking mode every load also presets the result, so leaving with back still tells
 * the caller whether any address is left.
 */
package com.galnovia.jcnsyh.trash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.adapter.BaseAdapter;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收货地址：列表、设为默认、删除。由确认订单以 startActivityForResult 打开时，点击一条地址即选中返回
 * （id、name、contactTelephone、completeAddress）；地址删光后返回 empty=true。
 */
public class AddressesActivity extends BaseActivity {

	private TextView tv_nodata;
	private BaseAdapter<Address> adapter;
	/** 由确认订单打开，用于选择地址 */
	private boolean picking;

	private static class Address {
		String id, name, phone, fullAddress;
		boolean isDefault;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresses);
		((TitleView) findViewById(R.id.title)).setName("收货地址");
		// getCallingActivity is non-null only when the page was started with
		// startActivityForResult, so that alone switches on picking mode.
		picking = getCallingActivity() != null;
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ListView lv = (ListView) findViewById(R.id.lv_address);
		adapter = new BaseAdapter<Address>(this, R.layout.item_address) {
			@Override
			public void getItemView(View v, List<Address> list, int position) {
				final Address a = list.get(position);
				((TextView) findView(v, R.id.tv_name)).setText(a.name);
				((TextView) findView(v, R.id.tv_phone)).setText(a.phone);
				((TextView) findView(v, R.id.tv_address)).setText(a.fullAddress);
				// The "default" badge and the "set default" link exclude each other, so the
				// current default cannot be set again.
				findView(v, R.id.tv_default).setVisibility(a.isDefault ? View.VISIBLE : View.GONE);
				View setDefault = findView(v, R.id.tv_set_default);
				setDefault.setVisibility(a.isDefault ? View.GONE : View.VISIBLE);
				setDefault.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						operate(Config.subUrl + "/setDefaultAddress.app?id=" + a.id);
					}
				});
				findView(v, R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						operate(Config.subUrl + "/deltAddress.app?id=" + a.id);
					}
				});
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When browsing, a row tap does nothing; only picking mode returns an address and
				// closes.
				if (!picking) {
					return;
				}
				Address a = adapter.getList().get(position);
				Intent data = new Intent();
				data.putExtra("id", a.id);
				data.putExtra("name", a.name);
				data.putExtra("contactTelephone", a.phone);
				data.putExtra("completeAddress", a.fullAddress);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		loadAddresses();
	}

	private void loadAddresses() {
		new HttpServ(this).getHttp2(Config.subUrl + "/listAddress.app", new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				try {
					JSONArray array = getJArray(data, "dataList");
					List<Address> list = new ArrayList<Address>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						Address a = new Address();
						a.id = getValue(jo, "id");
						a.name = getValue(jo, "name");
						a.phone = getValue(jo, "contactTelephone");
						// Joins the four parts with single spaces, for example "A B C D"; an empty
						// part leaves two spaces in a row.
						a.fullAddress = getValue(jo, "province") + " " + getValue(jo, "city") + " "
								+ getValue(jo, "area") + " " + getValue(jo, "address");
						// Only "1" marks the default address; any other value, including empty,
						// counts as not default.
						a.isDefault = "1".equals(getValue(jo, "isDefault"));
						list.add(a);
					}
					adapter.setList(list);
					tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
					// 选择地址时地址已删光，返回后确认订单重新显示"新增地址"
					if (picking) {
						// Set on every load in picking mode. An empty list gives RESULT_OK with
						// empty=true, and a non-empty one gives RESULT_CANCELED with empty=false.
						// A later row tap overrides this with RESULT_OK and the chosen address.
						setResult(list.isEmpty() ? RESULT_OK : RESULT_CANCELED,
								new Intent().putExtra("empty", list.isEmpty()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 设为默认或删除，完成后重新加载列表 */
	private void operate(String url) {
		new HttpServ(this).getHttp2(url, new HttpResponse() {
			@Override
			public void success(int what, JSONObject data) {
				// Reloads after any successful reply without reading it, so the list always shows
				// what the server now holds.
				loadAddresses();
			}
		});
	}

}
