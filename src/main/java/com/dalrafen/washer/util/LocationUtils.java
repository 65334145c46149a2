/*
 * Adapts LocationUtil's four-method listener to a single position callback, and reports whether
 * GPS or network location is switched on.
 */
package com.dalrafen.washer.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Locating through LocationUtil with a one-method listener.
 */
public class LocationUtils {
    private static LocationUtils instance;

    public interface LocationChangedListener {
        void onChanged(Location location);
    }

    /**
     * True when either of these two providers is on; other providers are not considered.
     */
    public static boolean isLocateEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The context is not used; every call after the first returns the same instance.
     */
    public static LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * Each call registers a new adapter with every enabled provider, so the callback hears from
     * all of them, at most once a second from each.
     */
    public void locate(final LocationChangedListener listener) {
        LocationUtil.locate(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onChanged(location);
            }

            // Status changes and providers being switched on or off are dropped; only new
            // positions reach the callback.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
    }
}
