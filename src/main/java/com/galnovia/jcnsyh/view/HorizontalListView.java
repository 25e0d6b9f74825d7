/*
 * Lays out every item of a ListAdapter side by side inside a horizontally scrolling view. The view
 * rebuilds all item views whenever the adapter reports a change. setAdapter moves the data-set
 * observer from the old adapter to the new one and fills the row at once. Both observer callbacks
 * lead to fillItems, which clears the single inner LinearLayout and asks the adapter for a fresh
 * view at each position.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的每一项依次横排，内容超出宽度时可横向滑动。
 * 适配器数据变化（notifyDataSetChanged）时重新生成各项。
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    /**
     * A change and an invalidation both trigger a full rebuild, so existing item views are never
     * reused or updated in place.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The container is the scroll view's only child; its WRAP_CONTENT width lets it grow wider
        // than the screen, which gives the scroll view something to scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering first stops a replaced adapter from still rebuilding this view when
            // its data changes.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    private void fillItems() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so every rebuild creates each item view again; when
            // getCount() is 0 the row is simply left empty.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
