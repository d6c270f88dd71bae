package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;

/**
 * SDK 初始化（新方式）的参数：只有请求的公共参数。
 */
public class SdkInitParams extends BaseRequest {
}
