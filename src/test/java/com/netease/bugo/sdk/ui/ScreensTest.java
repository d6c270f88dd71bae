/*
 * Drives the SDK's UI screens from their public starters under Robolectric and checks both what
 * they show and what they answer. Answers come back two ways: Lua callbacks made by recorder() and
 * MessageDialog clicks land in results, while events the SDK sends to Lua's global main land in
 * events, which hasEvent searches by prefix. setUp wires the shared state by reflection: BugoSDK's
 * context and current activity, and LuaSdkManager's Lua state and ready flag. Many screens post
 * work to the main looper, so tests idle it, and idleUntil also lets real time pass where an
 * answer is delayed.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.activity.ShareDialogActivity;
import com.netease.bugo.sdk.ui.activity.ShareLandActivity;
import com.netease.bugo.sdk.ui.activity.SharePortActivity;
import com.netease.bugo.sdk.ui.activity.UpdateDialogActivity;
import com.netease.bugo.sdk.ui.activity.UpdateLandActivity;
import com.netease.bugo.sdk.ui.activity.WebActivity;
import com.netease.bugo.sdk.ui.dialog.MessageDialog;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewEntry;
import com.netease.bugo.sdk.web.WebViewManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The screens through their starters. Lua's main is a recorder of the events it gets, and the
 * current activity is set straight on BugoSDK, whose lifecycle hook needs its full init.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * One entry per call to main, holding the stack values from slot 2 on, slot 1 being the
     * function itself in LuaJava; a call main("/ui/close", "m1") is stored as {"/ui/close", "m1"}.
     */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Mixes types by source: Integer button indexes and String links from MessageDialog, Double
     * numbers and Boolean values from Lua recorders, so assertions must write 0.0 where a Lua
     * answer is expected.
     */
    private final List<Object> results = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private UI ui;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        set(BugoSDK.getInstance(), "context", app);
        set(BugoSDK.getInstance(), "currentActivity", activity);
        // main is registered as a global in a fresh Lua state that then replaces LuaSdkManager's
        // own, so events the SDK sends to Lua's main reach this recorder.
        LuaState L = LuaStateFactory.newLuaState();
        new JavaFunction(L) {
            @Override
            public int execute() throws LuaException {
                // getTop() counts every value on the stack; minus one drops slot 1.
                Object[] event = new Object[L.getTop() - 1];
                for (int i = 0; i < event.length; i++) {
                    event[i] = L.toJavaObject(i + 2);
                }
                events.add(event);
                return 0;
            }
        }.register("main");
        set(LuaSdkManager.getInstance(), "luaState", L);
        set(LuaSdkManager.getInstance(), "initialized", true);
        ui = LuaSdkManager.getInstance().getUI();
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared in a
     * superclass would throw NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Runs the tasks queued on the main looper; dialog shows, dismissals and clicks in these tests
     * need it before their effects can be asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, 3 s at most. */
    private void idleUntil(Callable<Boolean> done) throws Exception {
        // done is checked before each sleep, so this returns at once if it already holds; it never
        // fails by itself, so the caller's next assertion reports a timeout.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private boolean hasEvent(Object... head) {
        for (Object[] e : events) {
            // Matches a prefix with Object.equals: hasEvent("/ui/close", "m1") also matches
            // {"/ui/close", "m1", x}, but a Double never equals an Integer.
            if (e.length >= head.length && Arrays.asList(e).subList(0, head.length).equals(Arrays.asList(head))) {
                return true;
            }
        }
        return false;
    }

    /** A Lua function that records its first argument after the receiver. */
    private LuaObject recorder() {
        // Each recorder gets its own Lua state holding one Java function.
        LuaState L = LuaStateFactory.newLuaState();
        try {
            L.pushJavaFunction(new JavaFunction(L) {
                @Override
                public int execute() throws LuaException {
                    // Only stack slot 3 is read; LuaJava turns Lua numbers into Double, which is
                    // why answers compare with 0.0, 1.0 or 4.0.
                    results.add(L.toJavaObject(3));
                    return 0;
                }
            });
        } catch (LuaException e) {
            throw new AssertionError(e);
        }
        // Index -1 is the top of the stack, the function just pushed.
        return L.getLuaObject(-1);
    }

    private MessageDialog.Callback clicks() {
        return new MessageDialog.Callback() {
            @Override
            public void onButtonClick(int index) {
                results.add(index);
            }

            @Override
            public void onLinkClick(String url) {
                results.add(url);
            }
        };
    }

    private MessageDialog showMessage(String vid, String content, boolean showClose, String cancel, boolean autoDismiss) {
        // vid is also the fragment tag, so findFragmentByTag(vid) tells whether the dialog is
        // still attached.
        MessageDialog d = MessageDialog.newInstance(clicks(), vid, "标题", content, showClose, "好", cancel, autoDismiss);
        d.show(activity.getFragmentManager(), vid);
        idle();
        return d;
    }

    @Test
    public void messageDialogConfirmDismissesAndReportsClose() {
        MessageDialog d = showMessage("m1", "内容", false, null, true);
        // The right button reports index 0; with autoDismiss the fragment is removed and main gets
        // "/ui/close" with the vid.
        d.getDialog().findViewById(R.id.dialog_right_btn).performClick();
        idle();
        assertEquals(Arrays.<Object>asList(0), results);
        assertNull(activity.getFragmentManager().findFragmentByTag("m1"));
        assertTrue(hasEvent("/ui/close", "m1"));
    }

    @Test
    public void messageDialogWithoutAutoDismissStaysAndReportsLinks() {
        // A cancel label is given, so the left button takes part, and autoDismiss is false, so
        // clicks leave the dialog open.
        MessageDialog d = showMessage("m2", "看<a href=\"http://a.b/c\">这里</a>", false, "不", false);
        d.getDialog().findViewById(R.id.dialog_left_btn).performClick();
        TextView content = (TextView) d.getDialog().findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        // The content holds one link, so span 0 is it; its onClick reports the href, not the link
        // text.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        idle();
        assertTrue(d.getDialog().isShowing());
        assertEquals(Arrays.<Object>asList(1, "http://a.b/c"), results);
    }

    @Test
    public void messageDialogCloseAnswersAfterItsDelay() throws Exception {
        MessageDialog d = showMessage("m3", "内容", true, null, true);
        // The close button answers 2, but not during the first idle: the answer comes after a
        // delay, so idleUntil lets real time pass.
        d.getDialog().findViewById(R.id.dialog_close_btn).performClick();
        idle();
        assertTrue(results.isEmpty());
        idleUntil(() -> !results.isEmpty());
        assertEquals(Arrays.<Object>asList(2), results);
        assertNull(activity.getFragmentManager().findFragmentByTag("m3"));
    }

    @Test
    public void registryClosesByTag() throws Exception {
        FragmentManager fm = activity.getFragmentManager();
        // UI calls return an Object array whose element 0 is a status, 0 when the screen was shown
        // or closed.
        assertEquals(0, ui.showLoading("稍等", "L1")[0]);
        assertEquals(0, ui.showDialog(null, null, "t", "c", "好", false, "D1", null, null)[0]);
        idle();
        assertEquals(0, ui.closeLoading("L1")[0]);
        assertEquals(0, ui.closeView("D1")[0]);
        idle();
        assertNull(fm.findFragmentByTag("L1"));
        assertNull(fm.findFragmentByTag("D1"));
        // The tag is gone after the first close, so a second close reports -1.
        assertEquals(-1, ui.closeView("D1")[0]);
        set(BugoSDK.getInstance(), "currentActivity", null);
        // With no current activity the show is refused with -101 instead of 0.
        assertEquals(-101, ui.showLoading("稍等", "L2")[0]);
    }

    @Test
    public void resumeOrderAnswersContinueAndClose() {
        // The order with extra JSON fills pay_price from its "price"; the second passes null there
        // and still opens.
        ui.showResumeOrder(recorder(), null, "会员", "月卡", "p", "o1", "{\"pay_method\":\"微信\",\"price\":\"6元\"}");
        ui.showResumeOrder(recorder(), null, "会员", "月卡", "p", "o2", null);
        idle();
        FragmentManager fm = activity.getFragmentManager();
        android.app.Dialog d1 = ((DialogFragment) fm.findFragmentByTag("o1")).getDialog();
        assertEquals("6元", ((TextView) d1.findViewById(R.id.pay_price)).getText().toString());
        d1.findViewById(R.id.dialog_right_btn).performClick();
        ((DialogFragment) fm.findFragmentByTag("o2")).getDialog().findViewById(R.id.dialog_left_btn).performClick();
        idle();
        // Right on o1 answers 0 and left on o2 answers 1, as Doubles because they come back
        // through Lua.
        assertEquals(Arrays.<Object>asList(0.0, 1.0), results);
    }

    private ShareDialogActivity startShare(Class<? extends ShareDialogActivity> cls) {
        // The starters start from the application context, so the intent is taken from the
        // application's shadow; here no orientation option gives ShareLandActivity and
        // "orientation":1 gives SharePortActivity.
        return Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void shareDialogClicksItsDestinationAndAnswersOnce() {
        // A package record is installed under the name platform 4 uses, before the share registry
        // is initialised from a default config.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = weibo.packageName;
        shadowOf(app.getPackageManager()).installPackage(weibo);
        LuaSdkManager.getInstance().getShare().init(new BugoConfig(app));
        ShareDialogActivity.startTextShare(app, recorder(), null, "t", "d", "http://127.0.0.1/s", null, "{\"destination\":4}");
        ShareDialogActivity a = startShare(ShareLandActivity.class);
        // The test calls platform 4's listener itself, as a finished share would; the dialog
        // closes and answers 4.0, the destination it was given.
        LuaSdkManager.getInstance().getShare().getPlatform(4).getListener().onSuccess(new Object[0]);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.<Object>asList(4.0), results);
    }

    @Test
    public void shareDialogTapOutsideCancels() {
        LuaSdkManager.getInstance().getShare().init(new BugoConfig(app));
        ShareDialogActivity.startImageShare(app, recorder(), null, "/sdcard/a.png", "{\"orientation\":1}");
        ShareDialogActivity a = startShare(SharePortActivity.class);
        // A click on the panel itself does not cancel; only the background around it closes the
        // dialog, answering 0.0.
        a.findViewById(R.id.ddl_share_panel).performClick();
        assertTrue(results.isEmpty());
        a.findViewById(R.id.ddl_backgroud).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.<Object>asList(0.0), results);
    }

    private ActivityController<UpdateLandActivity> startUpdate(boolean force) {
        // Both update tests use this starter; only isForce differs, and the land activity is built
        // in both.
        UpdateDialogActivity.startUpdate(app, recorder(), null, "v2",
                "{\"text\":\"新版\",\"url\":\"http://127.0.0.1/a.apk\",\"isForce\":" + force + "}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateLandActivity.class, intent).setup();
    }

    @Test
    public void forcedUpdateIgnoresBackAndShowsProgress() throws Exception {
        ActivityController<UpdateLandActivity> c = startUpdate(true);
        UpdateDialogActivity a = c.get();
        // A forced update ignores back: it neither finishes nor answers.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(results.isEmpty());
        DownloadManager dm = DownloadHelper.getInstance().getDownloadManager();
        // Robolectric's first download id is 0, which the dialog takes for "no download".
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.apk")));
        // The update's own request therefore gets id 1, which getRequest(1) reads.
        a.findViewById(R.id.ddl_update_btn).performClick();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(1));
        // A running download with total size 0 still labels 0 percent.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // no size yet
        request.setTotalSize(0);
        request.setBytesSoFar(100);
        final TextView text = a.findViewById(R.id.ddl_update_btn_txt);
        idleUntil(() -> "下载中 0%".equals(text.getText().toString()));
        assertEquals("下载中 0%", text.getText().toString());
        // 100 of 200 bytes gives 50 percent.
        request.setTotalSize(200);
        idleUntil(() -> "下载中 50%".equals(text.getText().toString()));
        assertEquals("下载中 50%", text.getText().toString());
        // closed, the dialog polls no more
        c.destroy();
        // 150 of 200 would read 75 percent, so an unchanged label after 400 ms and an idle shows
        // the polling ended with the activity.
        request.setBytesSoFar(150);
        Thread.sleep(400);
        idle();
        assertEquals("下载中 50%", text.getText().toString());
    }

    @Test
    public void optionalUpdateBackAnswersFalse() {
        UpdateDialogActivity a = startUpdate(false).get();
        // An optional update finishes on back and answers false as a Boolean.
        a.onBackPressed();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.<Object>asList(false), results);
    }

    @Test
    public void preloadOncePerUrlAndModeWithBase64Callbacks() {
        WebViewManager m = WebViewManager.getInstance();
        ui.preloadWeb("http://127.0.0.1/p?a=1", "p1", 0);
        // The same URL with a #b fragment counts as the page already preloaded, so p2 is not added
        // and p1 keeps the entry.
        ui.preloadWeb("http://127.0.0.1/p?a=1#b", "p2", 0);
        // Mode 1 keeps an entry of its own for the same URL.
        m.addEntry("p3", "http://127.0.0.1/p?a=1", 1);
        WebViewEntry system = m.findEntry("http://127.0.0.1/p?a=1", 0);
        WebViewEntry x5 = m.findEntry("http://127.0.0.1/p?a=1", 1);
        assertEquals("p1", system.vid);
        assertEquals("p3", x5.vid);
        // A mode with no entry, here 7, falls back to the mode-0 entry.
        assertSame(system, m.findEntry("http://127.0.0.1/p?a=1", 7));
        assertFalse(m.hasEntry("p2"));
        // The argument is Base64-encoded before it enters the script: a'b becomes YSdi, so its
        // quote cannot close the single-quoted literal.
        m.sendWebCallback("p1", "f", "a'b");
        // sendEvent writes the event name as it is and a null payload as the text null.
        m.sendEvent("p3", "ev", null);
        assertEquals("javascript:WVJBCallbacks['f']('YSdi')", shadowOf((WebView) system.view).getLastEvaluatedJavascript());
        assertEquals("javascript:bugoBridge.run('ev', 'null')", shadowOf((WebView) x5.view).getLastEvaluatedJavascript());
        // WebViewManager is a single shared instance, so both entries are removed to leave nothing
        // for later tests.
        m.removeEntry(system.view);
        m.removeEntry(x5.view);
    }

    @Test
    public void webPageTakesThePreloadAndGoesBackByTag() {
        String url = "http://127.0.0.1/page?pre";
        WebViewManager m = WebViewManager.getInstance();
        ui.preloadWeb(url, "w0", 0);
        WebViewEntry e = m.findEntry(url, 0);
        // another query is another page: it loads anew and the preload waits
        ui.showFullScreenWeb("http://127.0.0.1/page?full", null, "w2");
        Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
        // The destroyed activity for the other URL never took the preload, so the entry still has
        // no activity.
        assertNull(e.activity);
        ui.showDialogWeb(url, "标题", 80, 10, "w1");
        // A dialog page with the preloaded URL takes the entry: its activity becomes the new one,
        // the URL no longer finds it, and callbacks for w1 reach the preloaded view ('x' becomes
        // eA==).
        ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertSame(c.get(), e.activity);
        assertNull(m.findEntry(url, 0));
        m.sendWebCallback("w1", "f", "x");
        assertEquals("javascript:WVJBCallbacks['f']('eA==')", shadowOf((WebView) e.view).getLastEvaluatedJavascript());
        shadowOf((WebView) e.view).setCanGoBack(true);
        // With history, goBack moves the WebView back once and keeps the activity open.
        ui.goBack("w1");
        assertEquals(1, shadowOf((WebView) e.view).getGoBackInvocations());
        assertFalse(c.get().isFinishing());
        shadowOf((WebView) e.view).setCanGoBack(false);
        // Without history, goBack finishes the activity instead.
        ui.goBack("w1");
        assertTrue(c.get().isFinishing());
        // Destroying the page reports "/ui/close" with w1 to main and drops the entry.
        c.destroy();
        assertTrue(hasEvent("/ui/close", "w1"));
        assertFalse(m.hasEntry("w1"));
    }

    @Test
    public void bugoJsRunReachesLuaAsAnEvent() throws Exception {
        // The vid set here becomes the second value of each event it sends to main.
        BugoJs js = new BugoJs();
        js.setVid("j1");
        // This path is not forwarded to Lua, as the last assertion checks.
        js.run("/native/input_focus", "{}");
        // a preloaded page has no activity to answer a saved image
        js.saveImageFile("data:image/png;base64,AAAA", "saved", "failed");
        js.run("/page/ready", "{\"a\":1}");
        // Events from run arrive later, so the test waits for this one.
        idleUntil(() -> hasEvent("/page/ready", "j1", "{\"a\":1}"));
        assertTrue(hasEvent("/page/ready", "j1", "{\"a\":1}"));
        assertFalse(hasEvent("/native/input_focus"));
    }
    @Test
    public void permissionScreenShowsTheReasonThenAnswersTheRefusal() {
        // The reason text is shown first; its positive button leads to the system request for two
        // permissions.
        new Common().requestPermissionAsync(recorder(), null, "定位需要", 4, true);
        TransRequestPermissionsActivity a = Robolectric.buildActivity(TransRequestPermissionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // One grant and one denial count as a refusal: the activity finishes and answers -1.0.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
        assertEquals(Arrays.<Object>asList(-1.0), results);
    }
}
