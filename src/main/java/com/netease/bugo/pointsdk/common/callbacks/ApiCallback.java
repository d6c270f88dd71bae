package com.netease.bugo.pointsdk.common.callbacks;

/**
 * Result of a PointSDK call: onSuccess with the result, or onFailure with a message and a code.
 */
public interface ApiCallback {

    /**
     * result may be null, as logout and checkUpdate pass it.
     */
    void onSuccess(String result);

    void onFailure(String message, int code);
}
