package com.netease.loginapi.expose.vo;

/**
 * 刷新 token 时服务器下发的新 id、key 与 token。
 */
public class NewToken {
    private String id;
    private String key;
    private String token;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
