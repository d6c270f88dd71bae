// Stand-in of the luajava binding (org.keplerproject.luajava) over LuaJ: turns Lua arguments into
// Java parameters.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public final class LuaJavaAPI {
    private LuaJavaAPI() {
    }

    /**
     * The value at index as the given parameter type: a string for String, a number for the
     * number types and their boxes, a boolean for boolean, a table or function for LuaObject, a
     * Java object for its own class; anything for Object; nil for a non-primitive type.
     */
    public static Object compareTypes(LuaState L, Class<?> parameter, int index) throws LuaException {
        LuaValue v = L.value(index);
        Object obj;
        if (v.isnil()) {
            if (parameter.isPrimitive()) {
                throw new LuaException("Invalid Parameter.");
            }
            return null;
        } else if (v.type() == LuaValue.TNUMBER) {
            obj = number(v, parameter);
        } else if (parameter == Boolean.TYPE) {
            obj = v.type() == LuaValue.TBOOLEAN ? Boolean.valueOf(v.toboolean()) : null;
        } else {
            obj = parameter.isPrimitive() ? null : L.toJava(v);
        }
        if (obj == null || !(parameter.isPrimitive() || parameter.isInstance(obj))) {
            throw new LuaException("Invalid Parameter.");
        }
        return obj;
    }

    /** The number as the parameter's number type, a Double for other classes, else null. */
    private static Object number(LuaValue v, Class<?> parameter) {
        if (parameter == Integer.TYPE || parameter == Integer.class) {
            return v.toint();
        } else if (parameter == Long.TYPE || parameter == Long.class) {
            return v.tolong();
        } else if (parameter == Float.TYPE || parameter == Float.class) {
            return v.tofloat();
        } else if (parameter == Double.TYPE || parameter == Double.class || !parameter.isPrimitive()) {
            return v.todouble();
        }
        // Short and byte parameters get no number here and are refused; luajava also converts
        // numbers to Short and Byte.
        return null;
    }
}
