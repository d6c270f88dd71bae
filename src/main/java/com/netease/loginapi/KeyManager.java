/*
 * Holds the secret key for the login code. The constructor starts from a constant supplied by
 * NELoginJni, and initKey may replace it with a key stored in preferences under STORE_KEY_NAME.
 * The stored value is decrypted with AesUtils, using a hex digest of the caller's initKey as the
 * key, so initKey must run before getKey for the stored key to take effect.
 */
package com.netease.loginapi;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.AesUtils;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.Trace;

import java.security.MessageDigest;

/**
 * Manage the secret key.
 *
 */
class KeyManager {
    // the encrypted secret key is stored under this name.
    static final String STORE_KEY_NAME = "URSRSK_0";
    /**
     * Starts as the native constant and is replaced only when a stored key decrypts to a non-empty
     * value.
     */
    private String key;

    KeyManager() throws SDKInitException {
        key = NELoginJni.getConsts(2);
    }

    private String digestHex(String message) {
        try {
            // The digest algorithm name comes from native code. Each byte becomes two lowercase
            // hex digits, so the result is twice as long as the digest.
            MessageDigest md = MessageDigest.getInstance(NELoginJni.getConsts(6));
            byte[] v = md.digest(message.getBytes());
            StringBuffer hexstring = new StringBuffer();
            for (int i = 0; i < v.length; i++) {
                int b = v[i];
                // Maps a negative byte into 0..255; for example, -1 becomes 255 and is written as
                // ff.
                if (b < 0) {
                    b += 256;
                }
                // Pads values below 16 to two digits; for example, 10 is written as 0a rather than
                // a.
                if (b < 16) {
                    hexstring.append("0");
                }
                hexstring.append(Integer.toHexString(b));
            }
            return hexstring.toString();
        } catch (Exception e) {
        }
        // Any digest failure yields null, which initKey turns into an SDKInitException.
        return null;
    }

    String getKey() {
        return key;
    }

    void initKey(Context context, String initKey) throws SDKInitException {
        try {
            String skey = NEConfig.getPrefs().getString(STORE_KEY_NAME, null);
            // A missing stored key is not an error, and the native constant stays in use.
            if (TextUtils.isEmpty(skey)) {
                Trace.p(getClass(), "FAK");
                return;
            }

            String ekey = digestHex(initKey);
            if (TextUtils.isEmpty(ekey)) {
                throw new SDKInitException("KM init failed with ekey exist (" + "MDLE_" + (ekey == null ? "NULL" : ekey.length()) + ")");
            }
            skey = AesUtils.decrypt(skey, ekey);
            if (TextUtils.isEmpty(skey)) {
                throw new SDKInitException("KM init failed (INVALID EKEY)");
            }

            key = skey;
            Trace.p(getClass(), "RAK");
        } catch (Exception e) {
            // Every failure, including the SDKInitExceptions thrown above, is wrapped again here
            // with the original as its cause.
            throw new SDKInitException("KM init failed", e);
        }
    }
}
