/*
 * Shows a dialog with a date picker in a custom layout and reports the chosen date as a formatted
 * string. The shared Calendar field time holds all of the state. The picker starts from it, the
 * date listener writes into it, and the confirm button copies the picker's final year, month and
 * day into it before formatting. Hour, minute and second are never changed here, so they keep
 * whatever time held, which at first is the moment the object was built. Each call to show or
 * dateTimePickerDialog builds and shows a new dialog and replaces the dialog field.
 */
package com.galnovia.jcnsyh.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.galnovia.jcnsyh.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 设置日期的工具对话框
 */
@SuppressLint("SimpleDateFormat")
public class DateDialogUtil {
	/**
	 * 日期格式化时用到的公共的静态变量
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 构造上下文对象
	 */
	public DateDialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * 声明上下文对象
	 */
	private Context context;
	/**
	 * 日历对象
	 */
	public Calendar time = Calendar.getInstance(Locale.CHINA);
	/**
	 * 声明要 提示的 Dialog
	 */
	private AlertDialog dialog;
	/**
	 * 声明选择日期的控件
	 */
	private DatePicker datePicker;

	/**
	 * 设置日期和时间 对话框
	 */
	public AlertDialog dateTimePickerDialog(final DateTimeListener l) {
		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.date_and_time, null);
		// LayoutParams sizes are in pixels, so the root asks for 200 by 100 pixels no matter what
		// the screen density is.
		ViewGroup.LayoutParams params=new android.view.ViewGroup.LayoutParams(200,100);
		dateTimeLayout.setLayoutParams(params);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.DatePicker);
		TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				time.set(Calendar.HOUR_OF_DAY, hourOfDay);
				time.set(Calendar.MINUTE, minute);
			}
		};
		DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, as Calendar.MONTH is, so it is stored without
				// adjustment.
				time.set(Calendar.YEAR, year);
				time.set(Calendar.MONTH, monthOfYear);
				time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		// Because time is reused across calls, showing the dialog again after a confirm opens it
		// on the last confirmed date.
		datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
				time.get(Calendar.DAY_OF_MONTH), dateListener);
		dialog = new AlertDialog.Builder(context)
		        .setTitle("设置日期时间")
				.setView(dateTimeLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing focus makes the picker commit a value still being typed
								// into one of its fields before the getters read it.
								datePicker.clearFocus();
								time.set(Calendar.YEAR, datePicker.getYear());
								time.set(Calendar.MONTH, datePicker.getMonth());
								time.set(Calendar.DAY_OF_MONTH,
										datePicker.getDayOfMonth());
								// With a null listener, confirming still updates time, and the
								// result can be read later through getDateString.
								if (l != null) {
									l.getDate(getDateString());
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
		// The dialog is already showing when it is returned; the caller may keep it in order to
		// dismiss it.
		return dialog;
	}

	/**
	 * 显示所设置的时间和日期
	 */
	public void show(final DateTimeListener l) {
		dateTimePickerDialog(l);
	}

	/**
	 * 设置好的时间字符串返回
	 */
	public String getDateString()
	{
		// Uses the pattern yyyy-MM-dd HH:mm:ss, so a stored month index of 2 prints as "03" and
		// hours use the 24-hour clock. Both Calendar and SimpleDateFormat work in the device's
		// default time zone.
		String dateTime = format.format(time.getTime());
		return dateTime;
	}
	 public interface DateTimeListener {
	    /** 获取时间 */
	    public void getDate(String dateTime);
     }
}
