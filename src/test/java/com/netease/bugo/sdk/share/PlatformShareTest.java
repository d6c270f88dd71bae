/*
 * Exercises the share handlers of platforms 3 and 4 under Robolectric: each test asks a handler to
 * share from a plain activity, takes the intent it started, builds the share activity from that
 * intent, and checks what the listener recorded and whether the activity is finishing. Setup gives
 * BugoSDK a context by reflection and initialises the share registry from a JSON config in a
 * temporary folder. The list got is the only state the listener and the assertions share, and each
 * test gets a new one.
 */
package com.netease.bugo.sdk.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfigTest;
import com.netease.bugo.sdk.open.ui.QQShareActivity;
import com.netease.bugo.sdk.open.ui.WeiboShareActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * QQ (platform 3) and Weibo (platform 4) shares: the handler starts its activity, which shares
 * through the platform and tells the registry listener the result once, then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformShareTest {
    /**
     * Holds the config file and the PNG of each test; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Outcomes in arrival order; comparing its toString, such as "[success]", also proves the
     * listener fired exactly once.
     */
    private final List<String> got = new ArrayList<>();
    private ShareImageUtil share;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // BugoSDK's private context field is filled by reflection with the Robolectric
        // application, so the share code has a context without the SDK's own init.
        Field f = BugoSDK.class.getDeclaredField("context");
        f.setAccessible(true);
        f.set(BugoSDK.getInstance(), RuntimeEnvironment.getApplication());
        share = LuaSdkManager.getInstance().getShare();
        init("wb1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Both platforms get the same listener object, so got collects results from either of them.
     */
    private void init(String weiboId) throws Exception {
        share.init(BugoConfigTest.config(folder.getRoot(), "{\"qq_id\":\"q1\",\"weibo_id\":\"" + weiboId + "\"}"));
        // As the share dialog does when it opens.
        share.setEnabled(false);
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onSuccess(Object[] args) {
                got.add("success");
            }

            @Override
            public void onFailure(Object[] args) {
                got.add("failure");
            }
        };
        share.getPlatform(3).setListener(listener);
        share.getPlatform(4).setListener(listener);
    }

    /**
     * TemporaryFolder.newFile throws if the name already exists, so this can run only once per
     * test; a second share of the same picture builds the path by hand, as the last test does.
     */
    private String png() throws Exception {
        File image = folder.newFile("share.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return image.getPath();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each launch consumes one start;
     * setup() runs the activity through create, start and resume, after which the tests expect
     * their result.
     */
    private <T extends Activity> ActivityController<T> launch(Class<T> type) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup();
    }

    @Test
    public void qqShareLinkReportsSuccessOnceAndCloses() throws Exception {
        share.getPlatform(3).shareLink(game, "t", "d", "http://127.0.0.1/page", png());
        // peek leaves the intent queued for launch; the link travels in the param_link extra.
        assertEquals("http://127.0.0.1/page", shadowOf(game).peekNextStartedActivity().getStringExtra("param_link"));
        Activity qq = launch(QQShareActivity.class).get();
        assertEquals("[success]", got.toString());
        assertTrue(qq.isFinishing());
    }

    @Test
    public void qqShareOfAMissingImageReportsFailure() {
        // The path points at a file that was never written.
        share.getPlatform(3).shareImage(game, new File(folder.getRoot(), "none.png").getPath());
        Activity qq = launch(QQShareActivity.class).get();
        assertEquals("[failure]", got.toString());
        assertTrue(qq.isFinishing());
    }

    @Test
    public void weiboShareLinkSucceedsWhenWeiboAnswers() throws Exception {
        share.getPlatform(4).shareLink(game, "t", "d", "http://127.0.0.1/page", png());
        ActivityController<WeiboShareActivity> controller = launch(WeiboShareActivity.class);
        // Sent, and waiting for Weibo's answer.
        assertEquals("[]", got.toString());
        // init left the flag false; it reads true again while this share is pending.
        assertTrue(share.isEnabled());
        // The activity's own outgoing intent is delivered back through onNewIntent, and the result
        // appears only after the pause and resume that follow.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().resume();
        assertEquals("[success]", got.toString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void weiboShareOfAnUnregisteredAppFailsAndAShareInProgressIsNotSentAgain() throws Exception {
        // An empty Weibo app id leaves the app unregistered, so Weibo answers 2.
        init("");
        share.getPlatform(4).shareImage(game, png());
        ActivityController<WeiboShareActivity> controller = launch(WeiboShareActivity.class);
        // With the app unregistered, the failure arrives on onNewIntent alone, without a pause and
        // resume.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("[failure]", got.toString());
        assertTrue(controller.get().isFinishing());

        // The sharing flag stays set after a share: the next launch closes without sending.
        share.getPlatform(4).shareImage(game, folder.getRoot().getPath() + "/share.png");
        WeiboShareActivity second = launch(WeiboShareActivity.class).get();
        assertTrue(second.isFinishing());
        // Nothing was started for the second share and got still holds one entry, so no second
        // result was sent.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals("[failure]", got.toString());
    }
}
