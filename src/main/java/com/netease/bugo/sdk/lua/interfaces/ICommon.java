package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Common device and app services for Lua; results are {code, message, value}.
 */
public interface ICommon {
    // 复制文本
    Object[] copyText(String text);
    // 延时回调
    Object[] delayAsync(LuaObject callback, Object ctx, long delayMillis);
    // 推送 token
    Object[] getPushToken();
    // 启动信息
    Object[] getStartInfo();
    // 权限是否已授予
    Object[] isPermissionGranted(int type);
    // 粘贴文本
    Object[] pasteText();
    // 评分
    Object[] rate(String appId);
    // 上报错误
    Object[] reportError(String errorString);
    // 申请权限
    Object[] requestPermissionAsync(LuaObject callback, Object ctx, String permissionReason, int type, boolean dialog);
    // 资源是否存在
    Object[] resourceIsExist(String resourcePath);
    // 退出进程
    Object[] shutdown();
}
