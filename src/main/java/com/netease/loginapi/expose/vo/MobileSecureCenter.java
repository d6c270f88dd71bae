package com.netease.loginapi.expose.vo;

/**
 * 手机安全中心的地址。
 */
public class MobileSecureCenter {
    private String url;

    public MobileSecureCenter(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
