/*
 * Holds the process-wide engine singleton. The bugosdk native library loads when the class
 * initializes. A single init call then passes the context and app credentials to native code,
 * starts the cache, bundle, asset and font managers, reads packaging channel data and the manifest
 * version, starts crash reporting, registers activity lifecycle callbacks and prepares the X5 web
 * core. The lifecycle callbacks keep a newest-first list of started activities and track the
 * resumed one. refreshBackgroundStatus combines that list with the status pushed through
 * setActivityStatus to tell the game whether it is in the background, showing SDK screens or
 * showing the game.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import com.meituan.android.walle.WalleChannelReader;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.Game;
import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.TextStyler;
import com.netease.bugo.sdk.ui.activity.BaseActivity;
import com.netease.bugo.sdk.ui.toast.ToastTipView;
import com.netease.bugo.sdk.web.CacheManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.ArrayList;

public class BugoSDK {

    // @formatter:off
    /** Native methods **/

    private native void nativeSetContext(Object contextObject, Object assetManager, String appId, String appKey);

    /**
     * Returns the native library's version string; init appends it in parentheses to the manifest
     * version for crash reports.
     */
    public native String nativeGetVersion();

    public native int nativeGetBaelineCode();

    public native String nativeGetResourceVersion();
    // @formatter:on

    private BugoSDK() {
        android.util.Log.e("magic", "android magic 20200330");
    }

    /**
     * True only if System.loadLibrary succeeded in the static block; calling any native method
     * while it is false throws UnsatisfiedLinkError.
     */
    public static final boolean nativeLoaded;
    /**
     * Set only at the end of init, so later calls return early; an init that throws part-way
     * leaves it false.
     */
    private boolean initialized = false;
    /**
     * Keys looked up in the package's Walle channel data: this one yields channel, extraKey yields
     * extra.
     */
    static private String channelKey = "ddl";
    static private String extraKey = "scei";

    /**
     * The instance is built when the class initializes, before the static block loads the library,
     * so this needs no locking and does not return null.
     */
    public static BugoSDK getInstance() {
        return instance;
    }

    private static final Object lock = new Object();
    private static volatile BugoSDK instance = new BugoSDK();
    private Context context;

    /**
     * Only a changed value triggers refreshBackgroundStatus, so repeated identical updates from
     * the client cost nothing.
     */
    public void setActivityStatus(int status) {
        if (activityStatus != status) {
            activityStatus = status;
            refreshBackgroundStatus();
        }
    }

    /**
     * Starts at 1; refreshBackgroundStatus treats only 0 as the background signal, and only when
     * no activity is started.
     */
    private int activityStatus = 1;
    /**
     * 0 before X5 preparation starts and 1 while it is pending; afterwards 3 if the X5 core was
     * used or 2 if not. Only 0 lets initX5Environment begin.
     */
    private int x5State = 0;
    private String channel;
    private String extra;
    private int screenDirection;
    /**
     * Replaced in init by the BUGO_SDK manifest meta-data; Bundle.getString yields null if that
     * key is absent.
     */
    public String versionName = "0.0.0";

    /**
     * Started, not yet stopped activities, newest first because onActivityStarted inserts at index
     * 0.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    static {
        // Static initializers run in source order, so this runs after instance is constructed; a
        // failed load is recorded in nativeLoaded rather than failing class initialization.
        boolean success = false;
        try {
            System.loadLibrary("bugosdk");
            success = true;
            android.util.Log.d("bugo", "static initializer: load bugosdk success");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        nativeLoaded = success;
    }

    /**
     * Its update result decides whether updateActivityWindows reapplies settings, and apply is
     * also called on every newly started activity.
     */
    ActivityWindowHelper activityTracker = new ActivityWindowHelper();

    /**
     * init bugo engine
     */
    @MainThread
    public void init(final BugoConfig config) {
        // No application context or a repeat call makes init a no-op.
        if (config.getAppContext() == null) { return; }
        if (initialized) { return; }

        screenDirection = config.getScreenDirection();
        context = config.getContext();
        // The native layer receives the context, its AssetManager, app id and key before any
        // manager starts.
        nativeSetContext(context, context.getAssets(), config.getAppId(), config.getAppKey());

        CacheManager.getInstance().init();
        BundleManager.getInstance().init(config);
        AssetsManager.getInstance().init();
        // The font path is built from AssetsManager's root path, so this step follows
        // AssetsManager.init.
        TextStyler.getInstance().loadFont(AssetsManager.getInstance().getRootPath() + "/fnt/fzltyjt_zc.ttf");

        channel = WalleChannelReader.getChannel(context, channelKey);
        extra = WalleChannelReader.get(context, extraKey);
        Log.v("channel", "channel:" + channel + "  extra:" + extra);
        try {
            // If the package lookup fails, versionName keeps its default.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                versionName = metaData.getString("BUGO_SDK");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
        MyPostEntity postEntity = crashHandler.getNetworkUtils().getDefaultPostEntity();
        crashHandler.setCallBack(new MyCrashCallBack() {
            @Override
            public void crashCallBack() {
                Log.e("appdump", "捕捉到错误啦");
            }
        });
        postEntity.setParam("project", "a22");
        postEntity.setParam("appkey", "YOUR_CRASH_APPKEY");
        // With versionName "1.2.0" and native version "3.4", client_v becomes "1.2.0(3.4)".
        postEntity.setParam("client_v", versionName + "(" + BugoSDK.getInstance().nativeGetVersion() + ")");

        // Started only after the report parameters and callback are set, so reports carry them.
        crashHandler.startCrashHandle(context);

        // Without an Application the callbacks are never registered: activities stays empty and
        // currentActivity stays null.
        if (config.getAppContext() instanceof Application) {
            ((Application) config.getAppContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Log.v("ui_nav", "onActivityCreated:" + activity.getClass().getCanonicalName());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removes the keep-screen-on flag added in onActivityStarted, then recomputes
                    // status.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    refreshBackgroundStatus();
                    Log.v("ui_nav", "onActivityDestroyed:" + activity.getClass().getCanonicalName());
                    ToastTipView.clear(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.v("ui_nav", "onActivityPaused:" + activity.getClass().getCanonicalName());
                    // Cleared only if the paused activity is still current, so a pause that
                    // arrives after another activity's resume keeps the newer value.
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = activity;
                    refreshBackgroundStatus();
                    Log.v("ui_nav", "onActivityResumed:" + activity.getClass().getCanonicalName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Log.v("ui_nav", "onActivitySaveInstanceState:" + activity.getClass().getCanonicalName());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.v("ui_nav", "onActivityStarted:" + activity.getClass().getCanonicalName());
                    // Keeps the screen on while started, then tracks the activity and applies the
                    // current window settings.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    activities.add(0, activity);
                    activityTracker.apply(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.v("ui_nav", "onActivityStopped:" + activity.getClass().getCanonicalName());
                    // ArrayList.remove drops the first matching entry; an empty list may now mean
                    // background.
                    activities.remove(activity);
                    refreshBackgroundStatus();
                }
            });
        }

        initX5Environment();
        // Reached only after every step above returns.
        initialized = true;
    }

    public void updateActivityWindows(boolean portrait, int windowRotation) {
        // Reapplies settings to each tracked, non-finishing activity only when update returns
        // true.
        if (activityTracker.update(portrait, windowRotation)) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    activityTracker.apply(activity);
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Most recently resumed activity; null before any resume or once that activity pauses.
     */
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtra() {
        return extra;
    }

    public int getScreenDirection() {
        return screenDirection;
    }

    public void refreshBackgroundStatus() {
        // Picks one of three states: backend when no activity is started and activityStatus is 0;
        // otherwise SDK when any started, unfinished activity is a BaseActivity or the Lua UI has
        // a view; else game. Example: activityStatus 0 with a started BaseActivity gives
        // STATUS_SDK, because the list is not empty.
        if (activities.isEmpty() && activityStatus == 0) {
            LuaSdkManager.getInstance().getGame().updateBackgroundStatus(Game.STATUS_BACKEND);
        } else {
            boolean isHostShowed = false;
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof BaseActivity && !activity.isFinishing()) {
                    isHostShowed = true;
                }
            }
            if (isHostShowed || LuaSdkManager.getInstance().getUI().hasView()) {
                LuaSdkManager.getInstance().getGame().updateBackgroundStatus(Game.STATUS_SDK);
            } else {
                LuaSdkManager.getInstance().getGame().updateBackgroundStatus(Game.STATUS_GAME);
            }
        }
    }

    public void initX5Environment() {
        String[] checkPermission = new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.INTERNET
        };
        for (int i = 0; i < checkPermission.length; i++) {
            // Returns silently unless all three permissions are granted, so a later call after
            // they are granted can still start preparation.
            if (ContextCompat.checkSelfPermission(context, checkPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (x5State == 0) {
            QbSdk.PreInitCallback initX5Callback = new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.e("TBS", " X5 内核初始化完成 ");
                }

                @Override
                public void onViewInitFinished(boolean isX5) {
                    Log.e("TBS", " X5 内核加载结果 " + isX5);
                    // true stores 3 and false stores 2.
                    x5State = isX5 ? 3 : 2;
                }
            };
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int errorCode) {
                    Log.e("TBS", "onDownloadFinish:" + errorCode);
                }

                @Override
                public void onInstallFinish(int errorCode) {
                    Log.e("TBS", "onInstallFinish:" + errorCode);
                }

                @Override
                public void onDownloadProgress(int progress) {
                    Log.e("TBS", "onDownloadProgress:" + progress);
                }
            });
            // Set to 1 before initX5Environment starts, so calls made while preparation is pending
            // skip this block.
            x5State = 1;
            QbSdk.initX5Environment(context, initX5Callback);
        }
    }
}
