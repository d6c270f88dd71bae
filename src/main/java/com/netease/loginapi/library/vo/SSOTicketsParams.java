package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;

/**
 * 查询本机已登录账号票据的参数：只有请求的公共参数。
 */
public class SSOTicketsParams extends BaseRequest {
}
