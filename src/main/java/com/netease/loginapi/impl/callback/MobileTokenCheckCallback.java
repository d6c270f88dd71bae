/*
 * Does no work on the token-check result; handle returns false for every input and changes no
 * stored state.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * 手机账号 token 校验：结果原样交给调用方。
 */
public class MobileTokenCheckCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        return false;
    }
}
