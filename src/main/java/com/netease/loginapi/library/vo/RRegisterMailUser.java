/*
 * Plain holder for the username of a newly registered mail account.
 */
package com.netease.loginapi.library.vo;

/**
 * 注册邮箱账号的结果。
 */
public class RRegisterMailUser {
    public String username;
}
