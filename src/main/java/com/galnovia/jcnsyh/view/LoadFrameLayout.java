/*
 * Switches a wrapped content area between the content itself, an empty-state view and an error
 * view. onFinishInflate records the XML children as content once. State views set later are added
 * hidden on top through replaceStateView, so they never enter the content list. show hides or
 * reveals all the content as a group and makes at most one state view visible.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galnovia.jcnsyh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载状态布局：在XML中包住内容视图，按状态切换显示内容、空数据视图或错误视图。
 * <p>
 * 空数据视图未设置时，第一次showEmpty用R.layout.load_empty生成；错误视图需先setErrorView。
 */
public class LoadFrameLayout extends FrameLayout {

    private final List<View> contentViews = new ArrayList<>();
    private View emptyView;
    private View errorView;

    public LoadFrameLayout(Context context) {
        super(context);
    }

    public LoadFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML里的子View都是内容
        for (int i = 0; i < getChildCount(); i++) {
            // The children are captured only once inflation finishes, so views added afterwards,
            // including the state views, are not treated as content.
            contentViews.add(getChildAt(i));
        }
    }

    public void setEmptyView(int layoutId) {
        // Inflating with this as parent but not attaching gives the view FrameLayout layout
        // params; replaceStateView then attaches it.
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void setEmptyView(View view) {
        emptyView = replaceStateView(emptyView, view);
    }

    public void setErrorView(View view) {
        errorView = replaceStateView(errorView, view);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        if (emptyView == null) {
            setEmptyView(R.layout.load_empty);
        }
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContentView() {
        showContent();
    }

    public void showEmptyView() {
        showEmpty();
    }

    // 移除旧的状态视图，把新的加在内容之上（默认隐藏）
    private View replaceStateView(View old, View view) {
        // The previous view is removed first, so there is at most one empty view and one error
        // view as children; passing null just removes the old one.
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            view.setVisibility(View.GONE);
            // Added after the content children, the state view draws above them.
            addView(view);
        }
        return view;
    }

    // state为null时显示内容，否则只显示该状态视图；没有该状态视图时仍显示内容
    private void show(View state) {
        boolean showContent = state == null;
        for (View v : contentViews) {
            v.setVisibility(showContent ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            // Views are compared by reference; for example, showEmpty leaves the content GONE, the
            // empty view VISIBLE and the error view GONE.
            emptyView.setVisibility(emptyView == state ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(errorView == state ? View.VISIBLE : View.GONE);
        }
    }
}
