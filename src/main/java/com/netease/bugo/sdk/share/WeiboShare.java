/*
 * Shares to Weibo by creating and registering a Weibo share API from the configured app id, and
 * forwards image and link shares to WeiboShareActivity. isAvailable depends only on the Weibo
 * client being installed, not on init having run.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.WeiboShareActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.List;

public class WeiboShare implements ShareHandler {

    private String appId;
    private IWeiboShareAPI api;
    private ResultCallback listener;

    /**
     * Looks for the exact, case-sensitive package name com.sina.weibo among all installed
     * packages; returns false when nothing matches or the list is null.
     */
    public static boolean isWeiboInstalled(Context context) {
        PackageManager pm= context.getPackageManager();
        List<PackageInfo> pgList=pm.getInstalledPackages(0);
        if(pgList!=null)
        {
            for(int j=0;j<pgList.size();j++)
            {
                String pg=pgList.get(j).packageName;
                if (pg.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void shareImage(Activity context, String imagePath) {
        WeiboShareActivity.shareImage(context, imagePath);
    }

    @Override
    public void shareLink(Activity context, String title, String text, String linkUrl, String imagePath) {
        WeiboShareActivity.shareLink(context, title, text, linkUrl, imagePath);
    }

    @Override
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean isAvailable() {
        return isWeiboInstalled(BugoSDK.getInstance().getContext());
    }



    /**
     * Creates the API on the SDK context, registers the app with Weibo and turns on the Weibo
     * SDK's logging; always returns true.
     */
    public boolean init(BugoConfig config) {
        this.appId = config.getWeiboAppId();
        api = WeiboShareSDK.createWeiboAPI(BugoSDK.getInstance().getContext(), appId);
        api.registerApp();
        LogUtil.enableLog();
        return true;
    }


    @Override
    public ResultCallback getListener() {
        return listener;
    }

    @Override
    public Object getApi() {
        return api;
    }
}
