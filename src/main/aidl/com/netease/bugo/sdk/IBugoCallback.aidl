package com.netease.bugo.sdk;

// One answer of a service call.
interface IBugoCallback {
    void onMessage(String value);
}
