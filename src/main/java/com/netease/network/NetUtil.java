/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and passes each response to a
 * ResponseHandler, first its headers and then its body stream. executeRequest picks
 * executeHttpsRequest or executeHttpRequest by the URL prefix. Both of those methods join the
 * parameter map into a query string, take timeouts, a byte range and a Host value from special
 * keys in the header map, send the request without following redirects, and return an integer
 * result code. executeSimpleHttpRequest follows 301/302 redirects itself, up to MAX_REDIRECTS, and
 * returns whatever processContent returned, or null. When either of the code-returning methods
 * gets a response other than 0, 200 or 206, it stores the error body in the shared ReportInfo
 * extraInfo map under ReportKeys.ERROR_RESPONSE, replacing any earlier entry.
 */
package com.netease.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.netease.sdk.config.Region;
import com.netease.report.ReportInfo;
import com.netease.report.ReportKeys;
import com.netease.sdk.util.Logger;
import com.netease.sdk.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetUtil {
    /**
     * Result codes returned by the two code-returning methods. 4 and 13 come from the matching
     * exceptions thrown by processContent. 11 is used for a bad URL, a failed openConnection, or
     * any other processContent exception. 0 means success and 1 means the body was not processed
     * successfully.
     */
    private static final int CCODE_FILE_NOT_FOUND = 4;
    private static final int CCODE_SOCKET_EXCEPTION = 13;
    private static final int CCODE_UNKN = 11;
    private static final String CONTENT_ENCODING = "Accept-Encoding";
    /**
     * Both defaults are in milliseconds. They are used when the header map gives no timeout or
     * gives a value that does not parse.
     */
    private static final int DEF_CONNECT_TIMEOUT = 5000;
    private static final int DEF_READ_TIMEOUT = 5000;
    private static final int ERROR_CODE_FOR_BAD_REQUEST = 400;
    private static final int ERROR_CODE_FOR_IO_EXCEPTION = 408;
    private static final int ERROR_CODE_FOR_TIME_OUT = 504;
    private static final int ERROR_CODE_FOR_UNKNOWN_HOST = 503;
    /**
     * Control keys looked up in the caller's header map. Only the Host entry is sent as a header,
     * and only under some conditions. START and END become a Range header, and the two timeout
     * values are parsed as integers.
     */
    private static final String KEY_CONNECT_TIMEOUT_TIME = "KEY_CONNECT_TIMEOUT_TIME";
    private static final String KEY_END = "END";
    private static final String KEY_HOST = "Host";
    private static final String KEY_READ_TIMEOUT_TIME = "READ_TIMEOUT_TIME";
    private static final String KEY_START = "START";
    /**
     * Chunk size for readStream.
     */
    private static final int LEN = 1024;
    /**
     * Upper bound on the redirect count passed into the private executeSimpleHttpRequest. Once it
     * is reached, a 301/302 is treated as a final answer.
     */
    private static final int MAX_REDIRECTS = 20;
    private static final String POST = "POST";
    /**
     * JDK system property that lets HttpURLConnection send restricted headers such as Host. It is
     * set process-wide and is never reset.
     */
    private static final String PROPERTY_ALLOW = "sun.net.http.allowRestrictedHeaders";
    private static final String TAG = "NetUtil";
    private static final String TRUE = "true";

    // Checks the certificate against the Host header if one was set, else against the URL's host.
    private static class HostHeaderVerifier implements HostnameVerifier {
        /**
         * The connection whose Host request property and URL are read at handshake time.
         * Verification therefore follows whatever Host was set on this connection before connect.
         */
        final HttpsURLConnection sslConnection;

        HostHeaderVerifier(HttpsURLConnection httpsURLConnection) {
            this.sslConnection = httpsURLConnection;
        }

        /**
         * Ignores the host argument and checks the certificate against the Host header, or the URL
         * host if no Host header is set. For example, a URL whose host is an IP address, combined
         * with a Host header naming a domain, has its certificate checked against that domain.
         */
        @Override
        public boolean verify(String host, SSLSession session) {
            Logger.debug(NetUtil.TAG, "NetUtil [excuteHttpsReq] HostnameVerifier verify");
            String checkedHost = null;
            try {
                // If reading the property or the URL throws, checkedHost stays null or partly resolved,
                // and the default verifier still makes the decision.
                checkedHost = this.sslConnection.getRequestProperty(NetUtil.KEY_HOST);
                Logger.debug(NetUtil.TAG, "NetUtil [excuteHttpsReq] host1=" + checkedHost + ", session=" + session.getPeerHost() + ", hostname=" + host);
                if (TextUtils.isEmpty(checkedHost)) {
                    checkedHost = this.sslConnection.getURL().getHost();
                    Logger.debug(NetUtil.TAG, "NetUtil [excuteHttpsReq] host2=" + checkedHost);
                }
            } catch (Exception e) {
                Logger.debug(NetUtil.TAG, "NetUtil [excuteHttpsReq] HostnameVerifier verify Exception=" + e.toString());
                e.printStackTrace();
            }
            // This class only chooses which name is checked; accepting or rejecting the
            // certificate is always left to the default verifier.
            boolean result = HttpsURLConnection.getDefaultHostnameVerifier().verify(checkedHost, session);
            Logger.debug(NetUtil.TAG, "NetUtil [excuteHttpsReq] verify result=" + result + ", host=" + checkedHost);
            return result;
        }
    }

    public static Object executeRequest(String pUrl, Map<String, Object> pParams, String requestMethod, Map<String, String> pHeaders, ResponseHandler handler) {
        Object result = CCODE_UNKN;
        Logger.debug(TAG, "NetUtil [excuteReq] \u4e0b\u8f7d\u901a\u7528\u7c7b");
        Logger.debug(TAG, "NetUtil [excuteReq]  pUrl=" + pUrl);
        if (!TextUtils.isEmpty(pUrl)) {
            if (pUrl.startsWith("https")) {
                return executeHttpsRequest(pUrl, pParams, requestMethod, pHeaders, handler);
            } else if (pUrl.startsWith("http")) {
                result = executeHttpRequest(pUrl, pParams, requestMethod, pHeaders, handler);
            }
        } else {
            Logger.debug(TAG, "NetUtil [excuteReq] pUrl error");
        }
        return result;
    }

    public static String getLocalIpAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getIpAddress gives 0 when Wi-Fi is on but has no address, and in that case the
            // interface scan is used instead. Formatter.formatIpAddress turns the int into
            // dotted-quad text.
            if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getIpAddress() != 0) {
                return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            }
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return "127.0.0.1";
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /**
     * Reads the stream to its end in chunks of LEN (1024) bytes, and decodes it whole with the
     * platform default charset. On an IOException it returns whatever was read so far.
     */
    public static String readStream(InputStream in) {
        // The stream is not closed here; the caller keeps ownership of it.
        BufferedInputStream bif = new BufferedInputStream(in);
        byte[] buffer = new byte[LEN];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int count;
            while ((count = bif.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "\u83b7\u53d6\u9519\u8bef\u4fe1\u606f \u5f02\u5e38=" + e);
        }
        return out.toString();
    }

    /**
     * Returns 0 on success. It returns 1 when the code is not 200/206, when the body stream cannot
     * be opened, or when processContent returns false. It returns 11, 13 or 4 for setup failures
     * or processContent exceptions. With a null handler, a 200 or 206 response still returns 0.
     */
    public static Object executeHttpRequest(String url, Map<String, Object> params, String pMethod, Map<String, String> pHeaders, ResponseHandler handler) {
        // Stays 0 unless a processContent exception or an unsuccessful result later sets it.
        int resultCode = 0;
        Logger.debug(TAG, "NetUtil [excuteHttpReq]");
        Logger.debug(TAG, "NetUtil [excuteHttpReq] pUrl=" + url);
        // Built from every parameter entry with no URL encoding, in the map's iteration order; a
        // null value appends "null". For example, {a=1, b=2} gives "a=1&b=2". GET puts this string
        // in the URL and POST writes it as the body. Any other method name is sent as GET without
        // it.
        StringBuilder sb = new StringBuilder();
        String reqUrl = url;
        if (params != null) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq] params=" + params.toString() + ", url=" + url);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(e.getKey());
                sb.append("=");
                sb.append(e.getValue());
            }
            if ("GET".equalsIgnoreCase(pMethod) && sb.length() > 0) {
                reqUrl = url + "?" + sb;
            }
        }
        Logger.debug(TAG, "NetUtil [excuteHttpReq] reqUrl=" + reqUrl);
        Logger.debug(TAG, "NetUtil [excuteHttpReq] oversea=" + Region.getInstance().getOversea() + ", url=" + reqUrl);
        URL pUrl = null;
        try {
            pUrl = new URL(reqUrl);
        } catch (MalformedURLException e) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq] MalformedURLException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        // A malformed URL is reported as CCODE_UNKN before any connection is made.
        if (pUrl == null) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq] url is null, url=" + reqUrl);
            return CCODE_UNKN;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) pUrl.openConnection();
        } catch (IOException e) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq] IOException1=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        if (conn == null) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq] conn is null, url=" + reqUrl);
            return CCODE_UNKN;
        }
        int connectTimeout = DEF_CONNECT_TIMEOUT;
        int readTimeout = DEF_READ_TIMEOUT;
        String value;
        // Timeouts arrive as strings in milliseconds. A missing value, a null value or text such
        // as "abc" makes parseInt throw, and the catch restores the 5000 default.
        if (pHeaders != null) {
            if (pHeaders.containsKey(KEY_CONNECT_TIMEOUT_TIME)) {
                try {
                    Logger.debug(TAG, "NetUtil [excuteHttpReq] \u91cd\u65b0\u8bbe\u7f6e\u8fde\u63a5\u8d85\u65f6\u65f6\u95f4, url=" + reqUrl);
                    value = pHeaders.get(KEY_CONNECT_TIMEOUT_TIME);
                    connectTimeout = Integer.parseInt(value);
                } catch (Exception e) {
                    Logger.warn(TAG, "NetUtil [excuteHttpReq] Exception2=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    connectTimeout = DEF_CONNECT_TIMEOUT;
                }
            }
            if (pHeaders.containsKey(KEY_READ_TIMEOUT_TIME)) {
                try {
                    Logger.debug(TAG, "NetUtil [excuteHttpReq] \u91cd\u65b0\u8bbe\u7f6e\u8bfb\u5199\u8d85\u65f6\u65f6\u95f4, url=" + reqUrl);
                    value = pHeaders.get(KEY_READ_TIMEOUT_TIME);
                    readTimeout = Integer.parseInt(value);
                } catch (Exception e) {
                    Logger.warn(TAG, "NetUtil [excuteHttpReq] Exception3=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    readTimeout = DEF_READ_TIMEOUT;
                }
            }
        }
        Logger.debug(TAG, "NetUtil [excuteHttpReq] \u94fe\u63a5\u8d85\u65f6=" + connectTimeout + ", \u8bfb\u5199\u8d85\u65f6=" + readTimeout + ", url=" + reqUrl);
        // Redirects are not followed, so a 3xx becomes the final response code. Because it is
        // neither 200 nor 206, the method then returns 1.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        // Replaces any default Accept-Encoding with an empty value.
        conn.setRequestProperty(CONTENT_ENCODING, "");
        // The range is present as soon as START is a key, even when its value is null. When START
        // is null, the range starts at 0. For example, START=null
        // and END="99" give "bytes=0-99". END=null gives an open range such as "bytes=500-".
        boolean hasRange = pHeaders != null && pHeaders.containsKey(KEY_START);
        Logger.debug(TAG, "NetUtil [excuteHttpReq]  \u65b0\u7684\u5934\u90e8\u4f4d\u7f6e=" + (pHeaders != null && pHeaders.containsKey(KEY_START)) + ", url=" + reqUrl);
        Logger.debug(TAG, "NetUtil [excuteHttpReq]  hasRange=" + hasRange + ", url=" + reqUrl);
        if (hasRange) {
            String start = pHeaders.get(KEY_START);
            String end = pHeaders.get(KEY_END);
            StringBuilder range = new StringBuilder();
            range.append("bytes=");
            range.append(start != null ? start : "0").append("-");
            if (end != null) {
                range.append(end);
            }
            Logger.debug(TAG, "NetUtil [excuteHttpReq]  \u6700\u540e\u65b0\u7684\u5934\u90e8\u4f4d\u7f6e=" + start + ", \u65b0\u7684\u5c3e\u90e8\u4f4d\u7f6e=" + end + ", Range=" + range.toString() + ", url=" + reqUrl);
            conn.setRequestProperty("Range", range.toString());
        }
        // On this plain-HTTP path, Host is sent only when StringUtil.isIpAddrDomain(reqUrl) is
        // true. The HTTPS method sends it whenever the key is present.
        boolean hasHost = pHeaders != null && pHeaders.containsKey(KEY_HOST) && StringUtil.isIpAddrDomain(reqUrl);
        Logger.debug(TAG, "NetUtil [excuteHttpReq]  hasHost=" + hasHost + ", url=" + reqUrl);
        if (hasHost) {
            value = pHeaders.get(KEY_HOST);
            // The property must be set before the Host header is added for that header to be sent.
            System.setProperty(PROPERTY_ALLOW, TRUE);
            Logger.debug(TAG, "NetUtil [excuteHttpReq]  \u8bbe\u7f6ehost=" + value + ", url=" + reqUrl);
            conn.setRequestProperty(KEY_HOST, value);
        }
        Logger.debug(TAG, "StrUtil.isIpAddrDomain(reqUrl) =" + StringUtil.isIpAddrDomain(reqUrl));
        try {
            // Opening the output stream sends the request, so the POST body is written after every
            // header has been set. Any failure here is only logged, and the request continues.
            if (POST.equalsIgnoreCase(pMethod)) {
                Logger.debug(TAG, "patch post");
                conn.setRequestMethod(POST);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(sb.toString());
                writer.flush();
                writer.close();
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }
        } catch (Exception e) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq]  Exception6=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        int responseCode = 0;
        try {
            Logger.debug(TAG, "reqUrl=" + reqUrl);
            if (pHeaders != null) {
                Logger.debug(TAG, "NetUtil [excuteHttpReq]  \u6700\u7ec8host=" + pHeaders.get(KEY_HOST) + ", url=" + reqUrl);
                Logger.debug(TAG, "host=" + pHeaders.get(KEY_HOST));
            }
            conn.connect();
            responseCode = conn.getResponseCode();
        } catch (UnknownHostException e) {
            Logger.warn(TAG, "NetUtil [excuteHttpReq]  UnknownHostException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            responseCode = ERROR_CODE_FOR_UNKNOWN_HOST;
        } catch (IOException e) {
            Logger.warn(TAG, "NetUtil [excuteHttpReq]  IOException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            responseCode = ERROR_CODE_FOR_IO_EXCEPTION;
        } catch (Exception e) {
            Logger.warn(TAG, "NetUtil [excuteHttpReq]  Exception3=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            responseCode = ERROR_CODE_FOR_BAD_REQUEST;
        }
        if (responseCode != 0 && 200 != responseCode && 206 != responseCode) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq]  \u4e0d\u6210\u529f responseCode= " + responseCode + ", url=" + reqUrl);
            String errorOutput = readStream(conn.getErrorStream());
            ReportInfo.getInstance().extraInfo.put(ReportKeys.ERROR_RESPONSE, errorOutput);
        }
        if (handler != null) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq]  processHeader \u524d, url=" + reqUrl);
            handler.processHeader(conn.getHeaderFields(), responseCode, reqUrl);
            Logger.debug(TAG, "NetUtil [excuteHttpReq]  processHeader \u540e, url=" + reqUrl);
        }
        InputStream is = null;
        // HttpURLConnection throws from getInputStream for error codes of 400 and above, so these
        // usually leave here with 1, after disconnecting.
        try {
            is = conn.getInputStream();
        } catch (Exception e) {
            Logger.warn(TAG, "NetUtil [excuteHttpReq]  Exception4=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            conn.disconnect();
            return 1;
        }
        Logger.debug(TAG, "NetUtil [excuteHttpReq]  responseCode=" + responseCode + ", hasRange=" + hasRange + ", url=" + reqUrl);
        // Unlike executeSimpleHttpRequest, a 200 counts as success even when a Range was
        // requested.
        boolean suc = responseCode == 200 || responseCode == 206;
        Logger.debug(TAG, "NetUtil [excuteHttpReq]  suc=" + suc + ", url=" + reqUrl);
        if (suc && handler != null) {
            try {
                Logger.debug(TAG, "NetUtil [excuteHttpReq] processContent \u4e4b\u524d, url=" + reqUrl);
                // processContent must return a Boolean. A null result throws on unboxing and is
                // caught below as CCODE_UNKN. Because suc is then still true, the method returns
                // 11, not 1.
                suc = (Boolean) handler.processContent(is);
                Logger.debug(TAG, "NetUtil [excuteHttpReq] processContent \u4e4b\u540e, url=" + reqUrl);
                Logger.debug(TAG, "NetUtil [excuteHttpReq] processContent suc=" + suc + ", url=" + reqUrl);
                Logger.debug(TAG, "NetUtil [excuteHttpReq] processContent result=" + suc + ", url=" + pUrl.toString());
            } catch (SocketException e) {
                resultCode = CCODE_SOCKET_EXCEPTION;
                Logger.warn(TAG, "NetUtil [excuteHttpReq] SocketException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                resultCode = CCODE_FILE_NOT_FOUND;
                Logger.warn(TAG, "NetUtil [excuteHttpReq] FileNotFoundException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.warn(TAG, "NetUtil [excuteHttpReq] Exception5=" + e.toString() + ", url=" + reqUrl);
                resultCode = CCODE_UNKN;
                e.printStackTrace();
            }
        }
        // For example, a 302 with no handler, or processContent returning false, ends here with 1,
        // overriding any earlier code.
        if (!suc) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq] \u6700\u540e\u8bbe\u7f6e\u72b6\u6001\u503c, url=" + reqUrl);
            resultCode = 1;
        }
        try {
            // is is never null here, because a failed getInputStream already returned.
            is.close();
        } catch (IOException e) {
            Logger.debug(TAG, "NetUtil [excuteHttpReq]  IOException2=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        conn.disconnect();
        Logger.debug(TAG, "NetUtil [excuteHttpReq] result =" + resultCode + ", url=" + reqUrl);
        return resultCode;
    }

    /**
     * Follows the same steps and returns the same codes as executeHttpRequest. The differences are
     * that Host is sent whenever the key is present, that a custom socket factory and a
     * HostHeaderVerifier are installed, and that the Host value is added to the log lines.
     */
    public static Object executeHttpsRequest(String url, Map<String, Object> params, String pMethod, Map<String, String> pHeaders, ResponseHandler handler) {
        // Stays 0 unless a processContent exception or an unsuccessful result later sets it.
        int resultCode = 0;
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]");
        Logger.debug(TAG, "NetUtil [excuteHttpsReq] pUrl=" + url);
        StringBuilder sb = new StringBuilder();
        String reqUrl = url;
        // Joins the parameters the same way as on the HTTP path: no encoding, and map order. A GET
        // with a non-empty string gets it appended after "?".
        if (params != null) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq] params=" + params.toString() + ", url=" + url);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(e.getKey());
                sb.append("=");
                sb.append(e.getValue());
            }
            if ("GET".equalsIgnoreCase(pMethod) && sb.length() > 0) {
                reqUrl = url + "?" + sb;
            }
        }
        Logger.debug(TAG, "NetUtil [excuteHttpsReq] reqUrl=" + reqUrl);
        Logger.debug(TAG, "NetUtil [excuteHttpsReq] oversea=" + Region.getInstance().getOversea() + ", url=" + reqUrl);
        URL pUrl = null;
        try {
            pUrl = new URL(reqUrl);
        } catch (MalformedURLException e) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]  MalformedURLException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        // A malformed URL returns CCODE_UNKN before any connection is made.
        if (pUrl == null) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]  url is null, url=" + reqUrl);
            return CCODE_UNKN;
        }
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) pUrl.openConnection();
        } catch (IOException e) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]  IOException1=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        if (conn == null) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]  conn is null, url=" + reqUrl);
            return CCODE_UNKN;
        }
        int connectTimeout = DEF_CONNECT_TIMEOUT;
        int readTimeout = DEF_READ_TIMEOUT;
        String value;
        // The same timeout parsing as the HTTP path. Bad or null values fall back to 5000 ms.
        if (pHeaders != null) {
            if (pHeaders.containsKey(KEY_CONNECT_TIMEOUT_TIME)) {
                try {
                    Logger.debug(TAG, "NetUtil [excuteHttpsReq]  \u91cd\u65b0\u8bbe\u7f6e\u8fde\u63a5\u8d85\u65f6\u65f6\u95f4, url=" + reqUrl);
                    value = pHeaders.get(KEY_CONNECT_TIMEOUT_TIME);
                    connectTimeout = Integer.parseInt(value);
                } catch (Exception e) {
                    Logger.warn(TAG, "NetUtil [excuteHttpsReq]  Exception2=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    connectTimeout = DEF_CONNECT_TIMEOUT;
                }
            }
            if (pHeaders.containsKey(KEY_READ_TIMEOUT_TIME)) {
                try {
                    Logger.debug(TAG, "NetUtil [excuteHttpsReq]  \u91cd\u65b0\u8bbe\u7f6e\u8bfb\u5199\u8d85\u65f6\u65f6\u95f4, url=" + reqUrl);
                    value = pHeaders.get(KEY_READ_TIMEOUT_TIME);
                    readTimeout = Integer.parseInt(value);
                } catch (Exception e) {
                    Logger.warn(TAG, "NetUtil [excuteHttpsReq]  Exception3=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    readTimeout = DEF_READ_TIMEOUT;
                }
            }
        }
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]  \u94fe\u63a5\u8d85\u65f6=" + connectTimeout + ", \u8bfb\u5199\u8d85\u65f6=" + readTimeout + ", url=" + reqUrl);
        // Redirects are not followed, so a 3xx ends with result 1.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        conn.setRequestProperty(CONTENT_ENCODING, "");
        boolean hasRange = pHeaders != null && pHeaders.containsKey(KEY_START);
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]   \u65b0\u7684\u5934\u90e8\u4f4d\u7f6e=" + (pHeaders != null && pHeaders.containsKey(KEY_START)) + ", url=" + reqUrl);
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]   hasRange=" + hasRange + ", url=" + reqUrl);
        // For example, START="500" and END absent give "bytes=500-".
        if (hasRange) {
            String start = pHeaders.get(KEY_START);
            String end = pHeaders.get(KEY_END);
            StringBuilder range = new StringBuilder();
            range.append("bytes=");
            // A null START gives a range starting at byte 0, exactly as on the HTTP path.
            range.append(start != null ? start : "0").append("-");
            if (end != null) {
                range.append(end);
            }
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]  \u6700\u540e\u65b0\u7684\u5934\u90e8\u4f4d\u7f6e=" + start + ", \u65b0\u7684\u5c3e\u90e8\u4f4d\u7f6e=" + end + ", Range=" + range.toString() + ", url=" + reqUrl);
            conn.setRequestProperty("Range", range.toString());
        }
        // There is no IP-address check here. Any Host entry, even a null value, is set on the
        // connection.
        boolean hasHost = pHeaders != null && pHeaders.containsKey(KEY_HOST);
        value = null;
        if (hasHost) {
            value = pHeaders.get(KEY_HOST);
        } else {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]   pHeaders is null");
        }
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]   hasHost=" + hasHost + ", url=" + reqUrl + ", host=" + value);
        // The Host set here is also what HostHeaderVerifier reads during the handshake. Changing
        // it changes the name the certificate must match.
        if (hasHost) {
            value = pHeaders.get(KEY_HOST);
            System.setProperty(PROPERTY_ALLOW, TRUE);
            Logger.debug(TAG, "NetUtil [excuteHttpsReq] \u8bbe\u7f6ehost=" + value + ", url=" + reqUrl);
            conn.setRequestProperty(KEY_HOST, value);
        }
        Logger.debug(TAG, "StrUtil.isIpAddrDomain(reqUrl) =" + StringUtil.isIpAddrDomain(reqUrl));
        // Both the socket factory and the verifier are installed before the output stream or
        // connect opens the connection, so they apply to this request.
        conn.setSSLSocketFactory(new ConnectionSocketFactory(conn));
        conn.setHostnameVerifier(new HostHeaderVerifier(conn));
        try {
            // As on the HTTP path, the POST body is written only after all headers are set, and
            // failures are logged without stopping the request.
            if (POST.equalsIgnoreCase(pMethod)) {
                Logger.debug(TAG, "patch post");
                conn.setRequestMethod(POST);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(sb.toString());
                writer.flush();
                writer.close();
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }
        } catch (Exception e) {
            Logger.warn(TAG, "NetUtil [excuteHttpsReq] Exception6=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        int responseCode = 0;
        try {
            Logger.debug(TAG, "reqUrl=" + reqUrl);
            if (pHeaders != null) {
                Logger.debug(TAG, "NetUtil [excuteHttpsReq] \u6700\u7ec8host=" + pHeaders.get(KEY_HOST) + ", url=" + reqUrl);
            }
            conn.connect();
            responseCode = conn.getResponseCode();
        } catch (UnknownHostException e) {
            Logger.warn(TAG, "NetUtil [excuteHttpsReq] UnknownHostException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            responseCode = ERROR_CODE_FOR_UNKNOWN_HOST;
        } catch (IOException e) {
            Logger.warn(TAG, "NetUtil [excuteHttpsReq]  IOException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            responseCode = ERROR_CODE_FOR_IO_EXCEPTION;
        } catch (Exception e) {
            Logger.warn(TAG, "NetUtil [excuteHttpsReq]  Exception3=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            responseCode = ERROR_CODE_FOR_BAD_REQUEST;
        }
        // Stores the error body in the shared report map, overwriting any value left there by an
        // earlier request.
        if (responseCode != 0 && 200 != responseCode && 206 != responseCode) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]   \u4e0d\u6210\u529f responseCode= " + responseCode + ", url=" + reqUrl + ", host=" + value);
            String errorOutput = readStream(conn.getErrorStream());
            ReportInfo.getInstance().extraInfo.put(ReportKeys.ERROR_RESPONSE, errorOutput);
        }
        // The handler receives the headers and code whether or not the request succeeded.
        if (handler != null) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]   processHeader \u524d, url=" + reqUrl);
            handler.processHeader(conn.getHeaderFields(), responseCode, reqUrl);
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]   processHeader \u540e, url=" + reqUrl);
        }
        InputStream is = null;
        // An error response or a failed handshake makes getInputStream throw, and the method then
        // returns 1 after disconnecting.
        try {
            is = conn.getInputStream();
        } catch (Exception e) {
            Logger.warn(TAG, "NetUtil [excuteHttpsReq]  Exception4=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            conn.disconnect();
            return 1;
        }
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]   responseCode=" + responseCode + ", hasRange=" + hasRange + ", url=" + reqUrl + ", host=" + value);
        // A 200 and a 206 are both accepted, whether or not a Range was sent.
        boolean suc = responseCode == 200 || responseCode == 206;
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]   suc=" + suc + ", url=" + reqUrl);
        if (suc && handler != null) {
            try {
                Logger.debug(TAG, "NetUtil [excuteHttpsReq]  processContent \u4e4b\u524d, url=" + reqUrl);
                // The result must be a Boolean. A null result throws on unboxing and ends as 11,
                // because suc stays true.
                suc = (Boolean) handler.processContent(is);
                Logger.debug(TAG, "NetUtil [excuteHttpsReq]  processContent \u4e4b\u540e, url=" + reqUrl);
                Logger.debug(TAG, "NetUtil [excuteHttpsReq]  processContent suc=" + suc + ", url=" + reqUrl);
            } catch (SocketException e) {
                resultCode = CCODE_SOCKET_EXCEPTION;
                Logger.warn(TAG, "NetUtil [excuteHttpsReq]  SocketException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                resultCode = CCODE_FILE_NOT_FOUND;
                Logger.warn(TAG, "NetUtil [excuteHttpsReq]  FileNotFoundException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.debug(TAG, "NetUtil [excuteHttpsReq] Exception5=" + e.toString() + ", url=" + reqUrl);
                resultCode = CCODE_UNKN;
                e.printStackTrace();
            }
        }
        // processContent returning false, or a non-200/206 code, gives 1 here.
        if (!suc) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq]  \u6700\u540e\u8bbe\u7f6e\u72b6\u6001\u503c, url=" + reqUrl);
            resultCode = 1;
        }
        // is is non-null here, because a failed getInputStream already returned.
        try {
            is.close();
        } catch (IOException e) {
            Logger.debug(TAG, "NetUtil [excuteHttpsReq] IOException2=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        conn.disconnect();
        Logger.debug(TAG, "NetUtil [excuteHttpsReq]  result =" + resultCode + ", url=" + reqUrl + ", host=" + value);
        return resultCode;
    }

    /**
     * Public entry point that starts the redirect count at 0. A malformed URL, a failed
     * openConnection or a failed POST write is thrown to the caller as an IOException, unlike in
     * the other two request methods.
     */
    public static Object executeSimpleHttpRequest(String url, Map<String, Object> params, String pMethod, Map<String, String> pHeaders, ResponseHandler handler) throws IOException {
        return executeSimpleHttpRequest(url, params, pMethod, pHeaders, handler, 0);
    }

    /**
     * Returns processContent's result only for a success code with a handler. Otherwise it returns
     * null, including when the handler is null, when processContent throws, and for any failure
     * inside the redirect-handling block.
     */
    private static Object executeSimpleHttpRequest(String url, Map<String, Object> params, String pMethod, Map<String, String> pHeaders, ResponseHandler handler, int redirects) throws IOException {
        Object result = null;
        Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq]");
        StringBuilder sb = new StringBuilder();
        // The parameters are passed again on every redirect, so a GET appends them to each
        // Location URL as well.
        if (params != null) {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] params=" + params.toString());
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(e.getKey());
                sb.append("=");
                sb.append(e.getValue());
            }
            if ("GET".equalsIgnoreCase(pMethod) && sb.length() > 0) {
                url = url + "?" + sb;
            }
        }
        // There is no null check: a bad URL throws straight out of this method.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int responseCode = 0;
        conn.setInstanceFollowRedirects(false);
        // Only the fixed defaults are used; timeout keys in the header map are ignored here.
        conn.setConnectTimeout(DEF_CONNECT_TIMEOUT);
        conn.setReadTimeout(DEF_READ_TIMEOUT);
        conn.setRequestProperty(CONTENT_ENCODING, "");
        conn.setDoInput(true);
        conn.setDoOutput(false);
        boolean hasRange = pHeaders != null && pHeaders.containsKey(KEY_START);
        if (hasRange) {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] hasRange");
            String start = pHeaders.get(KEY_START);
            String end = pHeaders.get(KEY_END);
            StringBuilder range = new StringBuilder();
            range.append("bytes=");
            // A null START becomes 0. For example, START=null and END="99" give "bytes=0-99".
            range.append(start == null ? "0" : start).append("-");
            if (end != null) {
                range.append(end);
            }
            conn.setRequestProperty("Range", range.toString());
        }
        // Host is used only when StringUtil.isIpAddrDomain(url) is true, as on the plain-HTTP
        // path.
        boolean hasHost = pHeaders != null && pHeaders.containsKey(KEY_HOST) && StringUtil.isIpAddrDomain(url);
        if (hasHost) {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] hasHost");
            String host = pHeaders.get(KEY_HOST);
            // When the region value is "2" and both strings are non-empty, either of the two
            // listed domains inside the host is replaced with the third one. Any other region
            // sends the host unchanged. replaceAll treats its first argument as a regular
            // expression, so each "." matches any character.
            String region = Region.getInstance().getOversea();
            if (!(TextUtils.isEmpty(host) || TextUtils.isEmpty(region))) {
                if ("2".equals(region)) {
                    if (host.contains("primary-domain.example")) {
                        host = host.replaceAll("primary-domain.example", "overseas-domain.example");
                    } else if (host.contains("secondary-domain.example")) {
                        host = host.replaceAll("secondary-domain.example", "overseas-domain.example");
                    }
                }
            }
            System.setProperty(PROPERTY_ALLOW, TRUE);
            conn.setRequestProperty(KEY_HOST, host);
        }
        // Not wrapped in a try, so a failure while writing the body propagates as an IOException.
        if (POST.equalsIgnoreCase(pMethod)) {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] method post");
            conn.setRequestMethod(POST);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(sb.toString());
            writer.flush();
            writer.close();
            os.close();
        } else {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] method get");
            conn.setRequestMethod("GET");
        }
        try {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] url=" + url);
            if (pHeaders != null) {
                Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] host=" + pHeaders.get(KEY_HOST));
            }
            conn.connect();
            responseCode = conn.getResponseCode();
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] responseCode=" + responseCode + ", url=" + url);
        } catch (Exception e) {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] Exception1=" + e.toString());
            e.printStackTrace();
            responseCode = ERROR_CODE_FOR_TIME_OUT;
        }
        try {
            // Only 301 and 302 are followed, by calling this method again with the Location URL
            // and the same parameters and headers, MAX_REDIRECTS times at most; past that the 3xx
            // is handled as the answer. A missing Location header makes new URL(null) throw, and
            // the outer catch then returns null.
            if ((302 == responseCode || 301 == responseCode) && redirects < MAX_REDIRECTS) {
                Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] handle 302");
                String redir = conn.getHeaderField("Location");
                Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] pre url=" + url + ", new url=" + redir);
                conn.disconnect();
                // The current connection is closed before recursing. A relative Location such as
                // "/next" has no protocol, so new URL throws MalformedURLException and the outer
                // catch returns null.
                return executeSimpleHttpRequest(redir, params, pMethod, pHeaders, handler, redirects + 1);
            }
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] reqUrl=" + url + ", responseCode=" + responseCode);
            if (handler != null) {
                Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] processHeader");
                handler.processHeader(conn.getHeaderFields(), responseCode, url);
            }
            // The code must match whether a range was asked for. For example, a Range request
            // answered with 200 and the full body counts as failure and returns null, and so does
            // a 206 to a request without a Range.
            boolean suc = (responseCode == 200 && !hasRange) || (responseCode == 206 && hasRange);
            InputStream is = null;
            if (suc && handler != null) {
                // Any exception from opening or processing the body is only logged, so result
                // stays null.
                try {
                    is = conn.getInputStream();
                    result = handler.processContent(is);
                    Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] processContent result=" + result);
                } catch (SocketException e) {
                    Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] SocketException=" + e.toString());
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] FileNotFoundException=" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] Exception2=" + e.toString());
                    e.printStackTrace();
                }
            }
            // is is set only if getInputStream succeeded. If close throws, the outer catch returns
            // null even when result was already filled.
            if (is != null) {
                is.close();
            }
            conn.disconnect();
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] final result=" + result);
            return result;
        } catch (Exception e) {
            Logger.debug(TAG, "NetUtil [excuteSimpleHttpReq] Exception3=" + e.toString());
            e.printStackTrace();
            return null;
        }
    }
}
