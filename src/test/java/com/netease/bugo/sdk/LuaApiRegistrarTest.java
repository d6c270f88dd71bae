/*
 * Checks that LuaApiRegistrar exposes an interface's methods to Lua as a global table that calls
 * the Java object by method name. It also checks how argument errors and thrown exceptions come
 * back to Lua as a code and a message. setUp registers a fresh Lua state before each test, and run
 * loads and calls a chunk the way the manager does.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertArrayEquals;

import com.netease.bugo.sdk.util.LuaConverter;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaApiRegistrarTest {

    /**
     * Target does not implement IApi, so the registrar must match methods by name and parameter
     * types.
     */
    public interface IApi {
        Object[] pair(String s, int n);

        Object[] fail();

        Object[] missing();
    }

    /** Implements IApi's methods except missing. */
    public static class Target {
        public Object[] pair(String s, int n) {
            // The values reach Lua as three separate return values; Lua numbers are doubles, so 0
            // comes back as 0.0.
            return new Object[]{0, s + n, true};
        }

        public Object[] fail() {
            throw new IllegalStateException("boom");
        }
    }

    private LuaState L;

    @Before
    public void setUp() {
        L = LuaStateFactory.newLuaState();
        L.openLibs();
        LuaApiRegistrar.register(L, "Api", IApi.class, new Target());
    }

    /** Loads the chunk like LuaSdkManager does and calls it with args. */
    private Object[] run(String chunk, Object... args) throws Exception {
        // The chunk is stored as the global "test" and then called through LuaConverter, with args
        // as its varargs.
        L.LloadBuffer(chunk.getBytes(StandardCharsets.UTF_8), "test");
        L.setGlobal("test");
        return LuaConverter.call((LuaObject) LuaConverter.getGlobal(L, "test"), args);
    }

    @Test
    public void luaReceivesEveryReturnValue() throws Exception {
        assertArrayEquals(new Object[]{0.0, "a2", true}, run("return Api.pair('a', 2)"));
    }

    @Test
    public void tooFewArguments() throws Exception {
        // A missing argument and a wrong argument type both give code -1 and a message naming the
        // method.
        assertArrayEquals(new Object[]{-1.0, "参数不足: pair"}, run("return Api.pair('a')"));
    }

    @Test
    public void wrongArgumentType() throws Exception {
        assertArrayEquals(new Object[]{-1.0, "参数错误: pair"}, run("return Api.pair('a', 'b')"));
    }

    @Test
    public void throwingMethodGivesItsMessage() throws Exception {
        // An exception thrown by the target gives code -5 and the exception's message.
        assertArrayEquals(new Object[]{-5.0, "boom"}, run("return Api.fail()"));
    }

    @Test
    public void methodsTheTargetLacksAreSkipped() throws Exception {
        // missing is left out of the table entirely (nil), while fail is present.
        assertArrayEquals(new Object[]{true, true}, run("return Api.missing == nil, Api.fail ~= nil"));
    }
}
