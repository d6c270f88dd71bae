// Stand-in of JNLua (com.naef.jnlua), the Corona engine's Lua binding, over LuaJ: a Java function
// callable from Lua. While invoke runs, the stack holds the Lua arguments from index 1; invoke
// leaves its results on top and returns their count.
package com.naef.jnlua;

public interface JavaFunction {
    int invoke(LuaState luaState);
}
