/*
 * Answers whether any network is connected, and reads or switches mobile data through the
 * telephony service. A missing permission becomes false or a log line instead of an exception.
 */
package com.dalrafen.washer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;

public class NetUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) Application.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means there is no network at all, which is reported as not
        // connected.
        return info != null && info.isConnected();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Whether mobile data is switched on. */
    public static boolean isGPRSOpen() {
        // isDataEnabled needs a phone-state permission. Without it the SecurityException becomes
        // false, which is the same answer as data being off.
        try {
            return telephony().isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void setGprsEnable(boolean enable) {
        try {
            // setDataEnabled needs the modify-phone-state permission; without it the call is
            // logged and nothing changes.
            telephony().setDataEnabled(enable);
        } catch (SecurityException e) {
            Log.e("mobile data not switched: " + e);
        }
    }
}
