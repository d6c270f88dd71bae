/*
 * Declares the UI operations the Lua side can invoke: dialogs, tips, loading indicators, web
 * views, snackbars, update prompts, countdowns, video, masks and tips for new features. It also
 * declares calls that send callbacks and events back to web pages and views. Every method returns
 * an Object[]. Methods that take a LuaObject callback pair it with a self argument.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Durations, scale, offsetY, alpha and level are plain ints, and ignore, isClickOther and
 * show_game_follower are plain booleans. Richer options travel as JSON strings such as jsonExtra,
 * extJsonStr and otherJson.
 */
public interface IUI {
    // 普通点击按钮对话框
    Object[] showDialog(LuaObject callback, Object self, String title, String content, String buttonTxt, boolean isClickOther, String tag, String extra, LuaObject neturalCallback );
    // 简单网页对话框
    Object[] showDialogWeb(String url, String title, int scale, int offsetY, String tag);
    // 全屏网页对话框
    Object[] showFullScreenWeb(String url, String jsonExtra, String callbackId);
    // 简单提示说明
    Object[] showTip(String msg,String tag,int duration);
    // 简单提示说明2
    Object[] showTip2(String message,String tag,int duration,int type);
    // 进度对话框
    Object[] showLoading(String tips, String tag);
    // 关闭进度对话框
    Object[] closeLoading(String tag);
    // 发送网页回调
    Object[] sendWebCallback(String callbackId, String result, String extra);
    // 发送网页事件
    Object[] sendWebEvent(String eventName, String result, String extra);
    // 发送视图事件
    Object[] sendViewEvent(String targetUri, String eventName, String result);
    // 答题
    Object[] showAnswerQuestion(Object self, String callbackId, String to, String extJsonStr);
    // 关闭视图
    Object[] closeView(String tag);
    // 返回上一级
    Object[] goBack(String tag);
    // 欢迎语
    Object[] showGreeting(String title, String content, boolean show_game_follower);
    // 使用系统浏览器打开链接
    Object[] openURLWithSystem(String message);
    // 显示snackbar
    Object[] showSnackbar(LuaObject callback, Object self, String message, String action, String tag, int duration);
    // 视觉控制
    Object[] showVisionControl(String msg);
    // 检测更新
    Object[] showAppUpdate(LuaObject callback, Object self, String version, String title, String content, boolean ignore);
    // 检测更新2
    Object[] showAppUpdate2(LuaObject callback, Object self, String version, String otherJson);
    // 预加载网页
    Object[] preloadWeb(String url, String tag, int animation);
    // 剩余时间倒计时
    Object[] showCountDown(String freeTime, String calldownId);
    // 弹出续订对话框
    Object[] showResumeOrder(LuaObject callback, Object self, String title, String content, String productId, String orderId, String extJsonStr);
    // 视频播放
    Object[] showVideo(LuaObject callback, Object self, String message, String title, int offsetY);
    // 开启遮罩
    Object[] enableMask(boolean enabled, int alpha);
    // 设备等级
    Object[] setDeviceLevel(int level);
    // 新功能提示
    Object[] showNewTip(String targetUri, String content);
    // 显示体验期时间截止
    Object[] showTrialTimeTip(String product_id, String order_id);
}
