/*
 * PopupWindow that shrinks a full-height dropdown to fit below its anchor on Android 7.0 and
 * later.
 */
package com.galnovia.jcnsyh.uicommon.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹窗基类。Android 7.0起，高度为MATCH_PARENT的弹窗用showAsDropDown会盖住整屏而不是显示在锚点下方，
 * 这里把高度改为锚点下方到屏幕底部的距离。
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24 && getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            // Height becomes the space from the anchor's visible bottom edge to the screen bottom,
            // e.g. a 1920 px screen with the anchor bottom at 300 gives 1620. Other showAsDropDown
            // overloads are not adjusted.
            setHeight(screenHeight - visible.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
