/*
 * Registers one listener with every location provider that is enabled at call time, delivering on
 * the main looper. removeUpdates detaches that listener from all of them in one call.
 */
package com.dalrafen.washer.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dalrafen.washer.Application;
import com.dalrafen.washer.Log;

/**
 * Location updates from every enabled provider.
 */
public class LocationUtil {

    private static LocationManager manager() {
        return (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void locate(LocationListener listener) {
        LocationManager manager = manager();
        // getProviders(true) lists only enabled providers, so a provider switched on later is not
        // asked.
        for (String provider : manager.getProviders(true)) {
            try {
                // At most one update a second, with no minimum distance. A missing permission is
                // logged for each provider and the loop goes on.
                manager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.e("no location permission: " + e);
            }
        }
    }

    public static void removeUpdates(LocationListener listener) {
        manager().removeUpdates(listener);
    }
}
