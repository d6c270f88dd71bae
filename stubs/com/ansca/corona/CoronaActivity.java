// Stand-in of the Corona engine (com.ansca.corona), a host program, over LuaJ: the game's
// activity. onCreate makes it the current activity and creates its runtime (listeners hear
// onLoaded); onDestroy ends the runtime (listeners hear onExiting). A task sent with
// getRuntimeTaskDispatcher().send(task) runs task.executeUsing(runtime) on the main looper; a
// game's Lua is run with runtime.run(script) from such a task.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity {
    private CoronaRuntime runtime;
    private CoronaRuntimeTaskDispatcher dispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.coronaActivity = this;
        runtime = new CoronaRuntime();
        dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onLoaded(runtime);
        }
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }

    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onExiting(runtime);
        }
        runtime.exited = true;
        if (CoronaEnvironment.coronaActivity == this) {
            CoronaEnvironment.coronaActivity = null;
        }
        super.onDestroy();
    }
}
