/*
 * Base for context-bound action helpers: it holds the Context that subclasses use to start
 * screens, delivers results to optional callbacks, and closes the host screen only when the
 * context is an Activity.
 */
package com.galnovia.jcnsyh.base;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

public class BaseAction {

    protected Context context = null;

    public BaseAction(Context context) {
        this.context = context;
        // The field is assigned before the check, but construction still fails for a null context,
        // so subclasses can use context without null checks.
        if (this.context == null) throw new UnsupportedOperationException("上下文不能为空");
    }

    /**
     * Delivery is skipped silently when no callback was passed.
     */
    protected <E> void sendResult(ValueCallback<E> callback, E result) {
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }

    public void finishActivity() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
