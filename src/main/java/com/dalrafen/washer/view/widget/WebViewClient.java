/*
 * The activity is kept for subclasses. Requests that do not match a cached file fall through to
 * the default handling.
 */
package com.dalrafen.washer.view.widget;

import android.app.Activity;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.dalrafen.washer.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Serves a request for a path under /static/ from the extracted static files in CACHE_WEB, when
 * that file is there; everything else goes to the network.
 */
public class WebViewClient extends android.webkit.WebViewClient {
    protected Activity activity;

    public WebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
        String path = request.getUrl().getPath();
        // Anything before /static/ is dropped, so the path /app/static/css/a.css maps to CACHE_WEB
        // followed by /static/css/a.css.
        int index = path == null ? -1 : path.indexOf("/static/");
        if (index >= 0) {
            File file = new File(AppConfig.getInstance().CACHE_WEB + path.substring(index));
            // A missing file or a directory goes to the network instead.
            if (file.isFile()) {
                // The MIME type comes from the file extension, for example css gives text/css; an
                // unknown extension gives null.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                try {
                    return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    // Returning null tells the webview to load the resource itself.
                    return null;
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
