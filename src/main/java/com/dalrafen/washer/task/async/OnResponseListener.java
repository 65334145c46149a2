/*
 * Callbacks that AsyncTask invokes, each given the request's what code.
 */
package com.dalrafen.washer.task.async;

public interface OnResponseListener {
    void onCancel(int msg);

    void onResponse(int msg, ResponseResult resultData);
}
