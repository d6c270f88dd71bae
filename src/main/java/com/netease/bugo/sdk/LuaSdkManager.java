/*
 * Owns the single Lua runtime of the SDK, together with the Java objects scripts reach through
 * globals, and routes SDK events into scripts. `init` builds the Lua state: it adds a module
 * searcher, loads the `main` and `error_handler` chunks, registers the API objects and pushes
 * device and SDK globals. It then starts a bundle update check and, after a successful update,
 * rebuilds the state. Events from Java go through `dispatchEvent` or `callLuaObject`. Both always
 * run Lua on the main thread, by reposting from other threads. Before initialization completes,
 * only progress and login events are forwarded, and login is replayed once the `init` event has
 * been dispatched. `setListeners` must run before `init`, because building the state reads the
 * point configuration.
 */
package com.netease.bugo.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.Network.Network;
import com.netease.bugo.sdk.Pay.Pay;
import com.netease.bugo.sdk.account.Account;
import com.netease.bugo.sdk.auth.WxAuthorizer;
import com.netease.bugo.sdk.bundle.BundleCacheManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.Gravity;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.lua.interfaces.IGravity;
import com.netease.bugo.sdk.lua.interfaces.ILocation;
import com.netease.bugo.sdk.lua.interfaces.IMedia;
import com.netease.bugo.sdk.lua.interfaces.INetwork;
import com.netease.bugo.sdk.lua.interfaces.IPay;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.lua.location.Location;
import com.netease.bugo.sdk.media.SoundManager;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoDebugCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.share.ShareImageUtil;
import com.netease.bugo.sdk.ui.UI;
import com.netease.bugo.sdk.util.DebugInfo;
import com.netease.bugo.sdk.util.ErrorUtils;
import com.netease.bugo.sdk.util.LuaConverter;
import com.netease.bugo.sdk.util.RomUtil;
import com.netease.bugo.sdk.util.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * Lua脚本管理器
 */

public class LuaSdkManager {

    /**
     * Created lazily on first `getInstance` call and kept for the life of the process.
     */
    private static LuaSdkManager instance;

    public static LuaSdkManager getInstance() {
        if (instance == null) {
            instance = new LuaSdkManager();
        }
        return instance;
    }

    /**
     * Set only when the update check completes, whatever its error code; it switches
     * `dispatchEvent` from the restricted pre-init mode to forwarding every event.
     */
    private boolean initialized = false;
    /**
     * Records that a login event arrived before initialization finished, so `onComplete` can send
     * `sdk_login` once after `init`.
     */
    private boolean loginPending = false;
    private LuaState luaState;
    /**
     * These API objects are created once with the manager and re-registered into each new Lua
     * state, so their Java-side state survives a rebuild of the Lua runtime.
     */
    private Network network = new Network();
    private Account account = new Account();
    private UI ui = new UI();
    private Game game = new Game();
    private Common common = new Common();
    private CommonAndroid commonAndroid = new CommonAndroid();
    private Pay pay = new Pay();
    private Location location = new Location();
    private SoundManager media = new SoundManager();
    private ShareImageUtil share = new ShareImageUtil();
    private Gravity gravity = new Gravity();
    /**
     * Holds Java objects that scripts refer to by string key; entries stay until
     * `removePendingObject` takes them out.
     */
    private Map<String, Object> pendingObjects = new HashMap<>();
    private BugoEventHandler eventHandler;

    private IBugoService initListener;

    /**
     * Dereferenced by `pushSdkInfo`, which is why `setListeners` has to be called before `init`.
     */
    private PointConfig pointConfig;
    /**
     * Captured at every `init` call and passed to the `init_waiting` script function while
     * initialization is pending.
     */
    private String origin;

    private LuaSdkManager() {
    }

    /**
     * Publishes static environment facts as Lua globals for scripts to read. All globals share one
     * try block, so a Lua or remote exception stops the remaining ones from being set.
     * `server_extra_info` is defined only when the SDK has extra data.
     */
    private void pushSdkInfo(Context context, BugoConfig config) {
        try {
            LuaConverter.setGlobal(luaState, "sdk_os", 1);
            LuaConverter.setGlobal(luaState, "app_package_name", context.getPackageName());
            LuaConverter.setGlobal(luaState, "sdk_version", BugoSDK.getInstance().nativeGetVersion());
            LuaConverter.setGlobal(luaState, "sdk_baseline", BugoSDK.getInstance().nativeGetBaelineCode());
            LuaConverter.setGlobal(luaState, "sdk_resource", BugoSDK.getInstance().nativeGetResourceVersion());
            LuaConverter.setGlobal(luaState, "app_id", config.getAppId());
            LuaConverter.setGlobal(luaState, "os_version", Build.VERSION.RELEASE);
            LuaConverter.setGlobal(luaState, "app_channel", BugoSDK.getInstance().getChannel());
            LuaConverter.setGlobal(luaState, "app_show_launch_screen", config.isShowLaunchScreen());
            LuaConverter.setGlobal(luaState, "device_rom", RomUtil.getRomName());
            LuaConverter.setGlobal(luaState, "app_version", ScreenUtils.getVersionName(config.getContext()));
            LuaConverter.setGlobal(luaState, "app_version_code", ScreenUtils.getVersionCode(config.getContext()));
            if (BugoSDK.getInstance().getExtra() != null) {
                LuaConverter.setGlobal(luaState, "server_extra_info", BugoSDK.getInstance().getExtra());
            }
            // Device fields pass through `stringOrUnknown`, so scripts see "Unknown" rather than
            // nil or an empty string for missing text values.
            Map<String, Object> deviceInfo = new HashMap<>();
            deviceInfo.put("model", stringOrUnknown(Build.MODEL));
            try {
                // From Android O on, `Build.getSerial()` requires a phone-state permission and
                // throws `SecurityException` without it; the catch falls back to the legacy
                // `Build.SERIAL` field.
                deviceInfo.put("serial_id", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        stringOrUnknown(Build.getSerial()) : stringOrUnknown(Build.SERIAL));

            } catch (Exception e) {
                deviceInfo.put("serial_id", stringOrUnknown(Build.SERIAL));
            }
            deviceInfo.put("android_id", stringOrUnknown(ScreenUtils.getAndroidId(context)));
            deviceInfo.put("manufacturer", stringOrUnknown(Build.MANUFACTURER));
            deviceInfo.put("board", stringOrUnknown(Build.BOARD));
            deviceInfo.put("hardware", stringOrUnknown(Build.HARDWARE));
            deviceInfo.put("ram", ScreenUtils.getTotalRam(config.getContext()));
            deviceInfo.put("cpu", stringOrUnknown(ScreenUtils.getCpuName()));
            deviceInfo.put("cpu_archer", stringOrUnknown(Build.CPU_ABI));
            deviceInfo.put("gpu", stringOrUnknown(ScreenUtils.gpuRenderer));
            deviceInfo.put("screens", ScreenUtils.getScreens(config.getContext()));
            deviceInfo.put("cpu_cores", ScreenUtils.getCpuCores());
            deviceInfo.put("cpu_max_freq", ScreenUtils.getCpuMaxFreq());
            // The map is converted into a Lua table and published as one nested global rather than
            // as many top-level ones.
            LuaObject obj = LuaConverter.toLuaTable(luaState, deviceInfo);
            LuaConverter.setGlobal(luaState, "sdk_device_info", obj);

            LuaConverter.setGlobal(luaState, "point_sdk", pointConfig.getPointSdk());
            LuaConverter.setGlobal(luaState, "point_login_before_pay", pointConfig.isLoginBeforePay());

        } catch (LuaException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole Lua runtime; it runs once during `init` and again after a successful
     * update. The bundle cache is cleared first so module reads go back to files or assets, and
     * any open previous state is closed before the new one replaces it.
     */
    private void initLuaState(BugoConfig config) {

        BundleCacheManager.getInstance().clear();

        final Context context = config.getAppContext();
        if (luaState != null && !luaState.isClosed()) {
            luaState.close();
        }
        luaState = LuaStateFactory.newLuaState();
        luaState.openLibs();
        // Module searcher appended to package.searchers: resolves require() via cache, bundle directory or assets
        final JavaFunction loadLuaChunk = new JavaFunction(luaState) {
            @Override
            public int execute() throws LuaException {
                String module = L.toString(-1);
                byte[] bytes = readScriptBytes(context, module);
                if (bytes != null) {
                    L.LloadBuffer(bytes, module);
                    return 1;
                } else {
                    L.pushString("Cannot load module " + module);
                    return 1;
                }
            }
        };

        try {
            luaState.getGlobal("package");
            luaState.getField(-1, "searchers");
            int nSearchers = luaState.rawLen(-1);
            luaState.pushJavaFunction(loadLuaChunk);
            // The searcher goes after the existing ones, so the built-in preload and path
            // searchers are tried first; with 4 existing entries it is stored at index 5.
            luaState.rawSetI(-2, nSearchers + 1);
            luaState.pop(1);
        } catch (LuaException e) {
            e.printStackTrace();
        } finally {
            // Clearing the stack in `finally` drops the `package` and `searchers` tables even when
            // an exception interrupted the sequence before the pop.
            luaState.setTop(0);
        }

        try {
            // Replaces Lua's global `print` so script output goes to the Android log.
            new PrintFunction(luaState).register("print");
        } catch (LuaException e) {
            e.printStackTrace();
        }
        try {
            new BugoDebugFunction(luaState).register("bugo_debug");
        } catch (LuaException e) {
            e.printStackTrace();
        }

        // Each call stores the compiled, not yet run, chunk as a global of the same name;
        // `callLuaFunction` later calls the `main` chunk directly with the event name as its first
        // argument.
        loadLuaScript(context, "main");
        loadLuaScript(context, "error_handler");

        // Each interface becomes a Lua global table; `ICommonAndroid` is published under the name
        // `Common1`.
        LuaApiRegistrar.register(luaState, "Network", INetwork.class, network);
        LuaApiRegistrar.register(luaState, "Account", IAccount.class, account);
        LuaApiRegistrar.register(luaState, "UI", IUI.class, ui);
        LuaApiRegistrar.register(luaState, "Game", IGame.class, game);
        LuaApiRegistrar.register(luaState, "Common", ICommon.class, common);
        LuaApiRegistrar.register(luaState, "Common1", ICommonAndroid.class, commonAndroid);
        LuaApiRegistrar.register(luaState, "Pay", IPay.class, pay);
        LuaApiRegistrar.register(luaState, "Location", ILocation.class, location);
        LuaApiRegistrar.register(luaState, "Media", IMedia.class, media);
        LuaApiRegistrar.register(luaState, "Share", IShare.class, share);
        LuaApiRegistrar.register(luaState, "Gravity", IGravity.class, gravity);

        // Runs last, after scripts and API tables exist, so the info globals are set on the fully
        // built state.
        pushSdkInfo(context, config);

    }

    /**
     * Uploads a free-text error report through the crash handler's network utilities, naming the
     * file with a millisecond timestamp; if writing the temporary file fails, nothing is uploaded.
     */
    public static void uploadOtherError(String errorText) {
        MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
        MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date(System.currentTimeMillis()));
        // The report text is written to a temporary file (in the app's cache dir on Android), and
        // that file is uploaded.
        File otherFile;
        try {
            otherFile = File.createTempFile(time, ".other");
            FileOutputStream out = new FileOutputStream(otherFile);
            out.write(errorText.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        postEntity.setFile(otherFile.getAbsolutePath(), time + ".other", "text/plain");
        postEntity.setParam("identify", String.valueOf(System.currentTimeMillis()));
        networkUtils.postOtherError(postEntity);
    }

    /**
     * Formats the Lua arguments like `print` does and hands the text to the debug callback; when
     * no callback is set, the text is discarded.
     */
    static public class BugoDebugFunction extends JavaFunction {
        public BugoDebugFunction(LuaState L) {
            super(L);
        }

        @Override
        public int execute() throws LuaException {
            StringBuilder _sb = new StringBuilder();
            int n = L.getTop();

            // Arguments are read from stack index 2 to the top, skipping slot 1, which holds no
            // script argument.
            for (int i = 2; i <= n; i++) {
                int type = L.type(i);
                String type_name = L.typeName(type);
                String val = null;
                if (type_name.equals("userdata")) {
                    Object obj = L.toJavaObject(i);
                    if (obj != null) {
                        val = obj.toString();
                    }
                } else if (type_name.equals("boolean")) {
                    boolean b = L.toBoolean(i);
                    val = b ? "true" : "false";
                } else {
                    val = L.toString(i);
                }
                // A value with no string form falls back to its type name. For example,
                // bugo_debug("a", true, nil) produces "a  ,  true  ,  nil  ,  ".
                _sb.append(val != null ? val : type_name).append("  ,  ");
            }

            BugoDebugCallback callback = LuaSdkManager.getInstance().getDebugCallback();
            if (callback != null)
                callback.onDebug(_sb.toString());
            return 0;
        }
    }

    /**
     * Formats arguments the same way as `BugoDebugFunction`: userdata via the Java object's
     * `toString`, booleans as words, other values via Lua conversion. It logs the result at error
     * level under tag "lua".
     */
    static public class PrintFunction extends JavaFunction {
        public PrintFunction(LuaState L) {
            super(L);
        }

        @Override
        public int execute() throws LuaException {
            StringBuilder _sb = new StringBuilder();
            int n = L.getTop();

            for (int i = 2; i <= n; i++) {
                int type = L.type(i);
                String type_name = L.typeName(type);
                String val = null;
                if (type_name.equals("userdata")) {
                    Object obj = L.toJavaObject(i);
                    if (obj != null) {
                        val = obj.toString();
                    }
                } else if (type_name.equals("boolean")) {
                    boolean b = L.toBoolean(i);
                    val = b ? "true" : "false";
                } else {
                    val = L.toString(i);
                }
                _sb.append(val != null ? val : type_name).append("  ,  ");
            }

            Log.e("lua", _sb.toString());
            return 0;
        }

    }

    /**
     * Null and empty strings both map to "Unknown"; any other string is returned unchanged.
     */
    private String stringOrUnknown(String str) {
        if (TextUtils.isEmpty(str)) {
            return "Unknown";
        }
        return str;
    }

    private byte[] readScriptBytes(Context context, String fileName) {
        // Dotted module names become paths, so "ui.login" is looked up as "ui/login" on a device
        // using '/' as separator.
        fileName = fileName.replaceAll("\\.", File.separator);
        Log.v("lua", "搜索文件:" + fileName);
        byte[] bytes = null;
        // 尝试从缓存中加载
        if (BundleCacheManager.getInstance().contains(fileName)) {
            bytes = BundleCacheManager.getInstance().get(fileName);
            if (bytes != null) {
                return bytes;
            }
        }
        // A downloaded bundle file wins over the packaged asset of the same name; the asset path
        // is "lua/<name>.lua" inside the APK.
        String path = BundleManager.getInstance().getBundleDir() + File.separator + fileName + ".lua";
        File file = new File(path);
        Log.v("lua", "搜索本地文件:" + path);
        try {
            InputStream stream = null;
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else {
                stream = context.getAssets().open("lua/" + fileName + ".lua");
            }
            if (stream != null) {
                bytes = DebugInfo.readBytes(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Compiles one script and stores the resulting function as a global named after the script. A
     * missing script is silently skipped, while a syntax or load error throws `RuntimeException`
     * carrying the load error code and message, aborting `initLuaState`.
     */
    private void loadLuaScript(Context context, String name) {

        byte[] bytes = readScriptBytes(context, name);
        if (bytes != null) {
            int error = luaState.LloadBuffer(bytes, name);
            if (error == 0) {
                // stack : return value is function
            } else {
                // stack : return value is error message
                String errorMsg = luaState.toString(-1);
                String info = String.format("脚本%s载入出错[%d] : %s", name, error, errorMsg);
                throw new RuntimeException(info);
            }
            luaState.setGlobal(name);
        }
    }

    /**
     * Calls the global `main` chunk with the event name prepended to the arguments. Event "init"
     * with arguments {origin} becomes main("init", origin). Off the main thread, the call is
     * reposted and null is returned at once, so the script's results are lost. Any throwable is
     * reported with code -5 and also yields null.
     */
    private Object[] callLuaFunction(final String name, final Object[] args) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callLuaFunction(name, args);
                }
            });
            return null;
        }

        try {
            Object[] arguments;
            if (args == null) {
                arguments = new Object[]{name};
            } else {
                arguments = DebugInfo.insert(0, args, name);
            }

            LuaObject mainFunction = (LuaObject) LuaConverter.getGlobal(luaState, "main");
            Log.e("lua", "lua调用: " + name);
            return LuaConverter.call(mainFunction, arguments);
        } catch (Throwable t) {
            reportError(-5, t, null);
            return null;
        }

    }

    /**
     * Generates a random UUID key, retrying on the rare collision, so an existing entry is never
     * overwritten; scripts hold the key and Java later redeems it with `removePendingObject`.
     */
    public String putPendingObject(Object obj) {
        String key;
        do {
            key = UUID.randomUUID().toString();
        } while (pendingObjects.containsKey(key));
        pendingObjects.put(key, obj);
        return key;
    }

    /**
     * A `ScriptError` uploads only the failing script file it names. Any other throwable becomes a
     * text report with code, message and stack trace. `variables`, when given, is appended as JSON
     * indented by 2 spaces, where `putOpt` leaves out null values.
     */
    public void reportError(int errorCode, Throwable t, Map<String, Object> variables) {

        if (t instanceof ErrorUtils.ScriptError) {
            String filename = ((ErrorUtils.ScriptError) t).getFileName();
            uploadScriptError(filename, null);
        } else {
            StringBuilder errorInfo = new StringBuilder();
            errorInfo.append("code = ").append(errorCode).append("\n");
            errorInfo.append("msg = ").append(t.getMessage());
            errorInfo.append("stack : \n").append(ErrorUtils.getStackTrace(t));

            if (variables != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    for (String key : variables.keySet()) {
                        jsonObject.putOpt(key, variables.get(key));
                    }
                    String local = jsonObject.toString(2);
                    errorInfo.append("extra :\n").append(local);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            uploadOtherError(errorInfo.toString());
        }
    }

    /**
     * Both values must be set before `init`; `pointConfig` is read while the Lua state is built.
     */
    public void setListeners(IBugoService initListener, PointConfig pointConfig) {
        this.initListener = initListener;
        this.pointConfig = pointConfig;
    }

    @MainThread
    public void init(final BugoConfig config, BugoEventHandler eventHandler) {
        this.origin = config.getOrigin();
        this.eventHandler = eventHandler;
        if (!initialized) {
            account.init(config);
            share.init(config);
            initLuaState(config);
            Log.e("bugo", "开始检测更新");
            BundleManager.getInstance().checkUpdate(new BundleManager.ProgressListener() {

                // The emitter is assigned synchronously while the `disposable` field initializer
                // subscribes, so it exists before any progress callback arrives.
                ObservableEmitter<Object[]> emitter = null;
                Disposable disposable = Observable.create(
                        new ObservableOnSubscribe<Object[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object[]> e) throws Exception {
                                emitter = e;
                            }
                        }).throttleLatest(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object[]>() {
                            @Override
                            public void accept(Object[] objects) throws Exception {
                                dispatchEvent("update_progress", objects);
                            }
                        });

                @Override
                public void onProgress(int done, int total) {
                    // Each report reaches Lua as main("update_progress", done, total).
                    emitter.onNext(new Object[]{done, total});
                }

                @Override
                public void onComplete(int errorCode, String errorMessage) {

                    // Initialization counts as finished even when the update failed, so events
                    // flow into the scripts loaded earlier; only on success is the state rebuilt
                    // to pick up the updated scripts.
                    initialized = true;
                    if (errorCode == 0) {
                        initLuaState(config);
                        // Tags future crash uploads with the client version in the form
                        // versionName(nativeVersion).
                        AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setParam("client_v", BugoSDK.getInstance().versionName + "(" + BugoSDK.getInstance().nativeGetVersion() + ")");
                    }

                    dispatchEvent("init", new Object[]{config.getOrigin()});
                    // The deferred login is sent after `init`, and the flag is cleared first so it
                    // is sent only once.
                    if (loginPending) {
                        loginPending = false;
                        dispatchEvent("sdk_login", new Object[]{true});
                    }
                }
            }, 60000);
        }
    }

    /**
     * Uploads a script error file and, when a second path is given, an additional text file, both
     * named with the same timestamp.
     */
    public void uploadScriptError(String scriptFilePath, String otherFilePath) {
        MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
        MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date(System.currentTimeMillis()));
        postEntity.setParam("identify", String.valueOf(System.currentTimeMillis()));
        postEntity.setFile(scriptFilePath, time + ".script", "text/plain");
        if (!TextUtils.isEmpty(otherFilePath)) {
            postEntity.setFile(otherFilePath, time + ".other", "text/plain");
        }
        networkUtils.postScriptError(postEntity);
    }

    /**
     * Calls a Lua function value directly, with `event` as its first argument followed by `args`.
     * The call is reposted to the main thread when needed, and failures are reported with code -5
     * instead of propagating.
     */
    public void callLuaObject(@NonNull final LuaObject function, @Nullable final Object event, @Nullable final Object[] args) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callLuaObject(function, event, args);
                }
            });
            return;
        }
        Object[] arguments;
        if (args == null) {
            arguments = new Object[]{event};
        } else {
            arguments = DebugInfo.insert(0, args, event);
        }
        try {
            LuaConverter.call(function, arguments);
        } catch (Throwable t) {
            t.printStackTrace();
            reportError(-5, t, null);
        }
    }

    /**
     * After initialization, every event goes to `main`. Before it, "sdk_login" sets the pending
     * flag and calls `init_waiting` with the origin instead, "update_progress" passes through, and
     * all other events return null without reaching Lua.
     */
    public Object[] dispatchEvent(String event, Object[] args) {
        if (initialized) {
            return callLuaFunction(event, args);
        } else {
            // Until initialization completes, only login (deferred) and update progress reach Lua
            if ("sdk_login".equals(event)) {
                loginPending = true;
                return callLuaFunction("init_waiting", new Object[]{origin});
            } else if ("update_progress".equals(event)) {
                return callLuaFunction(event, args);
            }
        }
        return null;
    }

    /**
     * Returns null when there is no account object; otherwise delegates to the account's
     * authorizer.
     */
    public WxAuthorizer getWxAuthorizer() {
        if (account == null) {
            return null;
        } else {
            return account.getWxAuthorizer();
        }
    }

    /**
     * 取出lua环境中暂存的对象实例
     */
    public Object removePendingObject(String key) {
        // Removing the entry makes each key redeemable once; an unknown or already used key
        // returns null.
        return pendingObjects.remove(key);
    }

    public Game getGame() {
        return game;
    }

    public SoundManager getMedia() {
        return media;
    }

    public Common getCommon() {
        return common;
    }

    public UI getUI() {
        return ui;
    }

    public ShareImageUtil getShare() {
        return share;
    }

    public BugoEventHandler getEventHandler() {
        return eventHandler;
    }

    public IBugoService getInitListener() {
        return initListener;
    }

    public PointConfig getPointConfig() {
        return pointConfig;
    }

    /**
     * Read by `BugoDebugFunction`; while it is null, `bugo_debug` output goes nowhere.
     */
    private BugoDebugCallback debugCallback;

    BugoDebugCallback getDebugCallback() {
        return debugCallback;
    }

    /**
     * Pairs a Lua function with a Java object so Java code can call back into a script; the object
     * travels as the callback's first argument.
     */
    public static class LuaCallback {
        protected Object target;
        protected LuaObject mLuaFunction;

        public LuaCallback(Object target, LuaObject function) {
            this.target = target;
            this.mLuaFunction = function;
        }

        public void invoke(Object[] args) {
            // A callback without a function does nothing; otherwise the call goes through
            // `callLuaObject`, which takes care of thread switching and error reporting.
            if (mLuaFunction != null) {
                LuaSdkManager.getInstance().callLuaObject(mLuaFunction, target, args);
            }
        }
    }

}
