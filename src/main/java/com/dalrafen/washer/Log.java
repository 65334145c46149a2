/*
 * Thin wrappers that send debug, info and error messages to android.util.Log, all under one fixed
 * tag.
 */
package com.dalrafen.washer;

/**
 * android.util.Log under the app's one tag.
 */
public class Log {
    public static boolean debug = true;
    private static final String TAG = "Washer";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
