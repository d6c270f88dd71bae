// Stand-in of JNLua (com.naef.jnlua), the Corona engine's Lua binding, over LuaJ: a Java function
// with the name it gets in a module table.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
