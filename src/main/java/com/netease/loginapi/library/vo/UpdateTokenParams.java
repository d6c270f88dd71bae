/*
 * Sends the token as "token" without any check; a null token is left out because appendParameter
 * skips null values.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;

/**
 * 刷新 token 的参数。
 */
public class UpdateTokenParams extends BaseRequest {
    private transient String token;

    public UpdateTokenParams(String token) {
        this.token = token;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        appendParameter("token", token);
    }
}
