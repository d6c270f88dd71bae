package com.netease.bugo.sdk.auth;

import android.text.TextUtils;

import com.netease.bugo.sdk.provider.SdkProvider;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Sends WeChat authorization requests; WXEntryActivity hands the answer to the callback kept
 * here.
 */
public class WxAuthorizer {
    private String appId;
    /**
     * Only one pending callback is kept. A second authorize replaces the first.
     */
    private LuaCallback callback;

    public WxAuthorizer(String appId) {
        this.appId = appId;
    }

    /**
     * Returns null when the request went out, otherwise why it did not.
     */
    public String authorize(String state, LuaCallback callback) {
        IWXAPI api = SdkProvider.getInstance().getApi();
        // An empty app id and a missing API both count as WeChat not configured.
        if (TextUtils.isEmpty(appId) || api == null) {
            return "未配置微信";
        }
        if (!api.isWXAppInstalled()) {
            return "请先安装微信应用";
        }
        // Kept before sending: the answer may arrive before sendReq returns.
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for user-info permission. state comes back unchanged with the answer.
        req.scope = "snsapi_userinfo";
        req.state = state;
        if (!api.sendReq(req)) {
            // Cleared when the send fails, so no answer can reach a request that never went out.
            this.callback = null;
            return "微信授权请求失败";
        }
        return null;
    }

    public LuaCallback getCallback() {
        return callback;
    }
}
