// Stand-in of the luajava binding (org.keplerproject.luajava) over LuaJ: a Java function callable
// from Lua. While execute runs, stack index 1 holds the function itself and the Lua arguments
// follow from index 2; execute leaves its results on top of the stack and returns their count.
package org.keplerproject.luajava;

public abstract class JavaFunction {
    protected LuaState L;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public abstract int execute() throws LuaException;

    /** Makes this function the global of the given name. */
    public void register(String name) throws LuaException {
        L.pushJavaFunction(this);
        L.setGlobal(name);
    }
}
