/*
 * Builds its WxAuthorizer from the configured WeChat app id at init. It answers Lua's
 * wxAuthorizeAsync with a {code, message} pair: -101 before init, and -1 with the authorizer's
 * reason when the request could not go out.
 */
package com.netease.bugo.sdk.account;

import com.netease.bugo.sdk.auth.LuaCallback;
import com.netease.bugo.sdk.auth.WxAuthorizer;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.open.BugoConfig;

import org.keplerproject.luajava.LuaObject;

/**
 * The Lua Account table: WeChat authorization.
 */
public class Account implements IAccount {
    private WxAuthorizer wxAuthorizer;

    public void init(BugoConfig config) {
        wxAuthorizer = new WxAuthorizer(config.getWechatAppId());
    }

    public WxAuthorizer getWxAuthorizer() {
        return wxAuthorizer;
    }

    /**
     * {0, null} when the request went out; the answer comes through the callback.
     */
    @Override
    public Object[] wxAuthorizeAsync(LuaObject callback, Object self, String state) {
        if (wxAuthorizer == null) {
            return new Object[]{-101, "account not initialized"};
        }
        // self and callback are wrapped together, so the later answer reaches the Lua function
        // along with its table.
        String error = wxAuthorizer.authorize(state, new LuaCallback(self, callback));
        if (error != null) {
            return new Object[]{-1, error};
        }
        return new Object[]{0, null};
    }
}
