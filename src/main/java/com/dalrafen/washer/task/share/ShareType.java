package com.dalrafen.washer.task.share;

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


    /**
     * FRIEND maps to 0, ZONE to 1 and COLLECT to 2; every other type also returns 0, the same as
     * FRIEND.
     */
    public static int getWechatType(ShareType type) {
        int scene = 0;
        switch (type) {
            case WECHAT_FRIEND:
                scene = 0;
                break;
            case WECHAT_ZONE:
                scene = 1;
                break;
            case WECHAT_COLLECT:
                scene = 2;
                break;

        }
        return scene;
    }
}
