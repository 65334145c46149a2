/*
 * Carries a job's outcome back to the listener and turns it into a user-facing status message.
 */
package com.dalrafen.washer.task.async;

import android.graphics.Bitmap;

import com.dalrafen.washer.util.OSUtil;

public class ResponseResult {
    public boolean isSucceed = false;
    public Object tag = null;
    public Object obj;
    public byte[] httpData;
    public String string;
    public Bitmap httpBitmap;
    public boolean isValidUrl = false;
    public boolean isValidNet = false;

    /**
     * Picks English text when OSUtil.isEnglish() returns true, else the localized text. It then
     * chooses by outcome: success gives the success text; a failure with isValidNet false blames
     * the network, otherwise the server. Example: isSucceed false and isValidNet true gives the
     * server-unavailable text.
     */
    public CharSequence getErrorInfo(){
        CharSequence errorInfo;
        if (OSUtil.isEnglish()) {
            if(isSucceed) {
                errorInfo = "Succeed";
            } else {
                if (! this.isValidNet) {
                    errorInfo = "The network is not available, please check the network";
                } else {
                    errorInfo = "The server is not available, please try again later";
                }
            }
        } else {
            if(isSucceed) {
                errorInfo = "成功";
            } else {
                if (! this.isValidNet) {
                    errorInfo = "网络不可用，请检查网络";
                } else {
                    errorInfo = "服务器不可用，请稍后重试";
                }
            }
        }
        return errorInfo;
    }
}
