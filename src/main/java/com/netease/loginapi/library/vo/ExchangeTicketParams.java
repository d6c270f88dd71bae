/*
 * Reuses CheckTokenParams unchanged: the same check and the same "token" parameter.
 */
package com.netease.loginapi.library.vo;

/**
 * 以 token 置换票据的参数。
 */
public class ExchangeTicketParams extends CheckTokenParams {

    public ExchangeTicketParams(String token) {
        super(token);
    }
}
