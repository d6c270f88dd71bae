/*
 * Handles an API result: when it is an RUpdateToken with a NewToken, the id, key and a non-empty
 * token are written into NEConfig and NEConfig.newInitDone() is then called; with no NewToken, or
 * for any other result type, it only traces or does nothing.
 */
package com.netease.loginapi.impl.callback;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.NewToken;
import com.netease.loginapi.library.vo.RUpdateToken;
import com.netease.loginapi.util.Trace;

/**
 * Token 自动刷新。
 */
public class TokenUpdateCallback extends ResultHandler {

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        if (result instanceof RUpdateToken) {
            RUpdateToken tokenResult = (RUpdateToken) result;
            NewToken newToken = tokenResult.getNewToken();
            if (newToken != null) {
                NEConfig.setId(newToken.getId());
                NEConfig.setKey(newToken.getKey());
                // An empty token leaves the stored token as it was, while id and key above are set
                // unconditionally.
                if (!TextUtils.isEmpty(newToken.getToken())) {
                    NEConfig.setToken(newToken.getToken());
                }
                // Called only after id, key and token have all been written.
                NEConfig.newInitDone();
                Trace.p(getClass(), "Update token success and remove log");
            } else {
                Trace.p(getClass(), "No need to update token");
            }
        }
        // Returns false for every input, whether or not a token was applied.
        return false;
    }
}
