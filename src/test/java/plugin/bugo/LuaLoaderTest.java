package plugin.bugo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.netease.bugo.sdk.IBugoRemote;
import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.LuaSdkManagerTest;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.core.BugoService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaTable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The plug-in's functions as a Corona game's Lua calls them: LuaLoader, BugoApi, the bound BugoService,
 * the SDK's own Lua, WeChat answering through WXEntryActivity. The game's listeners put what they
 * get into the Lua list got.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> started = new ArrayList<>();
    private CoronaActivity activity;
    private LuaTable globals;
    private IBugoRemote remote;

    @Before
    public void boot() throws Exception {
        LuaSdkManagerTest.reset();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        BugoService service = Robolectric.buildService(BugoService.class).create().get();
        remote = (IBugoRemote) service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BugoService.class), remote.asBinder());
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
    }

    /** Runs game Lua on the Corona runtime; the first run loads the plug-in, then runs extra. */
    private void lua(final String script) {
        activity.getRuntimeTaskDispatcher().send(runtime -> {
            globals = runtime.getLuaState().getGlobals();
            runtime.run(script);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(String extra) {
        lua("got = {} function rec(name) return function(e) got[#got + 1] = name .. ' ' .. e.message end end\n"
                + "bugo = require 'plugin.bugo'\n" + extra);
    }

    /** Pumps the main looper and launches started activities (recording them) until done or 5 s. */
    private void pumpUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(intent);
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo.targetActivity != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.targetActivity);
                    Robolectric.buildActivity(cls, intent).setup();
                }
            }
            Thread.sleep(20);
        }
    }

    private List<String> got(final int n) throws Exception {
        pumpUntil(() -> globals.get("got").length() >= n);
        List<String> out = new ArrayList<>();
        LuaTable got = (LuaTable) globals.get("got");
        for (int i = 1; i <= got.length(); i++) {
            out.add(got.get(i).tojstring());
        }
        return out;
    }

    /** How often the SDK's Lua was called with the event. */
    private static int luaCalls(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lua")) {
            n += item.msg.equals("lua调用: " + event) ? 1 : 0;
        }
        return n;
    }

    private void awaitInit() throws Exception {
        pumpUntil(() -> luaCalls("init") > 0);
    }

    @Test
    public void loadRegistersTheFunctionsAndSdkEventsReachTheListener() throws Exception {
        start("bugo.initEventCallback(rec('event'))\n"
                + "names = {} for k in pairs(bugo) do names[#names + 1] = k end\n"
                + "table.sort(names) names = table.concat(names, ',')");
        assertEquals("auth,call,initEventCallback,login,rate,show,showMarket", globals.get("names").tojstring());
        JSONObject first = new JSONObject().put("code", -100).put("data", AssetsManager.getInstance().getRootPath());
        assertEquals("event " + first, got(1).get(0));
    }

    @Test
    public void eventsBeforeInitEventCallbackGoNowhere() throws Exception {
        start("");
        awaitInit();
        lua("bugo.initEventCallback(rec('event'))");
        LuaSdkManager.getInstance().getGame().sendEvent(5, "{\"a\":1}");
        assertEquals("[event {\"code\":5,\"data\":{\"a\":1}}]", got(1).toString());
    }

    @Test
    public void loginAndAuthAnswerWithWeChatsAuthorization() throws Exception {
        start("bugo.login(rec('login'))");
        List<String> login = got(1);
        assertTrue(login.get(0), login.get(0).matches("login \\{\"code\":0,\"data\":\\{\"id\":\"\\w+\",\"name\":\"wx_\\w+\"\\}\\}"));
        lua("bugo.auth(7, rec('auth'))");
        String auth = got(2).get(1);
        assertTrue(auth, auth.matches("auth \\{\"code\":0,\"id\":7,\"auth_code\":\"\\w+\"\\}"));
        assertEquals(2, started.size());
    }

    @Test
    public void showAndShowMarketFoldTapsWithin500ms() throws Exception {
        start("");
        awaitInit();
        lua("bugo.show() bugo.show() bugo.showMarket() bugo.showMarket()");
        pumpUntil(() -> false);
        assertEquals(1, luaCalls("/parent_control/open_parent_control"));
        assertEquals(1, luaCalls("/game_center/open_game_center"));
        lua("bugo.show() bugo.showMarket()");
        pumpUntil(() -> luaCalls("/game_center/open_game_center") == 2);
        assertEquals(2, luaCalls("/parent_control/open_parent_control"));
    }

    @Test
    public void rateOpensTheMarketPageOrTipsThatThereIsNone() throws Exception {
        start("");
        awaitInit();
        lua("bugo.rate()");
        assertTrue(ShadowToast.showedToast("哎呀，您的设备上没有应用市场呢"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        lua("bugo.rate()");
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void callAnswersWithWhatLuaGaveCommonCallback() throws Exception {
        start("");
        awaitInit();
        lua("bugo.call('rate', '{}', rec('rate')) bugo.call('no_such_key', nil, rec('other'))");
        assertEquals("[rate {\"code\":0}, other {\"code\":-1,\"msg\":\"unknown key: no_such_key\"}]", got(2).toString());
    }

    @Test
    public void serviceCallsReachTheSdksLua() throws Exception {
        start("");
        awaitInit();
        remote.sendTestEvent("ping");
        remote.updatePushToken("token-1");
        remote.setStartInfo("from-push");
        remote.updateActivityStatus(0);
        pumpUntil(() -> luaCalls("/app/update_background_status") > 0);
        List<String> printed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lua")) {
            if (item.type == Log.ERROR && item.msg.startsWith("event  ,  ")) {
                printed.add(item.msg.substring(10));
            }
        }
        assertTrue(printed.toString(), printed.contains("test  ,  ping  ,  "));
        assertTrue(printed.toString(), printed.contains("/push/updateToken  ,  token-1  ,  "));
        assertTrue(printed.toString(), printed.contains("/app/update_background_status  ,  2  ,  "));
        assertEquals("token-1", LuaSdkManager.getInstance().getCommon().getPushToken()[2]);
        assertEquals("from-push", LuaSdkManager.getInstance().getCommon().getStartInfo()[2]);
    }
}
