package com.netease.loginapi.library.vo;

/**
 * 三方授权置换 URS token 的结果。
 */
public class RExchangeOauthToken {
    public String token;
    public String username;
    /** 三方 SDK 给出的原始授权对象，由回调填入 */
    public transient Object oauthToken;
}
