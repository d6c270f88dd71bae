/*
 * Does no work on the scan confirmation result; handle returns false for every input.
 */
package com.netease.loginapi.impl.callback.export;

import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * 扫码登录确认：结果原样交给调用方。
 */
public class QRAuthCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        return false;
    }
}
