/*
 * Loads a drawable through the Application's resources with no theme, so callers need no Context.
 */
package com.dalrafen.washer.compat;

import android.graphics.drawable.Drawable;

import com.dalrafen.washer.Application;

public class ResourcesCompat {

    public static Drawable getDrawable(int resId) {
        return Application.getInstance().getResources().getDrawable(resId, null);
    }
}
