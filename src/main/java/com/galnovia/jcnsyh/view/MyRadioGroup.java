/*
 * Builds radio buttons from a string array. setMode stores the orientation and the texts, create
 * replaces all children with one button per text and checks the first, and getSelected maps the
 * checked button's id back to its position. Because ids are generated, the position is found by
 * scanning the children rather than read from the id.
 */
package com.galnovia.jcnsyh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 按文字数组生成的单选组：setMode设置排列方向和选项文字，create生成选项（默认选中第一项），
 * getSelected返回选中项的下标。
 */
public class MyRadioGroup extends RadioGroup {

    private String[] items = new String[0];

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param horizontal true为横向排列，false为纵向排列
     * @param items      选项文字
     */
    public void setMode(boolean horizontal, String[] items) {
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        // A null array becomes an empty one, so a following create adds no buttons.
        this.items = items == null ? new String[0] : items;
    }

    /**
     * 按setMode给出的文字重新生成选项
     */
    public void create() {
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // RadioGroup.check works by view id, so each button needs its own id; generated ids
            // avoid clashing with ids from layouts.
            button.setId(View.generateViewId());
            button.setText(items[i]);
            // In horizontal mode, a zero width with weight 1 splits the width equally among the
            // buttons.
            LayoutParams lp = getOrientation() == HORIZONTAL
                    ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(button, lp);
        }
        // With no items there is no child 0, so setSelected does nothing and the group stays
        // unchecked.
        setSelected(0);
    }

    /**
     * 选中第index项，越界时不改变选择
     */
    public void setSelected(int index) {
        if (index >= 0 && index < getChildCount()) {
            check(getChildAt(index).getId());
        }
    }

    /**
     * @return 选中项下标，没有选中时为-1
     */
    public int getSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            // When nothing is checked, getCheckedRadioButtonId gives -1, which no generated id
            // equals, so the loop ends and -1 is returned.
            if (getChildAt(i).getId() == getCheckedRadioButtonId()) {
                return i;
            }
        }
        return -1;
    }
}
