/*
 * Reports the coordinates that LocationUtil returns to Lua as {status, null, latitude, longitude},
 * taking the context from the BugoSDK singleton.
 */
package com.netease.bugo.sdk.lua.location;

import android.content.Context;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ILocation;
import com.netease.bugo.sdk.util.LocationUtil;

public class Location implements ILocation {
    @Override
    public Object[] getRecentlyLocation() {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            android.location.Location location = LocationUtil.getLocation(context);
            if (location != null) {
                return new Object[] { 0, null, location.getLatitude(), location.getLongitude()};
            }
            // A context but no location still reports status 0, with both coordinates null.
            return new Object[] {0, null, null, null};
        }
        // -101 marks that BugoSDK returned no context.
        return new Object[] {-101, null, null, null};
    }
}
