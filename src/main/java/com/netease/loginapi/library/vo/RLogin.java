/*
 * Plain holder for the token and username of an email login.
 */
package com.netease.loginapi.library.vo;

/**
 * 邮箱账号登录的结果。
 */
public class RLogin {
    public String token;
    public String username;
}
