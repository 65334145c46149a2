/*
 * Turns page payment requests made under the alias "jsPay" into JsObject events on the default
 * EventBus. Arguments are packed by position into strings, so subscribers must read them by index
 * in the same order.
 */
package com.dalrafen.washer.jsapi;

import android.webkit.JavascriptInterface;

import de.greenrobot.event.EventBus;

public class JsPay {

    public final static String ALIAS = "jsPay";

    private int what;

    public void setWhat(int what) {
        this.what = what;
    }

    /**
     * 请求支付
     */
    @JavascriptInterface
    public void pay(String goodName, String goodBody, String goodPrice, String payCode,
                    String paysuccessUrl, String signInfo) {
        JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.PAY;
        // Index order: 0 goodName, 1 goodBody, 2 goodPrice, 3 payCode, 4 paysuccessUrl, 5
        // signInfo.
        o.strings = new String[]{goodName, goodBody, goodPrice, payCode, paysuccessUrl, signInfo};
        notifyUI(o);
    }

    /**
     * 请求微信支付
     */
    @JavascriptInterface
    public void payWithWechat(String goodName, String goodBody, String goodPrice,
                              String payCode, String paysuccessUrl) {
        JsObject o = new JsObject();
        o.cmd = JsObject.JsCommand.PAYWITHWECHAT;
        // Five entries with no sign info. The success URL sits at index 4, as it does for PAY.
        o.strings = new String[]{goodName, goodBody, goodPrice, payCode, paysuccessUrl};
        notifyUI(o);
    }

    /**
     * Tags the event with the host's what so only the matching subscriber acts on it.
     */
    private void notifyUI(JsObject o) {
        o.what = this.what;
        EventBus.getDefault().post(o);
    }

}
