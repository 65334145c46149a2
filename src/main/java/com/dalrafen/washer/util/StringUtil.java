package com.dalrafen.washer.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtil {

    /** True when the text holds the replacement character or control characters of a bad decode. */
    public static boolean isMessyCode(String text) {
        for (char c : text.toCharArray()) {
            if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
                return true;
            }
        }
        return false;
    }

    /** A file name of 1 to 255 characters without path or reserved characters. */
    public static boolean isValidFileName(String name) {
        return name != null && name.matches("[^\\\\/:*?\"<>|]{1,255}") && !name.startsWith(".");
    }

    public static SpannableString getSpannableStringColor(CharSequence text, int color, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
