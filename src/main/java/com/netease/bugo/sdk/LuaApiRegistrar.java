/*
 * Exposes a Java object to Lua as a global table of callable functions, one per public method of a
 * given interface. `register` looks up each interface method on the target's runtime class. It
 * wraps each one in a `LuaMethodFunction` and stores the filled table under the requested global
 * name. When Lua calls an entry, `execute` converts the Lua arguments to the Java parameter types
 * and invokes the method reflectively. It then pushes the return value back, or pushes an error
 * code and message instead of raising a Lua error.
 */
package com.netease.bugo.sdk;

import java.lang.reflect.Method;

import com.netease.bugo.sdk.util.LuaConverter;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaJavaAPI;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

public class LuaApiRegistrar {

    /**
     * Binds one reflected method to the object it is invoked on, so a single Lua call maps to
     * exactly one Java call.
     */
    static public class LuaMethodFunction extends JavaFunction {

        private Object target;
        private Method method;

        public LuaMethodFunction(LuaState L, Object target, Method method) {
            super(L);
            this.target = target;
            this.method = method;
        }

        /**
         * Turns a Java return value into Lua results: null yields no results, an `Object[]` is
         * spread into one result per element, and anything else becomes one result; the returned
         * count tells Lua how many values were pushed.
         */
        private int pushResult(Object result) throws LuaException {
            if (result == null) {
                return 0;
            } else {
                if (result instanceof Object[]) {
                    for (int i = 0; i < ((Object[]) result).length; i++) {
                        L.pushObjectValue(((Object[]) result)[i]);
                    }
                    return ((Object[]) result).length;
                } else {
                    L.pushObjectValue(result);
                    return 1;
                }
            }
        }

        @Override
        public int execute() throws LuaException {

            Class<?>[] paramTypes = method.getParameterTypes();
            // Stack slot 1 is not a method argument, so a method with 2 parameters needs at least
            // 3 stack entries; with fewer, Lua receives the two results -1 and a message naming
            // the method.
            if (L.getTop() - 1 < paramTypes.length) {
                Object[] arguments = new Object[]{-1, "参数不足: " + method.getName()};
                return pushResult(arguments);
            }
            Object[] javaArgs = new Object[paramTypes.length];
            try {
                for (int i = 0; i < paramTypes.length; i++) {
                    // Java parameter i is read from Lua stack index i + 2, skipping slot 1; a
                    // value that cannot be converted makes the call return -1 and a message
                    // instead of invoking.
                    javaArgs[i] = LuaJavaAPI.compareTypes(L, paramTypes[i], i + 2);
                }
            } catch (LuaException e) {
                Object[] arguments = new Object[]{-1, "参数错误: " + method.getName()};
                return pushResult(arguments);
            }

            Object val = null;
            try {
                // The method is resolved on the target's own class, so invoking it with `target`
                // matches the declaring type.
                val = method.invoke(target, javaArgs);
            } catch (Exception e) {
                e.printStackTrace();
                // invoke wraps what the method throws, so the message is its cause's
                Object[] arguments = new Object[]{-5, (e.getCause() != null ? e.getCause() : e).getMessage()};
                return pushResult(arguments);
            }
            return pushResult(val);
        }
    }

    /**
     * Builds the table sized to the interface's method count; methods missing on the target are
     * skipped with a stack trace, so the table can hold fewer entries than the interface declares.
     */
    public static void register(LuaState L, String name, Class classApi, Object target) {

        Method[] methods = classApi.getMethods();

        LuaObject apiTable = LuaConverter.newTable(L, methods.length);
        for (int i = 0; i < methods.length; i++) {
            try {
                // Lookup is by name plus exact parameter types, so the target must declare a
                // public method with the interface's signature.
                Method method = target.getClass().getMethod(methods[i].getName(), methods[i].getParameterTypes());
                LuaMethodFunction function = new LuaMethodFunction(L, target, method);
                LuaConverter.setField(L, apiTable, method.getName(), function);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (LuaException e) {
                e.printStackTrace();
            }
        }

        try {
            // The table becomes visible to scripts only after every method has been processed.
            LuaConverter.setGlobal(L, name, apiTable);
        } catch (LuaException e) {
            e.printStackTrace();
        }


    }

}
