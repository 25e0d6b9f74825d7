/*
 * Maps BaseFragment's getLayoutId, initViews and onViewClicked hooks onto the UiOperation methods
 * the subclass implements.
 */
package com.galnovia.jcnsyh.uicommon.ui;

import android.view.View;

import com.galnovia.jcnsyh.uicommon.base.ui.BaseFragment;

/**
 * 旧版Fragment基类，按UiOperation的步骤建立页面：布局 → initView → initListener → initData；
 * 点击（已防抖）交给onClick(View, int)。
 */
public abstract class BaseFragmentold extends BaseFragment implements UiOperation {

    @Override
    public int getLayoutId() {
        return getLayoutResID();
    }

    @Override
    public void initViews() {
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onViewClicked(View v, int viewId) {
        // The view id is passed along so the subclass can switch on it without calling getId.
        onClick(v, viewId);
    }
}
