/*
 * Runs Lua chunks through LuaSdkManager's "run" event and checks the Network, Pay, Common,
 * Common1, Location and Share tables as Lua sees them. Each chunk returns a string built by s,
 * which carries a call's return codes. Async calls pass rec as their callback, so each result
 * lands in the Lua global got. The got helper pumps until enough entries have come, then reads and
 * sorts them so that arrival order does not matter.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.alipay.sdk.app.PayTask;
import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.sdk.core.BugoService;
import com.netease.bugo.sdk.core.ChannelSdkProxy;
import com.netease.bugo.sdk.ui.activity.ShareDialogActivity;
import com.netease.bugo.sdk.ui.activity.SharePortActivity;
import com.netease.stubserver.StubServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The Lua tables called from a Lua chunk in the SDK's Lua state, as the SDK's Lua calls them. The
 * main.lua here runs the chunk of event 'run'; s(...) joins values as text, rec(ctx, ...) keeps a
 * callback's arguments in got.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaTablesTest {
    /**
     * got = got or {} keeps earlier entries when the chunk is run again. s counts arguments with
     * select('#') so trailing nils still print: s(0, nil) gives "0 nil", which is how most calls
     * here report success.
     */
    private static final String MAIN = "local event, chunk = ...\n"
            + "got = got or {}\n"
            + "function s(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end return table.concat(t, ' ') end\n"
            + "function rec(...) got[#got + 1] = s(...) end\n"
            + "if event == 'run' then return load(chunk)() end\n";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        // Replaces the PointSDK singleton before booting so that properties set by an earlier test
        // do not carry over.
        LuaSdkManagerTest.set(null, PointSDK.class, "instance", new PointSDK());
        LuaSdkManagerTest.boot(MAIN, null, null);
    }

    private static String run(String chunk) {
        // The chunk's first return value is the string s built; a chunk that returns nothing
        // yields null.
        Object[] results = LuaSdkManager.getInstance().dispatchEvent("run", new Object[]{chunk});
        return results.length > 0 ? (String) results[0] : null;
    }

    /** The first n callbacks Lua got, sorted, once they have come. */
    private static List<String> got(final int n) throws Exception {
        // Counts got inside Lua on each poll until it holds at least n entries.
        LuaSdkManagerTest.pumpUntil(() -> Integer.parseInt(run("return s(#got)")) >= n);
        // Entries are joined with '|' and split again, so a callback value that contained '|'
        // would split into two entries.
        List<String> got = Arrays.asList(run("return table.concat(got, '|')").split("\\|"));
        // Sorting by the context string, the first word of each entry, makes the expected lists
        // alphabetical, e.g. delete, get, missing, post, put.
        got.sort(null);
        return got;
    }

    @Test
    public void networkRequestsReachTheServerAndAnswerLua() throws Exception {
        StubServer server = StubServer.start();
        // The echo body is the method, a space and the request body, so a GET with no body answers
        // "GET ".
        server.handle("/lua/echo", request -> (request.method + " " + new String(request.body, "UTF-8")).getBytes("UTF-8"));
        String url = "'" + server.url() + "/lua/echo'";
        // The header argument is a JSON object, and the call returns "0 nil" right away, before
        // any response.
        assertEquals("0 nil", run("return s(Network.getAsync(rec, 'get', " + url + ", '{\"X-Token\":\"t1\",\"Channel\":\"c9\"}'))"));
        run("Network.postAsync(rec, 'post', " + url + ", '', 'a=1')");
        run("Network.putAsync(rec, 'put', " + url + ", nil, 'b')");
        run("Network.deleteAsync(rec, 'delete', " + url + ", nil, nil)");
        // Goes to /lua/none, so the callback gets 404, its reason and the server's own error page
        // instead of the echo.
        run("Network.getAsync(rec, 'missing', '" + server.url() + "/lua/none', nil)");
        assertEquals(Arrays.asList("delete 200 nil DELETE ", "get 200 nil GET ",
                "missing 404 Not Found <h1>404 Not Found</h1>No context found for request",
                "post 200 nil POST a=1", "put 200 nil PUT b"), got(5));
        // Keeps the last GET sent to /lua/echo, which is the 'get' call, so its headers can be
        // checked.
        StubServer.Request get = null;
        for (StubServer.Request request : server.received()) {
            if (request.path.equals("/lua/echo") && request.method.equals("GET")) {
                get = request;
            }
        }
        assertEquals(Arrays.asList("t1"), get.headers.get("X-Token"));
        // the caller's Channel replaces the SDK's
        assertEquals(Arrays.asList("c9"), get.headers.get("Channel"));
    }

    @Test
    public void networkErrorsAnswerLuaWithTheirCodes() throws Exception {
        // A malformed URL fails before sending: the call itself returns -1 and the exception
        // message, and no callback comes.
        assertEquals("-1 no protocol: not a url", run("return s(Network.getAsync(rec, 'x', 'not a url', nil))"));
        // '{bad' is not valid header JSON, so the call returns -1 at once.
        assertTrue(run("return s(Network.postAsync(rec, 'x', 'http://127.0.0.1:1/', '{bad', ''))").startsWith("-1 "));
        assertEquals("0 nil 2", run("return s(Network.getCurrentNetworkState())"));
        run("Network.getAsync(rec, 'refused', 'http://127.0.0.1:1/', nil)");
        // Port 1 refuses the connection, so the failure arrives through the callback as -2001
        // rather than as the call's return value.
        assertTrue(got(1).toString(), got(1).get(0).startsWith("refused -2001 Connection refused"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getCurrentNetworkState drops from 2 to 0, and requests fail with
        // -2002 without connecting.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0 nil 0", run("return s(Network.getCurrentNetworkState())"));
        run("Network.getAsync(rec, 'offline', 'http://127.0.0.1:1/', nil)");
        // After sorting, "offline" comes before "refused", so index 0 is the new entry.
        assertEquals("offline -2002 当前网络异常 nil", got(2).get(0));
    }

    @Test
    public void payAnswersLuaThroughAlipayAndTheChannel() throws Exception {
        // Wraps rec so that each Alipay result is kept as context, resultStatus and result.
        String ali = "Pay.AliPayAsync(function(ctx, r) rec(ctx, r.resultStatus, r.result) end, ";
        // With no Activity set up yet, AliPayAsync returns -101 and sends no callback.
        assertEquals("-101 nil", run("return s(" + ali + "'none', 'o0'))"));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("0 nil", run("return s(" + ali + "'unpaid', 'o1'))"));
        assertEquals("[unpaid 6001 o1]", got(1).toString());
        // Makes PayTask report success; the finally block turns it off again so that later tests
        // see unpaid orders.
        PayTask.setPaidForTest(true);
        try {
            run(ali + "'paid', 'o2')");
            assertEquals("[paid 9000 o2, unpaid 6001 o1]", got(2).toString());
        } finally {
            PayTask.setPaidForTest(false);
        }

        // Logs the channel in with no listener before the channel pay calls.
        new ChannelSdkProxy().login2(1, null);
        assertEquals("0 nil", run("return s(Pay.channelPayAsync(rec, 'channel', '{\"order_id\":\"o3\"}'))"));
        // '{order' is not valid JSON, so this result is the parse error, followed by a newline and
        // more text.
        run("Pay.channelPayAsync(rec, 'bad', '{order')");
        assertEquals("0 nil", run("return s(Pay.channelFindOrderAsync(rec, 'find', '{}'))"));
        // Five entries in all: bad, channel and find, plus paid and unpaid from Alipay; sorted,
        // they run bad, channel, find, paid, unpaid.
        List<String> got = got(5);
        assertTrue(got.get(0), got.get(0).startsWith("bad -1 参数json解析失败\n"));
        assertEquals("channel -3 订单未支付: o3 nil", got.get(1));
        assertEquals("find 0 nil []", got.get(2));
    }

    @Test
    public void commonAnswersLua() throws Exception {
        // With nothing copied yet, pasteText returns nil as its text.
        assertEquals("0 nil nil", run("return s(Common.pasteText())"));
        assertEquals("-101 text is empty", run("return s(Common.copyText(''))"));
        // Both calls run in one chunk, so the paste reads back the text the copy just set.
        assertEquals("0 nil|0 nil 复制", run("return s(Common.copyText('复制')) .. '|' .. s(Common.pasteText())"));
        assertEquals("0 nil", run("return s(Common.delayAsync(rec, 'late', 50))"));
        assertEquals("[late]", got(1).toString());

        String granted = "return s(Common.isPermissionGranted(4)) .. '|' .. s(Common.isPermissionGranted(9))";
        // Argument 4 turns true only after the location permissions are granted, while 9 is true
        // in both runs.
        assertEquals("0 nil false|0 nil true", run(granted));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("0 nil true|0 nil true", run(granted));
        // Looks up paths under the SDK's resources: lua/main.lua exists and lua/none.lua does not.
        assertEquals("0 nil true|0 nil false", run("return s(Common.resourceIsExist('lua/main.lua')) .. '|' .. s(Common.resourceIsExist('lua/none.lua'))"));

        String start = "return s(Common.getStartInfo()) .. '|' .. s(Common.getPushToken())";
        assertEquals("0 nil nil|0 nil nil", run(start));
        // Binds BugoService and uses its IBugoRemote stub to set the start info and push token,
        // which Common then returns.
        IBugoRemote service = IBugoRemote.Stub.asInterface(Robolectric.setupService(BugoService.class).onBind(null));
        service.setStartInfo("{\"from\":\"push\"}");
        service.updatePushToken("tok1");
        assertEquals("0 nil {\"from\":\"push\"}|0 nil tok1", run(start));
    }

    @Test
    public void commonAndroidAnswersLua() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // An empty name is refused with -1. Only the package installed above reports true.
        assertEquals("-1 empty package name|0 nil true|0 nil false", run("return s(Common1.isPackageInstalled('')) .. '|' "
                + ".. s(Common1.isPackageInstalled('com.example.other')) .. '|' .. s(Common1.isPackageInstalled('com.none'))"));
        assertEquals("0 nil", run("return s(Common1.getinstalledPackagesAsync(function(ctx, t) rec(ctx, table.concat(t, ',')) end, 'pk'))"));
        // Appending ',' lets the match also find the package when it is the last entry in the
        // list.
        assertTrue(got(1).get(0), (got(1).get(0) + ",").contains(",com.example.other,"));

        String link = "return s(Common1.isChannelLink(...))";
        // channel_status 0 gives false whatever the manufacturer.
        assertEquals("0 nil false", run(link.replace("...", "'{\"channel_status\":0}'")));
        ShadowBuild.setManufacturer("HUAWEI");
        // With the manufacturer set to HUAWEI, even unparseable JSON gives true.
        assertEquals("0 nil true", run(link.replace("...", "'{bad'")));
        ShadowBuild.setManufacturer("Xiaomi");
        // For Xiaomi, status 1 stays false until a launcher activity for com.xiaomi.market can be
        // resolved, as registered below.
        assertEquals("0 nil false", run(link.replace("...", "'{\"channel_status\":1}'")));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.xiaomi.market";
        market.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.xiaomi.market"), market);
        assertEquals("0 nil true", run(link.replace("...", "'{\"channel_status\":1}'")));

        // Id 424242 was never enqueued, so downloadStatus returns false.
        assertEquals("0 nil|0 nil false", run("return s(Common1.channelUpdate()) .. '|' .. s(Common1.downloadStatus(424242))"));
        // No activity resolves ACTION_VIEW_DOWNLOADS yet, so the call returns 0 but starts
        // nothing.
        assertEquals("0 nil", run("return s(Common1.viewDownloads())"));
        assertNull(shadowOf(app).getNextStartedActivity());
        ResolveInfo downloads = new ResolveInfo();
        downloads.activityInfo = new ActivityInfo();
        downloads.activityInfo.packageName = "com.android.providers.downloads.ui";
        downloads.activityInfo.name = "DownloadList";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), downloads);
        run("Common1.viewDownloads()");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started.getAction());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than an Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void locationGivesTheNewestLastKnownFix() throws Exception {
        String recent = "return s(Location.getRecentlyLocation())";
        // Without the location permission, both coordinates come back nil.
        assertEquals("0 nil nil nil", run(recent));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The GPS fix has time 1000 and the network fix has time 2000, so the network fix at
        // latitude 1.5 is the newer one and is returned.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 9.5, 1000));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1.5, 2000));
        assertEquals("0 nil 1.5 121.25", run(recent));
    }

    /**
     * Every fix shares longitude 121.25, so only the latitude shows which provider's fix was
     * chosen.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(121.25);
        location.setTime(time);
        return location;
    }

    @Test
    public void shareLinkOpensTheDialogAndItsBackAnswersLua() throws Exception {
        // The call returns 0 at once; the result comes later, when the opened dialog closes.
        assertEquals("0 nil", run("return s(Share.shareLinkAsync(rec, 'share', 't', 'd', 'http://127.0.0.1/s', '/sdcard/a.png', '{\"orientation\":1}'))"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SharePortActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t d http://127.0.0.1/s /sdcard/a.png 1", intent.getStringExtra("param_title") + " " + intent.getStringExtra("param_desc")
                + " " + intent.getStringExtra("param_link") + " " + intent.getStringExtra("param_image") + " " + intent.getIntExtra("param_type", 0));
        // Starts the captured intent as a real activity so that its back press can answer Lua.
        ShareDialogActivity dialog = Robolectric.buildActivity(SharePortActivity.class, intent).setup().get();
        dialog.onBackPressed();
        // Backing out of the dialog calls rec with the context and code 0.
        assertEquals("[share 0]", got(1).toString());
    }
}
