// Stand-in of the Corona engine (com.ansca.corona), a host program, over LuaJ: work to run with
// the runtime, sent through CoronaRuntimeTaskDispatcher.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
