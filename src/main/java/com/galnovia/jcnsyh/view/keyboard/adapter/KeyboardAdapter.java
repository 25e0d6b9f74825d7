/*
 * Builds the cells of a numeric keyboard grid, inflating each cell once and reusing it through a
 * ViewHolder kept in its tag. Positions 9, 10 and 11 are special: 9 shows the delete layout, 10
 * takes the label at keys index 9, and 11 becomes the confirm key. Other positions show
 * VirtualKeyboardView.keys at their own index.
 */
package com.galnovia.jcnsyh.view.keyboard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.view.keyboard.widget.VirtualKeyboardView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 自定义键盘适配器
 */
public class KeyboardAdapter extends BaseAdapter {
    /**
     * Only its size is used here, to set the number of cells; labels come from
     * VirtualKeyboardView.keys instead.
     */
    private ArrayList<Map<String, String>> keyList;
    private Context context;

    public KeyboardAdapter(Context context, ArrayList<Map<String, String>> keyList) {
        this.context = context;
        this.keyList = keyList;
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public Object getItem(int position) {
        return keyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means a new cell, so inflate it and cache both child views in the
        // tag; recycled cells then skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid_item_virtual_keyboard, null);
            vh = new ViewHolder();
            vh.keyView = (TextView) convertView.findViewById(R.id.btn_keys);
            vh.deleteView = (RelativeLayout) convertView.findViewById(R.id.imgDelete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Position 9 sets no text; it shows the delete layout over a grey key background.
        if (position == 9) {
            vh.deleteView.setVisibility(View.VISIBLE);
            vh.keyView.setVisibility(View.VISIBLE);
            vh.keyView.setBackgroundColor(Color.parseColor("#e8ecf0"));
        } else if (position == 10) {
            vh.deleteView.setVisibility(View.INVISIBLE);
            vh.keyView.setVisibility(View.VISIBLE);
            // Position 10 shows keys entry 9, because position 9 is taken by the delete key.
            vh.keyView.setText(VirtualKeyboardView.keys.get(9));
        }else if (position == 11) {
            vh.keyView.setBackgroundResource(R.drawable.keyboard_sure_selector);
            vh.deleteView.setVisibility(View.INVISIBLE);
            vh.keyView.setVisibility(View.VISIBLE);
            vh.keyView.setText("确认");
            // dp2px turns 40 dp into pixels, which is why the size is given in px units.
            vh.keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(context, 40.0f));
            vh.keyView.setTextColor(Color.WHITE);
        } else {
            vh.deleteView.setVisibility(View.INVISIBLE);
            vh.keyView.setVisibility(View.VISIBLE);
            vh.keyView.setText(VirtualKeyboardView.keys.get(position));
        }

        return convertView;
    }

    public final class ViewHolder {
        public TextView keyView;
        public RelativeLayout deleteView;
    }
}
