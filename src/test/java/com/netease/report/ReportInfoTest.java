/*
 * Checks the two serialised forms of the ReportInfo singleton. The compact toJson maps the result
 * flag to 1 or 0, extracts the server-IP suffix and strips backslashes. The full toString shortens
 * DNS and cost keys, aggregates cost times and counts per bucket and interface, and derives the
 * record count, success percent and average cost. Fields persist on the singleton, so clear runs
 * after every test.
 */
package com.netease.report;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {

    @After
    public void clear() {
        ReportInfo.getInstance().clear();
    }

    @Test
    public void jsonFlagsCodesServerIpAndBackslashes() throws Exception {
        ReportInfo info = ReportInfo.getInstance();
        info.resultFlag = "correct";
        info.httpCode = 200;
        info.serverIp = "host+7:80";
        info.domain = "a\\b/c";
        info.bizName = "say \"hi\"";
        JSONObject json = new JSONObject(info.toJson());
        assertEquals("say \"hi\"", json.getString(ReportKeys.BIZ_NAME));
        // Only the exact "correct" gives 1, and an error code that was never set is left out.
        assertEquals(1, json.getInt(ReportKeys.RESULT_FLAG));
        assertEquals(200, json.getInt(ReportKeys.HTTP_CODE));
        assertFalse(json.has(ReportKeys.ERROR_CODE));
        // The server IP keeps the part from '+' up to ':', so "host+7:80" gives "+7". The domain
        // loses its backslash.
        assertEquals("+7", json.getString(ReportKeys.SERVER_IP));
        assertEquals("ab/c", json.getString(ReportKeys.DOMAIN));

        info.resultFlag = "Correct";
        info.serverIp = "host+x:80";
        json = new JSONObject(info.toJson());
        // The flag comparison is case sensitive, so "Correct" gives 0.
        assertEquals(0, json.getInt(ReportKeys.RESULT_FLAG));
        // A non-numeric suffix after '+' is reported as "+100".
        assertEquals("+100", json.getString(ReportKeys.SERVER_IP));
    }

    @Test
    public void fullReportShortensKeysAndCountsStatus() throws Exception {
        ReportInfo info = ReportInfo.getInstance();
        // A DNS key is cut to its second dot-separated segment, with '-' turned into '_'.
        // "a.b-c.d" gives "b_c", "x.y.z" gives "y", and a key without dots stays whole.
        info.dnsCostMap.put("a.b-c.d", 5L);
        info.dnsCostMap.put("x.y.z", 6L);
        info.dnsCostMap.put("plain", 7L);
        info.statusCountMap.put(ReportKeys.TOTAL_COUNT, 3);
        info.statusCountMap.put(ReportKeys.CANCEL_COUNT, 1);
        info.statusCountMap.put(ReportKeys.SUCCESS_COUNT, 2);
        info.costTimeMap.put("d!bucket!x", 900L);
        info.costSumMap.put("d!bucket!x", 3L);
        // In a four-part key the bucket "b.k" becomes "b!k", and the interface "api.one" keeps
        // only what follows its last dot, "one".
        info.costTimeMap.put("d!b.k!x!api.one", 100L);
        info.costTimeMap.put("d!b.k!y!api.one", 50L);
        info.costSumMap.put("d!b.k!x", 2L);
        info.costSumMap.put("d!b.k!y", 1L);
        info.extraInfo.put("note", "say \"hi\"");
        JSONObject json = new JSONObject(info.toString());
        assertEquals("say \"hi\"", json.getJSONObject(ReportKeys.EXTRA_INFO).getString("note"));
        // each bucket and interface adds its entries' times once; an entry without a tag counts as "unknow"
        JSONObject cost = json.getJSONObject(ReportKeys.COST_TIME);
        assertEquals(150, cost.getInt("b!k"));
        assertEquals(150, cost.getInt("one"));
        assertEquals(900, cost.getInt("unknow"));
        // overall is 900 plus 100 plus 50, and the sums per bucket are 3 and 2+1.
        assertEquals(1050, cost.getInt("overall"));
        JSONObject sums = json.getJSONObject(ReportKeys.COST_SUM);
        assertEquals(3, sums.getInt("bucket"));
        assertEquals(3, sums.getInt("b!k"));
        JSONObject dns = json.getJSONObject(ReportKeys.DNS_COST);
        assertEquals(5, dns.getInt("b_c"));
        assertEquals(6, dns.getInt("y"));
        assertEquals(7, dns.getInt("plain"));
        // The record count is total minus cancelled, 3 - 1 = 2. The success percent is 2 of 3,
        // truncated to 66.
        assertEquals(2, json.getJSONObject(ReportKeys.STATUS_COUNT).getInt(ReportKeys.RECORD_COUNT));
        assertEquals(66, json.getInt(ReportKeys.SUCCESS_PERCENT));
        // The average for "bucket" is 900 over its sum of 3, giving 300.
        assertEquals(300, json.getJSONObject(ReportKeys.AVG_COST).getInt("bucket"));
        // The compact form holds no backslash, even with a quoted note in extraInfo.
        assertFalse(info.toJson().contains("\\"));
    }
}
