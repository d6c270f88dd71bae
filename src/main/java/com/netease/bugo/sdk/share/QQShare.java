/*
 * Shares to QQ by holding a Tencent SDK instance and forwarding image and link shares to
 * QQShareActivity. init must run first, because isAvailable needs both that instance and an
 * installed QQ client. The listener is only stored here so other code can fetch it through
 * getListener.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.QQShareActivity;
import com.tencent.tauth.Tencent;

import java.util.List;

public class QQShare implements ShareHandler {
    private Tencent tencent;
    private String appId;
    private ResultCallback listener;

    /**
     * Scans every installed package for either of two QQ package names, ignoring case, and logs
     * each package it checks; returns false when the list is null or nothing matches.
     */
    public static boolean isQQInstalled(Context context) {
        PackageManager pm= context.getPackageManager();
        List<PackageInfo> pgList=pm.getInstalledPackages(0);
        if(pgList!=null)
        {
            for(int j=0;j<pgList.size();j++)
            {
                String pg=pgList.get(j).packageName;
                Log.v("share","share:"+pg+"=>"+pgList.get(j).applicationInfo.name);
                if (pg.equalsIgnoreCase("com.tencent.qqlite") || pg.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void shareImage(Activity context, String imagePath) {
        QQShareActivity.shareImage(context, imagePath);
    }

    @Override
    public void shareLink(Activity context, String title, String text, String linkUrl, String imagePath) {
        QQShareActivity.shareLink(context, title, text, linkUrl, imagePath);
    }

    @Override
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean isAvailable() {
        return tencent != null && isQQInstalled(BugoSDK.getInstance().getContext());
    }



    /**
     * Builds the Tencent instance from the configured QQ app id on the SDK context, and always
     * returns true.
     */
    public boolean init(BugoConfig config) {
        appId = config.getQQAppId();
        tencent = Tencent.createInstance(appId, BugoSDK.getInstance().getContext());
        return true;
    }


    @Override
    public ResultCallback getListener() {
        return listener;
    }

    @Override
    public Object getApi() {
        return tencent;
    }
}
