/*
 * Lists share targets and maps the three WeChat ones to SendMessageToWX scene constants; any other
 * value maps to 0.
 */
package com.dalrafen.washer.task.share;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 *  分享类型，string bitmap等等
 */

public enum ShareType {

    WECHAT_ZONE,
    WECHAT_FRIEND,
    WECHAT_COLLECT,

    Image,
    Text,

    NONE;


    public static int getWechatType(ShareType type) {
        // Stays 0 for Image, Text and NONE, since the switch has no case or default for them.
        int scene = 0;
        switch (type) {
            case WECHAT_FRIEND:
                scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case WECHAT_ZONE:
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case WECHAT_COLLECT:
                scene = SendMessageToWX.Req.WXSceneFavorite;
                break;

        }
        return scene;
    }
}
