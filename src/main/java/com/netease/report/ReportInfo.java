/*
 * Collects request statistics in one shared object and serializes them as JSON text. Callers fill
 * the public fields and maps directly. toJson writes only the scalar identity, result, session and
 * business fields. toString writes the full report: it turns domain-like and "!"-separated map
 * keys into short labels, sums cost buckets, and derives averages, a record count and a success
 * percentage. Both methods log a JSONException, return whatever was built before it, and turn "\/"
 * back into "/". clear drops the shared instance, so the next getInstance call creates a new,
 * empty one.
 */
package com.netease.report;

import android.text.TextUtils;

import com.netease.sdk.util.Logger;
import com.netease.sdk.config.Region;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {
    /**
     * Both serializers write these identity and environment strings verbatim. org.json's put
     * removes a key whose value is null, so a field left null is missing from the output, not
     * written as null.
     */
    public String appId = null;
    public String appKey = null;
    public String channel = null;
    public String deviceId = null;
    public String osVersion = null;
    public String netType = null;
    public String carrier = null;
    public String serverIp = null;
    public String domain = null;
    public String protocol = null;
    public String sdkVersion = null;
    /**
     * Has no initializer, so it is written as 0 until a caller sets it.
     */
    public int sdkType;
    public String appName = null;
    public String appVersion = null;
    public String packageName = null;
    /**
     * Gives RESULT_FLAG 1 only when it equals "correct" exactly. Null, empty or any other text
     * gives 0.
     */
    public String resultFlag = null;
    /**
     * errorCode and httpCode use -1 to mean "not set": at -1 the key is left out of both outputs.
     * Any other value, including 0, is written.
     */
    public int errorCode = -1;
    public int httpCode = -1;
    /**
     * Only toString writes this field; toJson leaves it out.
     */
    public int reportType = 0;
    public String sessionId = null;
    /**
     * Only toJson reads this field; toString takes its timestamp from Region at call time.
     */
    public long timestamp = 0;
    public int retryCount = 0;

    /**
     * Keyed by domain. toString turns each dotted key into a short label, and keys without a dot
     * are written whole.
     */
    public volatile ConcurrentHashMap<String, Long> dnsCostMap = new ConcurrentHashMap<String, Long>();
    public int dnsRequestCount = 0;
    public volatile ConcurrentHashMap<String, Long> ipCostMap = new ConcurrentHashMap<String, Long>();

    /**
     * Both maps hold a list of addresses per domain. toString writes each list as its own
     * top-level array, named from the third dot- or dash-separated part of the domain.
     */
    public volatile ConcurrentHashMap<String, ArrayList<String>> svrIpsMap = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> httpdnsIpsMap = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ArrayList<String> ipList = new ArrayList<String>();

    public int failCount = 0;
    public volatile ArrayList<String> failedIps = new ArrayList<String>();

    /**
     * The count maps are copied key for key. A retcodeFiles key is reported only if it contains
     * "!". errcodeFiles lists are de-duplicated on output.
     */
    public volatile ConcurrentHashMap<String, Integer> retcodeCounts = new ConcurrentHashMap<String, Integer>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> retcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, Integer> errcodeCounts = new ConcurrentHashMap<String, Integer>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> errcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();

    public int slowIpCount = 0;
    /**
     * Each entry becomes a top-level array. Its name is built from the second part of the key and,
     * for dashed keys, the third part as well.
     */
    public volatile ConcurrentHashMap<String, ArrayList<String>> slowIps = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> errorIps = new ConcurrentHashMap<String, ArrayList<String>>();
    /**
     * Keys are split on "!" and need at least three parts. Part 1 names a per-address bucket and
     * an optional part 3 names an interface. Entries with fewer parts are skipped by toString.
     */
    public volatile ConcurrentHashMap<String, Long> costTimeMap = new ConcurrentHashMap<String, Long>();
    /**
     * Supplies the divisor for each bucket in the averages. toString reads it only when
     * costTimeMap is non-empty.
     */
    public volatile ConcurrentHashMap<String, Long> costSumMap = new ConcurrentHashMap<String, Long>();
    public volatile ConcurrentHashMap<String, Double> costDoubleMap = new ConcurrentHashMap<String, Double>();
    public volatile ConcurrentHashMap<String, Long> costCountMap = new ConcurrentHashMap<String, Long>();

    /**
     * TOTAL_COUNT, CANCEL_COUNT and SUCCESS_COUNT feed the derived counts; a missing entry counts
     * as zero.
     */
    public volatile ConcurrentHashMap<String, Integer> statusCountMap = new ConcurrentHashMap<String, Integer>();
    /**
     * toString overwrites this field whenever TOTAL_COUNT is non-zero, so it holds the last
     * percentage computed.
     */
    public int successPercent = 0;
    /**
     * Only toString writes this field; toJson writes -1 for NET_STATUS whatever it holds.
     */
    public int netStatus = -1;
    /**
     * toString writes these entries after REPORT_TIME, so an entry under that same key replaces
     * the generated time.
     */
    public volatile ConcurrentHashMap<String, String> extraInfo = new ConcurrentHashMap<String, String>();

    /**
     * The business fields default to empty strings, not null, so they appear in both outputs
     * unless a caller sets them to null.
     */
    public String bizTag = "";
    public String bizVersion = "";
    public String bizName = "";
    public String bizPlatform = "";
    public String bizChannel = "";
    public String bizEnv = "";
    public String bizUid = "";
    public String bizToken = "";

    /**
     * The getInstance call creates this object on first use, and clear sets it back to null.
     */
    private static ReportInfo instance = null;
    /**
     * Private, so the only way to get an object is through getInstance.
     */
    private ReportInfo() {}
    /**
     * Creates the object lazily. After clear, the next call builds a new, empty object, while
     * references taken earlier still point at the old one with its data.
     */
    public static ReportInfo getInstance() {
        if (instance == null)
            instance = new ReportInfo();
        return instance;
    }

    /**
     * Writes only the scalar fields. None of the statistics maps, counts or derived averages
     * appear here.
     */
    public String toJson(){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(ReportKeys.APP_ID, appId);
            jobj.put(ReportKeys.APP_KEY, appKey);
            jobj.put(ReportKeys.CHANNEL, channel);
            jobj.put(ReportKeys.DEVICE_ID, deviceId);
            jobj.put(ReportKeys.OS_VERSION, osVersion);
            jobj.put(ReportKeys.NET_TYPE, netType);
            jobj.put(ReportKeys.CARRIER, carrier);
            // An address holding both "+" and ":" is reduced to "+" plus the part between them.
            // For example, "x+12:y" splits into x, 12, y and becomes "+12".
            if (serverIp != null && serverIp.contains("+") && serverIp.contains(":")) {
                String[] split = serverIp.split("\\+|\\:");
                // Java's split drops trailing empty parts, so "+12:" gives only "" and "12". Two
                // parts fail this test, and the raw string is written instead.
                if (split != null && split.length > 2) {
                    int num = 100;
                    try {
                        // If the middle part is not an integer, 100 is used: "x+ab:y" becomes
                        // "+100".
                        num = Integer.parseInt(split[1]);
                    } catch (Exception e) {
                        num = 100;
                    }
                    jobj.put(ReportKeys.SERVER_IP, "+" + num);
                } else {
                    jobj.put(ReportKeys.SERVER_IP, serverIp);
                }
            } else {
                jobj.put(ReportKeys.SERVER_IP, serverIp);
            }
            // Backslashes are removed from the domain here. The whole output has its "\/" escapes
            // undone at the end.
            jobj.put(ReportKeys.DOMAIN, domain != null ? domain.replaceAll("\\\\", "") : domain);
            jobj.put(ReportKeys.PROTOCOL, protocol);
            jobj.put(ReportKeys.SDK_VERSION, sdkVersion);
            jobj.put(ReportKeys.SDK_TYPE, sdkType);
            jobj.put(ReportKeys.APP_NAME, appName);
            jobj.put(ReportKeys.APP_VERSION, appVersion);
            jobj.put(ReportKeys.PACKAGE_NAME, packageName);

            if (!TextUtils.isEmpty(resultFlag) && "correct".equals(resultFlag)) {
                jobj.put(ReportKeys.RESULT_FLAG, 1);
            } else {
                jobj.put(ReportKeys.RESULT_FLAG, 0);
            }

            if (-1 != errorCode) {
                jobj.put(ReportKeys.ERROR_CODE, errorCode);
            }
            if (-1 != httpCode) {
                jobj.put(ReportKeys.HTTP_CODE, httpCode);
            }
            jobj.put(ReportKeys.SESSION_ID, sessionId);
            jobj.put(ReportKeys.TIMESTAMP, timestamp);
            // Fixed at -1 here, unlike toString, which writes the netStatus field.
            jobj.put(ReportKeys.NET_STATUS, -1);
            jobj.put(ReportKeys.RETRY_COUNT, retryCount);


            jobj.put(ReportKeys.BIZ_TAG, bizTag);
            jobj.put(ReportKeys.BIZ_VERSION, bizVersion);
            jobj.put(ReportKeys.BIZ_NAME, bizName);
            jobj.put(ReportKeys.BIZ_PLATFORM, bizPlatform);
            jobj.put(ReportKeys.BIZ_CHANNEL, bizChannel);
            jobj.put(ReportKeys.BIZ_ENV, bizEnv);
            jobj.put(ReportKeys.BIZ_UID, bizUid);
            jobj.put(ReportKeys.BIZ_TOKEN, bizToken);
        } catch (JSONException e) {
            // Keys put before the failing call stay in jobj, so a partial object is still returned
            // below.
            Logger.d("ReportInfo", "日志上传模块---上传日志，异常=" + e);
            e.printStackTrace();
        }
        // JSONObject escapes "/" as "\/"; only that escaping is undone.
        return jobj.toString().replace("\\/", "/");
    }

    public void clear() {
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public String toString() {
        // Builds the full report. The scalar fields come first, then the labelled statistics maps,
        // then derived averages and counts, extra info and business fields, all in one JSONObject.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(ReportKeys.APP_ID, appId);
            jobj.put(ReportKeys.APP_KEY, appKey);
            jobj.put(ReportKeys.CHANNEL, channel);
            jobj.put(ReportKeys.DEVICE_ID, deviceId);
            jobj.put(ReportKeys.OS_VERSION, osVersion);
            jobj.put(ReportKeys.NET_TYPE, netType);
            jobj.put(ReportKeys.CARRIER, carrier);
            if (serverIp != null && serverIp.contains("+") && serverIp.contains(":")) {
                String[] split = serverIp.split("\\+|\\:");
                if (split != null && split.length > 2) {
                    int num = 100;
                    try {
                        num = Integer.parseInt(split[1]);
                    } catch (Exception e) {
                        num = 100;
                    }
                    jobj.put(ReportKeys.SERVER_IP, "+" + num);
                } else {
                    jobj.put(ReportKeys.SERVER_IP, serverIp);
                }
            } else {
                jobj.put(ReportKeys.SERVER_IP, serverIp);
            }
            // Unlike toJson, backslashes in the domain are kept here.
            jobj.put(ReportKeys.DOMAIN, domain);
            jobj.put(ReportKeys.PROTOCOL, protocol);
            jobj.put(ReportKeys.SDK_VERSION, sdkVersion);
            jobj.put(ReportKeys.SDK_TYPE, sdkType);
            jobj.put(ReportKeys.APP_NAME, appName);
            jobj.put(ReportKeys.APP_VERSION, appVersion);
            jobj.put(ReportKeys.PACKAGE_NAME, packageName);

            if (!TextUtils.isEmpty(resultFlag) && "correct".equals(resultFlag)) {
                jobj.put(ReportKeys.RESULT_FLAG, 1);
            } else {
                jobj.put(ReportKeys.RESULT_FLAG, 0);
            }

            if (-1 != errorCode) {
                jobj.put(ReportKeys.ERROR_CODE, errorCode);
            }
            if (-1 != httpCode) {
                jobj.put(ReportKeys.HTTP_CODE, httpCode);
            }

            jobj.put(ReportKeys.REPORT_TYPE, reportType);
            jobj.put(ReportKeys.SESSION_ID, sessionId);
            // Reads the time from Region when the method runs; the timestamp field is not used by
            // this method.
            jobj.put(ReportKeys.TIMESTAMP, Region.getInstance().getTimestamp());
            jobj.put(ReportKeys.NET_STATUS, netStatus);
            jobj.put(ReportKeys.RETRY_COUNT, retryCount);

            //dnscost 以域名为key
            JSONObject jObject_dnscost = new JSONObject();
            // 以下各段共用此key，未能解析时沿用上一个值
            String reportKey = null;
            for (String dnsKey : dnsCostMap.keySet()) {
                String[] dnskeys = null;
                if (dnsKey.contains(".")) {
                    dnskeys = dnsKey.split("\\.|\\-");
                    if (dnsKey.contains("-")) {
                        if (dnskeys != null && dnskeys.length > 2) {
                            reportKey = dnskeys[1] + "_" + dnskeys[2];
                        }
                    } else {
                        if (dnskeys != null && dnskeys.length > 1) {
                            reportKey = dnskeys[1];
                        }
                    }
                    // Two domains that yield the same label share one key, so the value from the
                    // one iterated last is kept.
                    jObject_dnscost.put(reportKey, dnsCostMap.get(dnsKey));
                } else {
                    jObject_dnscost.put(dnsKey, dnsCostMap.get(dnsKey));
                }
            }
            jobj.put(ReportKeys.DNS_COST, jObject_dnscost);

            //DNS请求次数
            jobj.put(ReportKeys.DNS_REQUEST_COUNT, dnsRequestCount);

            //ipcost 以域名为key
            JSONObject jObject_ipcost = new JSONObject();
            // Uses the same labelling as the DNS costs and carries reportKey over from that loop
            // when a key is too short.
            for (String ipKey : ipCostMap.keySet()) {
                String[] ipkeys = null;
                if (ipKey.contains(".")) {
                    ipkeys = ipKey.split("\\.|\\-");
                    if (ipKey.contains("-")) {
                        if (ipkeys != null && ipkeys.length > 2) {
                            reportKey = ipkeys[1] + "_" + ipkeys[2];
                        }
                    } else {
                        if (ipkeys != null && ipkeys.length > 1) {
                            reportKey = ipkeys[1];
                        }
                    }
                    jObject_ipcost.put(reportKey, ipCostMap.get(ipKey));
                } else {
                    jObject_ipcost.put(ipKey, ipCostMap.get(ipKey));
                }
            }
            jobj.put(ReportKeys.IP_COST, jObject_ipcost);

            //svrips 以域名为key
            for (String svrDm : svrIpsMap.keySet()) {
                ArrayList<String> svrips = svrIpsMap.get(svrDm);
                JSONArray jaSvrips = new JSONArray();
                for (String svrip : svrips) {
                    jaSvrips.put(svrip);
                }
                // The index here is one higher than in the cost labels. "a.b.abc.com" splits into
                // a, b, abc, com and becomes "abc_svrips", and "a.b.abc-x.com" becomes
                // "abc_x_svrips". A domain with too few parts is used whole.
                String[] svrDmSplit = svrDm.split("\\.|\\-");
                String svripkey = svrDm;
                if (svrDm.contains("-")) {
                    if (svrDmSplit != null && svrDmSplit.length > 3) {
                        svripkey = svrDmSplit[2] + "_" + svrDmSplit[3] + "_svrips";
                    }
                } else {
                    if (svrDmSplit != null && svrDmSplit.length > 2) {
                        svripkey = svrDmSplit[2] + "_svrips";
                    }
                }
                jobj.put(svripkey, jaSvrips);
            }

            //httpdnsips 以域名为key
            for (String httpdnsDm : httpdnsIpsMap.keySet()) {
                ArrayList<String> httpdnsips = httpdnsIpsMap.get(httpdnsDm);
                JSONArray jaHttpdnsips = new JSONArray();
                for (String httpdnsip : httpdnsips) {
                    jaHttpdnsips.put(httpdnsip);
                }

                // Same parsing as the server lists, with a "httpdns_" prefix: "a.b.abc.com"
                // becomes "httpdns_abc_ips".
                String[] httpdnsDmSplit = httpdnsDm.split("\\.|\\-");
                String httpdnsIpsKey = httpdnsDm;
                if (httpdnsDm.contains("-")) {
                    if (httpdnsDmSplit != null && httpdnsDmSplit.length > 3) {
                        httpdnsIpsKey = "httpdns_" + httpdnsDmSplit[2] + "_" + httpdnsDmSplit[3] + "_ips";
                    }
                } else {
                    if (httpdnsDmSplit != null && httpdnsDmSplit.length > 2) {
                        httpdnsIpsKey = "httpdns_" + httpdnsDmSplit[2] + "_ips";
                    }
                }
                jobj.put(httpdnsIpsKey, jaHttpdnsips);
            }

            // ipList and failedIps are copied in list order, and duplicates are kept.
            JSONArray jaIps = new JSONArray();
            for (String ip : ipList) {
                jaIps.put(ip);
            }
            jobj.put(ReportKeys.IP_LIST, jaIps);

            jobj.put(ReportKeys.FAIL_COUNT, failCount);
            JSONArray jaFailedIps = new JSONArray();
            for (String failedIp : failedIps) {
                jaFailedIps.put(failedIp);
            }
            jobj.put(ReportKeys.FAILED_IPS, jaFailedIps);

            JSONObject jObject_retcodeCounts = new JSONObject();
            for (String retkey : retcodeCounts.keySet()) {
                jObject_retcodeCounts.put(retkey, retcodeCounts.get(retkey));
            }
            jobj.put(ReportKeys.RETCODE_COUNTS, jObject_retcodeCounts);

            for (String dmkey : retcodeFiles.keySet()) {
                JSONArray jaRetcodeIps = new JSONArray();
                ArrayList<String> arraylist = retcodeFiles.get(dmkey);
                for (String ip : arraylist) {
                    jaRetcodeIps.put(ip);
                }
                String[] dmc = dmkey.split("!");
                if (dmc != null && dmc.length > 1) {
                    reportKey = "retcode_" + dmc[0] + "_files";
                } else {
                    // Keys with no "!", or with nothing after it, are skipped entirely.
                    continue;
                }
                String ipkey = dmc[1];
                ipkey = ipkey.replaceAll("\\.", "\\!");
                JSONObject rFObj = null;
                // Keys with the same first part go into the same nested object, so it is fetched
                // again, not replaced.
                if (jobj.has(reportKey)) {
                    rFObj = jobj.optJSONObject(reportKey);
                } else {
                    rFObj = new JSONObject();
                }
                rFObj.put(ipkey, jaRetcodeIps);
                jobj.put(reportKey, rFObj);
            }

            JSONObject jObject_errcodeCounts = new JSONObject();
            for (String errkey : errcodeCounts.keySet()) {
                jObject_errcodeCounts.put(errkey, errcodeCounts.get(errkey));
            }
            jobj.put(ReportKeys.ERRCODE_COUNTS, jObject_errcodeCounts);

            try {
                // A failure in this block is logged and the remaining errcode entries are dropped,
                // but the rest of the report is still built.
                for (String dm : errcodeFiles.keySet()) {
                    ArrayList<String> arraylist = errcodeFiles.get(dm);
                    // Passing the list through a HashSet removes repeated entries but does not
                    // keep their order.
                    ArrayList<String> listWithoutDuplicates = new ArrayList<String>(new HashSet<String>(arraylist));
                    JSONArray ja = new JSONArray();
                    for (String s : listWithoutDuplicates) {
                        ja.put(s);
                    }
                    String key = "errcode_" + dm + "_files";
                    jobj.put(key, ja);
                }
            } catch (Exception e) {
                Logger.d("ReportInfo", "ReportInfo Exception =" + e);
            }

            jobj.put(ReportKeys.SLOW_IP_COUNT, slowIpCount);
            for (String slowKey : slowIps.keySet()) {
                ArrayList<String> arraylist_slow = slowIps.get(slowKey);
                JSONArray jObject_slow = new JSONArray();
                for (String ip : arraylist_slow) {
                    jObject_slow.put(ip);
                }
                String[] slowrKeys = slowKey.split("\\.|\\-");
                if (slowKey.contains("-")) {
                    if (slowrKeys != null && slowrKeys.length > 2) {
                        reportKey = slowrKeys[1] + "_" + slowrKeys[2] + "_slow_ips";
                    }
                } else {
                    if (slowrKeys != null && slowrKeys.length > 1) {
                        reportKey = slowrKeys[1] + "_slow_ips";
                    }
                }
                // A key too short to parse is written under whatever reportKey an earlier step
                // left.
                jobj.put(reportKey, jObject_slow);
            }

            for (String errKey : errorIps.keySet()) {
                ArrayList<String> arraylist_err = errorIps.get(errKey);
                JSONArray jObject_err = new JSONArray();
                for (String errip : arraylist_err) {
                    jObject_err.put(errip);
                }
                // Uses the same labelling as the slow lists, with an "_error_ips" suffix.
                String[] errKeys = errKey.split("\\.|\\-");
                if (errKey.contains("-")) {
                    if (errKeys != null && errKeys.length > 2) {
                        reportKey = errKeys[1] + "_" + errKeys[2] + "_error_ips";
                    }
                } else {
                    if (errKeys != null && errKeys.length > 1) {
                        reportKey = errKeys[1] + "_error_ips";
                    }
                }
                jobj.put(reportKey, jObject_err);
            }


            JSONObject jObject_costtime = new JSONObject();
            for (String ctKey : costTimeMap.keySet()) {
                String[] costKeys = ctKey.split("!");
                if (costKeys != null && costKeys.length > 2) {
                    double ct_val = 0;
                    String ckey = costKeys[1];
                    ckey = ckey.replaceAll("\\.", "\\!");
                    if (jObject_costtime.has(ckey)) {
                        // Several source keys can share part 1, so their times are added into one
                        // bucket, under its name with its dots changed to "!".
                        ct_val = jObject_costtime.getDouble(ckey) + costTimeMap.get(ctKey);
                    } else {
                        ct_val = costTimeMap.get(ctKey).longValue();
                    }
                    jObject_costtime.put(ckey, ct_val);
                    // 统计每个接口花费时间
                    String urlTag = "unknow";
                    // Keys with only three parts have no interface tag and fall under "unknow".
                    if(costKeys.length > 3) {
                        urlTag = costKeys[3];
                    }
                    if(! TextUtils.isEmpty(urlTag)) {
                        // A tag too short to parse, such as the default, is used whole.
                        reportKey = urlTag;
                        String[] reportKeys = urlTag.split("\\.|\\-");
                        if (urlTag.contains("-")) {
                            if (reportKeys != null && reportKeys.length > 2) {
                                reportKey = reportKeys[1] + "_" + reportKeys[2];
                            }
                        } else {
                            if (reportKeys != null && reportKeys.length > 1) {
                                reportKey = reportKeys[1];
                            }
                        }
                        double ct_val_url = 0;
                        if(jObject_costtime.has(reportKey)) {
                            // Each entry adds its own time to its interface's total.
                            ct_val_url = jObject_costtime.getDouble(reportKey) + costTimeMap.get(ctKey);
                        } else {
                            ct_val_url = costTimeMap.get(ctKey).longValue();
                        }
                        jObject_costtime.put(reportKey, ct_val_url);
                    }

                    // 统计整体耗时
                    double ct_val_all = 0;
                    // Every parsed entry adds to "overall", so it equals the sum of all times from
                    // entries with at least three parts.
                    if(jObject_costtime.has("overall")) {
                        ct_val_all = jObject_costtime.getDouble("overall") + costTimeMap.get(ctKey);
                    } else {
                        ct_val_all = costTimeMap.get(ctKey).longValue();
                    }
                    jObject_costtime.put("overall", ct_val_all);

                }
            }

            jobj.put(ReportKeys.COST_TIME, jObject_costtime);

            JSONObject reportCostSumObj = new JSONObject();
            // This check is on costTimeMap, not costSumMap. With no cost times, COST_SUM is
            // written empty even when costSumMap holds data.
            if(!costTimeMap.isEmpty()) {
                for (String ckey : costSumMap.keySet()) {
                    if (ckey.contains("!")) {
                        String[] keys = ckey.split("!");
                        if (keys != null && keys.length > 2) {
                            // 累加值按各key分别统计
                            long costSumVal = 0;
                            String cost_key = keys[1];
                            cost_key = cost_key.replaceAll("\\.", "\\!");
                            if (reportCostSumObj.has(cost_key)) {
                                costSumVal = reportCostSumObj.getLong(cost_key);
                            }
                            costSumVal += costSumMap.get(ckey);
                            reportCostSumObj.put(cost_key, costSumVal);
                        }
                    } else if (ckey.contains(".")) {
                        // Dotted keys without "!" need one more part than the cost-time tags.
                        // "x.foo.com" gives "foo", while "foo.com" falls back to an earlier
                        // reportKey.
                        String[] reportKeys = ckey.split("\\.|\\-");
                        if (ckey.contains("-")) {
                            if (reportKeys != null && reportKeys.length > 3) {
                                reportKey = reportKeys[1] + "_" + reportKeys[2];
                            }
                        } else {
                            if (reportKeys != null && reportKeys.length > 2) {
                                reportKey = reportKeys[1];
                            }
                        }
                        // Labelled and plain keys replace any value already stored under the same
                        // name, where "!" keys add to it.
                        reportCostSumObj.put(reportKey, costSumMap.get(ckey));
                    } else {
                        // Keys with neither "!" nor "." are copied under their own name.
                        reportCostSumObj.put(ckey, costSumMap.get(ckey));
                    }
                }
            }
            jobj.put(ReportKeys.COST_SUM, reportCostSumObj);

            JSONObject jObject_avgcost = new JSONObject();
            // Each cost-time bucket is divided by the sum bucket of the same name and truncated to
            // int. With "10!0!0!1"=50 and a sum of 5, the average is 10. A bucket with no sum
            // entry is divided by 1, so "foo"=30 stays 30.
            Iterator<String> costTimeMapIter = jObject_costtime.keys();
            while (costTimeMapIter.hasNext()) {
                String ckey = costTimeMapIter.next();
                Double costTimeVal = jObject_costtime.getDouble(ckey);
                long count = (reportCostSumObj.has(ckey)) ? reportCostSumObj.getLong(ckey) : 1 ;
                int avg_cost = (int) (costTimeVal / count);
                jObject_avgcost.put(ckey, avg_cost);
            }
            jobj.put(ReportKeys.AVG_COST, jObject_avgcost);

            JSONObject statusCostSumObj = new JSONObject();
            // Repeats the same division over the same two objects, so STATUS_AVG_COST always holds
            // the same values as AVG_COST.
            Iterator<String> costTimeMapIter2 = jObject_costtime.keys();
            while (costTimeMapIter2.hasNext()) {
                String ckey = costTimeMapIter2.next();
                double costTimeVal = jObject_costtime.getDouble(ckey);
                long count = (reportCostSumObj.has(ckey)) ? reportCostSumObj.getLong(ckey) : 1;
                int avg_cost = (int)(costTimeVal / count);
                statusCostSumObj.put(ckey, avg_cost);
            }
            jobj.put(ReportKeys.STATUS_AVG_COST, statusCostSumObj);

            JSONObject jObject_statusCount = new JSONObject();
            for (String ckey : statusCountMap.keySet()) {
                jObject_statusCount.put(ckey, statusCountMap.get(ckey));
            }
            // RECORD_COUNT is the total minus the cancelled count. With a total of 9 and 2
            // cancelled, it is 7.
            int reportTotalCount = 0;
            int reportRecordCount = 0;
            int reportCancelCount = 0;
            if (statusCountMap.get(ReportKeys.TOTAL_COUNT) != null) {
                reportTotalCount = statusCountMap.get(ReportKeys.TOTAL_COUNT).intValue();
            }
            if (statusCountMap.get(ReportKeys.CANCEL_COUNT) != null) {
                reportCancelCount = statusCountMap.get(ReportKeys.CANCEL_COUNT).intValue();
            }
            reportRecordCount = reportTotalCount - reportCancelCount;
            jObject_statusCount.put(ReportKeys.RECORD_COUNT, reportRecordCount);

            jobj.put(ReportKeys.STATUS_COUNT, jObject_statusCount);
            int reportSuccessCount = 0;
            if (statusCountMap.get(ReportKeys.SUCCESS_COUNT) != null) {
                reportSuccessCount = statusCountMap.get(ReportKeys.SUCCESS_COUNT).intValue();
            }
            // Integer division truncates the percentage: 7 successes out of 9 gives 700 / 9 = 77.
            // With a zero total, the key is left out and the field keeps its old value.
            if (reportTotalCount != 0) {
                successPercent = (reportSuccessCount * 100) / reportTotalCount;
                jobj.put(ReportKeys.SUCCESS_PERCENT, successPercent);
            }

            JSONObject extraObj = new JSONObject();
            // The time is taken when the report is built, not when the data was collected.
            extraObj.put(ReportKeys.REPORT_TIME, System.currentTimeMillis());
            for (String key : extraInfo.keySet()) {
                extraObj.put(key, extraInfo.get(key));
            }
            jobj.put(ReportKeys.EXTRA_INFO, extraObj);

            jobj.put(ReportKeys.BIZ_TAG, bizTag);
            jobj.put(ReportKeys.BIZ_VERSION, bizVersion);
            jobj.put(ReportKeys.BIZ_NAME, bizName);
            jobj.put(ReportKeys.BIZ_PLATFORM, bizPlatform);
            jobj.put(ReportKeys.BIZ_CHANNEL, bizChannel);
            jobj.put(ReportKeys.BIZ_ENV, bizEnv);
            jobj.put(ReportKeys.BIZ_UID, bizUid);
            jobj.put(ReportKeys.BIZ_TOKEN, bizToken);
        } catch (JSONException e) {
            Logger.d("ReportInfo", "日志上传模块---上传日志，异常=" + e);
            e.printStackTrace();
        }
        // Only JSONObject's "\/" escape is undone. Other escapes in the output stay as they are.
        return jobj.toString().replace("\\/", "/");
    }
}
