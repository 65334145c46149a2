/*
 * Asks the server whether a payment trade has completed and reports the answer through a
 * QueryResult callback. queryOrder stores the callback on the singleton and sends the trade number
 * with the login token; the shared listener then parses the JSON reply. Only a status of "0" with
 * data "1" counts as paid. Any other status or data value, a parse error or a failed request calls
 * orderPayFailed. The callback field holds only the most recent caller, which receives any reply
 * that arrives.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;

import org.json.JSONObject;

public class OrderQueryTask {

    private static OrderQueryTask instance;

	private QueryResult callback;

    private OrderQueryTask() {
    }

    public static OrderQueryTask getInstance() {
        if (instance == null) {
			synchronized (OrderQueryTask.class) {
				if (instance == null) {
					instance = new OrderQueryTask();
				}
			}
        }
        return instance;
    }

    /**
     * Request code that onResponse checks to recognise this query's reply.
     */
    private final static int WHAT_RESPONSE_ORDER = 0x0077;

	public void queryOrder(String orderString, QueryResult callback) {
		this.callback = callback;
		RequestParam requestParam = new RequestParam("https://washer-api.example/api/query_trade_status", RequestParam.RequestMethod.GET);
		requestParam.add("token", AppConfig.getInstance().getLoginTokenOwer());
		requestParam.add("pay_trade_no", orderString);
		LongTimeTaskControl.getInstance().requestNetString(onResponseListener, WHAT_RESPONSE_ORDER, requestParam);

    }
    OnResponseListener onResponseListener = new OnResponseListener() {

        @Override
        public void onResponse(int what, ResponseResult responseResult) {
            if (what == WHAT_RESPONSE_ORDER) {
				if (responseResult.isSucceed) {
                    Log.i("zhk: response success");
                    // A JSON error or a missing key is reported to the callback as a failure.
                    try {
                        JSONObject jsonObj = new JSONObject(responseResult.string);
                        String orderStatus= jsonObj.getString("status");
                        Log.i("zhk: status: " + orderStatus);

                        // Worked cases: status "0" with data "1" calls orderPaySuccess; status "0"
                        // with data "0" reports the unpaid-order message; status "2" reports a
                        // failure whose text ends with "2".
                        if ("0".equals(orderStatus)) {
                            String orderResult = jsonObj.getString("data");
							if("1".equals(orderResult)) {
                                callback.orderPaySuccess();
							} else {
                                callback.orderPayFailed("上次订单未支付成功");
							}
						} else {
                            callback.orderPayFailed("错误:" + orderStatus);
						}

					} catch (Exception e) {
                        // Any exception, including a missing key or a body that is not JSON,
                        // becomes a single fixed failure message.
                        callback.orderPayFailed("获取数据有误");
					}

				} else {
                    Log.i("zhk: response fail " + responseResult.getErrorInfo());
                    // A transport failure passes the response's error info on as a string.
                    callback.orderPayFailed(responseResult.getErrorInfo().toString());
                }

            }

        }

        @Override
        public void onCancel(int flag) {

        }
    };

    /**
     * orderPayFailed receives either the server status, a fixed message, or the transport error
     * text.
     */
    public interface QueryResult {
		public abstract void orderPaySuccess();
        public abstract void orderPayFailed(String err);
	}
}
