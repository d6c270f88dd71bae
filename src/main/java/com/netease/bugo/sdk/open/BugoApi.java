/*
 * Each public game call becomes a RemoteCall passed to call(), which on the main thread either
 * runs it against the bound remote or appends it to pendingCalls. init binds the service;
 * onServiceConnected registers the client stub and channel proxy, then, in a posted task, sets
 * remote and drains the queue. A disconnect or a shutdown notice clears remote, so later calls
 * queue again until onServiceConnected runs anew, and after a shutdown bound is false, so the next
 * init binds again. The static fields are read and written on the main thread, except
 * eventHandler, which init sets on the caller's thread and the client stub reads wherever its
 * events arrive.
 */
package com.netease.bugo.sdk.open;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.IBugoCallback;
import com.netease.bugo.sdk.IBugoRemote;
import com.netease.bugo.sdk.IBugoService;
import com.netease.bugo.sdk.core.BugoService;
import com.netease.bugo.sdk.core.ChannelSdkProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Client side of the SDK: binds BugoService and forwards the game's calls to it. Calls run on
 * the main thread; those made before the binding is up wait for it, in order.
 */
public class BugoApi {

    /**
     * One deferred remote operation; invoke catches its RemoteException, so a failed call is
     * logged and dropped, never retried.
     */
    private interface RemoteCall {
        void run(IBugoRemote remote) throws RemoteException;
    }

    private static Context appContext;
    private static BugoEventHandler eventHandler;
    private static ChannelSdkProxy channelSdk;
    /**
     * Null until the connected task runs, and again after a disconnect or unbind; call() uses null
     * to decide whether to queue.
     */
    private static IBugoRemote remote;
    /**
     * Holds bindService's result until unbind; init returns early while it is true.
     */
    private static boolean bound = false;
    /**
     * Calls made while remote is null, in arrival order; touched only on the main thread, by
     * call() and the connected task.
     */
    private static final List<RemoteCall> pendingCalls = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handed to the service in register; its methods need not arrive on the main thread, so
     * onEvent copies eventHandler to a local before the null check, and notifyShutdown hops to the
     * main thread before touching bound and remote.
     */
    private static final IBugoService.Stub client = new IBugoService.Stub() {
        @Override
        public void onEvent(int type, String value) {
            BugoEventHandler handler = eventHandler;
            if (handler != null) {
                handler.onEvent(type, value);
            }
        }

        @Override
        public void notifyShutdown() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    unbind();
                }
            });
        }
    };

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final IBugoRemote bugoRemote = IBugoRemote.Stub.asInterface(service);
            try {
                // If register fails the connection is abandoned: remote stays null and queued
                // calls keep waiting.
                bugoRemote.register(client, channelSdk);
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
            // register posts the SDK's init to the main thread; the waiting calls are posted after
            // it, and later calls queue behind them until they have run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    remote = bugoRemote;
                    // Checks remote on each pass, so if it is cleared the remaining calls stay
                    // queued in their order.
                    while (remote != null && !pendingCalls.isEmpty()) {
                        invoke(pendingCalls.remove(0));
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("IPC", "BugoService disconnected");
            // bound stays true here, so init will not rebind; calls queue until the service
            // connects again.
            remote = null;
        }
    };

    /**
     * Binds the service once; a later call only replaces the event handler, unless the service
     * shut down in between.
     */
    public static void init(final BugoConfig config, BugoEventHandler handler) {
        // Assigned at once on the calling thread, so events delivered from then on go to the new
        // handler.
        eventHandler = handler;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bound) {
                    return;
                }
                appContext = config.getAppContext();
                channelSdk = new ChannelSdkProxy();
                channelSdk.attach(config);
                // A failed bind leaves bound false, so the next init tries again with a new
                // ChannelSdkProxy.
                bound = appContext.bindService(new Intent(appContext, BugoService.class), connection, Context.BIND_AUTO_CREATE);
                if (!bound) {
                    Log.e("IPC", "绑定 BugoService 失败");
                }
            }
        });
    }

    public static void login(final BugoCallback callback) {
        call(new RemoteCall() {
            @Override
            public void run(IBugoRemote remote) throws RemoteException {
                remote.autoLogin(wrap(callback));
            }
        });
    }

    public static void auth(final int id, final BugoCallback callback) {
        call(new RemoteCall() {
            @Override
            public void run(IBugoRemote remote) throws RemoteException {
                remote.auth(id, wrap(callback));
            }
        });
    }

    public static void show() {
        call(new RemoteCall() {
            @Override
            public void run(IBugoRemote remote) throws RemoteException {
                remote.parentCenter();
            }
        });
    }

    public static void showMarket() {
        call(new RemoteCall() {
            @Override
            public void run(IBugoRemote remote) throws RemoteException {
                remote.gotoMarket();
            }
        });
    }

    public static void rate() {
        call(new RemoteCall() {
            @Override
            public void run(IBugoRemote remote) throws RemoteException {
                // Sent through the generic call with no property and no callback.
                remote.call("rate", null, null);
            }
        });
    }

    public static void call(final String key, final String property, final BugoCallback callback) {
        call(new RemoteCall() {
            @Override
            public void run(IBugoRemote remote) throws RemoteException {
                remote.call(key, property, wrap(callback));
            }
        });
    }

    /**
     * onMessage is not posted to the main thread, so onGetMessage runs on whatever thread delivers
     * it; a null callback becomes a null binder callback.
     */
    private static IBugoCallback wrap(final BugoCallback callback) {
        if (callback == null) {
            return null;
        }
        return new IBugoCallback.Stub() {
            @Override
            public void onMessage(String value) {
                callback.onGetMessage(value);
            }
        };
    }

    private static void call(final RemoteCall call) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Deciding inside the main-thread task keeps order: anything queued before the
                // drain task runs is invoked before any call posted after it.
                if (remote == null) {
                    pendingCalls.add(call);
                } else {
                    invoke(call);
                }
            }
        });
    }

    private static void invoke(RemoteCall call) {
        try {
            call.run(remote);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android sends no onServiceDisconnected for an explicit unbind, so remote is cleared here.
     */
    private static void unbind() {
        if (bound) {
            appContext.unbindService(connection);
        }
        bound = false;
        remote = null;
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline on the main thread, so a call made there takes effect before it returns;
        // from other threads it is posted, keeping each thread's calls in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
