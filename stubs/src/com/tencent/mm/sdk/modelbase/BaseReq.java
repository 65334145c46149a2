// Stand-in for the WeChat SDK (a sign-in and payment service, not rebuilt); see openapi/WXAppStandIn.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
