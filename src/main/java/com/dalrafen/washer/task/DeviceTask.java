/*
 * Sends a scanned QR code string to the server together with the owner's login token, and returns
 * the URL from the reply to a listener. The request runs through LongTimeTaskControl, and its
 * answer comes back to onResponseListener, which picks success or failure from the status field.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;

import org.json.JSONObject;

public class DeviceTask {
    private static DeviceTask instance;
    private onPostQRCodeListener  postlistener;
    private static final int WHAT_RESPONSE_QRCODE = 0X11;

    public interface onPostQRCodeListener {
        void onSucceed(String info);
        void onFailed(String info);
    }

    private DeviceTask () {
    }

    public static DeviceTask getInstance() {
        if (instance == null) {
            instance = new DeviceTask();
        }
        return instance;
    }

    public void postQRCodetoServer(String QRCodeString, onPostQRCodeListener postlistener) {

        // The listener field is replaced on each call, so only the latest caller hears the result.
        this.postlistener = postlistener;
        RequestParam requestParam = new RequestParam("https://device.example/api/scan_qr_code",
                RequestParam.RequestMethod.POST);
        requestParam.add("token", AppConfig.getInstance().getLoginTokenOwer());
        requestParam.add("device_alias", QRCodeString);
        LongTimeTaskControl.getInstance().requestNetString(onResponseListener,
                WHAT_RESPONSE_QRCODE, requestParam);
    }

    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onResponse(int what, ResponseResult responseResult) {
            if (what == WHAT_RESPONSE_QRCODE) {
                if (responseResult.isSucceed) {

                    try {
                        JSONObject jsonObject =  new JSONObject(responseResult.string);
                        Log.d("DeviceTask QRCODE result:"+jsonObject.toString());
                        // Status "0" must come with a data object holding url. A missing data or
                        // url key throws and is reported through the catch with a fixed message,
                        // as is bad JSON.
                        if ("0".equals(jsonObject.getString("status"))) {

                            String urlInfo = jsonObject.getJSONObject("data").getString("url");
                            postlistener.onSucceed(urlInfo);
                        } else {
                            // Other statuses report the server's error field.
                            postlistener.onFailed(jsonObject.getString("error"));
                        }
                    } catch (Exception e) {
                        postlistener.onFailed("获取数据有误");
                    }
                } else {
                    // Transport failures pass on the response's error info as text.
                    postlistener.onFailed(responseResult.getErrorInfo().toString());
                }
            }
        }

        @Override
        public void onCancel(int what) {

        }
    };

}
