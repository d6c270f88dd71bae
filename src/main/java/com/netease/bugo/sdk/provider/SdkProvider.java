/*
 * Keeps a single WeChat api object, created and registered by init and dropped by release; getApi
 * returns null before init and after release.
 */
package com.netease.bugo.sdk.provider;

import com.netease.bugo.sdk.open.BugoConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The one holder of the WeChat api, made for the config's WeChat id.
 */
public class SdkProvider {
    private static SdkProvider instance = new SdkProvider();

    public static SdkProvider getInstance() {
        return instance;
    }

    private IWXAPI api;

    private SdkProvider() {
    }

    public void init(BugoConfig config) {
        // A second init replaces the api with a fresh one.
        api = WXAPIFactory.createWXAPI(config.getAppContext(), config.getWechatAppId(), true);
        api.registerApp(config.getWechatAppId());
    }

    public void release() {
        api = null;
    }

    public IWXAPI getApi() {
        return api;
    }
}
