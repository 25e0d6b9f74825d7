/*
 * Base Fragment that inflates the subclass's layout in onCreateView. It builds the same session,
 * navigation, HTTP and user helpers as BaseActivity from the host activity, then calls initViews.
 * Subclasses can therefore use findView and the helpers inside initViews. Clicks are debounced by
 * view id and passed to onViewClicked, and onDestroy drops rootView and some helpers.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
import com.galnovia.jcnsyh.utils.DebounceUtils;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context activity;
    protected UserSession userLoader;
    protected UserInfo currentUser;
    protected Navigator apiClient;
    protected View rootView;
    // 旧版页面沿用的成员：上下文、请求、界面跳转、用户（User 与 UserSession 同存于 LOGINFO）
    protected Context mContext;
    protected HttpServ hs;
    protected StartAtyServ sas;
    protected UserServ us;
    protected User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container as parent, so layout params on the layout's root are not
        // applied.
        rootView = inflater.inflate(getLayoutId(), null);
        // Every helper below is built from this host activity, so they are recreated each time the
        // view is created.
        activity = getActivity();
        userLoader = new UserSession(activity);
        currentUser = userLoader.getUser();
        apiClient = new Navigator(activity);
        mContext = activity;
        hs = new HttpServ(activity);
        sas = new StartAtyServ(activity);
        us = new UserServ(activity);
        user = us.getUser();
        // Runs last, after rootView and all helpers are set, so subclasses can safely look up
        // views and use helpers here.
        initViews();
        return rootView;
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast, so a T that does not match the real view type throws ClassCastException
        // where the result is assigned. It works only between onCreateView and onDestroy, while
        // rootView is set.
        return (T) rootView.findViewById(id);
    }

    protected void finishActivity() {
        ((Activity) activity).finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are nulled here, so subclass code running after onDestroy must not use them.
        apiClient = null;
        userLoader = null;
        currentUser = null;
        rootView = null;
    }

    @Override
    public void onClick(View v) {
        if(!DebounceUtils.isRapidClickById(v.getId())){
            onViewClicked(v, v.getId());
        }
    }

    /**
     * 子类重写该方法处理点击事件
     *
     * @param v
     */
    protected void onViewClicked(View v, int viewId) {
    }

    public abstract int getLayoutId();

    public abstract void initViews();
}
