/*
 * Declares the payment calls the Lua side can make: channel payment, AliPay payment and channel
 * order lookup, each taking a Lua callback.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IPay {
    // 渠道支付
    Object[] channelPayAsync(LuaObject callback, Object self, String json);
    // 支付宝异步支付
    Object[] AliPayAsync(LuaObject callback, Object self, String orderInfo);
    // 渠道补单查询
    Object[] channelFindOrderAsync(LuaObject callback, Object self, String extra);
}
