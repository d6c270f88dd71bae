/*
 * Gathers device facts from several sources: PackageManager for this app's version,
 * Settings.Secure for the Android id, and ActivityManager for memory. CPU facts come from /proc
 * and /sys files, and screen facts from DisplayMetrics. The methods keep no state and do not
 * depend on each other's call order. gpuRenderer is a public field that nothing here sets. Read
 * failures become null or 0 instead of exceptions, except in getTotalRam, which calls the system
 * service with no guard.
 */
package com.netease.bugo.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * App version, screen and hardware facts that the SDK reports.
 */
public class ScreenUtils {

    /** The GPU renderer name, when one has been read from a GL context; else null. */
    public static String gpuRenderer;

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // An unreadable package gives 0, because the code is an int and cannot be null.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Total memory in bytes. */
    public static long getTotalRam(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /** The "Hardware" (or else "model name") line of /proc/cpuinfo; null when absent. */
    public static String getCpuName() {
        String name = null;
        try {
            // Each useful line of cpuinfo is a key, a colon and a value, e.g. "model name : X";
            // lines without a colon are skipped.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // A Hardware line always wins, even after a model name has been seen. A model name
                // is taken only while nothing has been found, so when there are several model name
                // lines (e.g. one per core), the first one is kept.
                if (key.equals("Hardware") || (name == null && key.equals("model name"))) {
                    name = line.substring(colon + 1).trim();
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Highest frequency of cpu0 in kHz; 0 when unknown. */
    public static long getCpuMaxFreq() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            reader.close();
            // The file holds one number in kHz, e.g. 1800000 for 1.8 GHz. A missing file, an empty
            // file (null line) or a bad number all end in the catch and give 0.
            return Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Screen size in pixels, "width*height". */
    public static String getScreens(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** Screen size in pixels with its density, "width*height@dpi". */
    public static String getScreenInfo(Context context) {
        // Example: a 1080 by 1920 screen at 480 dpi gives "1080*1920@480".
        return getScreens(context) + "@" + context.getResources().getDisplayMetrics().densityDpi;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which already holds the version name
            // and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
