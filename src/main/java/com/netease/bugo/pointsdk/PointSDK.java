/*
 * Keeps one process-wide instance whose state gates every call: init stores the application
 * context, login needs init, pay needs both init and a login, and logout needs a login. That state
 * is the application context, a string property map, and the current user's account JSON. Each
 * result goes to the ApiCallback synchronously on the caller's thread.
 */
package com.netease.bugo.pointsdk;

import android.content.Context;
import android.util.Log;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel helper. This build ships no channel SDK, so it stands in for the channel behind it:
 * sign-in gives a local account once init has run, and a payment always answers unpaid.
 */
public class PointSDK implements IPropContainer {
    /**
     * Codes passed to ApiCallback.onFailure; all are negative.
     */
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_NOT_LOGIN = -2;
    public static final int ERROR_UNPAID = -3;
    public static final int ERROR_UNKNOWN_CMD = -4;

    private static final String CHANNEL_TYPE = "default";
    private static PointSDK instance = new PointSDK();

    private Map<String, String> props = new HashMap<>();
    private Context context;
    private String user;

    public static PointSDK getInstance() {
        return instance;
    }

    @Override
    public String getPropString(String key) {
        return props.get(key);
    }

    @Override
    public void setPropString(String key, String value) {
        props.put(key, value);
    }

    public String getChannelType() {
        return CHANNEL_TYPE;
    }

    public void init(Context context) {
        // A non-null context is what marks init as done for login and pay; the application context
        // is kept rather than the caller's.
        this.context = context.getApplicationContext();
        Log.i("PointSDK", "渠道初始化 appId=" + getPropString("channelAppId") + " env=" + getPropString("pointEnv"));
    }

    public void login(int type, ApiCallback callback) {
        if (context == null) {
            callback.onFailure("渠道未初始化", ERROR_NOT_INIT);
            return;
        }
        try {
            JSONObject account = new JSONObject();
            account.put("channel", CHANNEL_TYPE);
            account.put("type", type);
            account.put("app_id", getPropString("channelAppId"));
            // The uid is derived, so package com.example.game with type 2 gives
            // "com.example.game.2", and the same type always yields the same account.
            account.put("uid", context.getPackageName() + "." + type);
            // The stored JSON text is both the logged-in marker and the result handed to
            // onSuccess.
            user = account.toString();
            callback.onSuccess(user);
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), ERROR_NOT_LOGIN);
        }
    }

    public void logout(ApiCallback callback) {
        if (user == null) {
            callback.onFailure("未登录", ERROR_NOT_LOGIN);
            return;
        }
        // Cleared before the callback, so isLoggedIn already reads false inside onSuccess.
        user = null;
        callback.onSuccess(null);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * Always true, matching pay, which refuses orders while no one is logged in.
     */
    public boolean payAfterLogin() {
        return true;
    }

    /**
     * No channel billing is present: every order answers unpaid.
     */
    public void pay(PayParams params, ApiCallback callback) {
        if (context == null) {
            callback.onFailure("渠道未初始化", ERROR_NOT_INIT);
        } else if (user == null) {
            callback.onFailure("未登录", ERROR_NOT_LOGIN);
        } else {
            callback.onFailure("订单未支付: " + params.getOrderId(), ERROR_UNPAID);
        }
    }

    public void exit() {
        // Forgets the user without any callback; the context stays, so login works again without a
        // second init.
        user = null;
    }

    /**
     * findOrder finds no paid order to resume, since nothing is ever paid; checkUpdate finds no
     * update; any other command is unknown.
     */
    public void call(String cmd, Context context, String param, ApiCallback callback) {
        if ("findOrder".equals(cmd)) {
            // "[]" is the text of an empty JSON array: no paid order to resume.
            callback.onSuccess("[]");
        } else if ("checkUpdate".equals(cmd)) {
            callback.onSuccess(null);
        } else {
            callback.onFailure("未知命令: " + cmd, ERROR_UNKNOWN_CMD);
        }
    }
}
