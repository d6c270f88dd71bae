package com.netease.bugo.sdk.open;

/**
 * Receives the answer of one SDK call.
 */
public interface BugoCallback {
    /**
     * Called straight from the service callback, not posted to main.
     */
    void onGetMessage(String value);
}
