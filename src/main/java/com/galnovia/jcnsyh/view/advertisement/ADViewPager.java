/*
 * A ViewPager subclass that adds nothing beyond the two standard constructors, so it behaves
 * exactly like ViewPager.
 */
package com.galnovia.jcnsyh.view.advertisement;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 广告轮播用的ViewPager，由ADHandler驱动翻页，ADViewPagerAdapter在首尾副本处跳回真实页
 */
public class ADViewPager extends ViewPager {

    public ADViewPager(Context context) {
        super(context);
    }

    public ADViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
