/*
 * Tests ChannelSdkProxy attached to a BugoConfig that is built from JSON by BugoConfigTest.config.
 * Each test resets the PointSDK singleton first, then checks the properties the proxy stores
 * there. It also checks each result that reaches a ChannelLogin, which Results records as
 * "code|errMsg|info". Calls that pass a null listener must not add to the record.
 */
package com.netease.bugo.sdk.core;

import static org.junit.Assert.*;

import android.os.IBinder;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.sdk.ChannelLogin;
import com.netease.bugo.sdk.open.BugoConfigTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkProxyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Collects each onResult as "code|errMsg|info". */
    static class Results implements ChannelLogin {
        /**
         * Entries are kept in call order, and last() reads the newest; a test that has made no
         * call yet would get an IndexOutOfBoundsException.
         */
        List<String> got = new ArrayList<>();

        @Override
        public void onResult(int code, String errMsg, String info) {
            got.add(code + "|" + errMsg + "|" + info);
        }

        @Override
        public IBinder asBinder() {
            // Returning null is enough because the proxy is called in-process here, not through a
            // binder.
            return null;
        }

        String last() {
            return got.get(got.size() - 1);
        }
    }

    @Before
    public void freshPointSdk() throws Exception {
        // Resets the singleton through reflection, so that properties such as pointEnv and
        // channelAppSecret from one test cannot satisfy another.
        Field instance = PointSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new PointSDK());
    }

    private ChannelSdkProxy proxy(String json) throws Exception {
        ChannelSdkProxy proxy = new ChannelSdkProxy();
        // attach reads the config and writes its values into PointSDK, so a proxy built afterwards
        // overwrites them.
        proxy.attach(BugoConfigTest.config(folder.getRoot(), json));
        return proxy;
    }

    @Test
    public void environmentFollowsClientType() throws Exception {
        String[] envs = {"test", "sandbox", "prod", "dev"};
        for (int type = 0; type < envs.length; type++) {
            // Index 3 sends client_type 7, so the table maps 0 to test, 1 to sandbox, 2 to prod
            // and 7 to dev.
            proxy("{\"client_type\":" + (type == 3 ? 7 : type) + "}");
            assertEquals(envs[type], PointSDK.getInstance().getPropString("pointEnv"));
        }
    }

    @Test
    public void channelInitsOnlyWithANonEmptyKey() throws Exception {
        Results results = new Results();
        // Every channel key in "default" is empty, so login reports -1 and the channel is not
        // initialised.
        proxy("{\"default\":{\"app_id\":\"\",\"app_key\":\"\",\"app_secret\":\"\"}}").login2(1, results);
        assertEquals("-1|渠道未初始化|null", results.last());

        // default has no app_key here but the top level has k1, and login succeeds. The secret
        // comes from default and ddlAppId from the top-level app_id.
        proxy("{\"app_id\":\"a1\",\"app_key\":\"k1\",\"default\":{\"app_id\":\"\",\"app_secret\":\"s1\"}}").login2(1, results);
        assertTrue(results.last(), results.last().startsWith("0|null|{"));
        assertEquals("s1", PointSDK.getInstance().getPropString("channelAppSecret"));
        assertEquals("a1", PointSDK.getInstance().getPropString("ddlAppId"));
    }

    @Test
    public void eachCallResultGoesToOnResult() throws Exception {
        ChannelSdkProxy proxy = proxy("{\"default\":{\"app_key\":\"k1\"}}");
        Results results = new Results();
        assertFalse(proxy.isLoggedIn2());
        proxy.login2(2, results);
        assertTrue(results.last(), results.last().startsWith("0|null|{"));
        assertTrue(proxy.isLoggedIn2());
        assertTrue(proxy.payAfterLogin2());
        assertEquals("default", proxy.getChannelType2());
        proxy.pay2("{\"order_id\":\"o1\"}", results);
        assertEquals("-3|订单未支付: o1|null", results.last());
        proxy.call2("findOrder", "{}", results);
        assertEquals("0|null|[]", results.last());
        proxy.call2("nope", null, results);
        assertEquals("-4|未知命令: nope|null", results.last());
        // With a null listener, neither this call nor login2 below adds to results.
        proxy.call2("checkUpdate", null, null);
        proxy.logout2(results);
        assertEquals("0|null|null", results.last());
        proxy.logout2(results);
        assertEquals("-2|未登录|null", results.last());
        proxy.login2(2, null);
        proxy.exit2();
        assertFalse(proxy.isLoggedIn2());
        // Six results: login, pay, findOrder, the unknown command and the two logouts.
        assertEquals(6, results.got.size());
    }

    @Test
    public void badPayJsonAnswersMinusOne() throws Exception {
        Results results = new Results();
        proxy("{\"default\":{\"app_key\":\"k1\"}}").pay2("{order", results);
        // The parse error message has a newline and more text after it, and its info is null.
        assertTrue(results.last(), results.last().startsWith("-1|参数json解析失败\n"));
        assertTrue(results.last().endsWith("|null"));
    }
}
