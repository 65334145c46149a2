// Stand-in for the WeChat SDK (a sign-in and payment service, not rebuilt); see openapi/WXAppStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAppStandIn(context);
    }
}
