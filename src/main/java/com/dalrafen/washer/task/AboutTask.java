/*
 * Fetches the about information with a GET request through LongTimeTaskControl and reports the
 * parsed reply to the listener passed to about.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;

import org.json.JSONObject;

public class AboutTask {
    private static final int WHAT_RESPONSE_ABOUT = 0X11;
    private static AboutTask aboutTask;
    private AboutListener aboutListener;
    private AboutTask() {
    }

    public static AboutTask getInstance() {
        if (aboutTask == null) {
            aboutTask = new AboutTask();
        }
        return  aboutTask;
    }

    public interface AboutListener {
        void onSuccess(JSONObject info);
        void onFail(CharSequence info);
    }

    /**
     * Each call replaces the stored listener, so the result goes to the most recent caller.
     */
    public void about(AboutListener aboutListener) {
        this.aboutListener = aboutListener;

        RequestParam requestParam = new RequestParam("http://device.example/api/about",
                RequestParam.RequestMethod.GET);

        LongTimeTaskControl.getInstance().requestNetString(onResponseListener,
                WHAT_RESPONSE_ABOUT, requestParam);
    }

    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(int what, ResponseResult responseResult) {
            if (what == WHAT_RESPONSE_ABOUT) {
                // Status "0" delivers the whole JSON object. Any other status sends the server's
                // error field, and bad JSON or a missing field sends a fixed message.
                if (responseResult.isSucceed) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseResult.string);
                        if ("0".equals(jsonObject.getString("status"))) {
                            aboutListener.onSuccess(jsonObject);
                        } else {
                            aboutListener.onFail(jsonObject.getString("error"));
                        }
                    } catch (Exception e) {
                        aboutListener.onFail("获取数据有误");
                    }
                } else {
                    // Transport failures pass on the error info carried by the response.
                    aboutListener.onFail(responseResult.getErrorInfo());
                }
            }
        }

        @Override
        public void onCancel(int what) {

        }


    };
}
