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
        JSONObject json = new JSONObject(info.toJson());
        assertEquals(1, json.getInt(ReportKeys.RESULT_FLAG));
        assertEquals(200, json.getInt(ReportKeys.HTTP_CODE));
        assertFalse(json.has(ReportKeys.ERROR_CODE));
        assertEquals("+7", json.getString(ReportKeys.SERVER_IP));
        assertEquals("ab/c", json.getString(ReportKeys.DOMAIN));

        info.resultFlag = "Correct";
        info.serverIp = "host+x:80";
        json = new JSONObject(info.toJson());
        assertEquals(0, json.getInt(ReportKeys.RESULT_FLAG));
        assertEquals("+100", json.getString(ReportKeys.SERVER_IP));
    }

    @Test
    public void fullReportShortensKeysAndCountsStatus() throws Exception {
        ReportInfo info = ReportInfo.getInstance();
        info.dnsCostMap.put("a.b-c.d", 5L);
        info.dnsCostMap.put("x.y.z", 6L);
        info.dnsCostMap.put("plain", 7L);
        info.statusCountMap.put(ReportKeys.TOTAL_COUNT, 3);
        info.statusCountMap.put(ReportKeys.CANCEL_COUNT, 1);
        info.statusCountMap.put(ReportKeys.SUCCESS_COUNT, 2);
        info.costTimeMap.put("d!bucket!x", 900L);
        info.costSumMap.put("d!bucket!x", 3L);
        JSONObject json = new JSONObject(info.toString());
        JSONObject dns = json.getJSONObject(ReportKeys.DNS_COST);
        assertEquals(5, dns.getInt("b_c"));
        assertEquals(6, dns.getInt("y"));
        assertEquals(7, dns.getInt("plain"));
        assertEquals(2, json.getJSONObject(ReportKeys.STATUS_COUNT).getInt(ReportKeys.RECORD_COUNT));
        assertEquals(66, json.getInt(ReportKeys.SUCCESS_PERCENT));
        assertEquals(300, json.getJSONObject(ReportKeys.AVG_COST).getInt("bucket"));
        assertFalse(info.toJson().contains("\\"));
    }
}
