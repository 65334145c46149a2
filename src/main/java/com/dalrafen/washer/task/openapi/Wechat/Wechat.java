/*
 * Wraps one IWXAPI registered under APP_ID. It is built lazily on the first getInstance and bound
 * to the application context, so no activity is held. login, shareWebPage and pay each fill an SDK
 * request and pass it to sendReq; they return at once. The result arrives later, when an activity
 * passes WeChat's answering intent to handleIntent together with its own event handler.
 */
package com.dalrafen.washer.task.openapi.Wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrafen.washer.task.share.ShareType;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Login, share and pay through the WeChat SDK. Answers come back through the wxapi activities.
 */
public class Wechat {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Sent as the login request's state; WeChat echoes this value back in the login answer.
     */
    public static final String LOGIN_STATE = "SIGN_WECHAT_VALUE_LOGIN_CALLBACK";

    private static Wechat _wechat;
    private final Context context;
    private final IWXAPI api;

    private Wechat(Context context) {
        this.context = context.getApplicationContext();
        // The final true asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this.context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static Wechat getInstance(Context context) {
        if (_wechat == null) {
            _wechat = new Wechat(context);
        }
        return _wechat;
    }

    public boolean isInstallWechat() {
        return api.isWXAppInstalled();
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile, not only the openid.
        req.scope = "snsapi_userinfo";
        req.state = LOGIN_STATE;
        api.sendReq(req);
    }

    public void shareWebPage(String url, ShareType type, int thumbRes, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // The thumbnail is decoded from a drawable resource and re-encoded as PNG at full quality.
        // thumbRes must name a bitmap resource, because decodeResource returns null otherwise.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), thumbRes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        message.thumbData = out.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds keeps the transaction ids of successive shares apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // The scene number comes from ShareType's mapping of the given type.
        req.scene = ShareType.getWechatType(type);
        api.sendReq(req);
    }

    /** Asks WeChat to pay the trade; the answer comes back as WECHAT_PAY_NOTIFY. */
    public void pay(String tradeNo) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        // tradeNo is used both as prepayId and as the transaction, so the answer's transaction
        // names the trade it belongs to.
        req.prepayId = tradeNo;
        req.nonceStr = String.valueOf(System.nanoTime());
        // Seconds since the epoch: 1,700,000,123,456 ms divided by 1000 gives 1700000123.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.transaction = tradeNo;
        api.sendReq(req);
    }

    /**
     * Call this from the activity WeChat starts with its answer; the SDK reads the intent and
     * calls the matching method of handler.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        api.handleIntent(intent, handler);
    }
}
