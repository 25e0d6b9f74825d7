/*
 * Activity base that fills mContext and loads the current user from UserServ.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.content.Context;
import android.os.Bundle;

import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.serv.data.UserServ;

/**
 * 带Fragment支持的页面基类：在BaseActivity2（会话、用户、广播回调、点击防抖）之上提供mContext。
 */
public class BaseFragmentActivity extends BaseActivity2 {

    protected Context mContext;
    /** 旧版页面读取的当前用户（与 UserSession 同存于 LOGINFO） */
    protected User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        user = new UserServ(this).getUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a login or logout made on another page is seen when the
        // user comes back.
        user = new UserServ(this).getUser();
    }
}
