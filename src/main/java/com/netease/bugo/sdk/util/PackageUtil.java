package com.netease.bugo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Installed apps and the app-market pages of an app.
 */
public class PackageUtil {

    /** The app store of the readboy channel. */
    private static final String CHANNEL_MARKET = "cn.dream.android.appstore";

    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // On newer Android only packages visible to this app are listed.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in the channel's own store; false when that store cannot show it.
     */
    public static boolean openChannelMarket(Context context, String cpId, String pkgName) {
        return openMarketPage(context, cpId, pkgName, CHANNEL_MARKET);
    }

    /**
     * Opens the app's page in a market: with romMarketOnly, only in the phone maker's own market.
     * False when no such market can show it.
     */
    public static boolean openMarket(Context context, String cpId, String pkgName, boolean romMarketOnly) {
        String market = null;
        if (romMarketOnly) {
            market = romMarket();
            // A maker with no known market gives false.
            if (market == null) {
                return false;
            }
        }
        return openMarketPage(context, cpId, pkgName, market);
    }

    private static String romMarket() {
        // Honor devices use the Huawei market too.
        if (RomUtil.isHuawei()) {
            return "com.huawei.appmarket";
        } else if (RomUtil.isMeizu()) {
            return "com.meizu.mstore";
        } else if (RomUtil.isXiaomi()) {
            return "com.xiaomi.market";
        } else if (RomUtil.isVivo()) {
            return "com.bbk.appstore";
        } else if (RomUtil.isOppo()) {
            return "com.oppo.market";
        }
        return null;
    }

    private static boolean openMarketPage(Context context, String cpId, String pkgName, String market) {
        // pkgName goes into the url as it is.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        if (market != null) {
            intent.setPackage(market);
        }
        // Checking first avoids ActivityNotFoundException when nothing handles the url.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // Always added, since context may be no activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // cpId is only logged.
        Log.v("market", "打开应用市场 cpId=" + cpId + " market=" + market);
        return true;
    }
}
