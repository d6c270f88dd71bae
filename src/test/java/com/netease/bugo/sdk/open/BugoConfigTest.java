/*
 * Tests how BugoConfig reads assets/bugo.config, a Base64-encoded JSON file. withConfig puts the
 * given bytes into a throwaway zip and exposes it as the only asset path of a context. config
 * encodes JSON first, and ChannelSdkProxyTest uses it too. The tests cover a full file, a sparse
 * one and one that cannot be decoded.
 */
package com.netease.bugo.sdk.open;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BugoConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A context whose assets hold only bugo.config with the given bytes. */
    public static Context withConfig(File dir, byte[] content) throws Exception {
        // The zip holds the single entry assets/bugo.config, laid out like an APK so that an
        // AssetManager can open it.
        File apk = File.createTempFile("config", ".apk", dir);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/bugo.config"));
        zip.write(content);
        zip.close();
        // A fresh AssetManager is made through reflection and given only this zip, so it sees no
        // other assets.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getAbsolutePath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    public static BugoConfig config(File dir, String json) throws Exception {
        // NO_WRAP keeps the encoded text on one line.
        return new BugoConfig(withConfig(dir, Base64.encode(json.getBytes("UTF-8"), Base64.NO_WRAP)));
    }

    @Test
    public void readsEveryKeyOfTheBase64Json() throws Exception {
        BugoConfig config = config(folder.getRoot(), "{\"app_id\":\"a1\",\"app_key\":\"k1\",\"wechat_id\":\"wx1\","
                + "\"product_no\":\"p9\",\"client_type\":2,\"orientation\":0,\"show_launch_screen\":false,"
                + "\"default\":{\"app_id\":\"c1\"}}");
        assertEquals("a1", config.getAppId());
        assertEquals("k1", config.getAppKey());
        assertEquals("wx1", config.getWechatAppId());
        assertEquals("p9", config.getUrsProduct());
        assertEquals(2, config.getClientType());
        // orientation 0 maps to SCREEN_LANDSCAPE; without the key the default is SCREEN_PORTRAIT,
        // as shown in the next test.
        assertEquals(BugoConfig.SCREEN_LANDSCAPE, config.getScreenDirection());
        assertFalse(config.isShowLaunchScreen());
        // getPointInfo returns the named JSON object, or null when no such key exists.
        assertEquals("c1", config.getPointInfo("default").getString("app_id"));
        assertNull(config.getPointInfo("other"));
    }

    @Test
    public void missingKeysKeepDefaultsAndAppIdComesOnlyWithKey() throws Exception {
        // app_id without app_key gives a null app id.
        BugoConfig config = config(folder.getRoot(), "{\"app_id\":\"a1\"}");
        assertNull(config.getAppId());
        assertNull(config.getAppKey());
        assertEquals(0, config.getClientType());
        assertEquals(BugoConfig.SCREEN_PORTRAIT, config.getScreenDirection());
        assertTrue(config.isShowLaunchScreen());
        // With no product_no, the product falls back to "a22".
        assertEquals("a22", config.getUrsProduct());
    }

    @Test
    public void badFileLeavesDefaults() throws Exception {
        // The bytes are not valid Base64 JSON, so every value keeps its default and no exception
        // escapes the constructor.
        BugoConfig config = new BugoConfig(withConfig(folder.getRoot(), "{not base64 json".getBytes("UTF-8")));
        assertNull(config.getAppId());
        assertNull(config.getPointInfo("default"));
        assertEquals("a22", config.getUrsProduct());
        assertTrue(config.isShowLaunchScreen());
    }
}
