package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 注册手机号邮箱时获取短信验证码的参数。
 */
public class MobileMailRegisterSmsParams extends BaseRequest {
    private transient String mobile;
    private transient int type;

    public MobileMailRegisterSmsParams(String mobile, int type) {
        this.mobile = mobile;
        this.type = type;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(mobile)) {
            tellInvalidParam("手机号为空");
        }
        appendParameter("mobile", mobile);
        appendParameter("type", type);
    }
}
