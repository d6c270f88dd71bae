/*
 * Collects device and network facts: a hashed, cached device id, telephony and Wi-Fi identifiers,
 * last known location, screen size, app version, and emulator and root heuristics. Many getters
 * first call hasPermissions, which needs both the SDK-level grant from SdkPermissionManager and
 * the runtime grant from PackageManager. They also catch exceptions, so callers get an empty
 * string, null or false instead of a throw. getDeviceId falls back on getImei and then
 * getWifiMacAddress, and keeps its hash in a static field for the rest of the process.
 */
package com.netease.loginapi.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.loginapi.expose.SdkPermissionManager;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * 获取设备信息工具类
 *
 */
@SuppressLint("MissingPermission")
public class DeviceUtil {

    private static LocationManager locationManager;

    /**
     * Null until getDeviceId first succeeds; empty outcomes are not cached, so later calls try
     * again.
     */
    private static String cachedDeviceId;

    private static final String LOG_TAG = "DeviceUtil";

    private static final long FIVE_MINUTES_MILLIS = 300000L;

    /**
     * The wifi and unknown codes sit apart from the NET_TYPE values, which are compared with
     * TelephonyManager.getNetworkType() results in getNetworkLabel.
     */
    public static final int TYPE_WIFI = -1;
    public static final int TYPE_UNKNOWN = 0;
    public static final int NET_TYPE_1 = 1;
    public static final int NET_TYPE_2 = 2;
    public static final int NET_TYPE_3 = 3;
    public static final int NET_TYPE_4 = 4;
    public static final int NET_TYPE_5 = 5;
    public static final int NET_TYPE_6 = 6;
    public static final int NET_TYPE_7 = 7;
    public static final int NET_TYPE_8 = 8;
    public static final int NET_TYPE_9 = 9;
    public static final int NET_TYPE_10 = 10;
    public static final int NET_TYPE_11 = 11;
    public static final int NET_TYPE_12 = 12;
    public static final int NET_TYPE_13 = 13;
    public static final int NET_TYPE_14 = 14;
    public static final int NET_TYPE_15 = 15;
    public static final int NET_TYPE_16 = 16;


    public static final String NET_LABEL_UNKNOWN = "UNKNOWN";

    public static final String NET_LABEL_2G = "2G";

    public static final String NET_LABEL_3G = "3G";

    public static final String NET_LABEL_4G = "4G";

    public static final String NET_LABEL_WIFI = "WIFI";

    /**
     * Maps a code to a generation label. For example, 13 gives "4G", 5 gives "3G", -1 gives
     * "WIFI", and an unlisted 20 gives "UNKNOWN_20".
     */
    private static String getNetworkLabel(int networkType) {
        switch (networkType){
            case TYPE_WIFI:
                return NET_LABEL_WIFI;
            case TYPE_UNKNOWN:
                return NET_LABEL_UNKNOWN;
            case NET_TYPE_1:
            case NET_TYPE_2:
            case NET_TYPE_4:
            case NET_TYPE_7:
            case NET_TYPE_11:
            case NET_TYPE_16:
                return NET_LABEL_2G;
            case NET_TYPE_3:
            case NET_TYPE_5:
            case NET_TYPE_6:
            case NET_TYPE_8:
            case NET_TYPE_9:
            case NET_TYPE_10:
            case NET_TYPE_12:
            case NET_TYPE_14:
            case NET_TYPE_15:
                return NET_LABEL_3G;
            case NET_TYPE_13:
                return NET_LABEL_4G;
            default:
                return "UNKNOWN_"+networkType;
        }
    }

    public static String getDeviceId(Context context) {
        // With a null context and nothing cached, this skips the lookup and returns the null
        // cache. Once cached, the context is ignored.
        if (null != context && cachedDeviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID, or one equal to INVALID_ANDROID_ID ignoring case, is replaced
            // by the IMEI or MAC fallback.
            if (TextUtils.isEmpty(id) || INVALID_ANDROID_ID.equalsIgnoreCase(id)) {
                id = getFallbackId(context);
            }

            if (TextUtils.isEmpty(id)) {
                return "";
            }

            // The model string is appended before hashing, so the same id on two models gives
            // different hashes.
            String hashedId = digestSha1(id + getModel());
            if (null == hashedId) {
                return "";
            }

            cachedDeviceId = hashedId;
        }

        return cachedDeviceId;
    }


    /**
     * "SHA" selects SHA-1. The digest is read as a positive BigInteger and printed in lowercase
     * hex without leading zeros, so a digest starting with 0x0a prints as "a…" and can be shorter
     * than 40 characters. A null value or any digest failure yields "".
     */
    public static String digestSha1(String value) {
        String result = "";
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA");
            byte[] out = sha1.digest(value.getBytes("UTF-8"));
            BigInteger bi = new BigInteger(1, out);
            result = bi.toString(16);
        } catch (Exception ignored) {
        }
        return result;
    }

 public static boolean hasPermissions(Context context,boolean self,String... permissions) {
        // With self true the SDK-level check is skipped and only PackageManager grants count.
        // Every listed permission must be granted, and a null array skips the PackageManager loop.
        if(!self && !SdkPermissionManager.hasPermission(permissions)){
            return false;
        }
        String pkgName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        if (permissions != null) {
            for (String permission : permissions) {
                if (pm.checkPermission(permission, pkgName) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

	public static boolean hasPermissions(Context context, String... permissions) {
		// This form always applies the SDK-level check.
		return hasPermissions(context, false, permissions);
	}
    public static String getImei(Context context) {
        String deviceId = "";
        try {
            // Without READ_PHONE_STATE, with no telephony service, or on any exception, deviceId
            // stays "".
            if (hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) { // NOSONAR
        }
        return Commons.stringNotNull(deviceId);
    }

    /**
     * Returns true as soon as any Build-field heuristic matches, and false if reading a field
     * throws, for example on a null value.
     */
    public static boolean isEmulator() {
        try {
            // 基于build信息判断
            boolean checkResult = Build.FINGERPRINT.startsWith("generic")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.toLowerCase().contains("droid4x")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HARDWARE.equals("goldfish")
                    || Build.HARDWARE.equals("vbox86")
                    || Build.PRODUCT.equals("sdk")
                    || Build.PRODUCT.equals("google_sdk")
                    || Build.PRODUCT.equals("sdk_x86")
                    || Build.PRODUCT.equals("vbox86p")
                    || Build.BOARD.toLowerCase().contains("nox")
                    || Build.BOOTLOADER.toLowerCase().contains("nox")
                    || Build.HARDWARE.toLowerCase().contains("nox")
                    || Build.PRODUCT.toLowerCase().contains("nox")
                    || Build.SERIAL.toLowerCase().contains("nox");

            if (checkResult) return true;
            // Both brand and device must start with "generic" for this check to match.
            checkResult |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
            if (checkResult) return true;
            checkResult |= "google_sdk".equals(Build.PRODUCT);
            return checkResult;
        } catch (Exception e) {
            return false;
        }
    }


    public static Location getLastKnownLocation(Context context) {
        try {
            // Either fine or coarse location permission is enough.
            if (hasPermissions(context, new String[] {"android.permission.ACCESS_FINE_LOCATION"}) || hasPermissions(context, new String[] {"android.permission.ACCESS_COARSE_LOCATION"})) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                String provider = null;
                // Only enabled providers are listed. GPS is preferred over network, and the method
                // returns null when neither is enabled or no fix is cached.
                List<String> providers = locationManager.getProviders(true);
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else {
                    return null;
                }
                Location lastLocation = locationManager.getLastKnownLocation(provider);
                if (lastLocation != null) {
                    return lastLocation;
                }
            }
        } catch (Exception e) { // NOSONAR
        }
        return null;
    }

    public static String getModelName() {
          // Spaces are removed, so "Pixel 7" becomes "Pixel7".
          return android.os.Build.MODEL.replace(" ","");
    }

    public static String getOsName() {
        return "android";
    }

    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        try {
            // The lookup is attempted only below API 23 (Marshmallow); on later versions the
            // method returns without querying Wi-Fi.
            if (null != context && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (hasPermissions(context, new String[]{"android.permission.ACCESS_WIFI_STATE"})) {
                    WifiManager wm = (WifiManager) context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wi = wm.getConnectionInfo();
                    if (null != wi) {
                        macAddress = wi.getMacAddress();
                    }
                }
            }
        } catch (Exception e) { // NOSONAR
        }
        return Commons.stringNotNull(macAddress);
    }

    public static String getSdkVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    public static String getImeiSafe(Context context) {
        try {
            return getImei(context);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" without READ_PHONE_STATE, but null if the lookup throws.
     */
    public static String getImsi(Context context) {
        String IMSI = "";
        try {
            if (hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                IMSI = tm.getSubscriberId();
            }
        } catch (Exception e) {
            IMSI = null;

        }
        return IMSI;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Unlike the other identifier getters, this reads ANDROID_ID without any permission
            // check.
            androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) { // NOSONAR
        }

        return Commons.stringNotNull(androidId);
    }


    public static String getWifiBssid(Context context) {
        String bssid = "";
        try {
            if (hasPermissions(context, new String[] {"android.permission.ACCESS_WIFI_STATE"})) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                bssid = wifiInfo.getBSSID();
            }
        } catch (Exception e) { // NOSONAR
        }

        return Commons.stringNotNull(bssid);
    }

    public static final String INVALID_ANDROID_ID = "9774d56d682e549c";

    /**
     * Order of preference: IMEI first, then the Wi-Fi MAC, then "".
     */
    private static String getFallbackId(Context context) {
        String deviceId = getImei(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String macAddress = getWifiMacAddress(context);
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        return "";
    }

    private static String getPhoneTypeLabel(Context context) {
        String phoneType = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // PHONE_TYPE_NONE gives "PAD" and any other type gives "Mobile". A missing telephony
            // service throws and leaves "".
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                phoneType = "PAD";
            } else {
                phoneType = "Mobile";
            }
        } catch (Exception ignored) {
        }
        return phoneType;
    }

    public static String getIpAddress2(Context context) {
        final String DEFAULT_IP = "";
        try {
            if (hasPermissions(context, new String[] {"android.permission.ACCESS_WIFI_STATE"})) {
                WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                InetAddress inetAddress = InetAddress.getByName(String.format(Locale.getDefault(), "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff)));
                return inetAddress.getHostAddress();
            }
        } catch (UnknownHostException unused) {
        }
        return DEFAULT_IP;
    }

    private static final int DEFAULT_LIMIT = 100;

    /**
     * 获取APP版本号
     *
     */
    public static String getAppVersionName(Context context) {
        // "?" survives a NameNotFoundException because it is not empty; a null or empty
        // versionName becomes "NoVersion".
        String versionName = "?";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (TextUtils.isEmpty(versionName)) {
            versionName = "NoVersion";
        }
        return versionName;
    }

    public static String getScreenResolution(Context context) {
        if (null == context) {
            return "";
        }
        String resolution = "";
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (null != windowMgr) {
            windowMgr.getDefaultDisplay().getMetrics(dm);
            // Formatted as width*height in pixels, for example "1080*2340".
            resolution = dm.widthPixels + "*" + dm.heightPixels;
        }
        return resolution;
    }

    public static boolean isRooted(Context context) {
        // True if an su file exists in any of these five directories.
        String[] paths = { "/system/bin/", "/system/xbin/",
                "/system/sbin/", "/sbin/", "/vendor/bin/" };
        try {
            for (String path : paths) {
                if (new File(path + "su").exists()) {
                    return true;
                }
            }
        } catch (Exception e) { // NOSONAR
        }

        return false;
    }

    public static String getSimOperatorName2(Context context) {
        String operatorName;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = tm.getSimOperatorName();
        } catch (Exception e) {
            operatorName = "";
        }
        return Commons.stringNotNull(operatorName);
    }

    public static String getBluetoothName(Context context) {
        String bn;
        try {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            // Returns "" when there is no adapter or when the call throws any Throwable, such as a
            // missing-permission error.
            bn = ba != null ? ba.getName() : "";
        } catch (Throwable e) {
            bn = "";
        }

        return bn != null ? bn : "";
    }


    private static boolean isWifiConnected(Context context) {
        try {
            if (hasPermissions(context, new String[] {"android.permission.ACCESS_NETWORK_STATE"})) {
                ConnectivityManager cm = (ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network throws here; the exception is caught and the method
                // returns false.
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni.getTypeName().equals("WIFI")) {
                    return true;
                }
            }
        } catch (Exception e) { // NOSONAR
        }

        return false;
    }

	public static String getNetworkType2(Context context) {
		// Wi-Fi wins. Otherwise the telephony network-type code is mapped, and if telephony is
		// unavailable the result is "UNKNOWN".
		if (isWifiConnected(context)) {
			return getNetworkLabel(TYPE_WIFI);
		}
		try {
			TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
			    return getNetworkLabel(telephonyManager.getNetworkType()) ;
			}
		} catch (Exception e) {
		}
		return getNetworkLabel(TYPE_UNKNOWN);
	}

    public static synchronized boolean isNetworkAvailable(Context context) {
        // Without ACCESS_NETWORK_STATE the network is assumed to be available.
        if (!hasPermissions(context, new String[] {"android.permission.ACCESS_NETWORK_STATE"})) {
            return true;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (null == activeNetworkInfo) {
            return false;
        }
        if (activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static String getModel() {
        // Returns the raw model, spaces included, unlike getModelName.
        return Build.MODEL;
    }

}
