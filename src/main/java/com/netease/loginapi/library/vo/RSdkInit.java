package com.netease.loginapi.library.vo;

/**
 * SDK 初始化（新方式）的结果：此后请求使用的 id 与 key。
 */
public class RSdkInit {
    /**
     * RSdkOldInit extends this, so both init results carry the same fields.
     */
    public String id;
    public String key;
}
