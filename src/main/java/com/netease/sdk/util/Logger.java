/*
 * Thin wrappers over android.util.Log at debug, warning and error level. d only forwards to debug,
 * so the two always log the same line.
 */
package com.netease.sdk.util;

import android.util.Log;

/**
 * Log output of the network and report helpers.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
