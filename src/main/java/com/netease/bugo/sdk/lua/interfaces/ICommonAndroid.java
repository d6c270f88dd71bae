package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Android-only services for Lua (the Common1 table); results are {code, message, value...}.
 */
public interface ICommonAndroid {
    // 渠道更新
    Object[] channelUpdate();
    // 下载状态
    Object[] downloadStatus(long downloadId);
    // 已安装应用列表
    Object[] getinstalledPackagesAsync(LuaObject callback, Object ctx);
    // 是否走渠道链接
    Object[] isChannelLink(String channelInfoString);
    // 应用是否已安装
    Object[] isPackageInstalled(String packageName);
    // 打开游戏
    Object[] openApp(String cpId, String pkgName, String downloadUrl, String iconUrl, String channelInfoString);
    // 查看下载
    Object[] viewDownloads();
}
