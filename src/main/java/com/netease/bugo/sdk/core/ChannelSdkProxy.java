/*
 * Binder-side IChannelSdk implementation that forwards login, logout, payment, exit and generic
 * commands to PointSDK. Each ApiCallback outcome is reported to the caller's ChannelLogin as
 * onResult(code, message, result). Success gives code 0, a null message and the result; failure
 * gives PointSDK's code and message and a null result. attach must run first: it stores the
 * context used by call2 and copies channel credentials, the app id and key, and an environment
 * name into PointSDK properties before deciding whether to initialize PointSDK.
 */
package com.netease.bugo.sdk.core;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.sdk.ChannelLogin;
import com.netease.bugo.sdk.IChannelSdk;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.DebugInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSdkProxy extends IChannelSdk.Stub {

    /**
     * Set by attach; call2 passes it to PointSDK.
     */
    Context appContext;

    private void initChannelSdk(BugoConfig config) {
        // Looks up point info for the current PointSDK channel type and copies each present field
        // into a PointSDK property. needInit turns true when DebugInfo.isEmpty is false for any of
        // app_id, app_key or app_secret. Example: with only payment_callback_url and cp_id
        // present, both properties are set but needInit stays false and PointSDK.init is skipped.
        String channelType = PointSDK.getInstance().getChannelType();

        JSONObject pointInfo = config.getPointInfo(channelType);

        // 需要初始化
        boolean needInit = false;
        if (pointInfo != null) {
            // A JSONException stops copying the remaining fields; properties already set stay, and
            // needInit keeps its value.
            try {
                if (pointInfo.has("app_id")) {
                    String channelAppId = pointInfo.getString("app_id");
                    PointSDK.getInstance().setPropString("channelAppId", channelAppId);

                    if (!DebugInfo.isEmpty(channelAppId)) {
                        needInit = true;
                    }
                }
                if (pointInfo.has("app_key")) {
                    String channelAppKey = pointInfo.getString("app_key");
                    PointSDK.getInstance().setPropString("channelAppKey", channelAppKey);

                    if (!DebugInfo.isEmpty(channelAppKey)) {
                        needInit = true;
                    }
                } else {
                    // Only a missing app_key is logged.
                    android.util.Log.e("AppKey", "没有appkey");
                }
                if (pointInfo.has("app_secret")) {
                    String channelSecret = pointInfo.getString("app_secret");
                    PointSDK.getInstance().setPropString("channelAppSecret", channelSecret);

                    if (!DebugInfo.isEmpty(channelSecret)) {
                        needInit = true;
                    }
                }
                if (pointInfo.has("payment_callback_url")) {
                    String channelCb = pointInfo.getString("payment_callback_url");
                    PointSDK.getInstance().setPropString("channelCallbackUrl", channelCb);
                }
                if (pointInfo.has("cp_id")) {
                    String channelCpid = pointInfo.getString("cp_id");
                    PointSDK.getInstance().setPropString("channelCpId", channelCpid);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            android.util.Log.e("渠道初始化", "初始化出错，没有找到渠道信息");
        }

        // Set whether or not point info was found.
        PointSDK.getInstance().setPropString("ddlAppId", config.getAppId());
        PointSDK.getInstance().setPropString("ddlAppKey", config.getAppKey());

        // 环境设置
        String env;
        // Client types 0, 1 and 2 map to test, sandbox and prod; any other value, such as 5, gives
        // dev.
        switch (config.getClientType()) {
            case 0:
                env = "test";
                break;
            case 1:
                env = "sandbox";
                break;
            case 2:
                env = "prod";
                break;
            default:
                env = "dev";
                break;
        }
        PointSDK.getInstance().setPropString("pointEnv", env);
        if (needInit) {
            android.util.Log.e("渠道初始化", "初始化类型" + channelType + "需要初始化");
            try {
                PointSDK.getInstance().init(config.getAppContext());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            android.util.Log.e("渠道初始化", "初始化类型" + channelType + "不需要初始化");
        }
    }

    /**
     * Calling it again repeats the whole channel setup with the new config.
     */
    public void attach(BugoConfig config) {
        appContext = config.getAppContext();

        initChannelSdk(config);
    }

    /**
     * The login type is passed through unchanged; a null loginCallback discards the result, and a
     * RemoteException from the client is only logged.
     */
    @Override
    public void login2(int type, final ChannelLogin loginCallback) throws RemoteException {
        android.util.Log.e("channel", "渠道登录开始");
        PointSDK.getInstance().login(type, new ApiCallback() {
            @Override
            public void onFailure(String message, int code) {

                android.util.Log.e("channel", "onFailure");
                if (loginCallback != null) {
                    try {
                        loginCallback.onResult(code, message, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(String result) {
                android.util.Log.e("channel", "onSuccess");
                if (loginCallback != null) {
                    try {
                        loginCallback.onResult(0, null, result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Reported the same way as login2, with no logging.
     */
    @Override
    public void logout2(final ChannelLogin logoutCallback) throws RemoteException {
        PointSDK.getInstance().logout(new ApiCallback() {
            @Override
            public void onFailure(String message, int code) {
                if (logoutCallback != null) {
                    try {
                        logoutCallback.onResult(code, message, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(String result) {
                if (logoutCallback != null) {
                    try {
                        logoutCallback.onResult(0, null, result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Synchronous queries answered directly by PointSDK on the calling thread.
     */
    @Override
    public boolean isLoggedIn2() throws RemoteException {
        return PointSDK.getInstance().isLoggedIn();
    }

    @Override
    public boolean payAfterLogin2() throws RemoteException {
        return PointSDK.getInstance().payAfterLogin();
    }

    @Override
    public String getChannelType2() throws RemoteException {
        return PointSDK.getInstance().getChannelType();
    }

    @Override
    public void pay2(String payInfo, final ChannelLogin payCallback) throws RemoteException {
        try {
            android.util.Log.e("channelPay", "开始支付");
            PayParams payParam = new PayParams(payInfo);
            PointSDK.getInstance().pay(payParam, new ApiCallback() {
                @Override
                public void onFailure(String message, int code) {
                    android.util.Log.e("channelPay", "支付失败" + code);
                    if (payCallback != null) {
                        try {
                            payCallback.onResult(code, message, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess(String result) {
                    android.util.Log.e("channelPay", "支付成功" + result);
                    if (payCallback != null) {
                        try {
                            payCallback.onResult(0, null, result);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Covers only malformed payInfo.
            e.printStackTrace();
            if (payCallback != null) {
                // Unlike the callback paths, a RemoteException here is not caught and propagates
                // out of pay2 to the binder caller.
                payCallback.onResult(-1, "参数json解析失败\n" + e.getMessage(), null);
            }
        }

    }

    @Override
    public void exit2() throws RemoteException {
        // Forwarded with no result reported back.
        PointSDK.getInstance().exit();
    }


    @Override
    public void call2(String cmd, String param, final ChannelLogin callCallback) throws RemoteException {
        PointSDK.getInstance().call(cmd, appContext, param, new ApiCallback() {
            @Override
            public void onFailure(String message, int code) {
                if (callCallback != null) {
                    try {
                        callCallback.onResult(code, message, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(String result) {
                if (callCallback != null) {
                    try {
                        callCallback.onResult(0, null, result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
