// Stand-in for the WeChat SDK (a sign-in and payment service, not rebuilt); see openapi/WXAppStandIn.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }
}
