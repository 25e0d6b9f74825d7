/*
 * Overlays a red count badge on the top-right corner of the icon children inflated from XML, and
 * can tint those icons. The badge TextView is built in the constructor but only added as a child
 * on the first setNumber call, so it follows the XML children in drawing order. setNumber turns
 * the number into one of three forms: a padded pill with text, a fixed-size dot, or hidden.
 * setColor walks the current children and applies a color filter to the ImageViews only.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 带角标的图标布局：XML中的子View（图标）保持不变，右上角叠加一个红色角标。
 * <p>
 * setNumber：大于0显示数量，-1显示“99+”，-2只显示红点（有新消息），0或-3隐藏角标。
 */
public class IcoNumberLayout extends FrameLayout {

    private final TextView badge;
    private final float density;

    public IcoNumberLayout(Context context) {
        this(context, null);
    }

    public IcoNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cached so that every dp size below, such as the corner radius, padding and dot size, is
        // converted with the same factor.
        density = context.getResources().getDisplayMetrics().density;
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badge.setGravity(Gravity.CENTER);
        badge.setIncludeFontPadding(false);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * density);
        badge.setBackground(bg);
        badge.setVisibility(View.GONE);
    }

    /**
     * 设置角标数字
     */
    public void setNumber(int number) {
        // The null-parent check makes repeated setNumber calls add the badge only once.
        if (badge.getParent() == null) {
            // 角标在XML子View之后加入，盖在图标之上
            addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
        }
        LayoutParams lp = (LayoutParams) badge.getLayoutParams();
        // Examples: 5 shows "5", 150 shows "99+", and -1 also shows "99+".
        if (number > 0 || number == -1) {
            // At density 2, the padding is 8px horizontally and 2px vertically and the minimum
            // width is 28px, so a single digit still gives a roughly round badge.
            int pad = (int) (4 * density);
            badge.setPadding(pad, pad / 4, pad, pad / 4);
            badge.setMinWidth((int) (14 * density));
            badge.setText(number == -1 || number > 99 ? "99+" : String.valueOf(number));
            // These resets are needed because the dot branch leaves fixed 8dp sizes on the same
            // LayoutParams object.
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            badge.setVisibility(View.VISIBLE);
        } else if (number == -2) {
            // 只显示8dp的小红点
            badge.setText("");
            badge.setPadding(0, 0, 0, 0);
            badge.setMinWidth(0);
            lp.width = (int) (8 * density);
            lp.height = (int) (8 * density);
            badge.setVisibility(View.VISIBLE);
        } else {
            // Any other value, such as 0, -3 or -5, lands here; the badge stays attached and is
            // only made GONE.
            badge.setVisibility(View.GONE);
        }
        // Re-setting the LayoutParams makes the width and height changes made through lp take
        // effect in the next layout.
        badge.setLayoutParams(lp);
    }

    /**
     * 设置图标颜色：给本布局内的图片着色
     */
    public void setColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The badge is a TextView, so it is never tinted; only ImageView children change
            // color.
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color);
            }
        }
    }
}
