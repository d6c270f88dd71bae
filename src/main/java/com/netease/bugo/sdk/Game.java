/*
 * Bridges the host app and the Lua layer reached through LuaSdkManager. Outgoing requests such as
 * auth, login and call go through checkThreadAndSendMsg, which dispatches them on the main thread.
 * The Lua side answers through the IGame methods, which resolve the stored callbacks and return
 * {code, message} arrays. There is one pending login callback, a list of auth callbacks, and a map
 * of call callbacks keyed by UUID. Three Rx streams, wired up during field initialization,
 * throttle the game-center and parent-center taps and debounce background-status changes.
 */
package com.netease.bugo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.auth.LoginCallback;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Game implements IGame {
    public static final int STATUS_SDK = 0;
    public static final int STATUS_GAME = 1;
    public static final int STATUS_BACKEND = 2;

    /**
     * Single slot: login or autoLogin overwrites an unanswered callback, and whichever reply comes
     * first (success, fail or cancel) fires it once and clears it.
     */
    private LoginCallback loginCallback;

    /**
     * Every auth request waiting for a reply; authComplete answers them all with the same param.
     */
    private List<BugoCallback> authCallbacks = new ArrayList<>();
    /**
     * Starts at -1 so the first real status always differs and is dispatched.
     */
    private int lastState = -1;

    /**
     * Holds callbacks for call(), keyed by a random UUID and removed on first reply.
     */
    private Map<String, BugoCallback> commonCallbackMap = new HashMap<>();

    @Override
    public Object[] sendEvent(int eventId, String data) {

        Log.e("sendEvent", eventId + "   " + data);
        // The event is forwarded only when the app registered a handler; the result is {0, null}
        // either way.
        BugoEventHandler eventHandler = LuaSdkManager.getInstance().getEventHandler();
        if (eventHandler != null) {
            eventHandler.onEvent(eventId, data);
        }
        return new Object[]{0, null};
    }

    private ObservableEmitter<Object> mParentCenterEmitter;

    /**
     * Observable.create runs subscribe synchronously when this initializer subscribes, so
     * mParentCenterEmitter is set during construction before any method can use it. throttleFirst
     * passes only the first tap in each 500 ms window: taps at 0, 200 and 600 ms open the screen
     * at 0 and 600 ms.
     */
    private Disposable mParentCenterDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
        @Override
        public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
            mParentCenterEmitter = emitter;
        }
    }).throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    Log.e("rx", "ParentCenter");

                    LuaSdkManager.getInstance().dispatchEvent("/parent_control/open_parent_control", null);

                }
            });

    private ObservableEmitter<Object> mMarketEmitter;

    /**
     * Same pattern as the parent-center stream, guarding the game-center open against rapid
     * repeated taps.
     */
    private Disposable mMarketDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
        @Override
        public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
            mMarketEmitter = emitter;
        }
    }).throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    Log.e("rx", "ParentCenter");
                    LuaSdkManager.getInstance().dispatchEvent("/game_center/open_game_center", null);

                }
            });

    @MainThread
    public void gotoMarket() {
        // The timestamp makes the sound id distinct per millisecond.
        String soundId = "sid"+ "_"+ System.currentTimeMillis();
        LuaSdkManager.getInstance().getMedia().playSoundAsync(null, null, soundId, "click_general.mp3", 1);
        // The click sound plays on every tap, but the open event is throttled by
        // mMarketDisposable.
        mMarketEmitter.onNext(new Object());
    }

    @MainThread
    public void parentCenter() {
        Log.e("rx", "ParentCenter click");
        mParentCenterEmitter.onNext(new Object());
    }

    @MainThread
    public void auth(int id, BugoCallback callback) {
        // The callback is registered before dispatch, so a reply delivered during dispatch still
        // finds it.
        authCallbacks.add(callback);
        checkThreadAndSendMsg("auth", new Object[]{id});
    }

    @Override
    public Object[] authComplete(String param) {
        // Null entries are skipped, and the list is cleared afterwards so each callback fires
        // once.
        for (BugoCallback callback : authCallbacks) {
            if (callback != null) {
                callback.onGetMessage(param);
            }
        }
        authCallbacks.clear();
        return new Object[]{0, null};
    }

    @MainThread
    public void autoLogin(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        checkThreadAndSendMsg("sdk_login", null);
    }

    public void login(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        checkThreadAndSendMsg("manual_login", null);
    }

    @Override
    public Object[] loginSuccess(String userInfo) {
        if (userInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                // If "id" or "name" is missing, the JSONException is caught, crash-report info
                // stays unchanged, and login still completes.
                setAppDumpUserInfo(jsonObject.getString("id"), jsonObject.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Post-login setup runs only while a login callback is pending, so an unsolicited success
        // only updates crash info.
        if (loginCallback != null) {
            BugoSDK.getInstance().initX5Environment();
            BundleManager.getInstance().onUserLogin();
            AssetsManager.getInstance().onUserLogin();
            loginCallback.onSuccess(userInfo);
            loginCallback = null;
        }
        return new Object[]{0, null};
    }


    @Override
    public Object[] loginFail(int errorCode, String msg) {
        if (loginCallback != null) {
            loginCallback.onFailure(errorCode, msg);
            loginCallback = null;
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] loginCancel() {
        if (loginCallback != null) {
            loginCallback.onCancel();
            loginCallback = null;
        }
        return new Object[]{0, null};
    }

    @MainThread
    public void call(String methodName, String param, BugoCallback callback) {
        String callbackId = null;
        if (callback != null) {
            // A random UUID lets the Lua reply find this callback; without a callback, a null id
            // is sent and nothing is stored.
            callbackId = UUID.randomUUID().toString();
            commonCallbackMap.put(callbackId, callback);
        }
        // Lua receives the arguments in the order {param, callbackId}.
        checkThreadAndSendMsg(methodName, new Object[]{param, callbackId});
    }

    /**
     * 修改 AndroidCrashHandler 默认用户参数
     */
    private void setAppDumpUserInfo(String uid, String username) {
        // This mutates the crash handler's default post entity, so later crash reports carry this
        // uid and username.
        MyPostEntity postEntity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
        postEntity.setParam("uid", uid);
        postEntity.setParam("username", username);
    }

    public void updateBackgroundStatus(int status) {
        mStatusEmitter.onNext(status);
    }

    private ObservableEmitter<Integer> mStatusEmitter;

    /**
     * throttleWithTimeout emits a status only after 300 ms without a newer one: 1 at 0 ms then 2
     * at 100 ms yields only 2, at about 400 ms.
     */
    private Disposable mStatusDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
            mStatusEmitter = emitter;
        }
    }).throttleWithTimeout(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer status) throws Exception {
                    // The Integer is unboxed for comparison, and repeats of the last dispatched
                    // status are dropped, so settling twice on 2 dispatches once.
                    if (status != lastState) {
                        lastState = status;
                        LuaSdkManager.getInstance().dispatchEvent("/app/update_background_status", new Object[]{lastState});
                    }
                }
            });

    @Override
    public Object[] commonCallback(String callBackId, String param) {
        if (callBackId == null) {
            // A null id is reported to Lua as error code -1.
            return new Object[]{-1, "callback id is null"};
        }
        // remove makes each callback single-use; an unknown or repeated id is ignored but still
        // returns success.
        BugoCallback callback = commonCallbackMap.remove(callBackId);
        if (callback != null) {
            callback.onGetMessage(param);
        }
        return new Object[]{0, null};
    }

    private void checkThreadAndSendMsg(final String eventId, final Object[] parameters) {
        if (eventId == null) {
            return;
        }
        // On the main thread the dispatch is synchronous; from other threads it is posted to the
        // main looper and runs later, which is why the arguments are final.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LuaSdkManager.getInstance().dispatchEvent(eventId, parameters);
        } else {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    LuaSdkManager.getInstance().dispatchEvent(eventId, parameters);
                }
            });
        }
    }
}
