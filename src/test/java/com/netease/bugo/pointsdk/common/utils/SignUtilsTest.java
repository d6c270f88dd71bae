/*
 * Checks SignUtils.getSignature against an HMAC-SHA1 worked out in the test over the expected
 * signing text. It also checks how UrlUtils.getServerUrl picks a URL from the pointEnv and
 * pointServerUrl properties of an IPropContainer backed by a map.
 */
package com.netease.bugo.pointsdk.common.utils;

import android.util.Base64;

import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    @Test
    public void signatureIsBase64HmacSha1OfSortedParts() throws Exception {
        Map<String, String> param = new HashMap<>();
        param.put("b", "2");
        param.put("a", "1");
        Map<String, String> query = new HashMap<>();
        // A null query value pins down how a missing value is written into the signing text.
        query.put("q", null);
        // The JSON lists b before a and y before x, so the expected text shows the keys are
        // sorted, not taken in source order.
        JSONObject data = new JSONObject("{\"b\":[1,2],\"a\":{\"y\":1,\"x\":2}}");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("k3y".getBytes("UTF-8"), "HmacSHA1"));
        // Expected signing text, traced: param sorted gives a=1&b=2, query gives q=null, and data
        // sorted gives a=x=2&y=1&b=1,2, with the nested object written as x=2&y=1 and the array as
        // 1,2. The three parts are joined with no separator, and the HMAC is Base64 without line
        // breaks.
        String expected = Base64.encodeToString(mac.doFinal("a=1&b=2q=nulla=x=2&y=1&b=1,2".getBytes("UTF-8")), Base64.NO_WRAP);
        assertEquals(expected, SignUtils.getSignature(param, query, data, "k3y"));
    }

    @Test
    public void serverUrlByEnvironmentUnlessSet() {
        final Map<String, String> props = new TreeMap<>();
        IPropContainer prop = new IPropContainer() {
            @Override
            public String getPropString(String key) {
                return props.get(key);
            }

            @Override
            public void setPropString(String key, String value) {
                props.put(key, value);
            }
        };
        // prod, test and any other pointEnv value each map to their own URL; the dev URL covers
        // every value that is not prod or test.
        prop.setPropString("pointEnv", "prod");
        assertEquals("https://points.example", UrlUtils.getServerUrl(prop));
        prop.setPropString("pointEnv", "test");
        assertEquals("https://points-test.example:12345", UrlUtils.getServerUrl(prop));
        prop.setPropString("pointEnv", "other");
        assertEquals("http://points-dev.example:6060", UrlUtils.getServerUrl(prop));
        // Once pointServerUrl is set, it wins over pointEnv, which is still "other" here.
        prop.setPropString("pointServerUrl", "http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", UrlUtils.getServerUrl(prop));
    }
}
