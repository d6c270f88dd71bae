package com.netease.bugo.sdk.open;

/**
 * Receives the SDK's events.
 */
public interface BugoEventHandler {
    /**
     * Called straight from the service callback, not posted to main.
     */
    void onEvent(int type, String value);
}
