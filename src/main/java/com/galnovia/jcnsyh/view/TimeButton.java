/*
 * A button that handles its own clicks. The constructor registers the button as its real
 * OnClickListener, while the overridden setOnClickListener only stores the outside listener.
 * onClick calls that listener after starting a 60-second CountDownTimer. A non-null timer marks a
 * running countdown: it blocks new clicks and stops setIdleText from replacing the countdown text.
 * reset and its aliases cancel the timer, re-enable the button and show the idle text; release
 * cancels the timer and drops the outside listener without touching the text.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取短信验证码的倒计时按钮。
 * <p>
 * 点击后先进入60秒倒计时（按钮不可用，显示“N”+后缀），再交给setOnClickListener设置的监听器去请求验证码；
 * 请求失败时调用reset恢复。倒计时结束后显示重试文字（未设置时显示初始文字）。
 */
public class TimeButton extends Button implements View.OnClickListener {

    /** 倒计时总时长，毫秒 */
    private static final long LENGTH = 60 * 1000;

    private OnClickListener clickListener;
    private CountDownTimer timer;
    /** 空闲时的文字，默认取XML中的text */
    private CharSequence idleText;
    /** 倒计时秒数后面的文字 */
    private String countdownSuffix = "秒后重新获取";
    /** 倒计时结束后的文字，为空时用idleText */
    private String retryText = "";

    public TimeButton(Context context) {
        this(context, null);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read before anything else is set, so text given in XML becomes the idle text.
        idleText = getText();
        if (idleText == null || idleText.length() == 0) {
            idleText = "获取验证码";
            setText(idleText);
        }
        // super is required here because this class's own override only stores the listener and
        // would not register anything.
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // 按钮自己处理点击以启动倒计时，外部监听器在倒计时启动后调用
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive while a countdown is running.
        if (timer != null) {
            return;
        }
        startCountdown();
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    private void startCountdown() {
        setEnabled(false);
        // The full "60" plus the suffix is shown at once instead of waiting for the first tick.
        setText(LENGTH / 1000 + countdownSuffix);
        timer = new CountDownTimer(LENGTH, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59200 ms left shows 60 and 58001 shows 59, so the display never
                // reaches 0 before onFinish.
                setText((millisUntilFinished + 999) / 1000 + countdownSuffix);
            }

            @Override
            public void onFinish() {
                // The timer is cleared first so the next click can start a new countdown.
                timer = null;
                setEnabled(true);
                setText(retryText == null || retryText.length() == 0 ? idleText : retryText);
            }
        };
        timer.start();
    }

    /**
     * 停止倒计时并恢复为初始文字，按钮可再次点击
     */
    public void reset() {
        cancelTimer();
        setEnabled(true);
        setText(idleText);
    }

    /** 同reset：页面离开或步骤完成时停止倒计时 */
    public void stop() {
        reset();
    }

    /** 同reset */
    public void stopTimer() {
        reset();
    }

    /** 同reset */
    public void cancelCountdown() {
        reset();
    }

    /**
     * 页面销毁时释放：停止倒计时并去掉外部监听器
     */
    public void release() {
        // Unlike reset, this leaves the text and the enabled state as they are.
        cancelTimer();
        clickListener = null;
    }

    /** 设置倒计时秒数后面的文字 */
    public TimeButton setCountdownSuffix(String suffix) {
        countdownSuffix = suffix;
        return this;
    }

    /** 同setCountdownSuffix */
    public TimeButton setCountdownText(String suffix) {
        return setCountdownSuffix(suffix);
    }

    /** 设置倒计时结束后的文字，为空时显示初始文字 */
    public TimeButton setRetryText(String text) {
        retryText = text;
        return this;
    }

    /** 同setRetryText */
    public TimeButton setFinishText(String text) {
        return setRetryText(text);
    }

    /** 设置空闲时的文字，不在倒计时中则立即显示 */
    public TimeButton setIdleText(String text) {
        idleText = text;
        // During a countdown the new text only appears after reset, or at the end when no retry
        // text is set.
        if (timer == null) {
            setText(text);
        }
        return this;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口（如对话框关闭）时停止倒计时，再次显示时可重新获取
        reset();
        super.onDetachedFromWindow();
    }
}
