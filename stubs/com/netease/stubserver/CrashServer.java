/*
 * Stand-in crash server: the crash-upload endpoint of the stand-in server. It takes the multipart
 * POSTs of the crash handler replacement and answers with the names of the parts it got; start()
 * also points the crash handler at it (system property androidcrashhandler.url). parts() reads one
 * received upload back, e.g. to print or check it.
 */
package com.netease.stubserver;

import com.netease.androidcrashhandler.MyNetworkUtils;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashServer {
    public static final String PATH = "/crash/upload";
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static boolean registered;

    private CrashServer() {
    }

    /** Starts the stand-in server with this endpoint, points the crash handler at it; returns its URL. */
    public static synchronized String start() {
        StubServer server = StubServer.start();
        if (!registered) {
            server.handle(PATH, new StubServer.Handler() {
                @Override
                public byte[] answer(StubServer.Request request) {
                    Map<String, String> parts = parts(request);
                    if (!"POST".equals(request.method) || parts.isEmpty()) {
                        throw new IllegalArgumentException("not a multipart upload");
                    }
                    return ("{\"code\":0,\"parts\":\"" + parts.keySet() + "\"}").getBytes(UTF8);
                }
            });
            registered = true;
        }
        String url = server.url() + PATH;
        System.setProperty(MyNetworkUtils.URL_PROPERTY, url);
        return url;
    }

    /**
     * The parts of a multipart upload, in order: a form field by its name, a file by its file
     * name; values as UTF-8 text. Empty when the body is not multipart.
     */
    public static Map<String, String> parts(StubServer.Request request) {
        Map<String, String> parts = new LinkedHashMap<String, String>();
        String body = new String(request.body, LATIN1);
        int firstLine = body.indexOf("\r\n");
        if (!body.startsWith("--") || firstLine < 0) {
            return parts;
        }
        String delimiter = "\r\n" + body.substring(0, firstLine);
        int start = firstLine + 2;
        int end;
        while ((end = body.indexOf(delimiter, start)) >= 0) {
            String part = body.substring(start, end);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = part.substring(0, headersEnd);
                String name = attribute(headers, "filename");
                if (name == null) {
                    name = attribute(headers, "name");
                }
                parts.put(name, new String(part.substring(headersEnd + 4).getBytes(LATIN1), UTF8));
            }
            start = end + delimiter.length() + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return new String(headers.substring(from, headers.indexOf('"', from)).getBytes(LATIN1), UTF8);
    }
}
