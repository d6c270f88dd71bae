/*
 * Tests SoundManager with the sounds AssetsManager copies out of the SDK's assets into its root
 * path. One test plays a shipped sound with a Lua function as callback and checks that the
 * function gets the sound id once playback ends on the main looper. The other checks that a
 * missing file comes back as an error code and is not thrown.
 */
package com.netease.bugo.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The SDK's sounds, copied from its assets by AssetsManager, played through SoundManager. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Before
    public void setUp() throws Exception {
        // BugoSDK.init needs the whole SDK; its context is all AssetsManager reads.
        Field context = BugoSDK.class.getDeclaredField("context");
        // AssetsManager.init reads this context, so it must be set first.
        context.setAccessible(true);
        context.set(BugoSDK.getInstance(), RuntimeEnvironment.getApplication());
        AssetsManager.getInstance().init();
    }

    @Test
    public void shippedSoundPlaysThenCallsLuaBack() {
        File sound = new File(AssetsManager.getInstance().getRootPath(), "sound/click_general.mp3");
        assertTrue(sound.exists());
        // Registers a 100 ms duration with no preparation delay, which ShadowMediaPlayer needs
        // before it can play this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(100, 0));
        LuaState L = LuaStateFactory.newLuaState();
        L.openLibs();
        // The chunk stores its fourth argument, the sound id, in the global played, which the test
        // reads back afterwards.
        L.LloadBuffer("local ctx, code, msg, sid = ...; played = sid".getBytes(StandardCharsets.UTF_8), "cb");
        LuaObject callback = L.getLuaObject(-1);

        // The first result is the call's status code, where 0 means playback was started.
        Object[] result = new SoundManager().playSoundAsync(callback, null, "sid_1", "click_general.mp3", 1);
        assertEquals(0, result[0]);
        // Advances the main looper one second, past the 100 ms sound, so completion fires and runs
        // the Lua callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        L.getGlobal("played");
        assertEquals("sid_1", L.toString(-1));
    }

    @Test
    public void missingSoundAnswersAnErrorInsteadOfThrowing() {
        // No callback is given; the -1 status is the only answer.
        Object[] result = new SoundManager().playSoundAsync(null, null, "sid_2", "no_such.mp3", 1);
        assertEquals(-1, result[0]);
    }
}
