package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * HTTP requests for Lua; each returns {0, null} once queued, and the response reaches the callback
 * as code, error message and body bytes.
 */
public interface INetwork {
    // DELETE 请求
    Object[] deleteAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent);
    // GET 请求
    Object[] getAsync(LuaObject callback, Object ctx, String urlStr, String headers);
    // 当前网络类型
    Object[] getCurrentNetworkState();
    // PATCH 请求
    Object[] patchAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent);
    // POST 请求
    Object[] postAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent);
    // PUT 请求
    Object[] putAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent);
}
