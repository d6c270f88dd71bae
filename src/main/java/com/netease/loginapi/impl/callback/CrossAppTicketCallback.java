package com.netease.loginapi.impl.callback;

/**
 * 以跨应用票据置换登录：保存 token、用户名与按 token 判断的账号类型。
 */
public class CrossAppTicketCallback extends ExchangeTokenCallback {
}
