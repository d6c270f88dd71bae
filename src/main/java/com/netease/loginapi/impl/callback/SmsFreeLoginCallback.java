/*
 * For an RSmsFreeLogin result, saves token and username as a MOBILE account through
 * LoginCallback.saveLogin, then the mobile number. These are the same steps as
 * MobileAccountCallback, applied to a different result type.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.library.vo.RSmsFreeLogin;

/**
 * 免短信登录：保存 token、用户名、手机号与账号类型。
 */
public class SmsFreeLoginCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        if (result instanceof RSmsFreeLogin) {
            RSmsFreeLogin account = (RSmsFreeLogin) result;
            LoginCallback.saveLogin(account.token, account.username, AccountType.MOBILE);
            NEConfig.setMobile(account.mobile);
        }
        return false;
    }
}
