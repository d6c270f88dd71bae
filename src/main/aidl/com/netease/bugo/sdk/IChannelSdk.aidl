package com.netease.bugo.sdk;

import com.netease.bugo.sdk.ChannelLogin;

// The game side's channel (ChannelSdkProxy), called by the service.
interface IChannelSdk {
    void login2(int type, ChannelLogin loginCallback);
    void logout2(ChannelLogin logoutCallback);
    boolean isLoggedIn2();
    boolean payAfterLogin2();
    String getChannelType2();
    void pay2(String payInfo, ChannelLogin payCallback);
    void exit2();
    void call2(String cmd, String param, ChannelLogin callCallback);
}
