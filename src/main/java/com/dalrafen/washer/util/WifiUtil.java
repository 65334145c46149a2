/*
 * Holds one WifiManager taken from the application context, and offers switching Wi-Fi on or
 * opening the system Wi-Fi settings.
 */
package com.dalrafen.washer.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiUtil {
    private static WifiUtil instance;
    public WifiManager mWifiManager;

    private WifiUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Built on the first call; context arguments on later calls are ignored.
     */
    public static WifiUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WifiUtil(context);
        }
        return instance;
    }

    public void openWifi() {
        // Asks only when Wi-Fi is off, so a second call does nothing.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void openWifiSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets a non-activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
