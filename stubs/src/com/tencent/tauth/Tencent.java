// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt). It signs in the account that
// the system property washer.qq.account names, and answers as a cancelled sign-in when none is
// set. The openid and token are derived from the account; answers arrive on the main thread, as
// they do when the QQ app returns.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The account signed in on this machine's QQ, or "" for none. */
    public static String account() {
        return System.getProperty("washer.qq.account", "");
    }

    /** The openid of an account for an app: the same account always gets the same id. */
    public static String openIdOf(String account, String appId) {
        return UUID.nameUUIDFromBytes((appId + ":" + account).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final String account = account();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account.isEmpty()) {
                    listener.onCancel();
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("openid", openIdOf(account, appId));
                    json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                    json.put("expires_in", "7776000");
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, openId, accessToken);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    private void share(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account().isEmpty()) {
                    listener.onCancel();
                } else {
                    listener.onComplete(new JSONObject());
                }
            }
        });
    }
}
