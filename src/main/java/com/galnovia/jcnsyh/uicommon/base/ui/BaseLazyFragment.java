/*
 * Fragment base for ViewPager pages that records its visibility and starts loading when shown.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：放在ViewPager中，页面对用户可见时才调用lazyLoad加载数据。
 * 子类可用isVisible判断当前是否可见。
 */
public abstract class BaseLazyFragment extends Fragment {

    /** 当前是否对用户可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // lazyLoad runs on each call with true, not only the first, so repeated visits load again
        // unless the subclass checks.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * 页面变为可见时调用
     */
    protected abstract void lazyLoad();
}
