package com.netease.bugo.sdk.auth;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.util.DebugInfo;

import org.keplerproject.luajava.LuaObject;

/**
 * A Lua function waiting for an authorization: it gets the Lua context, then the result code
 * (SUCCESS, CANCEL or FAILURE), then the arguments.
 */
public class LuaCallback extends LuaSdkManager.LuaCallback {
    /**
     * CANCEL is 1 and FAILURE is -1, so Lua can tell a cancel from a failure by the code.
     */
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILURE = -1;

    public LuaCallback(Object target, LuaObject function) {
        super(target, function);
    }

    public void onSuccess(Object[] args) {
        // With args {a, b}, Lua gets the context, then 0, a, b.
        invoke(DebugInfo.insert(0, args, SUCCESS));
    }

    public void onCancel(Object[] args) {
        invoke(DebugInfo.insert(0, args, CANCEL));
    }

    public void onFailure(Object[] args) {
        invoke(DebugInfo.insert(0, args, FAILURE));
    }
}
