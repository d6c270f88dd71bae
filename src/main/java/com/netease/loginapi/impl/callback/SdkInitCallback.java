/*
 * Stores id and key from an RSdkInit result in NEConfig and marks the new-style init as done.
 * Because RSdkOldInit extends RSdkInit, an old-style result also passes this instanceof check.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RSdkInit;
import com.netease.loginapi.util.Trace;

/**
 * SDK 初始化（新方式）：保存 id、key 并记下新的初始化方式。
 */
public class SdkInitCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        if (result instanceof RSdkInit) {
            RSdkInit init = (RSdkInit) result;
            NEConfig.setId(init.id);
            NEConfig.setKey(init.key);
            // Marked only after both id and key are stored.
            NEConfig.newInitDone();
            Trace.p(getClass(), "SDK init success");
        }
        return false;
    }
}
