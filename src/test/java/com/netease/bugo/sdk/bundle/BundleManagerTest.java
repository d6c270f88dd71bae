package com.netease.bugo.sdk.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.stubserver.BundleServer;
import com.netease.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BundleManagerTest {

    /** Records what checkUpdate reports; completion is awaited on the main looper. */
    static class Listener implements BundleManager.ProgressListener {
        final List<int[]> progress = new CopyOnWriteArrayList<>();
        Integer code;
        String message;

        @Override
        public void onProgress(int done, int total) {
            progress.add(new int[]{done, total});
        }

        @Override
        public void onComplete(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
        }

        int await() throws InterruptedException {
            for (int i = 0; i < 500 && code == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return code;
        }
    }

    private static BundleManager managerWithUrl(final String url) {
        BundleManager.getInstance().init(new BugoConfig(RuntimeEnvironment.getApplication()) {
            @Override
            public String getUpdateUrl() {
                return url;
            }
        });
        return BundleManager.getInstance();
    }

    @Test
    public void noUpdateUrlCompletesAtOnceWithAnError() {
        Listener listener = new Listener();
        managerWithUrl(null).checkUpdate(listener, 1000);
        assertEquals(Integer.valueOf(-1), listener.code);
        assertTrue(listener.progress.isEmpty());
    }

    @Test
    public void newerBundleIsInstalledWithProgressThenNotFetchedAgain() throws Exception {
        String url = BundleServer.publish("7", Collections.singletonMap("ui/login", "return 'v7'"));
        BundleManager manager = managerWithUrl(url);

        Listener first = new Listener();
        manager.checkUpdate(first, 5000);
        assertEquals(0, first.await());
        int[] last = first.progress.get(first.progress.size() - 1);
        assertTrue(last[0] > 0);
        assertEquals(last[1], last[0]);
        File script = new File(manager.getBundleDir(), "ui/login.lua");
        assertEquals("return 'v7'", new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));

        Listener second = new Listener();
        manager.checkUpdate(second, 5000);
        assertEquals(1, second.await());
        List<StubServer.Request> received = StubServer.start().received();
        assertEquals("version=7", received.get(received.size() - 1).query);
    }

    @Test
    public void failedDownloadKeepsTheInstalledBundle() throws Exception {
        String url = BundleServer.publish("8", Collections.singletonMap("main", "return 8"));
        Listener installed = new Listener();
        managerWithUrl(url).checkUpdate(installed, 5000);
        assertEquals(0, installed.await());

        Listener failed = new Listener();
        BundleManager manager = managerWithUrl(StubServer.start().url() + "/no/such/endpoint");
        manager.checkUpdate(failed, 5000);
        assertEquals(-2, failed.await());
        assertTrue(new File(manager.getBundleDir(), "main.lua").exists());
    }
}
