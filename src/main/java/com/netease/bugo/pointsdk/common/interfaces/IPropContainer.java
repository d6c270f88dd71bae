package com.netease.bugo.pointsdk.common.interfaces;

/**
 * Named string properties of the channel SDK.
 */
public interface IPropContainer {

    /**
     * In PointSDK a key never set reads as null.
     */
    String getPropString(String key);

    void setPropString(String key, String value);
}
