/*
 * Starts the Bugo SDK under Robolectric the way its service does, with process-wide singletons
 * reset each time, and drives LuaSdkManager through the Lua scripts it runs. boot may replace
 * main.lua in the bundle directory and may point hot update at a stub server. lua collects the Lua
 * output and call markers logged at error level under the "lua" tag. pumpUntil alternates running
 * the main looper with short sleeps until a condition holds. The tests cover the globals the Lua
 * sees, require, hot-update progress and version, crash reports, login and common callbacks, and
 * background status.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.netease.bugo.sdk.auth.LoginCallback;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.core.ChannelSdkProxy;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.provider.SdkProvider;
import com.netease.stubserver.BundleServer;
import com.netease.stubserver.CrashServer;
import com.netease.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** LuaSdkManager with the SDK's Lua (or a main.lua put in the bundle directory), started as BugoService starts it. */
@RunWith(RobolectricTestRunner.class)
public class LuaSdkManagerTest {

    /**
     * events collects each event the SDK sends to the handler as "type value"; answers collects
     * login results and common-callback answers, in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();

    /** The process-wide singletons of the SDK start afresh, as in a new process. */
    public static void reset() throws Exception {
        set(null, LuaSdkManager.class, "instance", null);
        set(null, BundleManager.class, "instance", null);
        // setAccessible lets a fresh BugoSDK replace the singleton even when the constructor is
        // not public.
        Constructor<BugoSDK> sdk = BugoSDK.class.getDeclaredConstructor();
        sdk.setAccessible(true);
        set(null, BugoSDK.class, "instance", sdk.newInstance());
        set(null, BugoApi.class, "bound", false);
        set(null, BugoApi.class, "remote", null);
    }

    /**
     * A null target sets a static field, which is how reset uses it.
     */
    static void set(Object target, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private void boot(String main, String updateUrl) throws Exception {
        // The default handler records each event as its type and value joined by a space, which is
        // what events.get(0) is compared with.
        boot(main, updateUrl, (type, value) -> events.add(type + " " + value));
    }

    /** Starts the SDK; main (if any) replaces the SDK's main.lua; updateUrl null: no update. */
    static void boot(String main, final String updateUrl, BugoEventHandler handler) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reset comes first, so state from an earlier test is cleared before the bundle and
        // config for this start are set up.
        reset();
        if (main != null) {
            // Written under files/bundle, where the manager looks for a main.lua to use in place
            // of the SDK's own.
            bundleFile("main.lua", main);
        }
        BugoConfig config = new BugoConfig(app) {
            @Override
            public String getUpdateUrl() {
                return updateUrl;
            }
        };
        BugoSDK.getInstance().init(config);
        SdkProvider.getInstance().init(config);
        ChannelSdkProxy channel = new ChannelSdkProxy();
        channel.attach(config);
        // Listeners are set before init, so they are in place when init runs the Lua "init" event.
        LuaSdkManager.getInstance().setListeners(null, new PointConfig(channel));
        LuaSdkManager.getInstance().init(config, handler);
    }

    static void bundleFile(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundle/" + name);
        // The name may hold subdirectories, as "ui/greet.lua" does, so the parent directories are
        // created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** What the SDK's Lua printed and which events it was called with, in order. */
    static List<String> lua() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lua")) {
            // Only error-level items are kept; Lua's print output and the "lua调用: " call markers
            // arrive at that level under the tag "lua".
            if (item.type == Log.ERROR) {
                out.add(item.msg);
            }
        }
        return out;
    }

    static void pumpUntil(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of about 10 ms, so about five seconds, and then it returns even when
        // done is still false; the caller's assertion reports the failure.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Runs the tasks posted to the main looper, which is where Lua events and callbacks
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private LoginCallback login(final String name) {
        return new LoginCallback() {
            @Override
            public void onSuccess(String token) {
                answers.add(name + " success " + token);
            }

            @Override
            public void onFailure(int code, String message) {
                answers.add(name + " failure " + code + " " + message);
            }

            @Override
            public void onCancel() {
                answers.add(name + " cancel");
            }
        };
    }

    @Test
    public void luaReachesTheTablesPrintAndDebug() throws Exception {
        final List<String> debug = new ArrayList<>();
        boot("if ... ~= 'init' then return end\n"
                + "local missing = 0\n"
                + "for _, n in ipairs({'Network','Account','UI','Game','Common','Common1','Pay','Location','Media','Share','Gravity'}) do\n"
                + "  if type(_G[n]) ~= 'table' then missing = missing + 1 end\n"
                + "end\n"
                + "print('missing', missing, app_id, true)\n"
                + "Game.sendEvent(5, '{\"a\":1}')\n"
                + "bugo_debug('dbg', 2, false)\n", null);
        // print ends each argument with "  ,  ". A count of 0 means all eleven names are tables,
        // and app_id is "bugo-example" under this config.
        assertTrue(lua().contains("missing  ,  0  ,  bugo-example  ,  true  ,  "));
        // Game.sendEvent reaches the handler with the number and the JSON text as they were
        // passed.
        assertEquals("5 {\"a\":1}", events.get(0));

        set(LuaSdkManager.getInstance(), LuaSdkManager.class, "debugCallback", (com.netease.bugo.sdk.open.BugoDebugCallback) debug::add);
        LuaSdkManager.getInstance().dispatchEvent("init", null);
        assertEquals("dbg  ,  2  ,  false  ,  ", debug.get(0));
    }

    @Test
    public void requireFindsBundleModulesAndReportsMissingOnes() throws Exception {
        bundleFile("ui/greet.lua", "return 'hello from the bundle'");
        // require maps "ui.greet" to bundle/ui/greet.lua; pcall on a module that is not there
        // gives false and then a message.
        boot("if ... == 'init' then print(require('ui.greet'), pcall(require, 'nothere')) end", null);
        String line = lua().get(lua().size() - 1);
        assertTrue(line, line.startsWith("hello from the bundle  ,  false  ,  "));
        assertTrue(line, line.contains("Cannot load module nothere"));
    }

    @Test
    public void hotUpdateReportsThrottledProgressAndRebuildsTheLuaState() throws Exception {
        StringBuilder big = new StringBuilder();
        Random random = new Random(1);
        // Random text of at least 600000 ASCII characters with a fixed seed, so the download spans
        // more than 73 chunks of 8 KB.
        while (big.length() < 600000) {
            big.append(Long.toString(random.nextLong(), 36));
        }
        Map<String, String> bundle = new HashMap<>();
        bundle.put("main", "print('v2', ...)");
        bundle.put("big", "return '" + big + "'");
        // Taken before publish and boot, so elapsed covers the whole update that the progress
        // bound is based on.
        long start = System.currentTimeMillis();
        String url = BundleServer.publish("2", bundle);
        boot(null, url);
        pumpUntil(() -> lua().toString().contains("v2  ,  init"));
        long elapsed = System.currentTimeMillis() - start;
        // The pause and the extra looper pass let progress events still queued be counted before
        // the lines are read.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();

        int progress = 0;
        for (String line : lua()) {
            if (line.equals("lua调用: update_progress")) {
                progress++;
            }
        }
        assertTrue(lua().toString(), lua().toString().contains("v2  ,  init"));
        // dozens of 8 KB chunks, but at most the first and then one per 200 ms window reach Lua
        assertTrue("progress events: " + progress + " in " + elapsed + " ms", progress >= 1 && progress <= 2 + elapsed / 200);

        // the next start sends the installed version and, nothing newer being there, fetches nothing
        ShadowLog.clear();
        boot(null, url);
        pumpUntil(() -> lua().toString().contains("v2  ,  init"));
        assertTrue(lua().toString(), lua().toString().contains("v2  ,  init"));
        // The last request the stub server received is the second start's update check.
        List<StubServer.Request> received = StubServer.start().received();
        assertEquals("version=2", received.get(received.size() - 1).query);
        assertFalse(lua().toString(), lua().contains("lua调用: update_progress"));
    }

    @Test
    public void luaAndJavaErrorsAreReportedThroughTheCrashHandler() throws Exception {
        // Started so that crash reports have a server to go to and can be read back from it.
        CrashServer.start();
        // lua_error is caught inside Lua by xpcall with error_handler, while java_error raises out
        // of the chunk into Java. Both must end up in crash reports.
        boot("local event = ...\n"
                + "if event == 'lua_error' then xpcall(function() error('bad script') end, error_handler) end\n"
                + "if event == 'java_error' then error('thrown to java') end\n", null);
        LuaSdkManager.getInstance().dispatchEvent("lua_error", null);
        LuaSdkManager.getInstance().dispatchEvent("java_error", null);
        final List<String> reports = new ArrayList<>();
        pumpUntil(() -> {
            reports.clear();
            for (StubServer.Request request : StubServer.start().received()) {
                if (request.path.equals(CrashServer.PATH)) {
                    for (Map.Entry<String, String> part : CrashServer.parts(request).entrySet()) {
                        // Only parts whose name ends in ".other" are counted as report text.
                        if (part.getKey().endsWith(".other")) {
                            reports.add(part.getValue());
                        }
                    }
                }
            }
            return reports.toString().contains("bad script") && reports.toString().contains("thrown to java");
        });
        String all = reports.toString();
        assertTrue(all, all.contains("bad script") && all.contains("stack traceback"));
        // The error thrown into Java is reported with code -5, the same code LuaApiRegistrarTest
        // expects for exceptions thrown from Java.
        assertTrue(all, all.contains("code = -5") && all.contains("thrown to java"));
    }

    @Test
    public void aSecondLoginBeforeCompletionReplacesTheFirstCallback() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // WeChat counts as installed here, so autoLogin is not refused the way it is in the
        // init-waiting test below.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        boot(null, null);
        Game game = LuaSdkManager.getInstance().getGame();
        game.autoLogin(login("first"));
        // The second call comes before any answer and replaces the first callback.
        game.autoLogin(login("second"));
        game.loginSuccess("{\"id\":\"u1\",\"name\":\"n1\"}");
        // The repeated loginSuccess produces no answer, so a callback is answered at most once.
        game.loginSuccess("{\"id\":\"u1\",\"name\":\"n1\"}");
        assertEquals(1, answers.size());
        assertEquals("second success {\"id\":\"u1\",\"name\":\"n1\"}", answers.get(0));
    }

    @Test
    public void commonCallbackFiresOnceAndRejectsANullId() throws Exception {
        // The chunk receives the event, the property and the callback id as its varargs; call
        // below passes "twice", "answer" and a callback.
        boot("local event, prop, id = ...\n"
                + "if event == 'twice' then\n"
                + "  Game.commonCallback(id, prop .. 1) Game.commonCallback(id, prop .. 2)\n"
                + "  print(Game.commonCallback(nil, 'x'))\n"
                + "end\n", null);
        LuaSdkManager.getInstance().getGame().call("twice", "answer", answers::add);
        // Of the two commonCallback calls with the same id, only the first one is answered.
        assertEquals("[answer1]", answers.toString());
        // A nil id is refused in Lua with -1 and a message rather than raising an error.
        assertTrue(lua().contains("-1  ,  callback id is null  ,  "));
    }

    @Test
    public void loginBeforeInitAnswersInitWaitingAndIsReplayedAfterInit() throws Exception {
        // The update URL points to a path on the stub server where no bundle is published, so the
        // start waits on that fetch and a login made meanwhile meets init_waiting.
        boot(null, StubServer.start().url() + "/no/bundle/here");
        LuaSdkManager.getInstance().getGame().autoLogin(login("early"));
        // The init_waiting marker is the second to last line logged at this point, and no answer
        // has been given yet.
        assertEquals("lua调用: init_waiting", lua().get(lua().size() - 2));
        assertTrue(answers.isEmpty());

        pumpUntil(() -> !answers.isEmpty());
        List<String> calls = new ArrayList<>();
        for (String line : lua()) {
            if (line.startsWith("lua调用: ")) {
                // Seven characters are cut, the length of "lua调用: ", which leaves the name of the
                // call.
                calls.add(line.substring(7));
            }
        }
        // The early login is replayed after init as sdk_login. It fails because no WeChat package
        // is installed in this test.
        assertEquals("[init_waiting, init, sdk_login]", calls.toString());
        assertEquals("early failure -1 请先安装微信应用", answers.get(0));
    }

    @Test
    public void onlyChangesOfTheBackgroundStatusReachLua() throws Exception {
        boot(null, null);
        final int[] status = {1, 0, 0, 1};
        for (int s : status) {
            BugoSDK.getInstance().setActivityStatus(s);
            // Each status gets 700 ms and a looper pass before the next, so each change is handled
            // on its own.
            Thread.sleep(700);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A direct report of the same value as the last status, which must not reach Lua again.
        LuaSdkManager.getInstance().getGame().updateBackgroundStatus(1);
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>();
        for (String line : lua()) {
            if (line.startsWith("event  ,  /app/update_background_status  ,  ")) {
                // Cutting 44 characters drops the prefix "event  ,  /app/update_background_status
                // ,  " and keeps the value.
                seen.add(line.substring(44));
            }
        }
        // Five reports are made, four activity statuses and one direct update, but only two values
        // reach Lua: 2 and then 1.
        assertEquals("[2  ,  , 1  ,  ]", seen.toString());
    }
}
