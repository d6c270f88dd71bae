package com.netease.sdk.config;

/**
 * The region the SDK serves: "2" marks overseas; unset (null) leaves host names as they are.
 */
public class Region {

    private static final Region instance = new Region();

    private String oversea;

    private Region() {}

    public static Region getInstance() {
        return instance;
    }

    public String getOversea() {
        return oversea;
    }

    public long getTimestamp() {
        // Not stored; each call reads the clock afresh.
        return System.currentTimeMillis();
    }
}
