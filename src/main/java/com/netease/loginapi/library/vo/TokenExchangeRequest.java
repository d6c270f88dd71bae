/*
 * Builds the request that exchanges a third-party access token. Before serialization,
 * onPreSerialize rethrows any error the AuthAccessToken carries, then rejects a missing or empty
 * access token. It then appends target=type, and either auth_code for type 0 or access_token plus
 * username, adding openid for type 13.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

public class TokenExchangeRequest extends BaseRequest {

    /** accessToken信息 */
    protected transient AuthAccessToken authAccessToken;
    /**
     * Sent as target, and also picks which credential parameters follow in onPreSerialize.
     */
    protected transient int type;

    public TokenExchangeRequest(int type, AuthAccessToken at) {
        authAccessToken = at;
        this.type = type;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();

        // The carried error is checked first, so a failed authorization surfaces before the
        // empty-token check.
        if (authAccessToken != null && authAccessToken.getError() != null) {
            throw authAccessToken.getError();
        }

        if (authAccessToken == null || !Commons.notEmpty(authAccessToken.getAccessToken())) {
            tellInvalidParam("用于置换token的accessToken为空");
        }

        appendParameter("target", type);
        // 0: 以授权码方式置换
        if (type == 0) {
            appendParameter("auth_code", authAccessToken.getAccessToken());
        } else {
            appendParameter("access_token", authAccessToken.getAccessToken());
            // Only non-zero types send the username.
            appendUsername();
            // 13: 微信登录，需要附带openid
            if (type == 13) {
                if (TextUtils.isEmpty(authAccessToken.getOpenId())) {
                    tellInvalidParam("微信登录的openid为空");
                }
                appendParameter("openid", authAccessToken.getOpenId());
            }
        }
    }
}
