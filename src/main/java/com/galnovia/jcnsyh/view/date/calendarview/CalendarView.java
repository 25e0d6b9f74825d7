/*
 * Builds a fixed grid once in the constructor: a weekday header row and 42 day cells in six rows.
 * After that it only relabels those cells when the shown month changes. setYearMonth finds the
 * weekday of the 1st and the month's length, then writes each cell's day number as text and tag,
 * disables cells outside the month and highlights the selected day. A click reads the cell's tag,
 * stores it as the selection in the shown year and month, redraws and passes only the day to the
 * listener.
 */
package com.galnovia.jcnsyh.view.date.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 月历：第一行为星期（周日开头），下面六行为当月日期；点击日期后高亮并回调OnDaySelectListener。
 * 月份从1开始。
 */
public class CalendarView extends LinearLayout {

    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#F24949");

    /**
     * Six rows of seven cells cover any month: the worst case, 31 days starting on a Saturday,
     * needs 6 + 31 = 37 cells.
     */
    private final TextView[] dayViews = new TextView[42];
    private int year;
    private int month;
    /** 选中的日期，不在当前显示的年月时不高亮 */
    private int selYear, selMonth, selDay;
    private CalendarCallbacks.OnDaySelectListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int cellHeight = (int) (40 * density);
        LinearLayout weekRow = newRow(cellHeight);
        for (String w : WEEKS) {
            weekRow.addView(newCell(w), cellParams());
        }
        for (int r = 0; r < 6; r++) {
            LinearLayout row = newRow(cellHeight);
            for (int c = 0; c < 7; c++) {
                final TextView cell = newCell("");
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only cells inside the month are enabled, so the tag read here is a real
                        // day of the shown month.
                        int day = (Integer) v.getTag();
                        // The current year and month are used, so a click always selects within
                        // the shown month and redraws the whole grid.
                        setSelectedDate(year, month, day);
                        if (listener != null) {
                            listener.onDaySelected(day);
                        }
                    }
                });
                dayViews[r * 7 + c] = cell;
                row.addView(cell, cellParams());
            }
        }
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 matches this class's months, which count from
        // 1.
        setYearMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    private LinearLayout newRow(int height) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return row;
    }

    private TextView newCell(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(COLOR_TEXT);
        tv.setText(text);
        return tv;
    }

    private static LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
    }

    public void setOnItemClickListener(CalendarCallbacks.OnDaySelectListener listener) {
        this.listener = listener;
    }

    public int getYear() {
        return year;
    }

    /**
     * @return 月份，1~12
     */
    public int getMonth() {
        return month;
    }

    /**
     * 切换到指定年月（月份1~12）
     */
    public void setYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, the month and day 1 decide the
        // date.
        cal.clear();
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so first is the number of blank cells before day 1 in
        // Sunday-first columns; for a month starting on Wednesday, first is 3 and cell 3 shows 1.
        int first = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            TextView cell = dayViews[i];
            // Continuing that example, cell 0 gives day -2 and stays blank.
            int day = i - first + 1;
            boolean inMonth = day >= 1 && day <= days;
            cell.setText(inMonth ? String.valueOf(day) : "");
            // Out-of-range days are still stored as tags, but those cells are disabled below and
            // so cannot be clicked.
            cell.setTag(day);
            cell.setEnabled(inMonth);
            // The selection is highlighted only when its year and month match the shown ones, so
            // moving to another month shows no highlight.
            boolean selected = inMonth && year == selYear && month == selMonth && day == selDay;
            if (selected) {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                bg.setColor(COLOR_SELECTED);
                cell.setBackground(bg);
                cell.setTextColor(Color.WHITE);
            } else {
                // Every cell is repainted on each call, which clears any earlier highlight when
                // the selection or the month changes.
                cell.setBackground(null);
                cell.setTextColor(COLOR_TEXT);
            }
        }
    }

    /**
     * 选中并显示某一天（月份1~12）
     */
    public void setSelectedDate(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        // Selecting a date also switches the display to that date's year and month.
        selDay = day;
        setYearMonth(year, month);
    }
}
