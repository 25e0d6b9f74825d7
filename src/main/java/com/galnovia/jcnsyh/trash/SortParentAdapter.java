/*
 * Adapter that lists category rows, each a map read for its "typeName" label and its "code", and
 * highlights the single row whose position equals selectItem. getView inflates
 * item_surrounding_parent only when no view is recycled and caches its three child views in a
 * ViewHolder stored as the view's tag. Each bind then resets the label, arrow visibility,
 * background, text colour and icon, choosing highlighted or plain resources. Position 0 gets the
 * nb_all icons and no arrow, while other rows pick their icon by matching their code.
 */
package com.galnovia.jcnsyh.trash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortParentAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Row data, kept as passed; each map needs a non-null "typeName" because toString is called on
	 * it, and rows after the first need a String "code".
	 */
	private List<HashMap<String, Object>> mList;
	private LayoutInflater layoutInflater;
	/**
	 * Position drawn highlighted; the initial -1 matches no row, so nothing is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem = -1;

	public SortParentAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		mList = list;
		this.layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, so callers wanting the data must
		// read it from their own list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child lookups are cached in the tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_surrounding_parent, null);

			holder.surrounding_icon = (ImageView) convertView.findViewById(R.id.surrounding_icon);
			holder.surrounding_item = (TextView) convertView.findViewById(R.id.surrounding_item);
			holder.rightBtn = (ImageView) convertView.findViewById(R.id.surrounding_rightBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> hm = mList.get(position);
		String code = (String) hm.get("code");
		holder.surrounding_item.setText(hm.get("typeName").toString());
		// Reset to visible on every bind because a recycled view may come from row 0, which hides
		// the arrow below.
		holder.rightBtn.setVisibility(View.VISIBLE);

		if (position == selectItem) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.child_bg_hl)); // 选中的周边排序分类改变颜色
			holder.surrounding_item.setTextColor(mContext.getResources().getColor(R.color.mainColor));

			if (position == 0) {
				holder.rightBtn.setVisibility(View.INVISIBLE);
				holder.surrounding_icon.setImageResource(R.drawable.nb_all_hl);
			} else {
				// Codes are compared ignoring case; a code that matches none of these branches
				// leaves the icon the view already had, which on a recycled view is the previous
				// row's icon.
				if (code.equalsIgnoreCase("GT_142037990944933")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_shopping_hl);
				} else if (code.equalsIgnoreCase("GT_142016235641052")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_food_highlight);
				} else if (code.equalsIgnoreCase("GT_142016237772508")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_hotel_highlight);
				} else if (code.equalsIgnoreCase("GT_142016241749753")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_entertainment_hl);
				} else if (code.equalsIgnoreCase("GT_142016242515736")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_lifeservice_hl);
				} else if (code.equalsIgnoreCase("GT_142044139100643")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_nearby_trip_hl);
				} else if (code.equalsIgnoreCase("GT_142044143201811")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_beauty_hl);
				}
			}
		} else {
			Utils.log("cjl_else", position + "");
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.surrounding_item.setTextColor(mContext.getResources().getColor(R.color.maintextColor));
			if (position == 0) {

				holder.rightBtn.setVisibility(View.INVISIBLE);
				holder.surrounding_icon.setImageResource(R.drawable.nb_all);
			} else {
				if (code.equalsIgnoreCase("GT_142037990944933")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_shopping);
				} else if (code.equalsIgnoreCase("GT_142016235641052")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_food);
				} else if (code.equalsIgnoreCase("GT_142016237772508")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_hotel);
				} else if (code.equalsIgnoreCase("GT_142016241749753")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_entertainment);
				} else if (code.equalsIgnoreCase("GT_142016242515736")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_lifeservice);
				} else if (code.equalsIgnoreCase("GT_142044139100643")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_nearby_trip);
				} else if (code.equalsIgnoreCase("GT_142044143201811")) {
					holder.surrounding_icon.setImageResource(R.drawable.nb_beauty);
				}
			}
		}
		return convertView;
	}

	public void setSelectItem(int selectItem) {
		// Only stores the position; rows already on screen keep their colours until getView runs
		// for them again, for example after notifyDataSetChanged.
		this.selectItem = selectItem;
	}

	private static class ViewHolder {
		ImageView surrounding_icon, rightBtn;
		TextView surrounding_item;
	}
}
