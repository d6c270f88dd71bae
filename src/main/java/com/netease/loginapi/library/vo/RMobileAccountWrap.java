/*
 * Plain holder for the token, username and mobile number of a mobile-account result.
 */
package com.netease.loginapi.library.vo;

/**
 * 手机账号登录、注册、验证短信码与 token 校验的结果。
 */
public class RMobileAccountWrap {
    public String token;
    public String username;
    public String mobile;
}
