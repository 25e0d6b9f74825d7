/*
 * Android InputFilter that drops a typed or pasted chunk when the whole chunk is exactly one code
 * point from a fixed set. The set is built once in the static initializer. Every call also logs,
 * through AppLogger.info, each UTF-16 unit of the chunk in hex plus its char and byte lengths;
 * these lines appear only while logging is enabled.
 */
package com.galnovia.jcnsyh.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class EmojiFilter implements InputFilter {

    private static Set<String> emojiSet = null;
    private static Set<Object> placeholderSet = null;

    static {
        // Each entry is a one-code-point String, so code points above 0xFFFF are stored as
        // two-char surrogate pairs and match input in the same form. Some ranges overlap, such as
        // 0x1f600..0x1f636 and 0x1f601..0x1f64f; the set keeps one copy of each entry.
        emojiSet = new HashSet<>();
        placeholderSet = new HashSet<>();
        addCodePointRange(emojiSet, 0x1f601, 0x1f64f);
        addCodePointRange(emojiSet, 0x2702, 0x27b0);
        addCodePointRange(emojiSet, 0x1f680, 0x1f6c0);
        addCodePoint(emojiSet, 0x24c2);
        addCodePointRange(emojiSet, 0x1f170, 0x1f251);
        addCodePointRange(emojiSet, 0x1f600, 0x1f636);
        addCodePointRange(emojiSet, 0x1f681, 0x1f6c5);
        addCodePointRange(emojiSet, 0x1f30d, 0x1f567);
        addCodePoint(emojiSet, 0x1f004);
        addCodePoint(emojiSet, 0x1f0cf);
        addCodePointRange(emojiSet, 0x1f300, 0x1f30d);
        addCodePointRange(emojiSet, 0x1f5fb, 0x1f5ff);
        addCodePoint(emojiSet, 0x00a9);
        addCodePoint(emojiSet, 0x00ae);
        addCodePoint(emojiSet, 0x0023);
        addCodePoint(emojiSet, 0x203c);
        addCodePoint(emojiSet, 0x2049);
        addCodePoint(emojiSet, 0x20e3);
        addCodePoint(emojiSet, 0x2122);
        addCodePoint(emojiSet, 0x2139);
        addCodePointRange(emojiSet, 0x2194, 0x2199);
        addCodePointRange(emojiSet, 0x21a9, 0x21aa);
        addCodePointRange(emojiSet, 0x231a, 0x231b);
        addCodePointRange(emojiSet, 0x23e9, 0x23ec);
        addCodePoint(emojiSet, 0x23f0);
        addCodePoint(emojiSet, 0x23f3);
        addCodePointRange(emojiSet, 0x25aa, 0x25ab);
        addCodePointRange(emojiSet, 0x25fb, 0x25fe);
        addCodePointRange(emojiSet, 0x2600, 0x26fe);
        addCodePointRange(emojiSet, 0x2934, 0x2935);
        addCodePointRange(emojiSet, 0x2b05, 0x2b07);
        addCodePointRange(emojiSet, 0x2b1b, 0x2b1c);
        addCodePoint(emojiSet, 0x2b50);
        addCodePoint(emojiSet, 0x2b55);
        addCodePoint(emojiSet, 0x3030);
        addCodePoint(emojiSet, 0x303d);
        addCodePoint(emojiSet, 0x3297);
        addCodePoint(emojiSet, 0x3299);
    }

    /**
     * Adds every code point from start to end inclusive, and an inverted range adds nothing.
     * Example: 0x231a..0x231b adds two entries.
     */
    private static void addCodePointRange(Set<String> emojiSet, int unicodeStart, int unicodeEnd) {
        if (emojiSet != null && unicodeStart <= unicodeEnd) {
            for (int unicode = unicodeStart; unicode <= unicodeEnd; ++unicode)
                emojiSet.add(new String(new int[]{unicode}, 0, 1));
        }
    }

    private static void addCodePoint(Set<String> emojiSet, int unicode) {
        if (emojiSet != null)
            emojiSet.add(new String(new int[]{unicode}, 0, 1));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = 0; i < source.length(); i++) {
            AppLogger.info(Integer.toHexString(source.charAt(i)));
        }
        // getBytes uses the platform default charset, so the byte length depends on it.
        AppLogger.info(source.toString() + " length： " + source.toString().length() + " ；bytes length： " + source.toString().getBytes().length);
        // Matches only when source as a whole equals a set entry. A chunk that mixes a listed
        // character with other text, or holds two listed characters, passes through unchanged.
        // Returning the empty string drops the chunk, and returning source keeps it.
        if (emojiSet.contains(source.toString()))
            return "";
        return source;
    }

}
