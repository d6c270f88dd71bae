/*
 * Records an email login, saving an RLogin result as an EMAIL account. Its static saveLogin is the
 * shared step that the exchange, mobile and SMS-free callbacks in this package also call.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.library.vo.RLogin;
import com.netease.loginapi.util.Trace;

/**
 * 邮箱账号登录：保存 token、用户名与账号类型。
 */
public class LoginCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        if (result instanceof RLogin) {
            RLogin login = (RLogin) result;
            saveLogin(login.token, login.username, AccountType.EMAIL);
        }
        return false;
    }

    /** 各登录方式共用：保存登录所得的 token、用户名与账号类型。 */
    static void saveLogin(String token, String username, AccountType type) {
        // Writes token, user name and type to NEConfig in that order; only the type goes into the
        // trace log.
        NEConfig.setToken(token);
        NEConfig.setUserName(username);
        NEConfig.setAccountType(type);
        Trace.p(LoginCallback.class, "Login success: " + type);
    }
}
