/*
 * Generic ListView adapter base: subclasses give a layout id and implement bindView, and getView
 * inflates that layout only when no row is being recycled. Before calling bindView, getView stores
 * the row and its position in currentView and currentPosition, so findView and bindClickListener
 * work only inside bindView for that row. Each row caches its child views and one click listener
 * in a ViewTag stored as the view's tag. The listener reads the position from that tag when
 * clicked, so a recycled row reports the position it currently shows.
 */
package com.galnovia.jcnsyh.uicommon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovia.jcnsyh.utils.DebounceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView通用适配器
 * <p>
 * 减少convertView判空
 * <p>
 * 自动查找ViewId，用SparseArray缓存
 * <p>
 * 自动生成item点击事件监听器，回调方法：onItemClick2(View v, int position);
 * <p>
 * 用法：
 * <p>
 * 在bindClickListener后onItemClick2就会自动生效
 * <p>
 * 如果要融合现有包含点击事件的ListView，在onItemClick2内即可
 */

public abstract class BaseListAdapter<E> extends BaseAdapter {

    /**
     * May be null, set through the constructor or setItems; getCount then reports 0 and getView
     * skips binding.
     */
    private List<E> items;
    private int layoutId;
    protected Context context;

    public BaseListAdapter(Context context, int layoutId) {
        // Starts with an empty mutable list so addItems and clear work without a prior setItems.
        this(new ArrayList<>(), context, layoutId);
    }

    public BaseListAdapter(List<E> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    // 设置数据
    public void setItems(List<E> items) {
        // Keeps the caller's list by reference; later edits to it show only after another
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    // 清空数据
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    // 添加数据
    public void addItems(List<E> item) {
        if (item != null) {
            items.addAll(item);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public E getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 使用子类提供的布局文件生成convertView
            convertView = inflateView(layoutId);
        }
        if (items != null) {
            // 当前View
            currentView = convertView;
            // 当前索引
            currentPosition = position;
            // 绑定项目数据
            bindView(convertView, items, position);
        }
        return convertView;
    }

    private View currentView;
    private int currentPosition;

    private View inflateView(int layoutId) {
        // Inflated with a null parent, so layout params declared on the item layout's root are not
        // applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Valid only while bindView runs, because it searches the row stored in currentView by
     * getView.
     */
    protected <E extends View> E findView(int id) {
        return findCachedView(currentView, id);
    }

    @SuppressWarnings("unchecked")
    protected <E extends View> E findCachedView(View view, int id) {
        // The row's tag must be a ViewTag or null; a subclass that puts its own tag on the row
        // view makes this cast throw.
        ViewTag tag = (ViewTag) view.getTag();
        if (tag == null) {
            tag = new ViewTag();
            tag.views = new SparseArray<View>();
            view.setTag(tag);
        }
        View childView = tag.views.get(id);
        // findViewById runs only on a cache miss. An id that is not in the row is stored as null,
        // which reads back as a miss, so it is searched again each time.
        if (childView == null) {
            childView = view.findViewById(id);
            // 缓存得到的view
            tag.views.put(id, childView);
        }
        return (E) childView;
    }

    // 为指定View绑定当前项的点击事件
    protected void bindClickListener(View view) {
        // Expects the ViewTag to exist already, which happens once findView or findCachedView has
        // run on this row.
        ViewTag tag = (ViewTag) currentView.getTag();
        if (tag.listener == null) {
            tag.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounced by row position, so rapid taps reporting the same position are
                    // dropped.
                    if (!DebounceUtils.isRapidClickById(tag.position)) {
                        onItemClick2(v, tag.position);
                    }
                }
            };
        }
        // Refreshed on every bind, so the single cached listener follows the recycled row. For
        // example, a row first bound at 2 and later rebound at 15 reports 15.
        tag.position = currentPosition;
        view.setOnClickListener(tag.listener);
    }

    // 如果需要兼容包含item点击事件的列表：如
    // listView.setOnItemClickListener(this);
    // 只需要把方法实现移到这里
    protected void onItemClick2(View v, int position) {
    }

    private class ViewTag {
        // 当前项目索引
        int position;
        SparseArray<View> views;

        View.OnClickListener listener;
    }

    // 重写此方法，方便维护
    // 在getView中，使用findCachedView找到对应View，操作后，无需返回
    public abstract void bindView(View view, List<E> items, int position);
}
