/*
 * Reports the device's current position to the server once per lookup. checkAndLocate hands this
 * singleton to LocationUtil as the location listener, and the first non-null fix in
 * onLocationChanged is sent as a GET request carrying the stored login token, latitude and
 * longitude. The listener is then unregistered. The server's reply comes back through onResponse,
 * which only logs whether the report was accepted.
 */
package com.dalrafen.washer.task;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.DefineDialog;
import com.dalrafen.washer.net.RequestParam;
import com.dalrafen.washer.task.async.OnResponseListener;
import com.dalrafen.washer.task.async.ResponseResult;
import com.dalrafen.washer.util.LocationUtil;

public class LocateTask implements LocationListener, OnResponseListener {
	/**
	 * Request code sent with the position report so that onResponse can pick out its own reply.
	 */
	private final static int WHAT_RESPONSE_LOCATION = 0x00AA;
	private static LocateTask instance;
	private LocationManager locationManager;
	private DefineDialog dialog;

	private LocateTask() {
		// The service is fetched through the application context, so the singleton holds no
		// reference to any activity.
		locationManager = (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Double-checked creation: the outer null test avoids locking on every call, and the inner
	 * test stops two threads that both passed it from each building an instance.
	 */
	public static LocateTask getInstance() {
		if (instance == null) {
			synchronized (LocateTask.class) {
				if (instance == null) {
					instance = new LocateTask();
				}
			}
		}
		return instance;
	}

	private void sendLocationInfoToServer(android.location.Location location) {
		RequestParam requestParam = new RequestParam("https://washer-api.example/api/report_user_position", RequestParam.RequestMethod.GET);
		requestParam.add("token", AppConfig.getInstance().getLoginTokenOwer());
		requestParam.add("lat", String.valueOf(location.getLatitude()));
		requestParam.add("lng", String.valueOf(location.getLongitude()));
		// The address is always sent empty, so the server receives only the coordinates.
		requestParam.add("address", "");
		LongTimeTaskControl.getInstance().requestNetString(LocateTask.this, WHAT_RESPONSE_LOCATION, requestParam);
	}

	/**
	 * Starts a lookup with this object as listener; the fix arrives later, asynchronously, in
	 * onLocationChanged.
	 */
	public void checkAndLocate(Activity activity) {
		LocationUtil.locate(this);
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
		Log.d("Location now location position:" + location);
		if (location != null) {
			Log.d("Location:获取到location");
			sendLocationInfoToServer(location);
			// Unregistering after the first report stops later fixes from being sent until
			// checkAndLocate is called again.
			LocationUtil.removeUpdates(this);
		} else {

			Log.d("Location:没有获取到location");
		}

	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d("Location " + provider + " enabled");

	}

	@Override
	public void onProviderDisabled(String provider) {

		Log.d("Location " + provider + " disabled");
	}

	@Override
	public void onResponse(int what, ResponseResult responseResult) {
		// Only the reply tagged with WHAT_RESPONSE_LOCATION is handled, and the outcome is only
		// logged.
		if (what == WHAT_RESPONSE_LOCATION) {
			if (responseResult.isSucceed) {
				Log.d("Location:服务器端结果，定位成功");

			} else {
				Log.d("Location:服务器端结果，定位失败");
			}
		}
	}
	@Override
	public void onCancel(int flag) {

	}
}
