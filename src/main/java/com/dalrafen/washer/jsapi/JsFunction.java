/*
 * Exposes device helpers to page JavaScript under the alias "jsFunction". Opening Wi-Fi settings
 * and vibrating happen directly inside the call. QR scan, locate and copy are turned into JsObject
 * events that carry a command. These events are posted on the default EventBus and tagged with the
 * what value the host set, for a subscriber to carry out.
 */
package com.dalrafen.washer.jsapi;

import android.webkit.JavascriptInterface;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.UserConfig;
import com.dalrafen.washer.util.OSUtil;
import com.dalrafen.washer.util.WifiUtil;

import de.greenrobot.event.EventBus;

public class JsFunction {

    public final static String ALIAS = "jsFunction";

    /**
     * Copied into every posted JsObject. It stays 0 until setWhat is called.
     */
    private int what;

    public void setWhat(int what) {
        this.what = what;
    }

    @JavascriptInterface
    public void callNetSetting() {
        WifiUtil.getInstance(Application.getInstance()).openWifiSetting(Application.getInstance());
    }

    @JavascriptInterface
    public void vibration(int duration) {
        // Vibration only runs when the user's setting enables it. Any exception from
        // OSUtil.vibrate is swallowed, so the JavaScript call still returns normally.
        if (UserConfig.getInstance().getEnableVibrate()) {
            try {
                OSUtil.vibrate(duration);
            } catch (Exception e) {

            }
        } else {
            Log.d("设置中未开启震动");
        }
    }

    @JavascriptInterface
    public void callQRCamera() {
        JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.SHOWQRCAMERA;
        notifyUI(o);
    }

    /**
     * 定位
     */
    @JavascriptInterface
    public void locate() {
        JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.LOCATE;
        notifyUI(o);
    }

    @JavascriptInterface
    public void addToCopy(String content) {
        JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.COPY;
        // The text to copy travels in message; the subscriber performs the actual copy.
        o.message = content;
        notifyUI(o);
    }

    /**
     * Stamps the host's what onto the event so subscribers can match it to the screen that
     * registered this object.
     */
    private void notifyUI(JsObject o) {
        o.what = this.what;
        EventBus.getDefault().post(o);
    }

}
