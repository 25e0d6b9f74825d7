/*
 * Shows a full-screen month calendar in a popup window and turns a picked day into a yyyy-MM-dd
 * string. The string is written into an optional EditText and handed to OnDateSelectListener, or
 * to a ValueCallback when no listener was given, and then the popup closes. Arrow buttons move the
 * displayed month or year through NavClickListener and keep the year-month header in step. Before
 * showing, showAsDropDown reads a date already in the EditText and preselects it in the calendar.
 */
package com.galnovia.jcnsyh.view.calendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BasePopupWindow;
import com.galnovia.jcnsyh.utils.FormatUtils;
import com.galnovia.jcnsyh.utils.SafeClickListener;
import com.galnovia.jcnsyh.view.date.calendarview.CalendarCallbacks;
import com.galnovia.jcnsyh.view.date.calendarview.CalendarView;

public class CalendarPopup extends BasePopupWindow {
    private Context context;
    private EditText input;
    private CalendarView calendarView;
    private TextView dateText;
    private NavClickListener navListener = new NavClickListener();
    /**
     * Used only when the constructor's listener is null, and by notifyResult.
     */
    private ValueCallback<String> valueCallback;
    private ImageView yearAddButton;
    private ImageView yearSubButton;
    private ImageView monthAddButton;
    private ImageView monthSubButton;

    /**
     * Without an EditText, the picked date reaches the caller only through the listener or
     * valueCallback.
     */
    public CalendarPopup(Context ctx, OnDateSelectListener listener){
        this(ctx, null, listener);
    }

    public CalendarPopup(Context ctx, EditText etValue, OnDateSelectListener listener){
        super(ctx);
        this.context = ctx;
        this.input   = etValue;
        if(this.input != null){
            // The field can't take focus, so its text comes from this popup rather than from the
            // keyboard.
            this.input.setFocusable(false);
            this.input.setHint("按日期检索");
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.calendar_popup, null);
        calendarView=(CalendarView)contentView.findViewById(R.id.calendarView);
        // Fills the whole screen width and height.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background plus outside-touchable lets touches outside the content dismiss the popup.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);

        View closeView = contentView.findViewById(R.id.v_close);
        yearAddButton  = (ImageView) contentView.findViewById(R.id.tv_year_add);
        yearSubButton  = (ImageView) contentView.findViewById(R.id.tv_year_sub);
        monthAddButton = (ImageView) contentView.findViewById(R.id.tv_month_add);
        monthSubButton = (ImageView) contentView.findViewById(R.id.tv_month_sub);
        yearAddButton.setOnClickListener(navListener);
        yearSubButton.setOnClickListener(navListener);
        monthAddButton.setOnClickListener(navListener);
        monthSubButton.setOnClickListener(navListener);
        // The close view only dismisses; it overrides onClick rather than onDebouncedClick, so the
        // navigation switch does not apply to it.
        closeView.setOnClickListener(new NavClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dateText = (TextView) contentView.findViewById(R.id.tvDate);
        calendarView.setOnItemClickListener(new CalendarCallbacks.OnDaySelectListener() {
            @Override
            public void onDaySelected(int day) {
                String strYear     = calendarView.getYear() + "";
                // Month and day are zero-padded, so month 3 and day 7 become 03 and 07; for a
                // four-digit year, this gives the fixed yyyy-MM-dd shape that showAsDropDown
                // parses back.
                String strMonth    = String.format("%02d", calendarView.getMonth());
                String strDay      = String.format("%02d", day);
                // The header shows only the year and month.
                String strDate     = strYear + "年" + strMonth +"月";
                String strDateTime = strYear + "-" + strMonth +"-" + strDay;
                dateText.setText(strDate);
                if(input != null) {
                    input.setText(strDateTime);
                }
                // The listener takes precedence; valueCallback gets the date only when no listener
                // was passed.
                if(listener != null) {
                    listener.onDateSelected(strDateTime);
                }else{
                    if(valueCallback != null) {
                        valueCallback.onReceiveValue(strDateTime);
                    }
                }
                dismiss();
            }
        });
        // The initial header comes from the calendar's own starting year and month.
        dateText.setText(calendarView.getYear() + "年"+ String.format("%02d", calendarView.getMonth()) +"月");
    }

    @Override
    public void showAsDropDown(View anchor) {
        if(input != null) {
            String inputValue = input.getText().toString().trim();
            // Only a 10-character value is parsed, at fixed offsets 0-4, 5-7 and 8-10 of the
            // yyyy-MM-dd form set in onDaySelected; any other value opens the calendar unchanged.
            if(!"".equals(inputValue) && inputValue.length() == 10) {
                int curYear  = FormatUtils.parseValue(0, inputValue.substring(0, 4));
                int curMonth = FormatUtils.parseValue(0, inputValue.substring(5, 7)); //这个数字是从1开始
                int curDay   = FormatUtils.parseValue(0, inputValue.substring(8, 10));
                // If any part comes back as 0, the method returns before super.showAsDropDown, so
                // the popup is not shown at all.
                if(curYear == 0 || curMonth == 0 || curDay == 0){
                    return;
                }
                dateText.setText(curYear + "年"+ String.format("%02d", curMonth) +"月");
                // The month is passed 1-based, matching getMonth as used for the header.
                calendarView.setSelectedDate(curYear, curMonth, curDay);
            }
        }
        super.showAsDropDown(anchor);
    }

    public void setValueCallback(ValueCallback<String> valueCallback) {
        this.valueCallback = valueCallback;
    }

    /**
     * Forwards any value to valueCallback directly, independent of a calendar pick and of the
     * listener.
     */
    public void notifyResult(String value){
        if(valueCallback != null) {
            valueCallback.onReceiveValue(value);
        }
    }

    /**
     * Shared by the four arrow buttons; the id of the clicked view picks the change.
     */
    class NavClickListener extends SafeClickListener {
        /**
         * 处理点击事件：切换年份或月份
         *
         * @param v 点击的view
         * @param id 点击的view的id
         */
        @Override
        protected void onDebouncedClick(View v, int id) {
            int newYear=0,newMonth=0;
            switch(id) {
                case R.id.tv_year_add:
                    // The year arrows keep the month and re-read the calendar for the header.
                    newYear=calendarView.getYear()+1;
                    newMonth=calendarView.getMonth();
                    calendarView.setYearMonth(newYear, newMonth);
                    dateText.setText(calendarView.getYear() + "年"+ String.format("%02d", calendarView.getMonth()) +"月");
                    break;
                case R.id.tv_year_sub:
                    newYear=calendarView.getYear()-1;
                    newMonth=calendarView.getMonth();
                    calendarView.setYearMonth(newYear, newMonth);
                    dateText.setText(calendarView.getYear() + "年"+ String.format("%02d", calendarView.getMonth()) +"月");
                    break;
                case R.id.tv_month_add:
                    newYear  = calendarView.getYear();
                    newMonth = calendarView.getMonth();
                    // Month forward wraps December to January of the next year, so month 12 of
                    // year Y becomes month 1 of Y+1; the header uses the computed values.
                    if(newMonth == 12){
                        newYear += 1;
                    }
                    newMonth = (newMonth == 12) ? 1 : newMonth + 1;
                    calendarView.setYearMonth(newYear, newMonth);
                    dateText.setText(newYear + "年"+ String.format("%02d", newMonth) +"月");
                    break;
                case R.id.tv_month_sub:
                    newYear  = calendarView.getYear();
                    newMonth = calendarView.getMonth();
                    // Month back wraps January to December of the previous year, so month 1 of Y
                    // becomes month 12 of Y-1.
                    if(newMonth == 1){
                        newYear -= 1;
                    }
                    newMonth = (newMonth == 1) ? 12 : newMonth - 1;
                    calendarView.setYearMonth(newYear, newMonth);
                    dateText.setText(newYear + "年"+ String.format("%02d", newMonth) +"月");
                    break;
            }
        }
    }
}
