/*
 * Callback that receives a picked date from CalendarPopup as a yyyy-MM-dd string.
 */
package com.galnovia.jcnsyh.view.calendar;

public interface OnDateSelectListener {
    void onDateSelected(String strDate);
}
