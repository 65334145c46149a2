// Stand-in for the WeChat SDK (a sign-in and payment service, not rebuilt); see openapi/WXAppStandIn.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
