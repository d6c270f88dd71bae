package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;

/**
 * SDK 初始化（旧方式）的参数：只有请求的公共参数。
 */
public class SdkOldInitParams extends BaseRequest {
}
