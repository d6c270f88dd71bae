package com.netease.loginapi.library.vo;

/**
 * 以其他应用的 token 置换本应用 token 的结果。
 */
public class RExchangeToken {
    /**
     * RExchangeTokenByCrossAppTicket extends this, so ExchangeTokenCallback saves its fields too.
     */
    public String token;
    public String username;
}
