/*
 * Wraps one process-wide Tencent SDK client for QQ login, logout, user-info lookup and sharing to
 * QQ or QZone. Results reach callers through the IUiListener they pass in. parseLoginResult must
 * handle a successful login response before getUserInfo can work, because it stores the token and
 * openid on the client whose session getUserInfo checks.
 */
package com.dalrafen.washer.task.openapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrafen.washer.Application;
import com.dalrafen.washer.R;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQ {

    private static QQ _qq;
    private Activity context;
    private Tencent tencent;

    private QQ(Activity context) {
        this.context = context;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", Application.getInstance().getApplicationContext());
    }

    /**
     * Lazy singleton without locking; the Activity from the first call is kept, and later
     * arguments are ignored.
     */
    public static QQ getInstance(Activity context) {
        if (_qq == null) {
            _qq = new QQ(context);
        }
        return _qq;
    }

    /**
     * 登录
     */
    public void login(Activity context, IUiListener iUiListener) {
        // A still-valid session is logged out first, so login always starts a fresh authorization
        // with the "all" scope.
        if (!tencent.isSessionValid()) {
            tencent.login(context, "all", iUiListener);
        } else {
            tencent.logout(context);
            tencent.login(context, "all", iUiListener);
        }
    }

    /**
     * 登出
     */
    public void logout(Context context) {
        tencent.logout(context);
    }

    /**
     * 解析授权后的结果
     */
    public OpenUserInfo parseLoginResult(String result) {
        try {

            JSONObject json = new JSONObject(result);

            // org.json parses the text first, so malformed input throws into the catch and yields
            // null; fastjson then re-reads it for typed getters.
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json.toString());
            // Success needs a ret key equal to 0; a missing ret or any other value returns null.
            if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 0) {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openId = jsonObject.getString("openid");

                OpenUserInfo info = new OpenUserInfo();
                info.setUserOpenId(openId);
                info.setUserOpenToken(token);

                // The token and openid go onto the client only when all three fields are
                // non-empty, but the info is returned either way, so its session may still be
                // invalid.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    QQ.getInstance(context).tencent.setAccessToken(token, expires);
                    QQ.getInstance(context).tencent.setOpenId(openId);
                }
                return info;
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取QQ空间的用户信息(NickName, Header...)
     */
    public boolean getUserInfo(IUiListener iUiListener) {
        // Returns false without any request while no valid session exists, e.g. before
        // parseLoginResult stored a token.
        if (tencent.isSessionValid()) {
            //获取用户信息
            UserInfo userInfo = new UserInfo(context, QQ.getInstance(context).tencent.getQQToken());
            //设置监听器
            userInfo.getUserInfo(iUiListener);
            return true;
        }
        return false;
    }

    /**
     * 分享文字
     */
    public void shareText(Activity context, String title, String content, String url, boolean isShowZoneItem, IUiListener iUiListener) {
        Bundle params = new Bundle();
        params.putString("title", title);//必填
        params.putString("summary", content);//选填
        params.putString("targetUrl", url);//必填
        params.putString("appName", context.getResources().getString(R.string.app_name));//选填
        params.putInt("req_type", 1);
        // cflag starts at zero, clearing the 2 bit leaves it zero, and the 1 bit is set only when
        // isShowZoneItem, so the value sent is 1 or 0.
        int mExtarFlag = 0x00;
        mExtarFlag &= ~2;
        if (isShowZoneItem) {
            mExtarFlag |= 1;
        }
        params.putInt("cflag", mExtarFlag);
        tencent.shareToQQ(context, params, iUiListener);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQZone(Activity context, String title, String content, String url, ArrayList<String> imgUrls, IUiListener iUiListener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);//必填
        params.putString("summary", content);//选填
        params.putString("targetUrl", url);//必填
        if (imgUrls.size() == 1) {
            params.putString("imageUrl", imgUrls.get(0));//只能放一张
        }
        params.putStringArrayList("imageUrl", imgUrls);//可以多张
        tencent.shareToQzone(context, params, iUiListener);
    }
}
