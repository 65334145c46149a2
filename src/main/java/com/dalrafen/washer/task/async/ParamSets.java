/*
 * Holds what one AsyncTask run needs: command, request, listener and wait-dialog options.
 */
package com.dalrafen.washer.task.async;

import android.content.Context;

import com.dalrafen.washer.net.RequestParam;

public class ParamSets{
    public RequestParam requestParam;
    public Object inParam;
    public OnResponseListener responseListener;
    public Context context;
    public boolean isShowWait;
    public boolean isHideWait = true;
    public boolean canCloseWait = false;
    public CharSequence waitMessage = "请稍候…";
    /**
     * Passed back unchanged to the listener to identify the request; -1 when unset.
     */
    public int what = -1;
    public Object tag = null;
    public Command command;
}
