/*
 * Builds its whole layout in code: a 36dp collapse bar with a centred down arrow, then a
 * three-column GridView of twelve key cells. The cell labels come from the shared keys list
 * through KeyboardAdapter. It handles no presses itself; holders reach the grid and the bar
 * through the getters and attach their own listeners.
 */
package com.galnovia.jcnsyh.view.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.view.keyboard.adapter.KeyboardAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 数字密码键盘：上方是收起栏（id：layoutBack），下方是3列12格的按键表。
 * 第0~8格为1~9，第9格为删除，第10格为0，第11格为确认；按键处理由使用者给getGridView()设置点击监听。
 */
public class VirtualKeyboardView extends LinearLayout {

    /** 按键文字：下标0~8为1~9，下标9为0 */
    public static final ArrayList<String> keys = new ArrayList<>(
            Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));

    private final RelativeLayout layoutBack;
    private final GridView gridView;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#e8ecf0"));
        float density = getResources().getDisplayMetrics().density;

        layoutBack = new RelativeLayout(context);
        // Given a resource id so the bar can be found by id from an enclosing layout.
        layoutBack.setId(R.id.layoutBack);
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(android.R.drawable.arrow_down_float);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutBack.addView(arrow, arrowParams);
        addView(layoutBack, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (36 * density)));

        gridView = new GridView(context);
        gridView.setNumColumns(3);
        // At least one pixel of spacing keeps the keys visibly apart. A density of 0.75 truncates
        // to 0 and is raised to 1; a density of 3 gives 3.
        int gap = Math.max(1, (int) density);
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        gridView.setGravity(Gravity.CENTER);
        // A transparent selector means pressed cells show no default highlight.
        gridView.setSelector(android.R.color.transparent);
        ArrayList<Map<String, String>> valueList = new ArrayList<>();
        // keys is a public, mutable static list. Changing it alters both the labels built here and
        // the digits PasswordView appends for the same grid positions.
        for (int i = 0; i < 12; i++) {
            Map<String, String> map = new HashMap<>();
            // 第9格删除、第11格确认没有数字
            map.put("name", i < 9 ? keys.get(i) : i == 10 ? keys.get(9) : "");
            valueList.add(map);
        }
        gridView.setAdapter(new KeyboardAdapter(context, valueList));
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 收起栏，点击后由使用者关闭键盘
     */
    public RelativeLayout getLayoutBack() {
        return layoutBack;
    }

    public GridView getGridView() {
        return gridView;
    }
}
