/*
 * Stand-in of the Weibo SDK: its log switch; when on, the share api logs what it sends.
 */
package com.sina.weibo.sdk.utils;

public class LogUtil {
    public static boolean sDebug = false;

    private LogUtil() {
    }

    public static void enableLog() {
        sDebug = true;
    }
}
