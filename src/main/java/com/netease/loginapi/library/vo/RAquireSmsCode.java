/*
 * Holds the mobile number and the code's validity period in seconds.
 */
package com.netease.loginapi.library.vo;

/**
 * 获取短信验证码的结果；411 表示验证码已发送过、仍然有效。
 */
public class RAquireSmsCode {
    public String mobile;
    /** 验证码的有效期，秒 */
    public int expire;
}
