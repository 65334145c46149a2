/*
 * Sends a refund request for a trade, with the reason, phone number and refund account, and
 * reports the outcome to a RefundCallBack. The singleton is its own response listener, and refund
 * stores the callback that onResponse and onCancel later use. Success needs a status of 0 and a
 * data text containing the success marker; every other outcome calls onFailed.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundTask implements OnResponseListener {

	private static RefundTask instance;

	private RefundCallBack callback;

    private RefundTask() {
    }

	public static RefundTask getInstance() {
        if (instance == null) {
			synchronized (RefundTask.class) {
                if (instance == null) {
					instance = new RefundTask();
                }
            }
        }
        return instance;
    }

	/**
	 * Request code used to recognise the refund reply in onResponse.
	 */
	private final static int REFUND = 17;

	public void refund(RefundCallBack callback, String orderNum, String texts, String phoneNum, String payAcc) {
		this.callback = callback;
		RequestParam requestParam = new RequestParam("https://washer-api.example/api/refund", RequestParam.RequestMethod.POST);
		requestParam.add("token", AppConfig.getInstance().getLoginTokenOwer());
		requestParam.add("pay_trade_no", orderNum);
		requestParam.add("reason", texts);
		requestParam.add("phone_number", phoneNum);
		requestParam.add("refund_account", payAcc);
		LongTimeTaskControl.getInstance().requestNetString(this, REFUND, requestParam);
	}

	@Override
	public void onResponse(int what, ResponseResult responseResult) {
		if (what == REFUND) {
			if (responseResult.isSucceed) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseResult.string);
					// Unlike the other tasks, the status is read as an int; org.json's getInt also
					// accepts a numeric string such as "0".
					if (jsonObject.getInt("status") == 0) {
						String data = jsonObject.getString("data");
						// Success is decided by whether the data text contains the success word,
						// not by an exact match.
						if (data.contains("成功")) {
							callback.onSuccess();
						} else {
							callback.onFailed(jsonObject.getString("error"));
						}
					} else {
						callback.onFailed(jsonObject.getString("error"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed("data is not json");
				}

			} else {
				callback.onFailed(responseResult.getErrorInfo().toString());
			}

		}
	}

	@Override
	public void onCancel(int flag) {
		callback.onFailed("user canceled");
	}

	public interface RefundCallBack {
		void onSuccess();

		void onFailed(String msg);
	}

}
