// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): the profile of the signed-in
// account, derived from the account that washer.qq.account names. The head image URL points at
// the backend stand-in, which serves a placeholder image there.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String account = Tencent.account();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account.isEmpty() || !token.getOpenId().equals(Tencent.openIdOf(account, token.getAppId()))) {
                    listener.onError(new UiError(100030, "session of another account", null));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("nickname", account);
                    json.put("gender", account.hashCode() % 2 == 0 ? "男" : "女");
                    json.put("figureurl_qq_2", "http://api.washer.example/head/" + token.getOpenId() + ".png");
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
