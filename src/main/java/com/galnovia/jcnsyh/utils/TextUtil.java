/*
 * Wraps text in a SpannableString whose whole length carries an absolute pixel size and, in the
 * three-argument overload, a foreground color added on top of the size-only result.
 */
package com.galnovia.jcnsyh.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 带字号、颜色的文字片段，可 append 到 TextView 拼出多种样式
 */
public class TextUtil {

	/** size 为像素字号，-1 表示不改字号 */
	public static CharSequence getText(CharSequence text, int size) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		if (size != -1 && span.length() > 0) {
			span.setSpan(new AbsoluteSizeSpan(size), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	public static CharSequence getText(CharSequence text, int size, int color) {
		// The cast holds because the two-argument overload always returns a SpannableString. Null
		// text becomes an empty span, and an empty span gets no spans at all.
		SpannableString span = (SpannableString) getText(text, size);
		if (span.length() > 0) {
			span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
