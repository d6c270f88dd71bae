package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Share entry points called from Lua; the channel is passed as "destination" in the config JSON.
 */
public interface IShare {
    int QQ = 1;
    // 分享图片
    Object[] shareImageAsync(LuaObject callback, Object self, String imagePath, String configInfo);
    // 分享链接
    Object[] shareLinkAsync(LuaObject callback, Object self, String title, String desc, String linkUrl, String imagePath, String configInfo);
}
