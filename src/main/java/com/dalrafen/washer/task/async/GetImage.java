package com.dalrafen.washer.task.async;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.CallServer;
import com.dalrafen.washer.net.RequestParam;

/**
 * Downloads the user's head image on the calling thread.
 */
public class GetImage {
    private static int imageSize;

    public Bitmap getImage() {
        String url = AppConfig.getInstance().getUserHeadUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ResponseResult result = CallServer.getInstance().requestBitmap(
                new RequestParam(url, RequestParam.RequestMethod.GET));
        if (result.httpBitmap != null) {
            imageSize = result.httpData.length;
        }
        return result.httpBitmap;
    }

    /** Size in bytes of the last image downloaded. */
    public static int getImageSize() {
        return imageSize;
    }
}
