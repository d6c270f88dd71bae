/*
 * Adds an int "type" after the parent has checked and appended "mobile", so the request holds
 * mobile, then type.
 */
package com.netease.loginapi.library.vo;

/**
 * 注册手机号邮箱时获取短信验证码的参数。
 */
public class MobileMailRegisterSmsParams extends AquireSmsCodeParams {
    private transient int type;

    public MobileMailRegisterSmsParams(String mobile, int type) {
        super(mobile);
        this.type = type;
    }

    @Override
    public void onPreSerialize() {
        // Runs first so that the map is cleared and an empty number throws before type is added.
        super.onPreSerialize();
        appendParameter("type", type);
    }
}
