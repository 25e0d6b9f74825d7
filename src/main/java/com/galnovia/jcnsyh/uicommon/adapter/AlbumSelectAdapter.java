/*
 * Shows image thumbnails from an ImageItem list and puts a check mark on each item that is also in
 * a separate selected list. getView reuses rows through a ViewHolder and tags each thumbnail with
 * its item's path. It then hands the bitmap load to the adapter's own ImageLoader. imageCallback
 * compares the returned path with the view's current tag, so a recycled view is not given another
 * item's image. Both lists are held by reference, so changes the caller makes show on the next
 * redraw.
 */
package com.galnovia.jcnsyh.uicommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.ImageItem;
import com.galnovia.jcnsyh.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 相册选择适配器
 */
public class AlbumSelectAdapter extends BaseAdapter {
    /**
     * Log tag for imageCallback's warnings; it takes the simple name of the runtime class.
     */
    final String tag = getClass().getSimpleName();
    ImageLoader imageLoader;
    private Context context;
    private ArrayList<ImageItem> items;
    /**
     * Matched against items with contains, so membership depends on ImageItem.equals; the adapter
     * only reads this list.
     */
    private ArrayList<ImageItem> selected;
    private DisplayMetrics metrics;

    public AlbumSelectAdapter(Context context, ArrayList<ImageItem> items,
                              ArrayList<ImageItem> selected) {
        this.context = context;
        imageLoader = new ImageLoader();
        this.items = items;
        this.selected = selected;
        // The constructor casts context to Activity to fill these metrics from the default
        // display, so any other Context type throws ClassCastException.
        this.metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_album_imgselect, parent, false);

            holder.thumbnail = convertView.findViewById(R.id.image_view);
            holder.checkMark = convertView.findViewById(R.id.choosedbt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		ImageItem item = items.get(i);
		
		// The path tag is set before loading so that imageCallback can tell whether this view
		// still shows the same item when the bitmap arrives.
		holder.thumbnail.setTag(item.path);
		imageLoader.loadImage(holder.thumbnail, item.url, item.path, imageCallback);
		
        // Both branches set visibility explicitly, because a recycled row would otherwise keep the
        // previous item's check state.
        if (selected.contains(items.get(i))) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView thumbnail;
        public ImageView checkMark;
    }

    /**
     * One callback is shared by every row. params[0] is cast to String and compared with the tag
     * that getView set. For example, a view tagged a.jpg and later rebound to b.jpg ignores the
     * late a.jpg bitmap and logs a warning.
     */
    ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
		public void onImageLoaded(ImageView imageView, Bitmap bmp, Object... params) {
            if (imageView != null && bmp != null) {
				String path = (String) params[0];
				// 校验tag值
				if (path != null && path.equals((String) imageView.getTag())) {
	                imageView.setImageBitmap(bmp);
				} else {
					AppLogger.warnTagged(tag, "callback, bmp not match");
				}
            } else {
				AppLogger.warnTagged(tag, "callback, bmp null");
            }
        }
    };
}
