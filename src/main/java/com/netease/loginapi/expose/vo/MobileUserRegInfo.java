package com.netease.loginapi.expose.vo;

/**
 * 注册手机号邮箱所需的信息；短信验证码由 acquireSmsCode4MobileMailRegister 取得。
 */
public class MobileUserRegInfo {
    private String mobile;
    private String password;
    private String smsCode;

    public MobileUserRegInfo(String mobile, String password, String smsCode) {
        this.mobile = mobile;
        this.password = password;
        this.smsCode = smsCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
