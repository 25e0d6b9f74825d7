/*
 * Shows KeyValue pairs as two text views per row on top of BaseListAdapter. bindView finds the key
 * and value views by configurable ids through the row's view cache and sets their text. The first
 * two constructors use tv_key and tv_value; the third takes custom ids and an empty list.
 */
package com.galnovia.jcnsyh.uicommon.adapter.pair;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.adapter.BaseListAdapter;
import com.galnovia.jcnsyh.utils.AppLogger;

import java.util.List;

public final class KeyValueAdapter extends BaseListAdapter<KeyValue> {

    private int keyViewId;
    private int valueViewId;

    public KeyValueAdapter(Context context, List<KeyValue> items) {
        super(items, context, R.layout.pay_succ_info_item);
        keyViewId = R.id.tv_key;
        valueViewId = R.id.tv_value;
    }

    public KeyValueAdapter(Context context, List<KeyValue> items,
                           int layoutResId) {
        super(items, context, layoutResId);
        keyViewId = R.id.tv_key;
        valueViewId = R.id.tv_value;
    }

    /**
     * Starts with an empty list; fill it later with setItems or addItems.
     */
    public KeyValueAdapter(Context context, int layoutResId, int keyViewId,
                           int valueViewId) {
        super(context, layoutResId);
        this.keyViewId = keyViewId;
        this.valueViewId = valueViewId;
    }

    @Override
    public void bindView(View view, List<KeyValue> items, int position) {
        setTextById(view, keyViewId, items.get(position).key);
        setTextById(view, valueViewId, items.get(position).value);
    }

    private void setTextById(View parentView, int viewId, CharSequence text) {
        try {
            // findCachedView casts without a check, so an id that belongs to a non-TextView throws
            // ClassCastException here. The catch logs that instead of failing the whole row, and
            // an id not found in the row gives null and is skipped.
            TextView view = findCachedView(parentView, viewId);
            if (view != null) {
                view.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("控件类型不匹配");
        }
    }
}
