/*
 * Adds input filters that reject any edit whose resulting text is not an allowed integer or money
 * amount. Each filter rebuilds the whole candidate text from the current content and the incoming
 * change, and addFilter appends it after the EditText's existing filters.
 */
package com.galnovia.jcnsyh.utils;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框的取值范围限制
 */
public class EditTextUtils {

	/** 只能输入 min..max 之间的整数，超出范围的输入被拒绝（输入过程中允许暂时小于 min） */
	public static void setRegion(EditText editText, final int min, final int max) {
		addFilter(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The candidate text is the part before the replaced range, then the new
				// characters, then the part after it; typing 5 at the end of 12 gives 125.
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				if (result.length() == 0) {
					return null;
				}
				try {
					long value = Long.parseLong(result);
					// Returning null accepts the change as typed, and returning an empty string
					// drops it; text that is not numeric or is beyond the long range fails
					// parseLong and is dropped.
					return ((value >= min || value >= 0) && value <= max) ? null : "";
				} catch (NumberFormatException e) {
					return "";
				}
			}
		});
	}

	/** 金额输入：最多两位小数，且不超过 max */
	public static void setMaxMoney(EditText editText, final double max) {
		addFilter(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				if (result.length() == 0) {
					return null;
				}
				if (!result.matches("\\d+(\\.\\d{0,2})?")) {
					return "";
				}
				return Double.parseDouble(result) <= max ? null : "";
			}
		});
	}

	/** 追加过滤器，保留布局里已有的（如 maxLength） */
	private static void addFilter(EditText editText, InputFilter filter) {
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = filter;
		editText.setFilters(filters);
	}

	public static void hideKeyBoard(Activity activity) {
		KeyboardUtils.hideSoftInput(activity);
	}
}
