/*
 * Sends useType as "useType" with no range check, so any int value is passed through.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;

/**
 * 共享登录页的参数：useType 1 选择账号登录，2 选择账号授权。
 */
public class ShareLoginParams extends BaseRequest {
    private transient int useType;

    public ShareLoginParams(int useType) {
        this.useType = useType;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        appendParameter("useType", useType);
    }
}
