/*
 * Fixes the exchange type at 0 and wraps the Alipay auth info in an AuthAccessToken with a null
 * second argument.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.AuthAccessToken;

/**
 * 以支付宝授权信息（授权码方式，类型 0）置换 URS token 的参数。
 */
public class ExchangeAlipayTokenParams extends TokenExchangeRequest {

    public ExchangeAlipayTokenParams(String alipayAuthInfo) {
        super(0, new AuthAccessToken(alipayAuthInfo, null));
    }
}
