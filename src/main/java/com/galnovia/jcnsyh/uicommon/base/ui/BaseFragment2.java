/*
 * Base fragment whose onCreateView inflates the subclass's layout without a parent and takes the
 * host activity as context. It then builds a user session, the current user and a Navigator, and
 * only then calls initView. Subclasses can therefore use these fields and findView inside
 * initView.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.base.actions.Navigator;

@SuppressLint("NewApi")
public abstract class BaseFragment2 extends Fragment {

    protected Context context;

    protected View rootView;
    protected UserSession requestManager = null;
    protected UserInfo requestHelper = null;
    protected Navigator netService = null;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(),
                null);
        this.context = getActivity();
        requestManager = new UserSession(context);
        requestHelper = requestManager.getUser();
        netService = new Navigator(context);

        initView();

        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T> T findView(int viewId) {
        // Valid only after onCreateView has set rootView. The unchecked cast makes a wrong T fail
        // with ClassCastException at the caller's assignment, not here.
        return (T) rootView.findViewById(viewId);
    }

}
