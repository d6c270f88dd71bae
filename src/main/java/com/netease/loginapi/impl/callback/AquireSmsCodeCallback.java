package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * 获取短信验证码：结果原样交给调用方。
 */
public class AquireSmsCodeCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        return false;
    }
}
