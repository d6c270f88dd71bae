package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Sound playback for Lua.
 */
public interface IMedia {
    // 播放音效，播完回调
    Object[] playSoundAsync(LuaObject callback, Object ctx, String sid, String fileName, int volume);
}
