/*
 * Names the fields of the report JSON as shared constants, so every writer of a report spells a
 * key the same way. Each value is the key as it appears in the JSON: changing a value changes what
 * reports send, while code that uses the constant still compiles unchanged.
 */
package com.netease.report;

/**
 * The keys of the report JSON.
 */
public class ReportKeys {
    /**
     * Every value here is its constant's name in lower case (APP_ID is "app_id"), and the list
     * runs in alphabetical order of name. A new key that follows both rules can be found by its
     * name alone and cannot clash with an existing key.
     */
    public static final String APP_ID = "app_id";
    public static final String APP_KEY = "app_key";
    public static final String APP_NAME = "app_name";
    public static final String APP_VERSION = "app_version";
    public static final String AVG_COST = "avg_cost";
    public static final String BIZ_CHANNEL = "biz_channel";
    public static final String BIZ_ENV = "biz_env";
    public static final String BIZ_NAME = "biz_name";
    public static final String BIZ_PLATFORM = "biz_platform";
    public static final String BIZ_TAG = "biz_tag";
    public static final String BIZ_TOKEN = "biz_token";
    public static final String BIZ_UID = "biz_uid";
    public static final String BIZ_VERSION = "biz_version";
    public static final String CANCEL_COUNT = "cancel_count";
    public static final String CARRIER = "carrier";
    public static final String CHANNEL = "channel";
    public static final String COST_SUM = "cost_sum";
    public static final String COST_TIME = "cost_time";
    public static final String DEVICE_ID = "device_id";
    public static final String DNS_COST = "dns_cost";
    public static final String DNS_REQUEST_COUNT = "dns_request_count";
    public static final String DOMAIN = "domain";
    /**
     * ERRCODE_COUNTS, ERROR_CODE and RETCODE_COUNTS are separate keys with different spellings, so
     * each needs its own constant and none can stand in for another.
     */
    public static final String ERRCODE_COUNTS = "errcode_counts";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_RESPONSE = "error_response";
    public static final String EXTRA_INFO = "extra_info";
    public static final String FAILED_IPS = "failed_ips";
    public static final String FAIL_COUNT = "fail_count";
    public static final String HTTP_CODE = "http_code";
    public static final String IP_COST = "ip_cost";
    public static final String IP_LIST = "ip_list";
    public static final String NET_STATUS = "net_status";
    public static final String NET_TYPE = "net_type";
    public static final String OS_VERSION = "os_version";
    public static final String PACKAGE_NAME = "package_name";
    public static final String PROTOCOL = "protocol";
    public static final String RECORD_COUNT = "record_count";
    public static final String REPORT_TIME = "report_time";
    public static final String REPORT_TYPE = "report_type";
    public static final String RESULT_FLAG = "result_flag";
    public static final String RETCODE_COUNTS = "retcode_counts";
    public static final String RETRY_COUNT = "retry_count";
    public static final String SDK_TYPE = "sdk_type";
    public static final String SDK_VERSION = "sdk_version";
    public static final String SERVER_IP = "server_ip";
    public static final String SESSION_ID = "session_id";
    public static final String SLOW_IP_COUNT = "slow_ip_count";
    public static final String STATUS_AVG_COST = "status_avg_cost";
    public static final String STATUS_COUNT = "status_count";
    public static final String SUCCESS_COUNT = "success_count";
    public static final String SUCCESS_PERCENT = "success_percent";
    public static final String TIMESTAMP = "timestamp";
    public static final String TOTAL_COUNT = "total_count";
}
