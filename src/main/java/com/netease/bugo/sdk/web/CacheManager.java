package com.netease.bugo.sdk.web;

import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;

/**
 * The cache directory of the SDK's web pages, under the app's cache.
 */
public class CacheManager {

    private static CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
    }

    public void init() {
        File dir = new File(BugoSDK.getInstance().getContext().getCacheDir(), "web");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("web", "无法创建网页缓存目录: " + dir);
        }
    }
}
