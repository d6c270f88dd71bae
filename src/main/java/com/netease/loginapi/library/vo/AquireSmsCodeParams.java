/*
 * Request parameters for an SMS code. An empty mobile number is refused before sending; otherwise
 * it is appended as "mobile". Subclasses build on this step.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 获取短信验证码的参数。
 */
public class AquireSmsCodeParams extends BaseRequest {
    private transient String mobile;

    public AquireSmsCodeParams(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onPreSerialize() {
        // Clears values left by an earlier serialization before adding new ones.
        super.onPreSerialize();
        if (!Commons.notEmpty(mobile)) {
            // tellInvalidParam throws, so the append below runs only for a number that passed the
            // check.
            tellInvalidParam("手机号为空");
        }
        appendParameter("mobile", mobile);
    }
}
