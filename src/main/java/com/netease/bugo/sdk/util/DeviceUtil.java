package com.netease.bugo.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size helpers for layouts.
 */
public class DeviceUtil {

    public static int dp2px(Context context, float dp) {
        // The 0.5 rounds to nearest: 15dp at density 1.5 gives 23px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A tablet has a large or extra-large screen layout.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size constants rise with size, so LARGE and XLARGE both pass.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A large screen is at least 600dp wide on its shorter side.
     */
    public static boolean isLargeScreen(Context context) {
        // smallestScreenWidthDp does not change with rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
