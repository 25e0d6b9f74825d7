package com.galnovia.jcnsyh.view.date.calendarview;

/**
 * 日历控件回调
 */
public interface CalendarCallbacks {
    /**************************** Interface class ********************************/
    /**
     * 日期选择回调.
     */
    interface OnDaySelectListener {
        /**
         * Method to notify  day is selected.
         */
        void onDaySelected(int day);
    }

    /**
     * Event selection callback.
     */
    interface OnEventListener {
        /**
         * Method to notify event is selected.
         */
        void onEvent();
    }
}
