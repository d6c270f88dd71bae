package com.netease.bugo.sdk.open;

/**
 * Receives what the SDK's Lua passes to bugo_debug.
 */
public interface BugoDebugCallback {
    /**
     * Gets each message exactly as the SDK's Lua passed it.
     */
    void onDebug(String message);
}
