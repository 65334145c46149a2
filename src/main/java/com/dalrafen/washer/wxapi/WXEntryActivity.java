/*
 * Activity that receives WeChat SDK callbacks, turns each response into an EventParam and posts it
 * on EventBus so that other screens learn the result. A fresh launch and a reused instance
 * (onNewIntent) both hand the intent to the Wechat singleton, which calls the listener back. The
 * listener parses the response and then finishes, so the activity has no visible life of its own.
 * Responses are sorted by type code into login (1), share (2) and pay (5), as its own log lines
 * and comment label them. Any other type posts nothing.
 */
package com.dalrafen.washer.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.activity.BaseActivity;
import com.dalrafen.washer.serializable.EventParam;
import com.dalrafen.washer.task.openapi.Wechat.Wechat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends BaseActivity {

    /**
     * Every response or request ends the activity once it is handled, and requests get no further
     * processing.
     */
    private IWXAPIEventHandler mWcOperationListener = new IWXAPIEventHandler() {

        @Override
        public void onResp(BaseResp baseResp) {
            parseWechatCallBack(baseResp);
            finish();
        }

        @Override
        public void onReq(BaseReq baseReq) {
            finish();
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        Wechat.getInstance(context).handleIntent(getIntent(), mWcOperationListener);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest callback intent for any later reads.
        setIntent(intent);
        Wechat.getInstance(context).handleIntent(intent, mWcOperationListener);
    }

	/**
	 * isSucceed carries the errCode outcome. For login, the auth code is forwarded only when the
	 * call succeeded and the returned state equals Wechat.LOGIN_STATE, so a failed or mismatched
	 * response posts an empty string.
	 */
	private void parseWechatCallBack(BaseResp resp, boolean isSucceed) {
        int wxType = resp.getType();
        Log.i("Wechat 微信回调类型：" + wxType);
        Log.i("Wechat " + "而微信登录类型：1");
        Log.i("Wechat " + "而微信分享类型：2");
        Log.i("Wechat errorCode:" + resp.errCode + "  Str:" + resp.errStr);
        if (wxType == 1) {
            EventParam eventParam = new EventParam();
            eventParam.setType(EventParam.EventType.WECHAT_LOGIN_RESULT);
            eventParam.isSuccess = isSucceed;
            String code = "";

            if(isSucceed){
                SendAuth.Resp authResp = (SendAuth.Resp)resp;
                String state = authResp.state;
                Log.i("state：" + state);
                if (Wechat.LOGIN_STATE.equals(state)) {
                    Log.i("Wechat " + "微信csrf检验通过");
                    code = authResp.code;
                }
            }
            // 授权码不写入日志
            Log.i("Code：" + (code == null || code.isEmpty() ? "" : "***"));
            eventParam.setData(code);
            EventBus.getDefault().post(eventParam);
        } else if (wxType == 2) {
            EventParam eventParam = new EventParam();
            eventParam.setType(EventParam.EventType.WECHAT_SHARED_RESULT);
            eventParam.isSuccess = isSucceed;
            EventBus.getDefault().post(eventParam);
            if (isSucceed) {
                Log.d("分享成功");
            } else {
                Log.d("分享失败");
            }
        }else if(wxType == 5) { //微信支付回调
            EventParam eventParam = new EventParam();
            eventParam.setType(EventParam.EventType.WECHAT_PAY_NOTIFY);
            eventParam.isSuccess = isSucceed;
            EventBus.getDefault().post(eventParam);
            if (!isSucceed) {
                Log.d("支付失败");
            } else {
                Log.d("支付可能成功,应以服务端接收结果为准");
            }
        }
	}
	
	private void parseWechatCallBack(BaseResp resp) {
		boolean isSucceed = false;
		// Only ERR_OK counts as success, and every other errCode yields false.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				isSucceed = true;
				break;
		}
		parseWechatCallBack(resp, isSucceed);
	}

}
