/*
 * Handles a third-party authorization exchange. An RExchangeOauthToken result has its token and
 * username saved through LoginCallback.saveLogin, with the account type NEConfig derives from that
 * token. The authorization object given to the constructor is then attached to that result. Any
 * other result type is ignored.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RExchangeOauthToken;

/**
 * 三方授权置换登录：保存 token、用户名与按 token 判断的账号类型，并把三方的原始授权对象随结果交回。
 */
public class ExchangeOauthTokenCallback extends ResultHandler {
    private Object oauthToken;

    public ExchangeOauthTokenCallback(Object oauthToken) {
        this.oauthToken = oauthToken;
    }

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        if (result instanceof RExchangeOauthToken) {
            RExchangeOauthToken login = (RExchangeOauthToken) result;
            LoginCallback.saveLogin(login.token, login.username, NEConfig.getAccountTypeByToken(login.token));
            // Set after saving, so the result object itself carries the caller's original
            // authorization object.
            login.oauthToken = oauthToken;
        }
        return false;
    }
}
