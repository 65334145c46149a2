// Stand-in for the Alipay SDK (a billing service, not rebuilt): every order is answered unpaid,
// with resultStatus 6001, as when the user leaves the cashier.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
