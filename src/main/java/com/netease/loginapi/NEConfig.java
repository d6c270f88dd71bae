/*
 * Central static store for login settings, backed by a private SharedPreferences file and an
 * in-memory ConcurrentHashMap. saveValue encrypts keys listed in encryptedKeys with the AES key
 * from ContextHolder, then writes the same stored form to both the cache and preferences.
 * readValue checks the cache first, falls back to preferences and decrypts hex values of encrypted
 * keys. Product, coordinates and the URS key pair live only in the cache and are gone when the
 * process ends. removeKeys clears preferences and cache together, and reset, resetInitState and
 * clearLoginData are built on it.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.util.AesUtils;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;
import com.netease.nis.quick_pass_libary.QuickPass;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NEConfig {

    public static final int OLD_INIT_WAY = 1;//旧的init方式
    public static final int NEW_INIT_WAY = 2;//新的init方式
    public static final String SDK_VERSION = "2.2.2";
    public static final int SDK_VERSION_CODE = 18112301;
    private static final String PREFS_NAME = "NELoginConfig";
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_SERVER_PUBLIC_KEY = "server_public_key";
    private static final String KEY_CLIENT_PRIVATE_KEY = "client_private_key";
    private static final String KEY_ID = "id";
    private static final String KEY_KEY = "key";
    private static final String KEY_APPSID = "appsid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_FLAG_PASS = "flag_pass";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_SSN = "ssn";
    /**
     * 账号类型
     */
    private static final String KEY_ACCOUNT_TYPE = "_k_accounttype";
    /**
     * @see #NEW_INIT_WAY
     * @see #OLD_INIT_WAY
     */
    private static final String KEY_INIT_WAY = "init_way";
    private static final String KEY_LONGITUDE = "_key_longitude";
    private static final String KEY_LATITUDE = "_key_latitude";

    public static boolean SDK_DEBUG;
    /**
     * Set only by allowMultipleSignatures, and nothing here resets it.
     */
    private static boolean allowMultiple = false;
    /**
     * Holds the stored, possibly encrypted, form written by saveValue and raw objects put by
     * cacheValue; values put by cacheValue are read back only through getCached.
     */
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
    /**
     * setHost overwrites both fields with the same value.
     */
    public static String HOST = "http://login.example";
    public static String HTTPS_HOST = "https://login.example";

    /**
     * Also listed in encryptedKeys; when decryption fails for these keys, readValue returns the
     * stored text instead of null.
     */
    static final String[] plainKeys = new String[] {
            KEY_USERNAME,
    };

    static final String[] encryptedKeys = new String[] {
            KEY_ID,
            KEY_KEY,
            KEY_APPSID,
            KEY_TOKEN,
            KEY_SERVER_PUBLIC_KEY,
            KEY_CLIENT_PRIVATE_KEY,
            KEY_SSN,
            KEY_USERNAME,
    };

    private static final String TAG = NEConfig.class.getSimpleName();

    /**
     * Needs ContextHolder to already hold a context before any read or write.
     */
    static SharedPreferences getPrefs() {
        Context context = ContextHolder.getInstance().getContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String readValue(String key) {
        Object vt = cache.get(key);
        // The cache wins over preferences. Both hold the stored form, so an encrypted value is
        // decrypted on every read.
        String vs = vt != null ? vt.toString() : getPrefs().getString(key, null);
        if (vs != null) {
            if (isEncryptedKey(key)) {
                try {
                    String storeKey = ContextHolder.getInstance().getAesKey();
                    // A missing AES key is thrown as URSException, and the catch below passes it
                    // on rather than turning it into null.
                    if (TextUtils.isEmpty(storeKey)) {
                        throw URSException.ofRuntime(-1, "AES KEY IS EMPTY");
                    }

                    // values that are not hex were stored unencrypted
                    if (!isHexString(vs)) return vs;

                    // For example, a stored "3fA0" is decrypted, while "user@x" or an empty
                    // string, being not hex, comes back unchanged.
                    return AesUtils.decrypt(vs, storeKey);
                } catch (CryptoException e) {
                    SdkLogger.e(NEConfig.class, -26, Trace.simpleStackTrace(e));
                    if (Commons.inArray(key, plainKeys)) {
                        return vs; // 解密失败
                    }
                    // Other encrypted keys give null when decryption fails, as does any other
                    // exception caught below.
                    return null;
                } catch (URSException e) {
                    throw e;
                } catch (Exception e) {
                    SdkLogger.e(NEConfig.class, -26, Trace.simpleStackTrace(e));
                    return null;
                }
            }
            return vs;
        }
        return null;
    }

    private static void cacheValue(String key, Object vo) {
        // Ignores a null key or value, since ConcurrentHashMap rejects nulls.
        if (key == null || vo == null) return;

        cache.put(key, vo);
    }

    /**
     * synchronized keeps writers from running at the same time. If encryption fails, nothing is
     * written and the old value stays in both stores.
     */
    private static synchronized void saveValue(String key, String vo) {
        SharedPreferences.Editor editor = getPrefs().edit();
        String v = vo;
        if (isEncryptedKey(key)) {
            try {
                v = AesUtils.encrypt(v, ContextHolder.getInstance().getAesKey());
            } catch (Exception e) {
                SdkLogger.e(NEConfig.class, -25, Trace.simpleStackTrace(e));
                return;
            }
        }
        cache.put(key, v); // 缓存可以用
        editor.putString(key, v);
        applyEditor(editor);
    }

    private static boolean applyEditor(SharedPreferences.Editor editor) {
        // apply writes in the background and is reported as success at once; on older releases
        // commit returns the real result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
            return true;
        } else {
            return editor.commit();
        }
    }

    private static synchronized boolean removeKeys(SharedPreferences prefs, String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        boolean ret = applyEditor(editor);
        // Cache entries are dropped only when the editor reports success, so after a failed commit
        // both stores keep the old values.
        if (ret) {
            for (String k : keys) {
                cache.remove(k);
            }
        }
        return ret;
    }

    public static void allowMultipleSignatures() {
        allowMultiple = true;
    }

    public static boolean checkIfInit(int initWay) {
        // Requires the stored init way to equal initWay and both id and key to be non-empty; for
        // example, after oldInitDone, checkIfInit(NEW_INIT_WAY) is false.
        return getInitWay() == initWay &&
                !TextUtils.isEmpty(NEConfig.readValue(NEConfig.KEY_ID)) &&
                !TextUtils.isEmpty(NEConfig.readValue(NEConfig.KEY_KEY));
    }

    public static void clearLoginData() {
        // Keeps the init way, id and key, so checkIfInit results are unchanged by this call.
        removeKeys(getPrefs(), KEY_APPSID, KEY_TOKEN, KEY_MOBILE, KEY_FLAG_PASS, KEY_USERNAME, KEY_SSN);
    }

    /**
     * 直接返回，不做任何处理了
     *
     * @deprecated
     */
    @Deprecated
    public static void closeSdkLocation() {
        return;
    }

    private static boolean isEncryptedKey(String key) {
        return Commons.inArray(key, encryptedKeys);
    }

    private static <T> T getCached(String key) {
        return (T) cache.get(key);
    }

    private static boolean isHexString(String vs) {
        try {
            // The whole string must be one or more hex characters.
            Matcher matcher = Pattern.compile("([0-9a-fA-F])+").matcher(vs);
            return matcher.matches();
        } catch (Throwable e) {
            // A regex error counts as hex, so decryption is still attempted.
            return true;
        }
    }

    public static AccountType getAccountType() {
        String at = readValue(KEY_ACCOUNT_TYPE);
        if (TextUtils.isEmpty(at)) {
            return AccountType.UNKNOWN;
        }
        return AccountType.from(Commons.asInt(at, 0));
    }

    /**
     * 由登录时使用的token返回账户类型
     */
    public static AccountType getAccountTypeByToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            // The prefix check ignores case; for example, "YD_abc" gives MOBILE and "abc" gives
            // EMAIL, while null or empty gives UNKNOWN.
            return token.toLowerCase().startsWith("yd_") ? AccountType.MOBILE : AccountType.EMAIL;
        }
        return AccountType.UNKNOWN;
    }

    /**
     * 由登录时使用的ssn返回账户类型
     */
    public static AccountType getAccountTypeBySsn(String ssn) {
        if (!TextUtils.isEmpty(ssn)) {
            // Same rule as the token check, but the prefix is "yd." with a dot.
            return ssn.toLowerCase().startsWith("yd.") ? AccountType.MOBILE : AccountType.EMAIL;
        }
        return AccountType.UNKNOWN;
    }

    public static String getId() {
        return readValue(KEY_ID);
    }

    public static String getKey() {
        return readValue(KEY_KEY);
    }

    public static Double getLatitude() {
        // Set only by setCoordinates and never written to preferences, so it is null until then in
        // each process.
        return getCached(KEY_LATITUDE);
    }

    public static Double getLongitude() {
        return getCached(KEY_LONGITUDE);
    }

    public static String getMobile() {
        return readValue(KEY_MOBILE);
    }

    public static String getProduct() {
        return getCached(KEY_PRODUCT);
    }

    public static String getToken() {
        return readValue(KEY_TOKEN);
    }

    public static String getUserName() {
        return readValue(KEY_USERNAME);
    }

    public static String getFlagPass() {
        return readValue(KEY_FLAG_PASS);
    }

    public static String getURSClientPrivateKey() {
        // Read from the cache only, so it is null until setURSClientPrivateKey runs in this
        // process, even though the key name is listed as encrypted.
        return getCached(KEY_CLIENT_PRIVATE_KEY);
    }

    public static String getURSServerPublicKey() {
        return getCached(KEY_SERVER_PUBLIC_KEY);
    }

    public static String getSSN() {
        return readValue(KEY_SSN);
    }

    public static int getInitWay() {
        return Commons.asInt(readValue(KEY_INIT_WAY), 0);
    }

    public static boolean https() {
        return true;
    }

    public static boolean isAllowMultipleSignatures() {
        return allowMultiple;
    }

    @Deprecated
    public static boolean needMobInit() {
        // Unlike checkIfInit, an empty string counts as present here and the init way is not
        // checked.
        return readValue(KEY_ID) == null || readValue(KEY_KEY) == null;
    }

    /**
     * 设置已采用新的init方式
     */
    public static void newInitDone() {
        saveValue(KEY_INIT_WAY, String.valueOf(NEW_INIT_WAY));
    }

    /**
     * 标识已经采用了旧版的init方式
     */
    public static void oldInitDone() {
        saveValue(KEY_INIT_WAY, String.valueOf(OLD_INIT_WAY));
    }

    public static void openSdkDebug() {
        SDK_DEBUG = true;
    }

    /**
     * 删除本地的配置信息，不可恢复
     */
    public static void reset() {
        // Also removes the key stored by KeyManager, so a later initKey finds nothing and keeps
        // the native constant.
        removeKeys(getPrefs(), KEY_INIT_WAY, KEY_ID, KEY_KEY, KeyManager.STORE_KEY_NAME);
        clearLoginData();
    }

    /**
     * 清除密钥参数，保留用户登录信息
     */
    public static void resetInitState() {
        // Unlike reset, keeps KeyManager's stored key and all login data.
        removeKeys(getPrefs(), KEY_INIT_WAY, KEY_ID, KEY_KEY);
    }

    public static void setAccountType(AccountType at) {
        // Stored as the code's decimal text; this key is not in encryptedKeys, so it is saved in
        // plain form.
        saveValue(KEY_ACCOUNT_TYPE, "" + at.code);
    }

    public static void setCoordinates(double longitude, double latitude) {
        cacheValue(KEY_LONGITUDE, longitude);
        cacheValue(KEY_LATITUDE, latitude);
    }

    /**
     * 开启SDK的日志输出功能
     */
    public static void setDebug(boolean isDebug) {
        Trace.setLogLevel(isDebug, 10);
    }

    public static void setFlagPass(String flagPass) {
        saveValue(KEY_FLAG_PASS, flagPass);
    }

    /**
     * The plain and HTTPS hosts get the same value, and QuickPass is pointed at it too.
     */
    public static void setHost(String v) {
        HOST = v;
        HTTPS_HOST = v;

        QuickPass.setUrsHost(v);
    }

    public static void setId(String v) {
        // Encrypted before storing, because KEY_ID is in encryptedKeys.
        saveValue(KEY_ID, v);
    }

    public static void setKey(String v) {
        saveValue(KEY_KEY, v);
    }

    public static void setMobile(String vs) {
        if (vs == null) return; // 过滤垃圾数据
        saveValue(KEY_MOBILE, vs);
    }

    public static void setProduct(String vs) {
        cacheValue(KEY_PRODUCT, vs);
    }

    public static void setSSN(String vs) {
        saveValue(KEY_SSN, vs);
    }

    public static void setToken(String vs) {
        saveValue(KEY_TOKEN, vs);
    }

    public static void setUserName(String vs) {
        // Encrypted before storing, and it falls back to the raw stored text if a later decryption
        // fails, because the key is in plainKeys.
        saveValue(KEY_USERNAME, vs);
    }

    public static void setURSClientPrivateKey(String vs) {
        cacheValue(KEY_CLIENT_PRIVATE_KEY, vs);
    }

    public static void setURSServerPublicKey(String vs) {
        cacheValue(KEY_SERVER_PUBLIC_KEY, vs);
    }
}
