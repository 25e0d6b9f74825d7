/*
 * Adapts BaseListAdapter to the older row-binding style: the final bindView hands every row to the
 * subclass's getItemView, and findView wraps the cached view lookup. The adapter keeps its own
 * reference to the list it also passes to the parent, and setList swaps both together.
 */
package com.galnovia.jcnsyh.uicommon.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版列表适配器的写法：在BaseListAdapter上提供getItemView / findView(v, id) / setList / addAll / getList。
 * 子类重写getItemView绑定每一行。
 */
public abstract class BaseAdapter<E> extends BaseListAdapter<E> {

    protected Context mContext;
    private List<E> list;

    public BaseAdapter(Context context, int layoutId) {
        this(new ArrayList<E>(), context, layoutId);
    }

    /**
     * 列表按原样保存，addAll会修改调用者的列表
     */
    public BaseAdapter(List<E> list, Context context, int layoutId) {
        super(list, context, layoutId);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public final void bindView(View view, List<E> items, int position) {
        getItemView(view, items, position);
    }

    /**
     * 绑定第position行
     */
    public abstract void getItemView(View v, List<E> list, int position);

    /**
     * 在行视图v中查找id对应的控件（带缓存）
     */
    protected <T extends View> T findView(View v, int id) {
        return findCachedView(v, id);
    }

    public List<E> getList() {
        return list;
    }

    /**
     * 替换数据；传null时按空列表处理
     */
    public void setList(List<E> list) {
        // A null argument becomes a fresh empty list, so getList does not return null after this
        // call; setItems then gives the parent the same list so both references stay in step.
        this.list = list == null ? new ArrayList<E>() : list;
        setItems(this.list);
    }

    /**
     * 追加数据
     */
    public void addAll(List<E> more) {
        addItems(more);
    }
}
