// Stand-in for the WeChat SDK and app (a sign-in and payment service, not rebuilt). The app counts
// as installed unless the system property washer.wechat.installed is "false"; it signs in the
// account that washer.wechat.account names, handing the account back as the authorization code
// that the backend stand-in's OAuth endpoint reads, and answers as a cancelled sign-in when none
// is set. Sharing succeeds for a signed-in account. Payment always answers unpaid. Like the WeChat
// app, it answers by bringing up the app's wxapi.WXEntryActivity (or WXPayEntryActivity) with the
// response in the extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAppStandIn implements IWXAPI {
    private final Context context;

    WXAppStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return !"false".equals(System.getProperty("washer.wechat.installed"));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        String account = System.getProperty("washer.wechat.account", "");
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            auth.code = account.isEmpty() ? null : account;
            resp = auth;
        } else if (req instanceof PayReq) {
            resp = pay((PayReq) req);
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            resp = new SendMessageToWX.Resp();
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && account.isEmpty()) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        }
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
        return true;
    }

    /** Billing is not rebuilt: every payment is answered unpaid. */
    PayResp pay(PayReq req) {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        resp.errStr = "unpaid";
        return resp;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("_wxapi_command_type")) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case SendAuth.TYPE:
                resp = new SendAuth.Resp();
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                resp = new PayResp();
                break;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
