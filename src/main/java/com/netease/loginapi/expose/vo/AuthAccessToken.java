package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.URSException;

/**
 * 三方登录授权所得的 accessToken（类型 0 时为授权码），用于置换 URS token。
 */
public class AuthAccessToken {
    private String accessToken;
    private String openId;
    private Object oauthTokenObject;
    private URSException error;

    /**
     * @param oauthTokenObject 三方 SDK 给出的原始授权对象，置换成功后随结果交回
     */
    public AuthAccessToken(String accessToken, String openId, Object oauthTokenObject) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.oauthTokenObject = oauthTokenObject;
    }

    /** 授权失败：置换时抛出该错误 */
    public AuthAccessToken(URSException error) {
        this.error = error;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }

    public URSException getError() {
        return error;
    }
}
