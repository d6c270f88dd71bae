/*
 * Starts a local stub server with a /hello route that echoes the request's query string inside a
 * small JSON body, then sends a GET through NetUtil.executeRequest with two parameters and a
 * handler. The handler's header and content callbacks fill the shared ReportInfo singleton with
 * the status code and a correct or wrong flag taken from the body. The host and protocol are then
 * added, and the report is printed as JSON.
 */
package com.netease.network;

import com.netease.report.ReportInfo;
import com.netease.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP/report helper's example: a GET to a local server through NetUtil, what the handler
 * got, and the report JSON built from it.
 * Run: mvn -q test -Dtest=NetUtilExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class NetUtilExample {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        server.handle("/hello", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request request) throws Exception {
                // Echoing request.query makes the printed body show which query string reached the
                // server.
                return ("{\"hello\":\"" + request.query + "\"}").getBytes("UTF-8");
            }
        });
        final ReportInfo report = ReportInfo.getInstance();
        // A LinkedHashMap iterates name before n, so the parameters come out in the order they
        // were put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "example");
        params.put("n", 1);
        String url = server.url() + "/hello";
        Object code = NetUtil.executeRequest(url, params, "GET", null, new ResponseHandler() {
            @Override
            public void processHeader(Map<String, List<String>> headers, int responseCode, String url) {
                System.out.println("handler got status " + responseCode + " from " + url);
                report.httpCode = responseCode;
            }

            @Override
            public Object processContent(InputStream is) throws IOException {
                String body = NetUtil.readStream(is);
                System.out.println("handler got body " + body);
                // The flag depends only on whether the body contains "hello", which this route
                // always writes.
                report.resultFlag = body.contains("hello") ? "correct" : "wrong";
                return true;
            }
        });
        System.out.println("executeRequest returned " + code);
        report.domain = new URL(url).getHost();
        report.protocol = "http";
        System.out.println("report JSON " + report.toJson());
    }
}
