package com.netease.bugo.sdk.util;

import android.os.Environment;

/**
 * Where files that the user keeps (e.g. saved pictures) are written.
 */
public class FileUtils {

    /**
     * The shared external storage root when it is mounted writable, else null.
     */
    public static String getDeviceWritableRootPath() {
        // Read-only or absent storage gives null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }
}
