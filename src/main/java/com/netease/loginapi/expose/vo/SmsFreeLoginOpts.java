package com.netease.loginapi.expose.vo;

/**
 * 免短信（运营商）登录的选项。
 */
public class SmsFreeLoginOpts {
    /** 运营商，为空时由服务器按号码判断 */
    public String operator;
}
