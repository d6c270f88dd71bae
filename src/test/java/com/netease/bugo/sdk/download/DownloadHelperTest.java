/*
 * Tests DownloadHelper end to end on Robolectric's DownloadManager: enqueue records a request,
 * finish marks it done and broadcasts completion, and the helper's receiver then starts an install
 * intent. Each test reads the started activities in order, so a missing or extra install shows up
 * as a wrong or non-null next intent. The setup points BugoSDK at the test application so the
 * helper has a context.
 */
package com.netease.bugo.sdk.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;

import com.netease.bugo.sdk.core.BugoSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Sets the private context field directly because no full SDK init runs here.
        Field context = BugoSDK.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(BugoSDK.getInstance(), app);
        // On a device the public Downloads folder lies in external storage, as the provider's paths
        // expect; Robolectric keeps them apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    private void finish(long id, int status) {
        // The shadow request's status is what the helper reads when the broadcast for this id
        // arrives.
        shadowOf(shadowOf(DownloadHelper.getInstance().getDownloadManager()).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so that the completion receiver handles the broadcast before the
        // test checks for an install.
        ShadowLooper.idleMainLooper();
    }

    private long enqueue(String pkgName) throws Exception {
        long id = DownloadHelper.getInstance().enqueueDownload(app, "http://127.0.0.1/" + pkgName + ".apk", pkgName);
        // Creates an empty file at the request's destination so that the install intent has an
        // existing APK to point at.
        File apk = new File(shadowOf(shadowOf(DownloadHelper.getInstance().getDownloadManager()).getRequest(id)).getDestination().getPath());
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        return id;
    }

    private void assertInstalled(String pkgName) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through the SDK's FileProvider authority, not as a raw file path.
        assertEquals("com.netease.bugo.sdk.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("/" + pkgName + ".apk"));
    }

    @Test
    public void eachCompletedDownloadIsInstalledOnce() throws Exception {
        long a = enqueue("com.example.a");
        long b = enqueue("com.example.b");
        finish(a, DownloadManager.STATUS_SUCCESSFUL);
        assertInstalled("com.example.a");
        assertNull(shadowOf(app).getNextStartedActivity());
        finish(b, DownloadManager.STATUS_SUCCESSFUL);
        assertInstalled("com.example.b");
        // A second completion broadcast for a starts no install, so each download installs at most
        // once.
        finish(a, DownloadManager.STATUS_SUCCESSFUL);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadSaysSoAndInstallsNothing() {
        long id = DownloadHelper.getInstance().enqueueDownload(app, "http://127.0.0.1/broken.apk", "broken");
        finish(id, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failed download shows the failure toast and starts no install.
        assertTrue(ShadowToast.showedToast("\u4e0b\u8f7d\u5931\u8d25"));
    }
}
