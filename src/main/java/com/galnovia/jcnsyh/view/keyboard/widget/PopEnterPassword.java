/*
 * Shows a focusable, full-width password popup that closes itself when the shared SureBtnObserver
 * fires and six characters are present. The constructor registers the popup as an observer and
 * wires the cancel image and the keyboard back control to dismiss. update reads the password from
 * the PasswordView, and dismiss unregisters before closing. A popup therefore gets notifications
 * only from construction until it is dismissed.
 */
package com.galnovia.jcnsyh.view.keyboard.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.view.keyboard.SureBtnObserver;

import java.util.Observable;
import java.util.Observer;

public class PopEnterPassword extends PopupWindow implements Observer {

    private Activity mContext;
    private View mMenuView;
    private PasswordView pwdView;

    private String sPassword;

    public PopEnterPassword(final Activity mContext) {
        super(mContext);
        // Registration happens at construction rather than when the popup is shown, so update can
        // run before the popup appears.
        SureBtnObserver.getObserverable().addObserver(PopEnterPassword.this);
        this.mContext = mContext;
        LayoutInflater m = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = m.inflate(R.layout.pop_enter_password, null);

        pwdView = (PasswordView) mMenuView.findViewById(R.id.pwd_view);
        pwdView.getImgCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        pwdView.getVirtualKeyboardView().getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置View
        this.setContentView(mMenuView);
        // 设置弹出窗口的宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);

        // 设置弹出窗口动画效果
        this.setAnimationStyle(R.style.pop_add_ainm);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x66000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification triggers this check, whatever its argument. Shorter input keeps the
        // popup open, and the value read stays in sPassword for getPwd.
        sPassword = pwdView.getPwd();
        if (6 == sPassword.length()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // A dismissed popup no longer listens, so the shared observable does not hold it.
        SureBtnObserver.getObserverable().deleteObserver(this);
        super.dismiss();
    }

    public void setScoreGone(){
        pwdView.setScoreLayoutGone();
    }

    public void setPwd(String pwd) {
        this.sPassword = pwd;
    }

    public String getPwd() {
        return sPassword;
    }

}
