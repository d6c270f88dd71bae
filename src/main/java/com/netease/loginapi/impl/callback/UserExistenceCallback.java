/*
 * Does no work on the existence-check result; handle returns false for every input and stores
 * nothing.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * 账号是否存在：结果原样交给调用方。
 */
public class UserExistenceCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        return false;
    }
}
