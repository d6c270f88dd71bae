package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 注册手机账号的信息，直接作为请求的参数发送；短信验证码由 aquireSmsCode(2, mobile) 取得。
 */
public class MobileRegisterInfo extends BaseRequest {
    private transient String mobile;
    private transient String smsCode;
    private transient String password;

    public MobileRegisterInfo(String mobile, String smsCode, String password) {
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.password = password;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(mobile, smsCode)) {
            tellInvalidParam("手机号或验证码为空");
        }
        appendParameter("mobile", mobile);
        appendParameter("smsCode", smsCode);
        if (password != null) {
            appendParameter("password", password);
        }
    }
}
