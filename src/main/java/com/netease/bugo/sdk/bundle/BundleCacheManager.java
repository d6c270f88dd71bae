/*
 * A lazily created singleton over a plain HashMap. Nothing here adds entries, so contains and get
 * report what the map already holds, and clear empties it.
 */
package com.netease.bugo.sdk.bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 脚本缓存: 模块路径 (如 "ui/login") 到脚本字节, LuaSdkManager 先从这里读.
 */
public class BundleCacheManager {

    private static BundleCacheManager instance;

    public static BundleCacheManager getInstance() {
        if (instance == null) {
            instance = new BundleCacheManager();
        }
        return instance;
    }

    private final Map<String, byte[]> cache = new HashMap<>();

    private BundleCacheManager() {
    }

    public boolean contains(String path) {
        // contains tells a missing key apart from one mapped to null, which get alone cannot.
        return cache.containsKey(path);
    }

    public byte[] get(String path) {
        return cache.get(path);
    }

    public void clear() {
        cache.clear();
    }
}
