/*
 * Shows the sorted city list with an A–Z side index and records the user's area choice. onCreate
 * loads cities into Config.cities and sorts them before initView builds the list. The index strip
 * is rebuilt in onWindowFocusChanged once its height is known. Choosing 全部 or a city writes
 * User.areaCode and User.areaName, turns off User.cityDialogCanShow, saves both values in the
 * userArea preferences and finishes the activity.
 */
package com.galnovia.jcnsyh.home.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.home.adapter.CityListAdapter;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.CitiesUtils;
import com.galnovia.jcnsyh.utils.CityListItem;
import com.galnovia.jcnsyh.utils.Config;
import com.galnovia.jcnsyh.utils.ColorUtils;
import com.galnovia.jcnsyh.utils.Utils;
import com.galnovia.jcnsyh.view.OnMultiClickListener;

import java.util.ArrayList;

/**
 * 切换城市
 */
public class CitiesActivity extends BaseActivity {
	private LinearLayout back_home;
	private TextView tv_show;
	private ListView listView;
	private ArrayList<CityListItem> list;
	private int height;
	private TextView selected_city,tvAll;
	private LinearLayout layoutIndex;
	private CityListAdapter adapter;
	private String oldCityName;
	/**
	 * The strip has one cell per letter, so its length also divides the strip height in
	 * onWindowFocusChanged.
	 */
	private String[] str_index = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citis);
		layoutIndex = (LinearLayout) findViewById(R.id.layout);
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));

		// 获取到城市列表，进行排序
		Config.cities = CitiesUtils.getCities();
		// list stays null when no cities are loaded, and initView then leaves the ListView without
		// an adapter.
		if (Config.cities != null && Config.cities.size() > 0) {
			CitiesUtils.sortCities();
			list = CitiesUtils.citiesList;
		}

		initView();
		tv_show = (TextView) findViewById(R.id.tv);
		tv_show.setVisibility(View.INVISIBLE);
		back_home = (LinearLayout) findViewById(R.id.back_home);
		back_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		selected_city = (TextView) findViewById(R.id.selected_city);
		selected_city.setText(User.areaName);
		oldCityName = Config.show_city;
	}

	/**
	 * Only the toolbar home item is handled; for any other item false is returned without calling
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean jumped = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				jumped = true;
				break;
			default:
				break;
		}
		return jumped;
	}

	public void initView() {
		tvAll = (TextView) findViewById(R.id.tvAll);
		tvAll.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				// 全部 is stored with area code 0; commit writes the preferences synchronously
				// before the activity finishes.
				User.areaCode = "0";
				User.areaName = "全部";
				User.cityDialogCanShow = false;
				SharedPreferences sp = mContext.getSharedPreferences("userArea", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("areaName", User.areaName);
				editor.putString("areaCode", User.areaCode);
				editor.commit();
				finish();
			}
		});
		if (list != null && list.size() != 0) {
			listView = (ListView) findViewById(R.id.listView1);
			adapter = new CityListAdapter(this, list, str_index);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The clicked name is passed to ChangeCityAttribute, which replaces
					// Config.show_city with the full matching entry.
					CityListItem item = list.get(position);
					Config.show_city = item.getName();
					ChangeCityAttribute(Config.show_city);
					finish();
				}
			});
		}
	}

	/**
	 * Takes the first entry of Config.cities containing showCity as a substring and stops there.
	 * Code and name come from an exact name match in Utils.cityList, the last match winning; with
	 * no match the previous User values are kept but still saved. Any exception, such as a null
	 * Config.cities, is swallowed, and then nothing is saved.
	 */
	private void ChangeCityAttribute(String showCity) {
		try {
			ArrayList<String> cities = Config.cities;
			for (int i = 0; i < cities.size(); i++) {
				if (cities.get(i).contains(showCity)) {
					Config.show_city = cities.get(i);

					for(int j=0; j<Utils.cityList.size(); j++) {
						if(Config.show_city.equals(Utils.cityList.get(j).name)) {
							User.areaCode = Utils.cityList.get(j).code;
							User.areaName = Utils.cityList.get(j).name;
						}
					}
					User.cityDialogCanShow = false;
					SharedPreferences sp = mContext.getSharedPreferences("userArea", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("areaName", User.areaName);
					editor.putString("areaCode", User.areaCode);
					editor.commit();
					return;
				}
			}
		}catch (Exception e){

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each letter cell gets an equal share: a 520-pixel strip gives 520 / 26 = 20 pixels per
		// letter. This runs on every focus change, which is why getIndexView clears the strip
		// first.
		height = layoutIndex.getHeight() / str_index.length;
		getIndexView();
	}

	public void getIndexView() {
		if (Config.cities == null || Config.cities.size() == 0)
			return;
		layoutIndex.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < str_index.length; i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(str_index[i]);
			tv.setPadding(10, 0, 10, 0);
			tv.setTextColor(ColorUtils.getColorCompat(R.color.mainColor));
			layoutIndex.addView(tv);
			// The same kind of listener is attached to the whole strip on each pass, so the last
			// one is the one in effect.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// With 20-pixel cells a touch at y = 45 gives index 2, the letter C; the list
					// jumps only if the adapter's selector has a position for that letter, so
					// letters with no cities are skipped.
					int index = (int) (y / height);
					if (index > -1 && index < str_index.length) {// 防止越界
						String key = str_index[index];
						if (adapter.getSelector().containsKey(key)) {
							int pos = adapter.getSelector().get(key);
							if (listView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏，本例中没有。
								listView.setSelectionFromTop(
										pos + listView.getHeaderViewsCount(), 0);
							} else {
								listView.setSelectionFromTop(pos, 0);
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(str_index[index]);
						}
					}
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							layoutIndex.setBackgroundColor(Color.parseColor("#aaf6f6f6"));
							break;
						case MotionEvent.ACTION_UP:
							layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
							tv_show.setVisibility(View.INVISIBLE);
							break;
					}
					// Returning true consumes the gesture so the strip keeps receiving move and up
					// events; up clears the highlight and hides the letter overlay.
					return true;
				}
			});
		}
	}

}
