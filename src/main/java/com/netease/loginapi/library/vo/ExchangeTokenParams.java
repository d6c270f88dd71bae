package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 以其他应用的 token 置换本应用 token 的参数。
 */
public class ExchangeTokenParams extends BaseRequest {
    private transient String token;

    public ExchangeTokenParams(String token) {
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
