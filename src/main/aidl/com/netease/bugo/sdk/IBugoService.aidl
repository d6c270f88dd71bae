package com.netease.bugo.sdk;

// The client side that the service reports to: SDK events and shutdown.
interface IBugoService {
    void onEvent(int type, String value);
    void notifyShutdown();
}
