// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt): the session of a sign-in.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private final String openId;
    private final String accessToken;

    public QQToken(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
