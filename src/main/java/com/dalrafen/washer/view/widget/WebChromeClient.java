/*
 * A base chrome client that only keeps the activity for subclasses.
 */
package com.dalrafen.washer.view.widget;

import android.app.Activity;

public class WebChromeClient extends android.webkit.WebChromeClient {
    protected Activity activity;

    public WebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
