// Stand-in of the Corona engine (com.ansca.corona), a host program, over LuaJ: Corona's helpers
// for events, listeners and references.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class CoronaLua {
    private CoronaLua() {
    }

    /** Pushes a new event table {name = eventName}. */
    public static void newEvent(LuaState L, String eventName) {
        LuaTable event = new LuaTable();
        event.set("name", eventName);
        L.push(event);
    }

    /**
     * Pops the event on top and calls the referenced listener with it: a function as f(event), a
     * table as t:<event.name>(event); pushes nresults results. No listener: the event is dropped.
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
        LuaValue event = L.pop();
        LuaValue listener = L.getRef(listenerRef);
        Varargs results;
        if (listener.isfunction()) {
            results = listener.invoke(event);
        } else if (listener.istable()) {
            results = listener.invokemethod(event.get("name"), event);
        } else {
            return;
        }
        for (int i = 1; i <= nresults; i++) {
            L.push(results.arg(i));
        }
    }

    /** True for a function, or a table with a function named eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        LuaValue value = L.get(index);
        return value.isfunction() || value.istable() && value.get(eventName).isfunction();
    }

    /** A reference to the value at index, for getRef and deleteRef. */
    public static int newRef(LuaState L, int index) {
        return L.ref(L.get(index));
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(ref);
    }
}
