/*
 * Request parameters for registering either an email account, which has a username, or a mobile
 * mail address, which has none. In both cases password, mobile and SMS code are required, and the
 * request is refused with INVALID_PARAM if any of them is empty.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 注册邮箱账号或手机号邮箱的参数。
 */
public class RegisterMailUserParams extends BaseRequest {
    private transient String username;
    private transient String password;
    private transient String mobile;
    private transient String smsCode;

    public RegisterMailUserParams(EmailUserRegInfo info) {
        username = info.getUsername();
        password = info.getPassword();
        mobile = info.getMobile();
        smsCode = info.getSmsCode();
    }

    /**
     * Leaves username null, which keeps the "username" parameter out of the request.
     */
    public RegisterMailUserParams(MobileUserRegInfo info) {
        password = info.getPassword();
        mobile = info.getMobile();
        smsCode = info.getSmsCode();
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(password, mobile, smsCode)) {
            tellInvalidParam("密码、手机号或验证码为空");
        }
        // Parameters are appended as username, password, mobile, smsCode, and the LinkedHashMap
        // keeps that order.
        if (username != null) {
            appendParameter("username", username);
        }
        appendParameter("password", password);
        appendParameter("mobile", mobile);
        appendParameter("smsCode", smsCode);
    }
}
