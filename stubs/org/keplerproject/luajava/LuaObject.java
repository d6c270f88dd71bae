// Stand-in of the luajava binding (org.keplerproject.luajava) over LuaJ: a Lua value (table,
// function) held for Java.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class LuaObject {
    private final LuaState L;
    final LuaValue value;

    LuaObject(LuaState L, LuaValue value) {
        this.L = L;
        this.value = value;
    }

    public LuaState getLuaState() {
        return L;
    }

    /** Pushes the value on its state's stack. */
    public void push() {
        L.push(value);
    }

    /**
     * Calls the value with the arguments converted like LuaState.pushObjectValue; returns every
     * result converted like LuaState.toJavaObject. A Lua error becomes a LuaException.
     */
    public Object[] call(Object[] args) throws LuaException {
        LuaValue[] luaArgs = new LuaValue[args == null ? 0 : args.length];
        for (int i = 0; i < luaArgs.length; i++) {
            luaArgs[i] = L.toLua(args[i]);
        }
        Varargs results;
        try {
            results = value.invoke(LuaValue.varargsOf(luaArgs));
        } catch (LuaError e) {
            throw new LuaException(e.getMessage());
        }
        Object[] out = new Object[results.narg()];
        for (int i = 0; i < out.length; i++) {
            out[i] = L.toJava(results.arg(i + 1));
        }
        return out;
    }
}
