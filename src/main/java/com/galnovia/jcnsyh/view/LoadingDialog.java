/*
 * Builds a centred loading dialog whose image plays a frame animation when window focus changes
 * and stops it on dismiss. show() replaces a static instance. setMessage and onWindowFocusChanged
 * look views up through that instance rather than the dialog they are called on, so they act on
 * the most recently created dialog.
 */
package com.galnovia.jcnsyh.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;

public class LoadingDialog extends Dialog {

    /**
     * Holds the dialog from the latest show() call; each call overwrites it.
     */
    private static LoadingDialog instance = null;
    private ImageView loadingImage = null;
    private AnimationDrawable animation = null;

    public LoadingDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * 创建一个没有文字的加载等待框
     */
    public static LoadingDialog show(Activity context) {
        // Creates and configures a new dialog but does not display it; callers chain setMessage if
        // needed, then call show() on the result.
        instance = new LoadingDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.customprogressdialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        instance.setCanceledOnTouchOutside(false);
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both focus gain and loss, because hasFocus is not checked, so start() is also
        // called when focus leaves.
        if (LoadingDialog.instance == null) {
            return;
        }
        // 显示的时候播放加载动画
        loadingImage = (ImageView) LoadingDialog.instance
                .findViewById(R.id.loadingImageView);
        if (loadingImage != null) {
            // The animation is the image's background drawable, so the cast needs the layout to
            // set an animation drawable as that background.
            animation = (AnimationDrawable) loadingImage.getBackground();
            if (animation != null) {
                animation.start();
            }
        }

    }

    /**
     * 设置显示文字内容
     */
    public LoadingDialog setMessage(String message) {
        TextView messageTextView = (TextView) LoadingDialog.instance
                .findViewById(R.id.id_tv_loadingmsg);
        if (messageTextView != null) {
            // Null or empty text hides the label, leaving only the animated image.
            if (message != null && !message.isEmpty()) {
                messageTextView.setText(message);
                messageTextView.setVisibility(View.VISIBLE);
            } else {
                messageTextView.setVisibility(View.GONE);
            }
        }

        return LoadingDialog.instance;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 对话框消失的时候要销毁动画
        if (animation != null) {
            animation.stop();
        }
        if (loadingImage != null) {
            loadingImage.setImageDrawable(null);
            loadingImage.setBackgroundDrawable(null);
        }
    }
}
