package com.netease.loginapi.library.vo;

/**
 * token 置换的手机安全中心票据。
 */
public class RToken2Ticket4Masc extends RToken2Ticket {
}
