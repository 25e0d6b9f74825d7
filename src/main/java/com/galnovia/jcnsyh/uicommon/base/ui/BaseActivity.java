/*
 * Base Activity for the app's screens. onCreate builds the session, navigation, HTTP and user
 * helpers and registers the activity with BaseApplication. onResume reloads both user objects and
 * starts location when AppState says it is not running. registerAction adds an action to one
 * IntentFilter, registers the single ActionReceiver and writes the callback's hashCode into the
 * intent so the receiver can route the broadcast. Clicks are debounced by view id and passed to
 * onViewClicked, and a touch outside the focused EditText hides the keyboard.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnovia.jcnsyh.application.BaseApplication;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.account.UserSession;
import com.galnovia.jcnsyh.base.actions.Navigator;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.model.user.User;
import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.serv.action.StartAtyServ;
import com.galnovia.jcnsyh.serv.data.UserServ;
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

public class BaseActivity extends Activity implements View.OnClickListener {

	private BroadcastReceiver receiver;
	private IntentFilter filter;
	/**
	 * Tracks registration so the receiver is not registered twice and unregisterReceiver is not
	 * called on an unregistered receiver, which throws IllegalArgumentException.
	 */
	private boolean receiverRegistered;

	public interface ActionCallback {
		void onAction(Intent intent);
	}

	/**
	 * For each action, callbacks in the order registerAction added them.
	 */
	private Map<String, List<ActionCallback>> callbacks;
	protected Context context;

	protected UserSession userLoader;

	protected Navigator apiClient;

	protected UserInfo currentUser;

	// 旧版页面沿用的成员：上下文、请求、界面跳转、用户（User 与 UserSession 同存于 LOGINFO）
	protected Context mContext;
	protected HttpServ hs;
	protected StartAtyServ sas;
	protected UserServ us;
	protected User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		userLoader = new UserSession(context);
		// MainActivity loads currentUser itself in readIntentArgs, so the base class skips it
		// here.
		if (!(this instanceof MainActivity)) {
			currentUser = userLoader.getUser();
		}

		apiClient = new Navigator(context);
		mContext = this;
		hs = new HttpServ(this);
		sas = new StartAtyServ(this);
		us = new UserServ(this);
		user = us.getUser();

		// Paired with finishActivity in onDestroy.
		BaseApplication.getInstance().addActivity(this);

		filter = new IntentFilter();
		receiver = new ActionReceiver();
		// registerAction needs filter, receiver and callbacks, so subclasses may call it only
		// after super.onCreate.
		callbacks = new HashMap<>();
	}

	@Override
	protected void onResume() {
		// Registered with the accumulated filter once, if not registered yet, and unregistered only in
		// onDestroy, so broadcasts also arrive while paused or stopped.
		if (!receiverRegistered) {
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
		super.onResume();

		// Reloaded on every resume so that a login or logout done on another screen shows here.
		currentUser = userLoader.getUser();
		user = us.getUser();

		//是否已经启动定位服务
		if (!AppState.locating) {
			((VtoBankApplication)getApplication()).startLocation();
		}
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		super.onDestroy();
		AppState.onActivityDestroy();
		BaseApplication.getInstance().finishActivity(this);
		apiClient = null;
		userLoader = null;
		currentUser = null;
		receiver = null;
		filter = null;
		// A broadcast that arrives after this point finds callbacks null and is ignored by the
		// check in onReceive.
		callbacks = null;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The toast appears only when the whole app has gone to the background and
		// BaseApplication.enabled is set, not on a switch between its own screens.
		if (ScreenUtil.isBackground(this)) {
			String appName = ScreenUtil.getAppName(this);
			if (BaseApplication.enabled) {
				ToastUtils.show(this, appName + "进入后台运行");
			}
		}
	}

	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.infoTagged("BroadcastReceiver", "ReceiverAction:" + intent.getAction());

			String action = intent.getAction();
			if (callbacks != null && callbacks.containsKey(action)) {
				// -1 is the fallback when the intent carries no callback hash.
				int extraCodeHashCode = intent.getIntExtra("extraActionCallbackHashCode", -1);
				List<ActionCallback> actionCallbacks = callbacks.get(action);
				if (actionCallbacks != null) {
					int size = actionCallbacks.size();
					int lastIndex = -1;
					// Looks for the callback whose hashCode equals the value that registerAction
					// put into the intent; the first match wins.
					for (int i = 0; i < size; i++) {
						if (extraCodeHashCode == actionCallbacks.get(i).hashCode()) {
							lastIndex = i;
							break;
						}
					}
					if (lastIndex >= 0) {
						actionCallbacks.get(lastIndex).onAction(intent);
					} else {
						// With no match, for example a broadcast built from an intent
						// registerAction never saw, the most recently added callback for the
						// action receives it.
						ActionCallback callback = actionCallbacks.get(actionCallbacks.size() - 1);
						callback.onAction(intent);
					}
					if (actionCallbacks.isEmpty()) {
						callbacks.remove(action);
					}
				}
			}

		}
	}

	/**
	 * 注册广播回调，并将回调的hashCode写入intent
	 *
	 * @param intent
	 *            携带action的intent
	 * @param callback
	 *            收到该action广播时的回调
	 */
	public void registerAction(Intent intent, ActionCallback callback) {

		String action = intent.getAction();
		// A new action re-registers the receiver with the larger filter so that action is
		// delivered even if onResume registered the receiver earlier.
		if (!filter.hasAction(action)) {// 未注册
			AppLogger.infoTagged("BroadcastReceiver", "Send:" + intent.getAction());
			filter.addAction(action);
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}

		if (!callbacks.containsKey(action)) {
			callbacks.put(action, Collections.synchronizedList(new ArrayList<ActionCallback>()));
		}
		callbacks.get(action).add(callback);
		// The callback can be matched only if the broadcast sent carries this extra, so the caller
		// should send this same intent.
		intent.putExtra("extraActionCallbackHashCode", callback.hashCode());

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Only an EditText focus can return true, so touches while other views hold focus
			// leave the keyboard alone.
			if (isTouchOutsideEditText(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 *
	 * 根据触屏位置来判断点击位置是否在输入框外
	 *
	 * @param v
	 *            输入框对象
	 * @param event
	 *            触摸事件
	 * @return 点击位置是否在输入框外 true 不在输入框内
	 */
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Uses window coordinates, matching the event's coordinates at the window root. For
			// example, an EditText at (100,200) sized 300x80 counts a touch as inside only for x
			// in (100,400) and y in (200,280); the edges count as outside.
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击位置在输入框内
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Debounced by view id, so a fast double tap on one view triggers onViewClicked once.
		if (!DebounceUtils.isRapidClickById(v.getId())) {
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

	/**
	 * 指定隐藏键盘的输入框
	 * 
	 * @param token
	 */
	public void hideKeyboard(IBinder token) {
		if (token != null) {
			// 隐藏软键盘
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
