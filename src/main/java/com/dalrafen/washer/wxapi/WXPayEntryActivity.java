/*
 * Activity that receives WeChat SDK payment callbacks and reports them over EventBus as
 * WECHAT_PAY_NOTIFY events. Launch and onNewIntent both pass the intent to the Wechat singleton's
 * handleIntent with the listener, which parses the response and finishes the activity. Responses
 * of any type other than 5 are logged and then dropped without an event.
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
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * @ClassName: WXPayEntryActivity
 * @Description: 微信支付回调
 */
public class WXPayEntryActivity extends BaseActivity{
	
	private IWXAPIEventHandler mWcOperationListener = new IWXAPIEventHandler() {

		@Override
		public void onResp(BaseResp baseResp) {
            Log.d("Wechat get message from weixin");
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
		setIntent(intent);
		Wechat.getInstance(context).handleIntent(intent, mWcOperationListener);
	}
	
	/**
	 * isSuccess reflects only the client-side errCode, and as the log says, the server's result
	 * decides whether payment really succeeded.
	 */
	private void parseWechatCallBack(BaseResp resp, boolean isSucceed) {
		int wxType = resp.getType();
		Log.i("Wechat 微信回调类型：" + wxType);
		Log.i("Wechat errorCode:" + resp.errCode + " " + " Str:" + resp.errStr);
		if (wxType == 5) { // 微信支付回调
			EventParam eventParam = new EventParam();
			eventParam.setType(EventParam.EventType.WECHAT_PAY_NOTIFY);
			eventParam.isSuccess = isSucceed;
			EventBus.getDefault().post(eventParam);
			if (!isSucceed) {
				Log.d("pcg  process 支付失败");
			} else {
				Log.d("pcg  process 支付可能成功,应以服务端接收结果为准");
			}
			
		}
	}
	
	private void parseWechatCallBack(BaseResp resp) {
		boolean isSucceed = false;
		// Only ERR_OK maps to success, and any other errCode posts a failure.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				isSucceed = true;
				break;
		}
		parseWechatCallBack(resp, isSucceed);
	}
	
}
