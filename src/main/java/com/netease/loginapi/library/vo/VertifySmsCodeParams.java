/*
 * Request parameters for SMS code login. The request is refused with INVALID_PARAM when the code
 * or the mobile is empty. Otherwise "mobile" is sent, followed by the code under the name
 * "smsCode".
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 短信验证码登录的参数：收到验证码的手机号与验证码。
 */
public class VertifySmsCodeParams extends BaseRequest {
    private transient String code;
    private transient String mobile;

    public VertifySmsCodeParams(String code, String mobile, LoginOptions loginOpts) {
        this.code = code;
        this.mobile = mobile;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(code, mobile)) {
            tellInvalidParam("手机号或验证码为空");
        }
        // The mobile goes first, and the LinkedHashMap keeps that order.
        appendParameter("mobile", mobile);
        appendParameter("smsCode", code);
    }
}
