/*
 * Holds the refreshed token. newToken stays null when no refresh was needed, and the getter
 * returns it as is.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.NewToken;

/**
 * 刷新 token 的结果；无需刷新时没有新 token。
 */
public class RUpdateToken {
    public NewToken newToken;

    public NewToken getNewToken() {
        return newToken;
    }
}
