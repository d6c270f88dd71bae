package com.netease.loginapi.library.vo;

/**
 * 以其他应用的 token 置换本应用 token 的参数。
 */
public class ExchangeTokenParams extends CheckTokenParams {

    public ExchangeTokenParams(String token) {
        // Same token check and parameter as CheckTokenParams.
        super(token);
    }
}
