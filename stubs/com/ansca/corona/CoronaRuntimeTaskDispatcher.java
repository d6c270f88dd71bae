// Stand-in of the Corona engine (com.ansca.corona), a host program, over LuaJ: runs tasks with the
// runtime on the main looper, which plays the Corona runtime thread here.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    /** Queues the task from any thread; it is dropped if the runtime has exited by then. */
    public void send(final CoronaRuntimeTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!runtime.exited) {
                    task.executeUsing(runtime);
                }
            }
        });
    }
}
