package com.dalrafen.washer.task.easylink.udpsearch;

/**
 * udp 帮定 回调
 *
 */
public interface UdpSearchListener {

    /**
     * The device result is passed on as a plain string.
     */
    void onDeviceFound(String result);
}
