package com.dalvonix.commandlink.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's last known position, read once at start-up from the platform's location service.
 */
public class Location {
    public static double lat = 0;
    public static double lng = 0;

    @SuppressWarnings("MissingPermission")
    public static void getLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) return;
            for (String provider : lm.getProviders(true)) {
                android.location.Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    lat = l.getLatitude();
                    lng = l.getLongitude();
                    return;
                }
            }
        } catch (Exception e) {
            // no permission or no provider: the position stays unknown
        }
    }
}
