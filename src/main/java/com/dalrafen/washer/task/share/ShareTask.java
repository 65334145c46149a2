/*
 * Sends share details to a server as a POST and reports the URL it returns. PostShareInfoToServer
 * stores the caller's listener in a shared field, then hands the request, tagged with a fixed
 * request code, to LongTimeTaskControl. The response comes back through onResponseListener, which
 * reads that field. Because the field is replaced on each call, the listener of the latest call
 * receives any response, including one for an earlier request.
 */
package com.dalrafen.washer.task.share;

import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.LongTimeTaskControl;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;

import org.json.JSONObject;

/**
 * 分享任务
 */

public class ShareTask {

    //对象
    private static ShareTask shareTask;

    //请求模式
    private static final int WHAT_RESPONSE_SHARE = 0x66;
    private onPostShareListener postlistener;

    //---------------------------------------------------类对象--------------------------------------------------
    /**
     * 单例模式
     */
    private ShareTask() {

    }

    /**
     * Double-checked creation: the synchronized block runs only while no instance exists.
     */
    public static ShareTask getInstance() {
        if (shareTask == null) {
            synchronized (ShareTask.class) {
                if (shareTask == null) {
                    shareTask = new ShareTask();
                }
            }
        }
        return shareTask;
    }

    //---------------------------------------------------请求分享监听--------------------------------------------------
    public interface onPostShareListener {
        void onSuccess(String url);

        void onFail(String errinfo);
    }

    //---------------------------------------------------请求响应--------------------------------------------------
    private OnResponseListener onResponseListener = new OnResponseListener() {

        @Override
        public void onResponse(int what, ResponseResult responseResult) {
            // Responses with any other request code are ignored.
            if (what == WHAT_RESPONSE_SHARE) {
                if (responseResult.isSucceed) {
                    try {
                        // A malformed body or a missing key reaches onFail.
                        JSONObject jsonObject = new JSONObject(responseResult.string);
                        // The body must be JSON whose status is the string "0"; then data is
                        // passed on as the share URL, otherwise the error text goes to onFail.
                        if ("0".equals(jsonObject.getString("status"))) {
                            postlistener.onSuccess(jsonObject.getString("data"));
                        } else {
                            postlistener.onFail(jsonObject.getString("error"));
                        }

                    } catch (Exception ignored) {
                        postlistener.onFail("获取数据有误");
                    }
                } else {
                    // Transport-level failure: the result's error info is forwarded as text.
                    postlistener.onFail(responseResult.getErrorInfo().toString());
                }
            }
        }

        @Override
        public void onCancel(int flag) {

        }
    };

    //---------------------------------------------------发送请求--------------------------------------------------

    /**
     * 请求分享到服务器，获取url
     *
     * @param url         host地址
     * @param deviceAlias 设备识别码
     * @param shareID     分享Id
     * @param title       title
     * @param content     content
     * @param postlistener listener
     */
    public void PostShareInfoToServer(String url, String deviceAlias, String shareID, String title, String content, int type, onPostShareListener postlistener) {

        this.postlistener = postlistener;

        RequestParam requestParam = new RequestParam(url, RequestParam.RequestMethod.POST);
        // The token is read from AppConfig at send time, not supplied by the caller.
        requestParam.add("token", AppConfig.getInstance().getLoginTokenOwer());
        requestParam.add("device_alias", deviceAlias);
        requestParam.add("share_id", shareID);
        requestParam.add("title", title);
        requestParam.add("content", content);
        requestParam.add("type", type);
        LongTimeTaskControl.getInstance().requestNetString(onResponseListener, WHAT_RESPONSE_SHARE, requestParam);

    }






}
