// Stand-in of the luajava binding (org.keplerproject.luajava) over LuaJ: the error a Lua call or a
// Java function raises.
package org.keplerproject.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
