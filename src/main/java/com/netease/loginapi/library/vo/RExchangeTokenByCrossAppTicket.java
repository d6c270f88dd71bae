package com.netease.loginapi.library.vo;

/**
 * 以跨应用票据置换 token 的结果。
 */
public class RExchangeTokenByCrossAppTicket extends RExchangeToken {
}
