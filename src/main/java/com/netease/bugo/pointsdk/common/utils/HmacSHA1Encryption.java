/*
 * One-shot HMAC-SHA1: a new Mac is made on each call and keyed with the key's UTF-8 bytes, and it
 * returns the 20-byte digest of the content's UTF-8 bytes.
 */
package com.netease.bugo.pointsdk.common.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of UTF-8 content under a UTF-8 key.
 */
public class HmacSHA1Encryption {

    private static final String MAC_NAME = "HmacSHA1";

    public static byte[] encrypt(String content, String key) throws Exception {
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), MAC_NAME));
        return mac.doFinal(content.getBytes("UTF-8"));
    }
}
