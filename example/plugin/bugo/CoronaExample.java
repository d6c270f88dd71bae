package plugin.bugo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.netease.bugo.sdk.core.BugoService;
import com.netease.stubserver.BundleServer;
import com.netease.stubserver.CrashServer;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: plays Corona's part under Robolectric and runs game.lua (beside this file), which
 * requires "plugin.bugo" and calls each of its functions. The device has WeChat; BugoService is
 * bound as Android would bind it; started activities are launched; the stand-in server (port
 * 18765, as bugo.config's update_url says) serves a newer SDK Lua bundle and takes crash reports.
 * Lines "[game]" are the game's events, "[sdk lua]" what the SDK's own Lua printed or was called
 * with (log tag "lua").
 * Run: mvn -q test -Dtest=CoronaExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaExample {

    private int toasts;

    @Test
    public void run() throws Exception {
        System.setProperty("stubserver.port", "18765");
        CrashServer.start();
        String main = read("src/main/assets/lua/main.lua");
        // The added line prints only when the script's first vararg is 'init', so the output shows
        // that bundle 1 replaced the shipped main.lua.
        BundleServer.publish("1", Collections.singletonMap("main",
                "if ... == 'init' then print('main.lua of bundle 1') end\n" + main));

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // A PackageInfo with only packageName set is enough for the shadow package manager to list
        // the package as installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        BugoService service = Robolectric.buildService(BugoService.class).create().get();
        // The binder from onBind(null) is what each bindService for this component name receives,
        // in place of Android's own binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BugoService.class), service.onBind(null));

        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                System.out.println("[android] a sound plays");
                // MediaInfo(100, 0) gives every sound a 100 ms duration and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                // Only error-level lines with tag lua are kept and everything else Robolectric
                // logs is dropped; substring(7) cuts the seven-character "E/lua: " prefix.
                if (line.startsWith("E/lua: ")) {
                    super.println("[sdk lua] " + line.substring(7));
                }
            }
        };
        CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        final String game = read("example/plugin/bugo/game.lua");
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                runtime.run(game);
            }
        });
        // The 15000 ms is the whole observation window; anything the game does after it goes
        // unseen.
        pump(15000);
    }

    /** Runs the main looper, launches started activities and prints toasts, for ms. */
    private void pump(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + ms;
        // Runs on wall-clock time rather than looper time, so background work such as the bundle
        // download thread gets real time to finish.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // The queue is drained fully each pass, because an activity launched here may itself
            // start another.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                launch(started);
            }
            // Comparing against the kept count prints each new toast once; if several toasts
            // appear within one pass, only the latest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[android] toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The 20 ms pause between passes lets other threads run and post back to the main
            // looper.
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        // Returns null when no manifest entry matches the intent, and the intent is then only
        // reported.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("[android] nothing resolves " + intent);
            return;
        }
        // For an activity alias, targetActivity names the real class, so it is preferred over the
        // alias's own name.
        String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        System.out.println("[android] launching " + name);
        try {
            // setup drives the new activity through its lifecycle to visible, with the started
            // intent as its getIntent().
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        } catch (ClassNotFoundException e) {
            System.out.println("[android] no class " + name);
        }
    }

    private static String read(String path) throws Exception {
        // The path is relative to the working directory, which under Maven is the project root.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
