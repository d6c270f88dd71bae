/*
 * Reuses CheckTokenParams unchanged: the same check and the same "token" parameter.
 */
package com.netease.loginapi.library.vo;

/**
 * 手机账号 token 校验的参数。
 */
public class CheckMobileTokenParams extends CheckTokenParams {

    public CheckMobileTokenParams(String token) {
        super(token);
    }
}
