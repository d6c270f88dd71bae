// Stand-in of the Corona engine (com.ansca.corona), a host program, over LuaJ: the runtime that
// owns the game's Lua state. `require "plugin.<name>"` in that Lua creates the Java class
// plugin.<name>.LuaLoader and calls its invoke with the module name at index 1; require returns
// what invoke leaves on the stack.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();
    boolean exited;

    CoronaRuntime() {
        LuaValue searchers = luaState.getGlobals().get("package").get("searchers");
        searchers.set(searchers.length() + 1, new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String loaderName = args.checkjstring(1) + ".LuaLoader";
                try {
                    return luaState.toFunction((JavaFunction) Class.forName(loaderName).newInstance());
                } catch (ReflectiveOperationException e) {
                    return LuaValue.valueOf("\n\tno class '" + loaderName + "'");
                }
            }
        });
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /**
     * Runs a game's Lua source as its main.lua, then tells the listeners onStarted. A Lua error
     * is thrown as org.luaj.vm2.LuaError.
     */
    public void run(String script) {
        luaState.getGlobals().load(script, "main.lua").call();
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onStarted(this);
        }
    }
}
