package com.netease.loginapi.library.vo;

/**
 * 邮箱账号 token 校验的结果。
 */
public class RCheckToken {
    public String username;
}
