/*
 * Saves login state from an RExchangeToken result through LoginCallback.saveLogin, with the
 * account type NEConfig derives from the token. CrossAppTicketCallback inherits this, and its
 * results match because RExchangeTokenByCrossAppTicket extends RExchangeToken.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RExchangeToken;

/**
 * 以其他应用的 token 置换登录：保存 token、用户名与按 token 判断的账号类型。
 */
public class ExchangeTokenCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        if (result instanceof RExchangeToken) {
            RExchangeToken login = (RExchangeToken) result;
            LoginCallback.saveLogin(login.token, login.username, NEConfig.getAccountTypeByToken(login.token));
        }
        return false;
    }
}
