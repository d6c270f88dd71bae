package com.netease.bugo.sdk.share;

/**
 * Outcome of a share, reported by the platform's activity.
 */
public interface ResultCallback {
    /**
     * Called when the platform's activity reports the share succeeded.
     */
    void onSuccess(Object[] args);

    void onFailure(Object[] args);
}
