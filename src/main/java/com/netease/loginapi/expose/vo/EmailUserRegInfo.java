package com.netease.loginapi.expose.vo;

/**
 * 注册邮箱账号所需的信息；短信验证码由 aquireSmsCode(8, mobile) 取得。
 */
public class EmailUserRegInfo {
    private String username;
    private String password;
    private String mobile;
    private String smsCode;

    public EmailUserRegInfo(String username, String password, String mobile, String smsCode) {
        this.username = username;
        this.password = password;
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
