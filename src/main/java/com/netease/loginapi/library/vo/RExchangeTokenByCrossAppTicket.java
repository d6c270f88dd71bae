package com.netease.loginapi.library.vo;

/**
 * 以跨应用票据置换 token 的结果。
 */
public class RExchangeTokenByCrossAppTicket {
    public String token;
    public String username;
}
