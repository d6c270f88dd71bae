/*
 * Passes the type and AuthAccessToken straight to TokenExchangeRequest without adding anything.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.AuthAccessToken;

/**
 * 以三方授权置换 URS token 的参数。
 */
public class ExchangeOauthTokenParams extends TokenExchangeRequest {

    public ExchangeOauthTokenParams(int type, AuthAccessToken at) {
        super(type, at);
    }
}
