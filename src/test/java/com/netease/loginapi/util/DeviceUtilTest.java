/*
 * Checks DeviceUtil against Robolectric's shadowed settings, permissions and network services. The
 * device id is SHA-1 of the Android id plus the model, computed once into a static cache.
 * Permission checks need every permission granted, and the network type comes from the active
 * network's type name first, then from the telephony network type.
 */
package com.netease.loginapi.util;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsSha1OfAndroidIdAndModelComputedOnce() throws Exception {
        // Clearing the static cache makes this test compute the id from the Android id it sets,
        // not return one left from an earlier run.
        ReflectionHelpers.setStaticField(DeviceUtil.class, "cachedDeviceId", null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // BigInteger with signum 1 reads the digest as unsigned, and toString(16) drops leading
        // zero digits, so a digest starting 0x0a gives an id starting "a".
        String expected = new BigInteger(1, MessageDigest.getInstance("SHA-1")
                .digest(("a1b2c3" + Build.MODEL).getBytes("UTF-8"))).toString(16);
        assertEquals(expected, DeviceUtil.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // The Android id changed but the cached id is returned unchanged.
        assertEquals(expected, DeviceUtil.getDeviceId(app));
        // A null input digests to the empty string.
        assertEquals("", DeviceUtil.digestSha1(null));
    }

    @Test
    public void permissionsMustAllBeGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertTrue(DeviceUtil.hasPermissions(app, Manifest.permission.ACCESS_NETWORK_STATE));
        // One missing permission makes the whole check false.
        assertFalse(DeviceUtil.hasPermissions(app, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE));
        // READ_PHONE_STATE is not granted here, and the IMEI comes back empty.
        assertEquals("", DeviceUtil.getImei(app));
    }

    @Test
    public void networkTypeIsWifiFirstThenTheRadioGeneration() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow NetworkInfo has no type name of its own, so it is set by reflection. The
        // reported type is that name, "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", DeviceUtil.getNetworkType2(app));
        // With no active network, the result falls back to the telephony type: LTE maps to "4G"
        // and EDGE to "2G".
        shadowOf(cm).setActiveNetworkInfo(null);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(app.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", DeviceUtil.getNetworkType2(app));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", DeviceUtil.getNetworkType2(app));
    }
}
