package com.netease.bugo.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known position of the device.
 */
public class LocationUtil {

    /**
     * The newest last-known fix of any provider; null when there is none or the location
     * permission is missing.
     */
    public static Location getLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                // Newest by fix time; on equal times the first found stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // If a permission check fails partway, the best fix found so far is returned.
            e.printStackTrace();
        }
        return best;
    }
}
