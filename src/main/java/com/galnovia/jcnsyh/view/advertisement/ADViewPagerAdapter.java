/*
 * Feeds a ViewPager with image pages laid out for endless scrolling. The callback's list holds one
 * extra page at each end, so IMAGESIZE real images sit at positions 1 to IMAGESIZE. setCallBack
 * must run before paging starts, because it loads the views, binds the pager and opens on position
 * 1. After that, finishUpdate jumps off the edge pages and reports the real index to the callback.
 */
package com.galnovia.jcnsyh.view.advertisement;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ADViewPagerAdapter extends PagerAdapter {

    private ArrayList<ImageView> imageViews;
    private CallBack callBack;
    private int IMAGESIZE = 0;
    private ADViewPager viewPager;


    public interface CallBack {
        ADViewPager setADViewPager();
        ArrayList<ImageView> setImageViews();
        void refrushPoint(int position);
    }

    @Override
    public int getCount() {
        // The two extra edge slots are counted only when there is more than one image.
        return IMAGESIZE <= 1 ? IMAGESIZE : IMAGESIZE + 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        container.removeView(imageViews.get(position));
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        final int position = viewPager.getCurrentItem();
        // 当前position是要显示的butimageViews里的图片从0开始
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay lets the swipe settle before the jump without animation. For
                // example, reaching position 0 shows the last image, and the pager then moves to
                // IMAGESIZE.
                if (position == 0) {
                    viewPager.setCurrentItem(IMAGESIZE, false);
                    // 当前imageViews里是顺序0-----1 2 3 * * * * * * * IMAGESIZE ------ 0
                    // 当前pager显示的是0
                } else if (position == IMAGESIZE + 1) {
                    viewPager.setCurrentItem(1, false);
                    // 当前pager显示的是第一个数据
                }
            }
        }, 100);
        // Turns a pager position into a zero-based image index. With IMAGESIZE 3, positions 1, 3
        // and 4 give 0, 2 and 0, and position 0 gives 2.
        callBack.refrushPoint((IMAGESIZE + position - 1) % IMAGESIZE);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
        imageViews = callBack.setImageViews();
        IMAGESIZE = imageViews.size() - 2;
        viewPager = callBack.setADViewPager();
        viewPager.setAdapter(this);
        viewPager.setCurrentItem(1, false);
    }
}
