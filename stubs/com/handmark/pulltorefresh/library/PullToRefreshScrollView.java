// Stand-in for the Android-PullToRefresh library (handmark) scroll view: a MyScrollView inside PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshScrollView extends PullToRefreshBase<MyScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
        MyScrollView scrollView = new MyScrollView(context, attrs);
        // This stub gives the scroll view no id, while the library gives its scroll view a fixed
        // resource id.
        scrollView.setId(NO_ID);
        return scrollView;
    }
}
