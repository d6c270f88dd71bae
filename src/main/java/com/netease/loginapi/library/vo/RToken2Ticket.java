/*
 * Plain holder for the ticket returned by a token exchange.
 */
package com.netease.loginapi.library.vo;

/**
 * token 置换的网页登录票据。
 */
public class RToken2Ticket {
    public String ticket;
}
