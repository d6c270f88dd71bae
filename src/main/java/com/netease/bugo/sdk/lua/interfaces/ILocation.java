package com.netease.bugo.sdk.lua.interfaces;

/**
 * Device position for Lua.
 */
public interface ILocation {
    // 最近位置
    Object[] getRecentlyLocation();
}
