package com.netease.loginapi.library.vo;

/**
 * 注销的结果。
 */
public class RLogout {

}
