package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Account entry points called from Lua.
 */
public interface IAccount {
    // 微信授权：callback(self, code, state, ...)
    Object[] wxAuthorizeAsync(LuaObject callback, Object self, String state);
}
