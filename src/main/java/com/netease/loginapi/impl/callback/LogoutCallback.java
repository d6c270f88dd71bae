/*
 * Clears the stored login data in NEConfig whenever handle runs, without checking the result type
 * or ursCode, then logs the logout and returns false.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.util.Trace;

/**
 * 注销：清除本地的登录信息。
 */
public class LogoutCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        NEConfig.clearLoginData();
        Trace.p(getClass(), "Logout and clear login data");
        return false;
    }
}
