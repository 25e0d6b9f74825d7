/*
 * Bridges BaseFragment2's getLayoutId and initView hooks to the older getLayoutResID and
 * no-argument onCreate contract, setting up mContext and hs first.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.content.Context;

import com.galnovia.jcnsyh.http.HttpServ;

/**
 * 旧版v4 Fragment基类：子类在getLayoutResID给出布局，在onCreate()里查找控件和加载数据；
 * 提供mContext和旧版请求工具hs。
 */
public abstract class BaseV4Fragment extends BaseFragment2 {

    protected Context mContext;
    protected HttpServ hs;

    /**
     * @return 布局id
     */
    public abstract int getLayoutResID();

    /**
     * 布局生成后调用，此时可用findView
     */
    public abstract void onCreate();

    @Override
    public int getLayoutId() {
        return getLayoutResID();
    }

    @Override
    public void initView() {
        mContext = context;
        hs = new HttpServ(mContext);
        // Called last so that mContext and hs are ready inside the subclass's onCreate.
        onCreate();
    }
}
