/*
 * Shows a horizontally paged, endlessly looping image carousel with a row of radio-button dots
 * that marks the current image. showImages builds the ImageView list and the dots. The adapter
 * reports a near-infinite page count and maps each pager position onto that list by modulo.
 * startAutoPlay runs a Timer whose task posts message 1 to a Handler, which advances currentIndex
 * and the pager on the Handler's thread. onPageSelected writes the position the pager lands on
 * back into currentIndex. Touches pause the ticks while a finger is down, and a tap without
 * movement reports the image index to OnItemClickListener.
 */
package com.galnovia.jcnsyh.view.advertisement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.utils.DensityUtil;
import com.galnovia.jcnsyh.utils.ImageUtils;
import com.galnovia.jcnsyh.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class ADView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    private Context context;
    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    // One view per page slot, possibly with repeats of the same image (see showImages), so its
    // size can exceed imageCount.
    private ArrayList<ImageView> imageViews      = new ArrayList<>();
    private ArrayList<RadioButton> indicatorButtons = new ArrayList<>();
    // Number of distinct images last given to showImages, which is also the number of dots; taking
    // a pager position modulo this value gives an image index.
    private int imageCount = 0;
    // Raw pager position, not an image index; ticks only make it grow, and it can be any value
    // below Integer.MAX_VALUE.
    private int currentIndex = 0;

    // Read by the timer thread on every tick; while it is false, ticks send nothing but the Timer
    // keeps running.
    private boolean autoPlaying = false;
    // Set by any ACTION_MOVE and cleared on the next ACTION_UP, so a drag that ends in a lift is
    // not treated as a tap.
    private boolean touchMoved  = false; //触摸是否是滑动
    // Milliseconds before the first tick and between ticks; it is read only when startAutoPlay
    // creates the timer.
    private long interval = 5000L;
    // Created without a Looper argument, so it binds to the thread that constructs the view; the
    // TimerTask runs on the Timer's own thread, and posting here moves the page change onto the
    // Handler's thread.
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Advancing the raw position (e.g. 5 to 6) and letting the adapter apply
                    // modulo gives a forward slide even after the last image, instead of a jump
                    // back to page 0.
                    currentIndex++;
                    System.out.println("==========index: "+ currentIndex);
                    viewPager.setCurrentItem(currentIndex);
                    break;
            }
        }
    };
    private Timer timer;
    private OnItemClickListener clickListener;
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // With any image, the pager sees Integer.MAX_VALUE pages, so it can scroll forward
            // without reaching an end; an empty list gives 0 pages, so instantiateItem is never
            // asked to take a modulo by zero.
            return imageViews.isEmpty() ? 0 : Integer.MAX_VALUE;  //设置成最大,
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every attached page on
            // notifyDataSetChanged, so views from a previous image list are replaced.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppLogger.info("ADView-instantiateItem："+ position);
            // Example with 2 images padded to 4 views: position 6 uses view 2, which shows image
            // 0. The same ImageView object is reused for every position that has the same
            // remainder.
            ImageView img = imageViews.get(position % imageViews.size());
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object image) {
            container.removeView((View) image);
            AppLogger.info("ADView-destroyItem："+ position);
        }
    };

    public ADView(Context context) {
        this(context, null);
    }

    @SuppressLint("RtlHardcoded")
    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates the layout into this FrameLayout; the lookups below need those children to
        // exist.
        inflate(context, R.layout.view_cycle_viewpager_contet, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorGroup = (RadioGroup) findViewById(R.id.layout_viewpager_indicator);
        indicatorGroup.setGravity(Gravity.RIGHT);
        viewPager.setAdapter(pagerAdapter);

        // Registers this class for page changes, to sync currentIndex and the dots, and for raw
        // touches on the pager, to pause ticks and detect taps.
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
    }

    public void setImages(String[] images) {
        // Passes -1 as defDrawable, which is handed unchanged to ImageUtils.
        showImages(images, -1);
    }

    public void showImageList(List<String> images, int defDrawable) {
        // A null list is ignored and leaves the current images in place; otherwise the list is
        // copied into an array for showImages.
        if (images != null) {
            String[] imagesURLs = new String[images.size()];
            for (int i = 0; i < images.size(); i++) {
                imagesURLs[i] = images.get(i);
            }
            showImages(imagesURLs, defDrawable);
        }
    }

    public void showImages(String[] images, int defDrawable) {
        // A null or empty array changes nothing.
        if (images != null && images.length > 0) {
            // autoPlaying is forced to false so that timer ticks post nothing while imageViews is
            // cleared and refilled, and it is restored afterwards.
            boolean temp = autoPlaying;  //临时保存，避免影响了轮播
            autoPlaying = false;
            imageCount = images.length;
            imageViews.clear();
            int addImageCount = imageCount;
            // With 1 to 3 images, the list is padded with repeats, because the pager keeps the
            // neighbours of the current page attached and one ImageView can have only one parent.
            // Repeating 2 images as A,B,A,B gives adjacent positions different view objects. The
            // padded sizes 4 and 6 are multiples of the image count, so position % views and
            // position % imageCount agree on the image.
            if(imageCount == 1 || imageCount == 2)
                addImageCount = 4;
            else if(imageCount == 3)
                addImageCount = 6;

            for (int i = 0; i < addImageCount; i++) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                // Cycles through the URLs, so view i shows image i % imageCount.
                int imgIdx = i % imageCount;
                ImageUtils.displayImageWithPlaceholder(images[imgIdx], image, defDrawable);
                imageViews.add(image);
            }
            autoPlaying = temp;
            // Builds one dot per distinct image, not one per padded view.
            buildIndicators();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void buildIndicators() {
        // Old dots are removed first, so repeated calls don't stack them.
        indicatorGroup.removeAllViews();
        indicatorButtons.clear();
        int padding = DensityUtil.dp2px(4);
        // A single params object, 6dp high, is shared by every dot; the 4dp right padding spaces
        // them apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(6));

        for (int i = 0; i < imageCount; i++) {
            RadioButton button = new RadioButton(context);
            button.setButtonDrawable(R.drawable.point_background);
            button.setLayoutParams(params);
            button.setPadding(0, 0, padding, 0);
            indicatorButtons.add(button);
            indicatorGroup.addView(button);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Swipes and ticks both land here, so the timer resumes from wherever the user left the
        // pager.
        this.currentIndex = position;
        // For example, position 7 with 3 images checks dot 1.
        selectIndicator(currentIndex % imageCount);
    }

    @Override public void onPageScrollStateChanged(int state) {
        AppLogger.info("当前的滚动状态是：" + state);
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppLogger.info("当前的点击状态是：onInterceptTouchEvent" + ev.getAction());
        switch(ev.getAction()){
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppLogger.info("当前的点击状态是：onTouch" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                autoPlaying = true;
                // An UP after movement is a finished swipe: it only resets the flag and fires no
                // click.
                if (touchMoved) { //如果是滑动就返回
                    touchMoved = false;
                    return false;
                }
                // Reports the image index, not the raw pager position.
                AppLogger.info("点击啦！-->" + currentIndex % imageCount);
                if (clickListener != null) {
                    clickListener.onItemClick(currentIndex % imageCount, v);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                autoPlaying = false;
                touchMoved = true; //触碰移动
                break;
            case MotionEvent.ACTION_DOWN:
                autoPlaying = false;
                break;
            // Other actions, such as ACTION_CANCEL, resume ticking just as a lift does.
            default:
                autoPlaying = true;
                break;
        }
        return false;
    }

    public long getTime() {
        return interval;
    }

    // A new interval takes effect only when startAutoPlay next creates a timer; a running timer
    // keeps its old period.
    public void setTime(long interval) {
        this.interval = interval;
    }
    public void setOnClickItemListener(OnItemClickListener lis) {
        this.clickListener = lis;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public void startAutoPlay() {
        // Without images there are no pages or dots to drive.
        if(imageCount == 0){
            return;
        }

        // Restarts only when paused or never started, so calling this while already playing keeps
        // the running timer and its phase.
        if (!autoPlaying || timer == null) {
            // A single image hides the dots and schedules no timer.
            if (imageCount > 1) {
                indicatorGroup.setVisibility(View.VISIBLE);
                autoPlaying = true;
                // Cancels any previous timer so the old task stops posting ticks alongside the new
                // one.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The first tick comes after one interval, then one every interval; ticks are
                // skipped while autoPlaying is false, for example during a touch.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (autoPlaying) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, interval, interval);
                // Checks the dot for the current page right away instead of waiting for the first
                // page change.
                selectIndicator(currentIndex % imageCount);
            } else {
                indicatorGroup.setVisibility(View.GONE);
            }
        }
    }

    public void stopAutoPlay() {
        // Clearing timer lets a later startAutoPlay create a fresh one.
        autoPlaying = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void selectIndicator(int pos) {
        // The RadioGroup unchecks the previously checked dot; a pos outside 0..imageCount-1 checks
        // nothing.
        for (int i = 0; i < imageCount; i++) {
            if (i == pos) {
                indicatorButtons.get(i).setChecked(true);
                break;
            }
        }
    }

}
