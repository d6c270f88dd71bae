package com.netease.bugo.sdk;

import com.netease.bugo.sdk.IBugoCallback;
import com.netease.bugo.sdk.IBugoService;
import com.netease.bugo.sdk.IChannelSdk;

// Calls of the SDK service (BugoService) made by the client (BugoApi).
interface IBugoRemote {
    void register(IBugoService client, IChannelSdk callback);
    void call(String method, String params, IBugoCallback callback);
    void parentCenter();
    void gotoMarket();
    void sendTestEvent(String data);
    void updatePushToken(String token);
    void setStartInfo(String data);
    void updateActivityStatus(int status);
    void autoLogin(IBugoCallback callback);
    void auth(int type, IBugoCallback callback);
}
