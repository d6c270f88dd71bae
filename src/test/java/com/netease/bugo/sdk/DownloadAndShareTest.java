/*
 * Runs under Robolectric against the SDK's download and share paths. The first test queues an app
 * download through CommonAndroid.openApp, finds it again by URL and reads its progress back from
 * downloadStatus. The other two share to WeChat. One goes through the share registry, with an
 * answer sent back through WXEntryActivity to the handler's listener. The other swaps in a
 * recording IWXAPI to check what a link share sends. setUp must run first, since the SDK singleton
 * takes the application as its context from it.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoConfigTest;
import com.netease.bugo.sdk.open.ui.WXEntryActivity;
import com.netease.bugo.sdk.provider.SdkProvider;
import com.netease.bugo.sdk.share.ResultCallback;
import com.netease.bugo.sdk.share.ShareHandler;
import com.netease.bugo.sdk.share.ShareImageUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App downloads through CommonAndroid and WeChat shares through the share registry.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the BugoSDK singleton the test application as its context without a full init, so
     * download and share code can reach system services.
     */
    @Before
    public void setUp() throws Exception {
        set(BugoSDK.getInstance(), "context", app);
    }

    /**
     * getDeclaredField only looks at the target's own class, so a field declared on a superclass
     * throws NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void openAppDownloadsUnderThePackageNameAndReportsItsStatus() {
        String url = "http://127.0.0.1/game.apk";
        CommonAndroid common = new CommonAndroid();
        DownloadManager dm = DownloadHelper.getInstance().getDownloadManager();
        // Robolectric numbers downloads from 0, which the helper reads as none (Android starts at
        // 1), so another app's download takes number 0.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.apk")));
        // Index 2 of openApp's result is the download id, boxed as a Long.
        long id = (Long) common.openApp("cp1", "com.example.game", url, "http://127.0.0.1/icon.png", "{}")[2];
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        String localUri = request.getDestination().toString();
        // The file is named after the package name rather than the URL's file name (game.apk).
        assertTrue(localUri, localUri.endsWith("/com.example.game.apk"));
        // Shadow state is changed by hand so that downloadStatus has a running download with 40 of
        // 100 bytes to report.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setBytesSoFar(40);
        request.setTotalSize(100);

        // The running download is found again by its URL instead of queued twice.
        assertEquals(id, common.openApp("cp1", "com.example.game", url, null, "{}")[2]);
        // Two requests in total, the other app's plus one game download, so the second openApp
        // queued nothing new.
        assertEquals(2, shadowOf(dm).getRequestCount());
        Object[] status = common.downloadStatus(id);
        // Entries 0 to 3 of the status are 0, null, true and STATUS_RUNNING; entry 4 is not
        // checked.
        assertEquals(Arrays.<Object>asList(0, null, true, DownloadManager.STATUS_RUNNING), Arrays.asList(status).subList(0, 4));
        // Entries 5 to 7 are the bytes so far, the total size and the local URI seen above.
        assertEquals(Arrays.<Object>asList(40L, 100L, localUri), Arrays.asList(status).subList(5, 8));
    }

    @Test
    public void wechatShareAnswersThroughTheRegistryListener() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes the WeChat app appear installed, so
        // handler.isAvailable is true.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        BugoConfig config = BugoConfigTest.config(folder.getRoot(), "{\"wechat_id\":\"wx1\",\"qq_id\":\"q1\",\"weibo_id\":\"wb1\"}");
        SdkProvider.getInstance().init(config);
        ShareImageUtil share = LuaSdkManager.getInstance().getShare();
        share.init(config);
        // Platform 1 is the WeChat handler, and it must share the provider's IWXAPI instance, as
        // the next lines check.
        ShareHandler handler = share.getPlatform(1);
        assertTrue(handler.isAvailable());
        assertSame(SdkProvider.getInstance().getApi(), handler.getApi());
        final List<String> got = new ArrayList<>();
        handler.setListener(new ResultCallback() {
            @Override
            public void onSuccess(Object[] args) {
                got.add("success");
            }

            @Override
            public void onFailure(Object[] args) {
                got.add("failure");
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.shareImage(activity, folder.newFile("a.png").getPath());
        // The share starts an activity; replaying that intent into WXEntryActivity stands in for
        // WeChat's answer and must reach the listener.
        Intent answer = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        // Exactly one success and no failure shows the answer reached the listener once.
        assertEquals("[success]", got.toString());
    }

    @Test
    public void wechatShareLinkSendsTheLinkAsPageAndTheImageAsThumbnail() throws Exception {
        final List<BaseReq> sent = new ArrayList<>();
        set(SdkProvider.getInstance(), "api", new IWXAPI() {
            public boolean registerApp(String appId) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        });
        File image = folder.newFile("share.png");
        FileOutputStream out = new FileOutputStream(image);
        // A real 300x200 PNG, so a thumbnail can actually be made from the file.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShareImageUtil share = new ShareImageUtil();
        share.init(BugoConfigTest.config(folder.getRoot(), "{}"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arguments are title, description, page link and image path.
        share.getPlatform(2).shareLink(activity, "t", "d", "http://127.0.0.1/page", image.getPath());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals("http://127.0.0.1/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        // Platform 2 sends to the timeline scene, unlike platform 1 above.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }
}
