/*
 * Combines a row of six entry cells with the numeric keyboard. The digits typed so far are kept in
 * pwd, with one dot shown per digit. The constructor inflates the layout into this view and takes
 * over the keyboard grid's item clicks, sending each press through onKey. The confirm key hands
 * pwd to the shared SureBtnObserver whatever its length, and the holder reads or resets the entry
 * with getPwd and clearPwd.
 */
package com.galnovia.jcnsyh.view.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.view.keyboard.SureBtnObserver;

/**
 * 6位支付密码输入：六个格子显示已输入位数（圆点），下方为数字键盘。
 * 按“确认”键时通过SureBtnObserver通知观察者（如PopEnterPassword），由其用getPwd()取密码。
 */
public class PasswordView extends LinearLayout {

    private static final int PWD_LENGTH = 6;

    private final ImageView imgCancel;
    private final View scoreLayout;
    private final TextView[] passViews = new TextView[PWD_LENGTH];
    private final VirtualKeyboardView virtualKeyboardView;
    private String pwd = "";

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is attached to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_password_view, this, true);
        imgCancel = (ImageView) findViewById(R.id.img_cancel);
        scoreLayout = findViewById(R.id.ll_score);
        passViews[0] = (TextView) findViewById(R.id.tv_pass1);
        passViews[1] = (TextView) findViewById(R.id.tv_pass2);
        passViews[2] = (TextView) findViewById(R.id.tv_pass3);
        passViews[3] = (TextView) findViewById(R.id.tv_pass4);
        passViews[4] = (TextView) findViewById(R.id.tv_pass5);
        passViews[5] = (TextView) findViewById(R.id.tv_pass6);
        virtualKeyboardView = (VirtualKeyboardView) findViewById(R.id.virtualKeyboardView);
        // Installed here, so any item-click listener set on the same grid later replaces this one
        // and stops entry.
        virtualKeyboardView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onKey(position);
            }
        });
    }

    // 第0~8格为1~9，第9格删除，第10格为0，第11格确认
    private void onKey(int position) {
        if (position == 9) {
            // Delete on an empty entry does nothing.
            if (pwd.length() > 0) {
                pwd = pwd.substring(0, pwd.length() - 1);
            }
        } else if (position == 11) {
            // Returns without redrawing, because confirming leaves the entry unchanged.
            SureBtnObserver.getObserverable().setMessage(pwd);
            return;
        } else if (pwd.length() < PWD_LENGTH) {
            // Grid position 10 maps to key index 9, the digit 0, and positions 0..8 map straight
            // through. Presses 0, 1, 9, 10 give "1", "12", "1", "10". Digits pressed after the
            // sixth are ignored.
            pwd += position == 10 ? VirtualKeyboardView.keys.get(9) : VirtualKeyboardView.keys.get(position);
        }
        showDots();
    }

    private void showDots() {
        for (int i = 0; i < PWD_LENGTH; i++) {
            passViews[i].setText(i < pwd.length() ? "●" : "");
        }
    }

    /**
     * 清空已输入的密码（如校验失败后重输）
     */
    public void clearPwd() {
        pwd = "";
        showDots();
    }

    /**
     * 已输入的密码
     */
    public String getPwd() {
        return pwd;
    }

    public ImageView getImgCancel() {
        return imgCancel;
    }

    public VirtualKeyboardView getVirtualKeyboardView() {
        return virtualKeyboardView;
    }

    /**
     * 隐藏积分行
     */
    public void setScoreLayoutGone() {
        scoreLayout.setVisibility(View.GONE);
    }
}
