package com.netease.loginapi.expose.vo;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 手机安全中心的地址配置：有 token 时以其置换的票据打开（已登录），否则以 SDK 的 id 打开。
 */
public class MobileSecureCenterUrlConfig {
    private String url;
    private String token;

    public MobileSecureCenterUrlConfig(String url, String token) {
        this.url = url;
        this.token = token;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public String getToken() {
        return token;
    }

    public String formatUnloginUrl(String id) {
        return Uri.parse(url).buildUpon().appendQueryParameter("id", id).build().toString();
    }

    public String formatLoginUrl(String ticket) {
        return Uri.parse(url).buildUpon().appendQueryParameter("ticket", ticket).build().toString();
    }
}
