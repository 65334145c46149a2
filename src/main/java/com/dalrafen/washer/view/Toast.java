/*
 * Builds a new short MToast on every call; the resource overload loads the text and then takes the
 * same path.
 */
package com.dalrafen.washer.view;

import android.content.Context;

import com.dalrafen.washer.view.widget.MToast;

/**
 * Shows a short MToast.
 */
public class Toast {

    public static void show(Context context, CharSequence text) {
        MToast toast = new MToast(context);
        toast.setText(text);
        toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }
}
