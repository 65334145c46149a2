package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/** Test code alone sets the WeChat stand-in to paid. */
public class PaidWXApp extends WXAppStandIn {

    public PaidWXApp(Context context) {
        super(context);
    }

    @Override
    PayResp pay(PayReq req) {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        return resp;
    }
}
