/*
 * Base activity that gives each screen a user session, the current user and a Navigator, and lets
 * screens wait for broadcast replies. onCreate builds these helpers, registers the activity with
 * the application, and sets up an empty filter, a receiver and a callback map. startActionCallback
 * adds the intent's action to the filter and re-registers the receiver. It also stores the
 * callback under that action and tags the intent with the callback's hash code. When a matching
 * broadcast arrives, ActionReceiver runs that callback. startActionCallback only works between
 * onCreate and onDestroy, because onDestroy unregisters the receiver and clears these fields to
 * null.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.DebounceUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity2 extends FragmentActivity implements View.OnClickListener {

    protected Context activityContext
            = null;
    protected UserSession requestManager = null;
    /**
     * The current user, read in onCreate and read again in every onResume, so changes made while
     * another screen was in front show up here.
     */
    protected UserInfo requestHelper = null;
    protected Navigator netService = null;

    /**
     * Starts empty and gains one action each time startActionCallback sees a new action.
     */
    private IntentFilter intentFilter;
    private BroadcastReceiver actionReceiver;
    /**
     * Lets onResume register only once and onDestroy unregister only when registered; the platform
     * throws if an unregistered receiver is unregistered.
     */
    private boolean receiverRegistered;
    /**
     * Per broadcast action, the callbacks in the order they were added; ActionReceiver reads this
     * on the main thread.
     */
    private Map<String, List<ActionCallback>> actionCallbacks;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        requestManager = new UserSession(activityContext);
        requestHelper = requestManager.getUser();
        netService = new Navigator(activityContext);
        // Pairs with finishActivity in onDestroy, so the application's list holds this activity
        // only while it lives.
        BaseApplication.getInstance().addActivity(this);
        intentFilter = new IntentFilter();
        actionReceiver = new ActionReceiver();
        actionCallbacks = new HashMap<String, List<ActionCallback>>();
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onResume() {
        // Registers once with whatever actions the filter holds so far; startActionCallback
        // re-registers when it adds a new action.
        if (!receiverRegistered) {
            registerReceiver(actionReceiver, intentFilter);
            receiverRegistered = true;
        }
        super.onResume();
        requestHelper = requestManager.getUser();
        if (!AppState.locating) {
            ((VtoBankApplication) getApplication()).startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before actionReceiver is set to null below, because the reference is needed
        // for the call.
        if (receiverRegistered) {
            unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
        BaseApplication.getInstance().finishActivity(this);
        AppState.reset();
        netService = null;
        requestManager = null;
        requestHelper = null;
        actionReceiver = null;
        intentFilter = null;
        // With the map null, a broadcast still in flight is ignored by the null check in
        // ActionReceiver; startActionCallback would throw NullPointerException from here on.
        actionCallbacks = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Shows the toast only when the whole app has gone to the background, not when another of
        // its screens covers this one, and only while BaseApplication.enabled is set.
        if (ScreenUtil.isBackground(this)) {
            String topActivityName = ScreenUtil.getTopActivityName(this);
            if (BaseApplication.enabled) {
                ToastUtils.show(this, topActivityName + "进入后台运行");
            }
        }
    }

    /**
     * Registers callback for the intent's action and writes the callback's hash code into the
     * intent. The caller must send the intent after this call so the reply can be matched. One
     * action may hold several callbacks; a repeated action only adds to its list.
     */
    public void startActionCallback(Intent intent, ActionCallback callback) {
        String action = intent.getAction();
        if (!intentFilter.hasAction(action)) {
            AppLogger.infoTagged("BroadcastReceiver",
                    "Send:" + intent.getAction());
            intentFilter.addAction(action);
            // Registering the same receiver again replaces its filter, so the receiver now hears
            // every action added so far.
            registerReceiver(actionReceiver, intentFilter);
            receiverRegistered = true;
        }
        if (!actionCallbacks.containsKey(action)) {
            actionCallbacks.put(action, Collections
                    .synchronizedList(new ArrayList<ActionCallback>()));
        }
        actionCallbacks.get(action).add(callback);
        // ActionReceiver reads this extra from the incoming broadcast to pick which callback
        // answers.
        intent.putExtra("extraActionCallbackHashCode", callback.hashCode());
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.infoTagged("BroadcastReceiver",
                    "ReceiverAction:" + intent.getAction());
            String action = intent.getAction();
            if (actionCallbacks == null || !actionCallbacks.containsKey(action))
                return;
            // -1 when the broadcast has no tag; the search below then finds no match unless a
            // callback's hashCode happens to be -1.
            int hashCode = intent.getIntExtra("extraActionCallbackHashCode", -1);
            List<ActionCallback> callbacks = actionCallbacks.get(action);
            if (callbacks != null) {
                int nn = callbacks.size();
                int n = -1;
                // Finds the first callback whose hashCode equals the tag. If there is no match,
                // the last callback added runs instead. Example: callbacks A then B for one
                // action; a broadcast tagged with A's hash runs A, and an untagged one runs B.
                for (int i = 0; i < callbacks.size(); i++) {
                    if (hashCode == callbacks.get(i).hashCode()) {
                        n = i;
                        break;
                    }
                }
                if (n >= 0)
                    callbacks.get(n).onAction(intent);
                else callbacks.get(nn - 1).onAction(intent);
                if (callbacks.isEmpty())
                    actionCallbacks.remove(action);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on ACTION_DOWN, so a drag that starts inside the field keeps the keyboard
        // open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 如果不是EditText，则都认为是在EditText的范围外的
     */
    public boolean isOutsideEditText(View v, MotionEvent ev) {
        boolean isOut = false;
        // A null or non-EditText focus leaves isOut false, so dispatchTouchEvent hides nothing in
        // that case.
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1];
            int bottom = top + v.getHeight(), right = left + v.getWidth();
            // Uses strict comparisons, so a touch exactly on an edge counts as outside. Example: a
            // field at window (0,100) sized 300x50 spans y 100..150; a touch at y=200 is outside
            // and hides the keyboard.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                isOut = false;
            } else {
                isOut = true;
            }
        }
        return isOut;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     */
    public void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public interface ActionCallback {
        void onAction(Intent intent);
    }

    public void onClick(View v) {
        // Taps that DebounceUtils reports as too rapid for the same view id are dropped before
        // they reach onViewClick.
        if (!DebounceUtils.isRapidClickById(v.getId())) {
            onViewClick(v, v.getId());
        }
    }

    /**
     * Hook for subclasses; the default does nothing, so views given this activity as click
     * listener do nothing until it is overridden.
     */
    protected void onViewClick(View v, int viewId) {
    }
}
