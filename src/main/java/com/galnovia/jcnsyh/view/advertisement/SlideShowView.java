/*
 * Adds click-to-open-link behavior to ADView's image carousel. init stores the link and title
 * lists, which match images by position, then calls showImageList and startAutoPlay. The item
 * click listener set in the constructor reads those lists at click time, so calling init again
 * changes where later clicks go.
 */
package com.galnovia.jcnsyh.view.advertisement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galnovia.jcnsyh.base.actions.Navigator;

import java.util.List;

/**
 * 图片轮播：在ADView的自动轮播上加入点击跳转，点击有链接的图片时打开对应网页，标题取names中同一位置的文字。
 */
public class SlideShowView extends ADView {

    private List<String> urls;
    private List<String> names;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The size and null checks let urls be shorter than the image list; for example,
                // with 3 images and 2 urls, a click on the third image does nothing.
                if (urls != null && position < urls.size() && urls.get(position) != null) {
                    // If names is null or too short, the page opens with an empty title.
                    String title = names != null && position < names.size() ? names.get(position) : "";
                    new Navigator(getContext()).openUrl(urls.get(position), title);
                }
            }
        });
    }

    /**
     * 显示图片并开始轮播
     *
     * @param imageUrls 图片地址
     * @param urls      各图片点击后打开的网页地址，可为null；某项为null时该图片不可点击
     */
    public void init(List<String> imageUrls, List<String> urls) {
        init(imageUrls, urls, null);
    }

    /**
     * @param names 各网页的标题，可为null
     */
    public void init(List<String> imageUrls, List<String> urls, List<String> names) {
        this.urls = urls;
        this.names = names;
        showImageList(imageUrls, -1);
        startAutoPlay();
    }

    /**
     * 停止轮播
     */
    public void stopPlay() {
        stopAutoPlay();
    }
}
