// Stand-in of the luajava binding (org.keplerproject.luajava) over LuaJ: makes Lua states.
package org.keplerproject.luajava;

public final class LuaStateFactory {
    private LuaStateFactory() {
    }

    /** A new state without libraries; openLibs adds them. */
    public static LuaState newLuaState() {
        return new LuaState();
    }
}
