/*
 * Performs the third-party login against the server and stores the session it returns. login
 * copies the open-platform user's id, token, avatar, nickname and gender, plus the configured
 * account type, into a POST request and keeps the caller's listener in a field. The shared
 * response listener then parses the JSON reply. A status of "0" writes the login token, MQTT
 * connection details and an expiry time into AppConfig before onSuccess is called; any other
 * status, a parse error or a failed request ends in onFail. Only the latest listener is kept, so a
 * reply always goes to whoever called login last.
 */
package com.dalrafen.washer.task;

import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.serializable.openapi.OpenUserInfo;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;
import com.dalrafen.washer.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
	private static final int WHAT_RESPONSE_LOGIN = 1;
	private static LoginServer loginServer;
	private LoginListener mLoginListener;

	public static LoginServer getInstance() {
		if (loginServer == null) {
			return loginServer = new LoginServer();
		}
		return loginServer;
	}

	private LoginServer() {

	}

	public void login(OpenUserInfo userInfo, LoginListener loginListener) {
		mLoginListener = loginListener;
		RequestParam requestParam = new RequestParam("https://washer-api.example/api/third_login", RequestParam.RequestMethod.POST);
		requestParam.add("openid", userInfo.getUserOpenId());
		// The open id is stored before the request is sent, so it stays in AppConfig even if the
		// login then fails.
		AppConfig.getInstance().setUserOpenInfo(userInfo.getUserOpenId());
		requestParam.add("access_token", userInfo.getUserOpenToken());
		requestParam.add("account_type", AppConfig.getInstance().getLoginType());
		requestParam.add("head_url", userInfo.getUserOpenHeadUrl());
		requestParam.add("nick_name", userInfo.getUserOpenName());
		requestParam.add("user_gender", userInfo.getUserOpenSex());
		// The reply arrives asynchronously at onResponseListener below, tagged with
		// WHAT_RESPONSE_LOGIN.
		LongTimeTaskControl.getInstance().requestNetString(onResponseListener, WHAT_RESPONSE_LOGIN, requestParam);
	}

	private OnResponseListener onResponseListener = new OnResponseListener() {
		@Override
		public void onResponse(int what, ResponseResult responseResult) {
			if (what == WHAT_RESPONSE_LOGIN) {
				if (responseResult.isSucceed) {
					JSONObject status;
					try {
						status = new JSONObject(responseResult.string);
						if ("0".equals(status.getString("status"))) {
							//登陆成功后的数据回传
							JSONObject owerLogin = (JSONObject) status.get("data");
							AppConfig.getInstance().setLoginTokenOwer(owerLogin.getString("token"));
							AppConfig.getInstance().setHostName(owerLogin.getString("mosquitto_host"));
							AppConfig.getInstance().setHostPort(owerLogin.getString("mosquitto_port"));
							AppConfig.getInstance().setCliendId(owerLogin.getString("mosquitto_client_id"));
							AppConfig.getInstance().setMQTTUsername(owerLogin.getString("mosquitto_sub_user"));
							AppConfig.getInstance().setMQTTPassword(owerLogin.getString("mosquitto_sub_pwd"));
							AppConfig.getInstance().setMQTTTopic(owerLogin.getString("mosquitto_topic"));
							Log.d("User Token received");
							Log.d("MQTT host and port:" + owerLogin.getString("mosquitto_host") + ":" + owerLogin.getString("mosquitto_port"));
							Log.d("MQTT clientid:" + owerLogin.getString("mosquitto_client_id"));
							Log.d("MQTT topic:"+owerLogin.getString("mosquitto_topic"));
							// expire_in is added, as a count of DateUtil.Unit.ss, to the current
							// time formatted as yyyy-MM-dd HH:mm:ss. For example, 7200 stores a
							// time two hours ahead as the login expiry.
							int expirein = owerLogin.getInt("expire_in");
							String datANDtime = DateUtil.date2Add(DateUtil.getNowDateTime("yyyy-MM-dd HH:mm:ss"), DateUtil.Unit.ss, expirein);
							AppConfig.getInstance().setLoginExpireOwer(datANDtime);

							mLoginListener.onSuccess();
						} else {
							// The server's error text is passed on. If the error key is missing,
							// the JSONException path reports the fixed parse-failure message
							// instead.
							mLoginListener.onFail(status.getString("error"));
						}
					} catch (JSONException e) {
						mLoginListener.onFail("获取数据有误,请重新登陆");
						e.printStackTrace();
					}
				} else {
					mLoginListener.onFail(responseResult.getErrorInfo());
				}

			}

		}

		@Override
		public void onCancel(int flag) {

		}
	};

	/**
	 * onFail receives the server's error text, the transport error info, or a fixed message when
	 * the reply cannot be parsed.
	 */
	public interface LoginListener {
		void onSuccess();

		void onFail(CharSequence info);
	}
}
