/*
 * Bound service exposing the IBugoRemote binder. Through it a client registers its IBugoService
 * and IChannelSdk interfaces and then drives the game. register stores both and posts initSdk to
 * the main thread. initSdk initializes BugoSDK, SdkProvider and LuaSdkManager with a config built
 * from this service, then sends the client event -100 with the assets root path. The other binder
 * methods forward to LuaSdkManager or BugoSDK and wrap the client's IBugoCallback, so results
 * travel back across the process boundary.
 */
package com.netease.bugo.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.IBugoCallback;
import com.netease.bugo.sdk.IBugoRemote;
import com.netease.bugo.sdk.IBugoService;
import com.netease.bugo.sdk.IChannelSdk;
import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.PointConfig;
import com.netease.bugo.sdk.auth.LoginCallback;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.provider.SdkProvider;

public class BugoService extends Service {

    /**
     * Set by register; initSdk relays Lua events to it and sends it the -100 event.
     */
    IBugoService sdkClient;
    /**
     * Wrapped in a PointConfig and handed to LuaSdkManager in initSdk.
     */
    IChannelSdk sdkCallback;


    /**
     * Methods other than register call into LuaSdkManager on whatever thread delivers the binder
     * call.
     */
    IBugoRemote.Stub binder = new IBugoRemote.Stub() {
        @Override
        public void register(IBugoService client, IChannelSdk callback) throws RemoteException {
            sdkClient = client;
            sdkCallback = callback;
            // Posted to the main looper because BugoSDK.init is marked @MainThread and binder
            // calls need not arrive on that thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initSdk();
                }
            });
        }

        @Override
        public void call(String method, String params, final IBugoCallback callback) throws RemoteException {
            // A null client callback becomes a null BugoCallback, leaving the game call without a
            // reply path; a RemoteException while replying is logged and dropped.
            BugoCallback bugoCallback = null;
            if (callback != null) {
                bugoCallback = new BugoCallback() {
                    @Override
                    public void onGetMessage(String value) {
                        try {
                            callback.onMessage(value);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            LuaSdkManager.getInstance().getGame().call(method, params, bugoCallback);
        }

        @Override
        public void parentCenter() throws RemoteException {
            LuaSdkManager.getInstance().getGame().parentCenter();
        }

        @Override
        public void gotoMarket() throws RemoteException {
            LuaSdkManager.getInstance().getGame().gotoMarket();
        }

        @Override
        public void sendTestEvent(String data) throws RemoteException {
            LuaSdkManager.getInstance().dispatchEvent("test", new Object[]{data});
        }

        @Override
        public void updatePushToken(String token) throws RemoteException {
            android.util.Log.e("point", "==========updatePushToken============");
            LuaSdkManager.getInstance().getCommon().setPushToken(token);
            // Stores the token first, then notifies Lua through the /push/updateToken event with
            // the token as its only argument.
            LuaSdkManager.getInstance().dispatchEvent("/push/updateToken", new String[]{token});
        }

        @Override
        public void setStartInfo(String data) throws RemoteException {
            LuaSdkManager.getInstance().getCommon().setStartInfo(data);
        }

        @Override
        public void updateActivityStatus(int status) throws RemoteException {
            android.util.Log.e("IPC", "updateActivityStatus "+ status);
            // BugoSDK recomputes the game's background status only when this value differs from
            // the stored one.
            BugoSDK.getInstance().setActivityStatus(status);
        }

        @Override
        public void autoLogin(final IBugoCallback callback) throws RemoteException {
            // Success sends the token and cancel sends code 1002. Any failure collapses to 1001,
            // dropping the original code and message; ErrorCodes names 1001 and 1002 as login
            // failed and login canceled.
            LuaSdkManager.getInstance().getGame().autoLogin(new LoginCallback() {
                @Override
                public void onCancel() {
                    try {
                        callback.onMessage(LoginResult.error(1002));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String token) {
                    try {
                        callback.onMessage(LoginResult.success(token));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    try {
                        callback.onMessage(LoginResult.error(1001));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void auth(int type, final IBugoCallback callback) throws RemoteException {
            LuaSdkManager.getInstance().getGame().auth(type, new BugoCallback() {
                @Override
                public void onGetMessage(String value) {
                    try {
                        callback.onMessage(value);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    };


    private void initSdk() {
        // The service itself is the context for the whole SDK.
        BugoConfig config = new BugoConfig(BugoService.this);
        // BugoSDK is initialized first, and listeners are set before LuaSdkManager.init.
        BugoSDK.getInstance().init(config);

        SdkProvider.getInstance().init(config);
        LuaSdkManager.getInstance().setListeners(sdkClient, new PointConfig(sdkCallback));
        LuaSdkManager.getInstance().init(config, new BugoEventHandler() {
            @Override
            public void onEvent(int type, String value) {
                // Events are dropped while no client is registered.
                if (sdkClient != null) {
                    try {
                        sdkClient.onEvent(type, value);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try {
            // Event type -100 hands the client AssetsManager's root path once initialization has
            // finished.
            sdkClient.onEvent(-100, AssetsManager.getInstance().getRootPath());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same binder, so all clients share sdkClient, and a later register
        // replaces the earlier one.
        return binder.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        android.util.Log.e("IPC", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        android.util.Log.e("IPC", "BugoService onDestroy");
        // Releases SdkProvider, which initSdk initialized.
        SdkProvider.getInstance().release();
        super.onDestroy();
    }
}
