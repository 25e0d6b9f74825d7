/*
 * Builds styled text from a list of attribute maps. buildSpannable appends each map's text or
 * image in list order, tracks the running character offset, and puts that piece's spans over
 * exactly the characters it added. buildSpannableWithSize wraps a single string with an optional
 * absolute size.
 */
package com.galnovia.jcnsyh.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: SpannableUtils
 * @Description: 构造Spannable文字
 */
public class SpannableUtils {

	/**
	 * 
	 * @Title: buildSpannable @Description: 把字符串列表，转成spannable @param @param
	 *         datas @param @return 设定文件： 参数格式为 HashMap 键值： String类型的 string
	 *         对应的文字内容 Integer类型 color 具体的颜色值 Integer类型 size
	 *         具体的文字大小 Float类型 relativesize
	 *         设置相对大小成 delete 标记文字是否有横线 underline 下滑线
	 *         Integer类型 typeface 具体的字体 ClickableSpan类型 href 可点击文字
	 *         Bitmap类型 bitmap 位图类型的文字，图片 如果参数带有
	 *         bitmap，其他参数不论，只有bitmap一个数据生效
	 * @return SpannableStringBuilder，出错时为 null
	 */
	public static SpannableStringBuilder buildSpannable(
			List<HashMap<String, Object>> datas) {
		SpannableStringBuilder contentSpannable = new SpannableStringBuilder("");
		try {
			// Offset where the next piece begins. It equals the builder's length after each step,
			// so spans cover only their own piece.
			int start = 0;
			for (int i = 0; i < datas.size(); i++) {
				HashMap<String, Object> item = datas.get(i);
				// A "bitmap" entry overrides every other key in the same map.
				if (item.containsKey("bitmap")) {
					Bitmap bitmap = (Bitmap) item.get("bitmap");
					Drawable drawable = new BitmapDrawable(bitmap);
					// The image is drawn at the drawable's intrinsic size and aligned to the text
					// baseline.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					// 图片占一个字符的位置
					contentSpannable.append(" ");
					contentSpannable.setSpan(span, start, start + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					start++;
				} else {
					String string = (String) item.get("string");
					contentSpannable.append(string);

					int length = string.length();
					// An empty string adds nothing, gets no spans and leaves start unchanged.
					if (length > 0) {
						if (item.containsKey("color")) {
							int color = (Integer) item.get("color");
							ForegroundColorSpan span = new ForegroundColorSpan(
									color);
							contentSpannable.setSpan(span, start, start
									+ length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (item.containsKey("size")) {
							int size = (Integer) item.get("size");
							// The one-argument AbsoluteSizeSpan takes the size in pixels.
							AbsoluteSizeSpan span = new AbsoluteSizeSpan(size);
							contentSpannable.setSpan(span, start, start
									+ length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (item.containsKey("relativesize")) {
							// This is a multiplier of the normal size, so 1.5f draws half again as
							// large. The value must be a Float; an Integer throws here and the
							// method returns null.
							float size = (Float) item.get("relativesize");
							RelativeSizeSpan span = new RelativeSizeSpan(size);
							contentSpannable.setSpan(span, start, start
									+ length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						// For "delete" and "underline" only the key's presence counts; the stored
						// value is ignored.
						if (item.containsKey("delete")) {
							StrikethroughSpan span = new StrikethroughSpan();
							contentSpannable.setSpan(span, start, start
									+ length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (item.containsKey("underline")) {
							UnderlineSpan span = new UnderlineSpan();
							contentSpannable.setSpan(span, start, start
									+ length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (item.containsKey("typeface")) {
							// A style constant for StyleSpan, such as Typeface.BOLD.
							int typeface = (Integer) item.get("typeface");
							StyleSpan span = new StyleSpan(typeface);
							contentSpannable.setSpan(span, start, start
									+ length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						if (item.containsKey("href")) {
							// The caller supplies the ClickableSpan, and taps register only if the
							// TextView uses a link movement method.
							ClickableSpan span = (ClickableSpan) item
									.get("href");
							contentSpannable.setSpan(span, start, start
									+ length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						// Example: [{string "Ab", color red}, {bitmap}, {string "cde", size 12}]
						// gives "Ab cde", with red on 0–2, the image on 2–3 and size 12 on 3–6.
						start += length;
					}
				}
			}
		} catch (Exception e) {
			// A null list, a missing "string" or a value of the wrong type throws inside the try,
			// so the caller gets null instead of partial text.
			contentSpannable = null;
		}

		return contentSpannable;
	}

	public static SpannableStringBuilder buildSpannableWithSize(String content,
			int textSize) {
		SpannableStringBuilder spannable;
		// Null or empty content returns an empty builder without calling buildSpannable.
		if (TextUtils.isEmpty(content)) {
			spannable = new SpannableStringBuilder();
		} else {
			List<HashMap<String, Object>> stringAttrArray = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> stringAttr = new HashMap<String, Object>();
			stringAttr.put("string", content);
			// -1 means no size span. For example, ("Hi", 14) gives "Hi" with a 14 px size over
			// characters 0–2.
			if (textSize != -1)
				stringAttr.put("size", textSize);

			stringAttrArray.add(stringAttr);
			spannable = buildSpannable(stringAttrArray);
		}

		return spannable;
	}
}
