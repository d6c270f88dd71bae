package com.netease.bugo.pointsdk.common.callbacks;

/**
 * Result of a PointSDK call: onSuccess with the result, or onFailure with a message and a code.
 */
public interface ApiCallback {

    void onSuccess(String s);

    void onFailure(String s, int i);
}
