package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

/**
 * Keeps the game's window orientation (portrait or landscape, and which way round) and brings
 * the SDK's activities to it.
 */
public class ActivityWindowHelper {
    /**
     * UNSPECIFIED until the first update, so apply leaves activities alone before that.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Returns true when the orientation that follows from portrait and rotation differs from the
     * one kept.
     */
    public boolean update(boolean portrait, int windowRotation) {
        int value;
        if (portrait) {
            // Only ROTATION_180 gives reverse portrait. Rotations 0, 90 and 270 give portrait.
            value = windowRotation == Surface.ROTATION_180 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            // Only ROTATION_270 gives reverse landscape. Rotations 0, 90 and 180 give landscape.
            value = windowRotation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (value == orientation) {
            return false;
        }
        // true tells the caller to apply the new value to its activities.
        orientation = value;
        return true;
    }

    public void apply(Activity activity) {
        // Skips the call when the activity already requests this orientation.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
