/*
 * Callback that receives a selected calendar date as a string.
 */
package com.galnovia.jcnsyh.view.calendar;

public interface CalendarDateSelected {
    void success(String date);
}
