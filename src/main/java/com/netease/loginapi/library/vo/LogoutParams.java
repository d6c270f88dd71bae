/*
 * Reuses CheckTokenParams unchanged: the same check and the same "token" parameter.
 */
package com.netease.loginapi.library.vo;

/**
 * 注销的参数。
 */
public class LogoutParams extends CheckTokenParams {

    public LogoutParams(String token) {
        super(token);
    }
}
