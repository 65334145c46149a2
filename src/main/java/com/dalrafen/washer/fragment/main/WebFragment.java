/*
 * Hosts a WebView inside a pull-to-refresh layout, showing the refresh spinner from page start to
 * page finish and passing page titles to the host activity. Four JavaScript bridge objects, each
 * tagged with WEB_FRAGMENT_WHAT, are attached before any page loads. An initial URL may come from
 * the "BUNDER_WEB_URL" argument, and callers later drive navigation through loadUrl, refreshUrl,
 * backPage and clearHistory. Most of that navigation is posted onto the WebView's own thread.
 */
package com.dalrafen.washer.fragment.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.BaseActivity;
import com.dalrafen.washer.fragment.BaseFragment;
import com.dalrafen.washer.jsapi.JsFunction;
import com.dalrafen.washer.jsapi.JsInfo;
import com.dalrafen.washer.jsapi.JsObject;
import com.dalrafen.washer.jsapi.JsPay;
import com.dalrafen.washer.jsapi.JsUI;
import com.dalrafen.washer.view.web.WebView;
import com.dalrafen.washer.view.widget.WebChromeClient;
import com.dalrafen.washer.view.widget.WebViewClient;

import de.greenrobot.event.EventBus;

/**
 * Title: WebFragment
 * Description: 包含下拉刷新和webView（继承自BaseFragment）
 */
public class WebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	protected static final int NEW_URL_WINDOW_CALLBACK = 20;

	/**
	 * Set in onAttach only when the host is a BaseActivity; it is used for page titles.
	 */
	protected BaseActivity mActionbarActivity;
	
	protected WebView mWebview;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
	protected void onFragmentCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview);
		// The check prevents a second register call on the same instance, which EventBus rejects.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}


		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_webview_refresh);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.white, 
				R.color.yellow, R.color.green, R.color.blue_normal);
		mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.gray_line_light);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		mWebview = (WebView) findViewById(R.id.webview_main);
		// 屏蔽长按
		mWebview.setOnLongClickListener(new View.OnLongClickListener() {
			// Consuming the long click stops the WebView's default long-press handling.
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebViewClient viewClient = new WebViewClient(getActivity()) {
			
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("loading url=" + url);
				// The spinner is turned on for every page load and turned off in onPageFinished,
				// which also covers loads started by onRefresh.
				mSwipeRefreshLayout.setRefreshing(true);
			}
			
			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				super.onPageFinished(view, url);
				// Records the last fully loaded URL in a static field that other code can read.
				Application.nowCurrentUrl=url;
				Log.d("load url finished");
				mSwipeRefreshLayout.setRefreshing(false);
			}
		};
		mWebview.setWebViewClient(viewClient);
		
		WebChromeClient chromeClient = new WebChromeClient(getActivity()) {
			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				super.onReceivedTitle(view, title);
				mActionbarActivity.setTitle(title);
			}
		};
		mWebview.setWebChromeClient(chromeClient);
		
		// Each bridge is tagged with the same code so the objects it posts can be traced to this
		// fragment; they are added before loadUrl so the first page can already call them.
		JsUI uiJs = new JsUI();
		uiJs.setWhat(JsObject.WEB_FRAGMENT_WHAT);
		mWebview.addJavascriptInterface(uiJs, JsUI.ALIAS);

		JsFunction functionJs = new JsFunction();
		functionJs.setWhat(JsObject.WEB_FRAGMENT_WHAT);
		mWebview.addJavascriptInterface(functionJs, JsFunction.ALIAS);
		
		JsInfo infoJs = new JsInfo();
		infoJs.setWhat(JsObject.WEB_FRAGMENT_WHAT);
		mWebview.addJavascriptInterface(infoJs, JsInfo.ALIAS);
		
		JsPay payJs = new JsPay();
		payJs.setWhat(JsObject.WEB_FRAGMENT_WHAT);
		mWebview.addJavascriptInterface(payJs, JsPay.ALIAS);

		Bundle argument = getArguments();
		if(argument != null) {
			String url = argument.getString("BUNDER_WEB_URL");
			if(!TextUtils.isEmpty(url)) {
				mWebview.loadUrl(url);
			}
		}
	}
	
	/**
	 * Only acts while the fragment is visible, otherwise it just logs. History and cache are
	 * cleared before loading, so back navigation cannot return to pages from before the new URL.
	 */
	public void loadUrl(final String url) {
		if(mWebview != null && isVisible()) {
			mWebview.post(new Runnable() {
				@Override
				public void run() {
					mWebview.clearHistory();
					mWebview.clearCache(true);
					mWebview.loadUrl(url);
				}
			});
		} else {
			Log.e("Joe=====WebView is null or it is not visible");
		}
	}
	/**
	 * Stops any load in progress before reloading, so the reload does not overlap a half-finished
	 * page.
	 */
	public void refreshUrl() {		
		if(mWebview != null) {
			mWebview.post(new Runnable() {
				@Override
				public void run() {
					if(mWebview!=null){
						mWebview.stopLoading();
						mWebview.reload();
					}
				}
			});
		}
	}

	public String getCurrentUrl() {
		return mWebview.getUrl();
	}

	
	@Override
	public void onRefresh() {
		// Clears the cache so the reload fetches fresh content; the spinner started by the gesture
		// is hidden again in onPageFinished.
		if(mWebview != null) {//下拉刷新并清除缓存
			mWebview.clearCache(true);
			mWebview.reload();
		}
	}
	
	/**
	 * The return value is decided right away, but the actual goBack runs later in the posted
	 * Runnable.
	 */
	public boolean backPage() {//返回上一页，无上一页时返回false
		if(mWebview.canGoBack()) {
			mWebview.post(new Runnable() {
				@Override
				public void run() {
					if(mWebview!=null){
						mWebview.stopLoading();
						mWebview.goBack();
					}
				}
			});	
			return true;
		}
		return false;
	}
	
	public void clearHistory() {
		if(mWebview != null) {
			mWebview.post(new Runnable() {
				@Override
				public void run() {
					mWebview.clearHistory();
				}
			});
		}		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof BaseActivity) {
			mActionbarActivity = (BaseActivity) activity;
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters first, then detaches the WebView from the layout and clears it before
		// destroy, so it is no longer in the view tree when destroyed.
		EventBus.getDefault().unregister(this);
		if(mWebview != null) {
			mSwipeRefreshLayout.removeView(mWebview);
			mWebview.clearHistory();
			mWebview.clearCache(true);
			mWebview.removeAllViews();
			mWebview.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * EventBus of this style refuses to register an object with no onEvent method, so this empty
	 * handler lets the register call in onFragmentCreate succeed.
	 */
	public void onEventMainThread(JsObject jsObject) {
	}
}
