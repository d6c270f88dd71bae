/*
 * Passes the mobile number as the user name, so "username" carries the number and the same check
 * and hashing apply.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.LoginOptions;

/**
 * 手机账号密码登录的参数：以手机号为用户名，密码的发送方式同邮箱账号登录。
 */
public class MobilePasswordLoginParams extends LoginParams {

    public MobilePasswordLoginParams(String mobile, String password, LoginOptions loginOpts) {
        super(mobile, password, loginOpts);
    }
}
