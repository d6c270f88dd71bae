// Stand-in of JNLua (com.naef.jnlua), the Corona engine's Lua binding, over LuaJ: a Lua state with
// a value stack (index 1 is the bottom of the running Java function's frame, -1 the top) and a
// registry of references. The public methods after the JNLua ones serve the Corona stand-in.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    private final Globals globals = JsePlatform.standardGlobals();
    private final ArrayList<LuaValue> stack = new ArrayList<>();
    private int base;
    private final Map<Integer, LuaValue> refs = new HashMap<>();
    private int nextRef = 1;

    /** A string or number as text, else null. */
    public String toString(int index) {
        LuaValue v = get(index);
        return v.isstring() ? v.tojstring() : null;
    }

    /** Pushes the module: a new table holding each function under its name. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), toFunction(function));
        }
        push(module);
    }

    /** The number at index as an int; d when the value is nil or absent. */
    public int checkInteger(int index, int d) {
        LuaValue v = get(index);
        return v.isnil() ? d : check(v, v.isnumber(), index, "number").toint();
    }

    public String checkString(int index) {
        LuaValue v = get(index);
        return check(v, v.isstring(), index, "string").tojstring();
    }

    /** The string at index; d when the value is nil or absent. */
    public String checkString(int index, String d) {
        return get(index).isnil() ? d : checkString(index);
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    /** Pops the top value into t[key], t being the value at index. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, pop());
    }

    public Globals getGlobals() {
        return globals;
    }

    /** The value at index, LuaValue.NONE outside the frame. */
    public LuaValue get(int index) {
        int i = index < 0 ? stack.size() + index : base + index - 1;
        return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NONE;
    }

    public void push(LuaValue value) {
        stack.add(value);
    }

    public LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    /** Keeps value under a new reference number (at least 1). */
    public int ref(LuaValue value) {
        refs.put(nextRef, value);
        return nextRef++;
    }

    /** The referenced value, nil for an unknown reference. */
    public LuaValue getRef(int ref) {
        LuaValue value = refs.get(ref);
        return value == null ? LuaValue.NIL : value;
    }

    public void unref(int ref) {
        refs.remove(ref);
    }

    /** A Lua function that runs the Java function in a frame of its arguments. */
    public LuaValue toFunction(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int oldBase = base;
                base = stack.size();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int n = function.invoke(LuaState.this);
                    LuaValue[] results = new LuaValue[n];
                    for (int i = 0; i < n; i++) {
                        results[i] = LuaState.this.get(i - n);
                    }
                    return LuaValue.varargsOf(results);
                } finally {
                    while (stack.size() > base) {
                        pop();
                    }
                    base = oldBase;
                }
            }
        };
    }

    private static LuaValue check(LuaValue v, boolean ok, int index, String expected) {
        if (!ok) {
            throw new LuaError("bad argument #" + index + " (" + expected + " expected, got " + v.typename() + ")");
        }
        return v;
    }
}
