/*
 * WebView subclass that gives every instance one fixed set of settings: JavaScript and DOM storage
 * on, cache preferred over network, no zoom, and a wide viewport. File access is allowed, but file
 * pages cannot reach other files or origins. The shorter constructors chain to the three-argument
 * one, so initAttribute runs once per instance. Cache, database and geolocation paths come from
 * AppConfig.
 */
package com.dalrafen.washer.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.dalrafen.washer.config.AppConfig;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		this(context, null, 0);
	}

	public WebView(Context context, AttributeSet attri) {
		this(context, attri, 0);
	}

	public WebView(Context context, AttributeSet attri, int style) {
		super(context, attri, style);
		initAttribute();
	}

	private boolean is_gone ;
	

	@SuppressLint("NewApi")
	private void initAttribute() {
		WebSettings webSettings = getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);// 支持js
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(false);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
		// network only when none exists, so pages can be stale.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAppCachePath(AppConfig.getInstance().CACHE_WEB);
		// The app cache size is set only below JELLY_BEAN_MR2, and the database path only below
		// KITKAT.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webSettings.setDatabasePath(AppConfig.getInstance().CACHE_WEB_DATABASE);
		}
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(AppConfig.getInstance().CACHE_WEB_LOCALTION);
		
		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	
	

}
