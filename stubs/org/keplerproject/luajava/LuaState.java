// Stand-in of the luajava binding (org.keplerproject.luajava) over LuaJ: a Lua state with the
// C API's value stack. Index 1 is the bottom of the current frame, -1 the top. A Java object
// pushed to Lua is a userdata that comes back as the same object; tables and functions come back
// as LuaObject, numbers as Double.
package org.keplerproject.luajava;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

public class LuaState {
    /** lua_load's code for a syntax error. */
    private static final int LUA_ERRSYNTAX = 3;

    private final Globals globals = new Globals();
    private final ArrayList<LuaValue> stack = new ArrayList<>();
    /** Stack position below index 1 of the running Java function's frame. */
    private int base;
    private boolean closed;

    /**
     * No luajava table (bindClass, newInstance and the like) is set up here, unlike luajava, which
     * opens it when a state is made.
     */
    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
    }

    public void openLibs() {
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
        globals.load(new DebugLib());
    }

    public void close() {
        closed = true;
        stack.clear();
        base = 0;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void setTop(int index) {
        int size = index < 0 ? stack.size() + index + 1 : base + index;
        while (stack.size() > size) {
            stack.remove(stack.size() - 1);
        }
        while (stack.size() < size) {
            stack.add(LuaValue.NIL);
        }
    }

    public void pop(int n) {
        setTop(-n - 1);
    }

    /** The LuaValue type code at index, -1 (none) for an index outside the stack. */
    public int type(int index) {
        LuaValue v = value(index);
        return v == LuaValue.NONE ? -1 : v.type();
    }

    public String typeName(int type) {
        return type < 0 ? "no value" : LuaValue.TYPE_NAMES[type];
    }

    /** A string or number as text, else null. */
    public String toString(int index) {
        LuaValue v = value(index);
        // A number stays a number on the stack here, unlike lua_tolstring, which turns it into a
        // string in place.
        return v.isstring() ? v.tojstring() : null;
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public Object toJavaObject(int index) throws LuaException {
        return toJava(value(index));
    }

    /** The table or function at index, held for Java. */
    public LuaObject getLuaObject(int index) {
        return new LuaObject(this, value(index));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    /**
     * null as nil, Boolean, Number, String, byte[] as a Lua string, LuaObject as its value,
     * JavaFunction as a function, any other object as a userdata.
     */
    public void pushObjectValue(Object obj) throws LuaException {
        push(toLua(obj));
    }

    public void pushJavaFunction(JavaFunction function) throws LuaException {
        push(toLua(function));
    }

    public void createTable(int narr, int nrec) {
        push(LuaValue.tableOf(narr, nrec));
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    /** Pops the top value into the global. */
    public void setGlobal(String name) {
        globals.set(name, pop());
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    /** Pops the top value into t[key], t being the value at index. */
    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, pop());
    }

    public int rawLen(int index) {
        return value(index).rawlen();
    }

    /** Pops the top value into t[n], t being the value at index, without metamethods. */
    public void rawSetI(int index, int n) {
        LuaValue table = value(index);
        table.rawset(n, pop());
    }

    /** Pushes the compiled chunk and returns 0, or pushes the error message and returns 3. */
    public int LloadBuffer(byte[] buff, String name) {
        try {
            push(globals.load(new ByteArrayInputStream(buff), name, "bt", globals));
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(e.getMessage()));
            // Every load failure is reported as 3 here; Lua's load also returns 4 when it runs out
            // of memory.
            return LUA_ERRSYNTAX;
        }
    }

    void push(LuaValue v) {
        stack.add(v);
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    /**
     * Pseudo-indices such as the registry's give none here, unlike the C API, which resolves them.
     */
    LuaValue value(int index) {
        int i = index < 0 ? stack.size() + index : base + index - 1;
        return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NONE;
    }

    LuaValue toLua(Object obj) {
        if (obj == null) {
            return LuaValue.NIL;
        } else if (obj instanceof LuaValue) {
            return (LuaValue) obj;
        } else if (obj instanceof Boolean) {
            return LuaValue.valueOf((Boolean) obj);
        } else if (obj instanceof Integer || obj instanceof Short || obj instanceof Byte) {
            return LuaValue.valueOf(((Number) obj).intValue());
        } else if (obj instanceof Number) {
            return LuaValue.valueOf(((Number) obj).doubleValue());
        } else if (obj instanceof String) {
            return LuaValue.valueOf((String) obj);
        } else if (obj instanceof byte[]) {
            return LuaString.valueOf((byte[]) obj);
        } else if (obj instanceof LuaObject) {
            return ((LuaObject) obj).value;
        } else if (obj instanceof JavaFunction) {
            // Here a Java function is a real Lua function, so type() gives "function" and toJava
            // hands it back as a LuaObject; luajava pushes a userdata with a __call metamethod.
            return new FunctionValue((JavaFunction) obj);
        }
        return LuaValue.userdataOf(obj);
    }

    Object toJava(LuaValue v) {
        switch (v.type()) {
            case LuaValue.TBOOLEAN:
                return v.toboolean();
            case LuaValue.TNUMBER:
                return v.todouble();
            case LuaValue.TSTRING:
                return v.tojstring();
            case LuaValue.TTABLE:
            case LuaValue.TFUNCTION:
                return new LuaObject(this, v);
            case LuaValue.TUSERDATA:
            case LuaValue.TLIGHTUSERDATA:
                return v.touserdata();
            default:
                return null;
        }
    }

    /** A JavaFunction as a Lua function: runs execute in a new frame [function, args...]. */
    private static class FunctionValue extends VarArgFunction {
        private final JavaFunction function;

        FunctionValue(JavaFunction function) {
            this.function = function;
        }

        @Override
        public Varargs invoke(Varargs args) {
            LuaState L = function.L;
            int oldBase = L.base;
            L.base = L.stack.size();
            try {
                L.push(this);
                for (int i = 1; i <= args.narg(); i++) {
                    L.push(args.arg(i));
                }
                int n = function.execute();
                LuaValue[] results = new LuaValue[n];
                for (int i = 0; i < n; i++) {
                    results[i] = L.value(i - n);
                }
                return LuaValue.varargsOf(results);
            } catch (LuaException e) {
                throw new LuaError(e.getMessage());
            } finally {
                L.setTop(0);
                L.base = oldBase;
            }
        }
    }
}
