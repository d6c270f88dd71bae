/*
 * Request parameters for SMS-free login: the operator token, plus an "operator" value from the
 * options only when one is set. Nothing is validated here, and a null token is simply left out.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.SmsFreeLoginOpts;
import com.netease.loginapi.library.BaseRequest;

/**
 * 免短信登录的参数：运营商取号所得的 token 与选项。
 */
public class SmsFreeLoginParams extends BaseRequest {
    private transient String token;
    private transient SmsFreeLoginOpts opts;

    public SmsFreeLoginParams(String token, SmsFreeLoginOpts opts) {
        this.token = token;
        this.opts = opts;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        appendParameter("token", token);
        // opts is read without a check, so it must be non-null when the request is serialized.
        if (opts.operator != null) {
            appendParameter("operator", opts.operator);
        }
    }
}
