/*
 * Small device helpers: a user-agent string built once from the app version and the device, a
 * language check, vibration, and hiding the soft keyboard.
 */
package com.dalrafen.washer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalrafen.washer.Application;

import java.util.Locale;

public class OSUtil {
    /**
     * Empty until initUserAgent runs, so getUserAgent returns an empty string before that.
     */
    private static String userAgent = "";

    /** The one user agent that every request of the app sends. */
    public static void initUserAgent(Context context) {
        // The context argument is not used. For version 1.1 on Android 13 this gives Washer/1.1
        // (Linux; Android 13; followed by the model name and a closing parenthesis.
        userAgent = "Washer/" + APKUtil.getMYVersionName() + " (Linux; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static boolean isEnglish() {
        // Compares only the language, so en-US and en-GB both count as English.
        return "en".equals(Locale.getDefault().getLanguage());
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static void closeInputMethod(Context context) {
        // Only an activity has a focused view whose window token can be used. Any other context,
        // or an activity with no focused view, is left alone.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }
}
