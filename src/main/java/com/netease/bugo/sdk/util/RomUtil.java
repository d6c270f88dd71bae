package com.netease.bugo.sdk.util;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone maker's system, read from Build.MANUFACTURER.
 */
public class RomUtil {

    public static boolean isHuawei() {
        // Honor counts as Huawei and so reports EMUI.
        return maker().equals("huawei") || maker().equals("honor");
    }

    public static boolean isMeizu() {
        return maker().equals("meizu");
    }

    public static boolean isXiaomi() {
        return maker().equals("xiaomi");
    }

    public static boolean isVivo() {
        return maker().equals("vivo");
    }

    public static boolean isOppo() {
        return maker().equals("oppo");
    }

    /**
     * EMUI, FLYME, MIUI, FUNTOUCH or COLOROS; any other maker is reported by its own name.
     */
    public static String getRomName() {
        if (isHuawei()) {
            return "EMUI";
        } else if (isMeizu()) {
            return "FLYME";
        } else if (isXiaomi()) {
            return "MIUI";
        } else if (isVivo()) {
            return "FUNTOUCH";
        } else if (isOppo()) {
            return "COLOROS";
        }
        // The raw name, case unchanged; null when Build.MANUFACTURER is null.
        return Build.MANUFACTURER;
    }

    private static String maker() {
        // Locale.ROOT keeps lowercasing locale-independent, e.g. "XIAOMI" under a Turkish locale;
        // a null maker matches nothing.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
