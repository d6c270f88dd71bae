package com.netease.bugo.sdk.auth;

import com.netease.bugo.sdk.LuaSdkManager;

import org.keplerproject.luajava.LuaObject;

/**
 * A Lua function waiting for an authorization: it gets the Lua context, then the result code
 * (SUCCESS, CANCEL or FAILURE), then the arguments.
 */
public class LuaCallback {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILURE = -1;

    private Object target;
    private LuaObject function;

    public LuaCallback(Object target, LuaObject function) {
        this.target = target;
        this.function = function;
    }

    public void onSuccess(Object[] args) {
        invoke(SUCCESS, args);
    }

    public void onCancel(Object[] args) {
        invoke(CANCEL, args);
    }

    public void onFailure(Object[] args) {
        invoke(FAILURE, args);
    }

    private void invoke(int code, Object[] args) {
        if (function == null) {
            return;
        }
        Object[] arguments = new Object[args.length + 1];
        arguments[0] = code;
        System.arraycopy(args, 0, arguments, 1, args.length);
        LuaSdkManager.getInstance().callLuaObject(function, target, arguments);
    }
}
