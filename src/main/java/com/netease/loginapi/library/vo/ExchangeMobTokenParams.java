/*
 * Request parameters for exchanging third-party login info for a mobile-account token. Only the
 * info is required; when it is empty, the request is refused with INVALID_PARAM.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 以三方登录信息置换手机账号 token 的参数。
 */
public class ExchangeMobTokenParams extends BaseRequest {
    private transient int type;
    private transient String username;
    private transient String info;

    public ExchangeMobTokenParams(int type, String username, String info) {
        this.type = type;
        this.username = username;
        this.info = info;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(info)) {
            tellInvalidParam("三方登录信息为空");
        }
        // The int type is always sent, as "target"; a null username is left out by
        // appendParameter, and the info is sent as "access_token".
        appendParameter("target", type);
        appendParameter("username", username);
        appendParameter("access_token", info);
    }
}
