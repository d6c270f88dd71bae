package com.netease.loginapi.impl.callback;

/**
 * 短信验证码登录：与手机账号登录一样保存 token、用户名、手机号与账号类型。
 */
public class VertifySmsCodeCallback extends MobileAccountCallback {
}
