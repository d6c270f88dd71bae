package com.netease.bugo.sdk.lua.interfaces;

/**
 * Lua's answers to the game: events, login and auth results, and replies to common calls.
 */
public interface IGame {
    // 发送事件
    Object[] sendEvent(int eventId, String data);
    // 授权完成
    Object[] authComplete(String param);
    // 登录成功
    Object[] loginSuccess(String userInfo);
    // 登录失败
    Object[] loginFail(int errorCode, String msg);
    // 登录取消
    Object[] loginCancel();
    // 通用回调
    Object[] commonCallback(String callBackId, String param);
}
