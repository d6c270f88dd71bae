package com.netease.bugo.sdk.util;

import java.util.List;
import java.util.Map;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

/**
 * Java 与 Lua 之间的值转换: Map 和 List 成为 Lua 表, 其余值按 LuaState.pushObjectValue 传入.
 */
public class LuaConverter {

    public static void setGlobal(LuaState L, String name, Object value) throws LuaException {
        // Each method here leaves the Lua stack as it found it.
        L.pushObjectValue(convert(L, value));
        L.setGlobal(name);
    }

    /**
     * Tables and functions come back as LuaObject, numbers as Double, nil as null.
     */
    public static Object getGlobal(LuaState L, String name) throws LuaException {
        L.getGlobal(name);
        // Converted before the pop, while the value is still on top.
        Object value = L.toJavaObject(-1);
        L.pop(1);
        return value;
    }

    public static LuaObject newTable(LuaState L, int size) {
        // No array part; size slots in the hash part for the string keys.
        L.createTable(0, size);
        // The LuaObject keeps a reference, so the table outlives the pop.
        LuaObject table = L.getLuaObject(-1);
        L.pop(1);
        return table;
    }

    public static void setField(LuaState L, LuaObject table, String key, Object value) throws LuaException {
        // Stack: table, then value on top; setField pops the value and the last pop drops the
        // table.
        table.push();
        // convert leaves the stack balanced, so the table is still at -2.
        L.pushObjectValue(convert(L, value));
        L.setField(-2, key);
        L.pop(1);
    }

    public static LuaObject toLuaTable(LuaState L, Map<String, ?> map) throws LuaException {
        // An empty map gives an empty table.
        LuaObject table = newTable(L, map.size());
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            setField(L, table, entry.getKey(), entry.getValue());
        }
        return table;
    }

    /**
     * Example: ["a", "b"] becomes the Lua sequence {"a", "b"}.
     */
    public static LuaObject toLuaTable(LuaState L, List<?> list) throws LuaException {
        L.createTable(list.size(), 0);
        for (int i = 0; i < list.size(); i++) {
            L.pushObjectValue(convert(L, list.get(i)));
            // Lua sequences start at 1, hence i + 1; rawSetI skips metamethods.
            L.rawSetI(-2, i + 1);
        }
        LuaObject table = L.getLuaObject(-1);
        L.pop(1);
        return table;
    }

    /**
     * A Map or List (nested ones too) as a Lua table; any other value is returned as it is.
     */
    @SuppressWarnings("unchecked")
    public static Object convert(LuaState L, Object value) throws LuaException {
        if (value instanceof Map) {
            return toLuaTable(L, (Map<String, ?>) value);
        } else if (value instanceof List) {
            return toLuaTable(L, (List<?>) value);
        }
        return value;
    }

    /**
     * Calls a Lua function; every Lua result is returned, a Lua error is thrown as LuaException.
     */
    public static Object[] call(LuaObject function, Object[] args) throws LuaException {
        return function.call(args);
    }
}
