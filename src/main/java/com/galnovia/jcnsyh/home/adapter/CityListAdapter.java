/*
 * Adapts a pinyin-sorted list of CityListItem to a ListView with letter section headers. The
 * constructor works out each row's first letter once into letters, then records, for each letter
 * of the index bar, the first row that has it. getView shows a header on a row whose letter
 * differs from the row before. The list must already be grouped by letter; otherwise a letter's
 * header appears more than once and selector points only at its first row.
 */
package com.galnovia.jcnsyh.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.CityListItem;

import java.util.HashMap;
import java.util.List;

/**
 * 城市列表适配器：按拼音首字母分组，每组第一行显示字母标题。
 * getSelector() 给出每个字母在列表中的第一个位置，供右侧字母索引跳转。
 */
public class CityListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CityListItem> list;
	private String[] letters;// 每一行的首字母
	/**
	 * Index letters with no matching row get no entry here, so looking them up returns null.
	 */
	private HashMap<String, Integer> selector = new HashMap<String, Integer>();// 字母 -> 第一行位置

	public CityListAdapter(Context context, List<CityListItem> list, String[] index) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		letters = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			letters[i] = firstLetter(list.get(i).getPinYinName());
		}
		// 只登记索引栏里有的字母，列表已按拼音排序，取每个字母的第一行
		for (String key : index) {
			// Scans every row for each index letter, stopping at the first match.
			for (int i = 0; i < letters.length; i++) {
				if (key.equals(letters[i])) {
					selector.put(key, i);
					break;
				}
			}
		}
	}

	public HashMap<String, Integer> getSelector() {
		return selector;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_city_list, null);
			holder = new ViewHolder();
			holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_city_name.setText(list.get(position).getName());
		// 与上一行首字母不同时显示分组标题
		if (position == 0 || !letters[position].equals(letters[position - 1])) {
			holder.tv_letter.setVisibility(View.VISIBLE);
			holder.tv_letter.setText(letters[position]);
		} else {
			holder.tv_letter.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 拼音首字母串的第一个字母，如 BJ → B；没有时为 "#" */
	private static String firstLetter(String pinYinName) {
		if (pinYinName == null || pinYinName.length() == 0) {
			return "#";
		}
		// Only the first character, upper-cased: "bj" gives "B", while a digit or symbol is kept
		// as it is.
		return pinYinName.substring(0, 1).toUpperCase();
	}

	private static class ViewHolder {
		TextView tv_letter;
		TextView tv_city_name;
	}
}
