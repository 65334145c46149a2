/*
 * Read-only values for page JavaScript under the alias "jsInfo": the app version code, the device
 * SDK level and the stored login token. Each value is read fresh on every call.
 */
package com.dalrafen.washer.jsapi;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.util.APKUtil;

public class JsInfo {
	
	public final static String ALIAS = "jsInfo";
	
    private int what;
	
	public void setWhat(int what) {
        this.what = what;
    }
	
    @JavascriptInterface
    public int getAppVersion() {
    	return APKUtil.getMYVersionCode();
    }
    
    @JavascriptInterface
    public int getAndroidSdkVersion() {
    	return Build.VERSION.SDK_INT;
    }
    
    @JavascriptInterface
    public String getUserToken() {    	
    	return AppConfig.getInstance().getLoginTokenOwer();
    }
}
