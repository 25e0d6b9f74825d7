/*
 * Steps an ADViewPager one page at a time from this handler's message queue, so the pager advances
 * on a timer. continueLoop posts the first delayed message, and each handleMessage moves the page
 * and then reposts itself after time milliseconds while isLoop holds. removeLoop clears the queue
 * to end the chain.
 */
package com.galnovia.jcnsyh.view.advertisement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

public class ADHandler extends Handler {

    private ADViewPager viewPager;
    private int orientation;
    private long time;
    private boolean isLoop;
    Context context;

    public ADHandler(Context context, ADViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        orientation = Gravity.LEFT;
        time = 3000;
        isLoop = false;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void handleMessage(Message msg) {
        // Gravity.LEFT moves forward and Gravity.RIGHT moves back; any other orientation leaves
        // the page where it is, but the loop still reposts.
        switch (orientation) {
            case Gravity.LEFT:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case Gravity.RIGHT:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
        }
        if (isLoop) {
            // Rescheduling stops once the owning Activity is finishing, so the chain ends even
            // without a removeLoop call.
            if(context != null && context instanceof Activity && ((Activity)context).isFinishing()){
                isLoop =false;
            }else{
                sendEmptyMessageDelayed(0, time);
            }
        }
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setViewPager(ADViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void continueLoop() {
        // The guard keeps a second call from starting a parallel message chain, which would move
        // the pager twice per period.
        if (!isLoop) {
            isLoop = true;
            sendEmptyMessageDelayed(0, time);
        }
    }

    public void removeLoop(){
        removeCallbacksAndMessages(null);
        isLoop = false;
    }
}
