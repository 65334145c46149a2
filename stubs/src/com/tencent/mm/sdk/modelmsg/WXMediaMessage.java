// Stand-in for the WeChat SDK (a sign-in and payment service, not rebuilt); see openapi/WXAppStandIn.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public Object mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
