/*
 * Plain holder for the tickets text of accounts logged in on this device.
 */
package com.netease.loginapi.library.vo;

/**
 * 本机已登录账号的票据，供共享登录选择。
 */
public class RSSOTickets {
    public String tickets;
}
