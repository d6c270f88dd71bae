/*
 * Plain holder for the token, username and mobile number of an SMS-free login.
 */
package com.netease.loginapi.library.vo;

/**
 * 免短信登录的结果。
 */
public class RSmsFreeLogin {
    public String token;
    public String username;
    public String mobile;
}
