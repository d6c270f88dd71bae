/*
 * Exposes a native SDK to Lua as a Corona plugin library. When Lua loads the plugin, invoke starts
 * the SDK with a global event handler and registers seven functions under the library name it is
 * given. Every SDK result, from the global handler or a per-call callback, is passed as a string
 * to dispatchEvent. dispatchEvent queues a task that raises a plugin.bugo event with a message
 * field on the given Lua listener reference. The global handler reads the shared fEventListener,
 * which initEventCallback stores and onExiting releases.
 */
package plugin.bugo;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String EVENT_NAME = "plugin.bugo";

	/**
	 * Lua registry reference to the listener stored by initEventCallback; -1 means none is stored,
	 * and onExiting resets it to -1.
	 */
	private int fEventListener = -1;

	public LuaLoader()
	{
		// Registering here lets onExiting release fEventListener when the runtime shuts down.
		CoronaEnvironment.addRuntimeListener(this);
	}

	@Override
	public int invoke(LuaState L)
	{

		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		// Without an activity there is nothing to build the SDK config from, so no functions are
		// registered and no values are returned to Lua.
		if (coronaActivity == null) {
			return 0;
		}
		BugoApi.init(new BugoConfig(coronaActivity), new BugoEventHandler() {
			@Override
			public void onEvent(int responseCode, String data) {
				// Forward the data as JSON when it parses, otherwise as the raw string
				Object dataJson = data;
				// For example, data {"a":1} is sent as {"code":0,"data":{"a":1}}, while text such
				// as ok that does not parse stays a string: {"code":0,"data":"ok"}.
				try {
					dataJson = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject json = new JSONObject();
				try {
					json.put("code", responseCode);
					json.put("data", dataJson);
					String jsonStr = json.toString();
					// fEventListener is read when each event arrives, not when the handler is
					// created, so a listener set later by initEventCallback still receives events.
					dispatchEvent(fEventListener,jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new InitEventCallbackWrapper(),
				new LoginWrapper(),
				new AuthWrapper(),
				new ShowWrapper(),
				new ShowMarketWrapper(),
				new RateWrapper(),
				new CallWrapper(),
		};
		// The library name is the first argument passed to this loader.
		String libName = L.toString(1);
		L.register(libName, luaFunctions);


		// The single return value is the library table that register leaves on the stack.
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		CoronaLua.deleteRef( runtime.getLuaState(), fEventListener );
		fEventListener = -1;
	}

	/**
	 * Dispatches an event.
	 *
	 * Can be called from any thread; the event is delivered on the Corona runtime thread.
	 */
	public void dispatchEvent(final int listener, final String message) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			return;
		}
		// The task runs later on the Corona runtime thread, which is where the Lua state is
		// touched. This is what lets SDK callbacks from other threads call dispatchEvent.
		activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent(L, EVENT_NAME);

				L.pushString(message);
				// The string sits at -1, so the event table created by newEvent is at -2 and
				// receives the message field.
				L.setField(-2, "message");

				try {
					// Any exception raised while dispatching to the listener is caught and
					// discarded here.
					CoronaLua.dispatchEvent( L, listener, 0 );
				}
				catch (Exception ignored) {
				}
			}
		});
	}

	public int initEventCallback(LuaState L)
	{
		// Only a function or table listener is kept, and it releases the previous one; any other
		// value leaves the previous reference in place.
		if ( CoronaLua.isListener( L, 1, EVENT_NAME ) ) {
			CoronaLua.deleteRef( L, fEventListener );
			fEventListener = CoronaLua.newRef( L, 1 );
		}
		return 0;
	}

	public int login(LuaState L)
	{
		int listener = -1;
		// The listener is read from the top of the stack, so it must be the last argument; any
		// other value leaves lis at -1.
		if ( CoronaLua.isListener( L, -1, EVENT_NAME ) ) {
			listener = CoronaLua.newRef( L, -1 );
		}
		final int lis = listener;
		BugoApi.login(new BugoCallback() {

			@Override
			public void onGetMessage(String data){
				dispatchEvent(lis, data);
			}
		});

		return 0;
	}

	public int auth(LuaState L)
	{
		// The id is the second-to-last argument and defaults to 0 when it is nil. For example,
		// auth(7, fn) gives authId 7 with fn as the listener.
		int authId = L.checkInteger(-2, 0);
		int listener = -1;
		if ( CoronaLua.isListener( L, -1, EVENT_NAME ) ) {
			listener = CoronaLua.newRef( L, -1 );
		}
		final int lis = listener;
		BugoApi.auth(authId, new BugoCallback() {
			@Override
			public void onGetMessage(String data) {
				dispatchEvent(lis, data);
			}
		});
		return 0;
	}
	public int show(LuaState L)
	{
		BugoApi.show();
		return 0;
	}

	public int showMarket(LuaState L)
	{
		BugoApi.showMarket();
		return 0;
	}

	public int rate(LuaState L)
	{
		BugoApi.rate();
		return 0;
	}

	public int call(LuaState L)
	{
		// The indices count from the end, so call("k", "p", fn) gives key "k", property "p" and
		// listener fn. A nil property becomes null.
		String key = L.checkString(-3);
		String property = L.checkString(-2, null);

		int listener = -1;
		if ( CoronaLua.isListener( L, -1, EVENT_NAME ) ) {
			listener = CoronaLua.newRef( L, -1 );
		}
		final int lis = listener;
		BugoApi.call(key, property, new BugoCallback() {
			@Override
			public void onGetMessage(String data)
			{
				dispatchEvent(lis, data);
			}
		});
		return 0;
	}

	/**
	 * Each wrapper below registers one instance method under its Lua name. All of them therefore
	 * share this loader's fEventListener.
	 */
	private class InitEventCallbackWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "initEventCallback";
		}

		@Override
		public int invoke( LuaState L )
		{
			return initEventCallback( L );
		}
	}

	private class LoginWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "login";
		}

		@Override
		public int invoke( LuaState L )
		{
			return login(L);
		}
	}

	private class AuthWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "auth";
		}

		@Override
		public int invoke( LuaState L )
		{
			return auth( L );
		}
	}

	private class ShowWrapper implements NamedJavaFunction {
		@Override
		public String getName() { return "show"; }
		@Override
		public int invoke( LuaState L) { return show(L); }
	}
	private class ShowMarketWrapper implements NamedJavaFunction {
		@Override
		public String getName() { return "showMarket"; }
		@Override
		public int invoke( LuaState L) {
			return showMarket(L);
		}
	}
	private class RateWrapper implements NamedJavaFunction {
		@Override
		public String getName() { return "rate"; }
		@Override
		public int invoke( LuaState L) { return rate(L); }
	}

	private class CallWrapper implements NamedJavaFunction {
		@Override
		public String getName() { return "call"; }
		@Override
		public int invoke( LuaState L) { return call(L); }
	}
}
