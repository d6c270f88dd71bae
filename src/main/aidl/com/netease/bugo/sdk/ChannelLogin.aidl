package com.netease.bugo.sdk;

// Result of a channel call: code 0 is success.
interface ChannelLogin {
    void onResult(int code, String errMsg, String info);
}
