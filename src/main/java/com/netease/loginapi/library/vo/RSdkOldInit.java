package com.netease.loginapi.library.vo;

/**
 * SDK 初始化（旧方式）的结果：此后请求使用的 id 与 key。
 */
public class RSdkOldInit extends RSdkInit {
}
