package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 注销的参数。
 */
public class LogoutParams extends BaseRequest {
    private transient String token;

    public LogoutParams(String token) {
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
