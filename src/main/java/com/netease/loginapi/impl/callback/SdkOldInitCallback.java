/*
 * Stores id and key from an RSdkOldInit result in NEConfig and marks the old-style init as done. A
 * plain RSdkInit fails this check, because the subclass relation runs only one way.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RSdkOldInit;
import com.netease.loginapi.util.Trace;

/**
 * SDK 初始化（旧方式）：保存 id、key 并记下旧的初始化方式。
 */
public class SdkOldInitCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        if (result instanceof RSdkOldInit) {
            RSdkOldInit init = (RSdkOldInit) result;
            NEConfig.setId(init.id);
            NEConfig.setKey(init.key);
            // Marked only after both values are stored.
            NEConfig.oldInitDone();
            Trace.p(getClass(), "SDK init success");
        }
        return false;
    }
}
