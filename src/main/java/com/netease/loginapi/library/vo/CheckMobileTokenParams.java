package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 手机账号 token 校验的参数。
 */
public class CheckMobileTokenParams extends BaseRequest {
    private transient String token;

    public CheckMobileTokenParams(String token) {
        this.token = token;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(token)) {
            tellInvalidParam("token为空");
        }
        appendParameter("token", token);
    }
}
