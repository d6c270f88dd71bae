/*
 * Runs NetUtil against local servers. A StubServer echoes the method, query and body. A plain
 * HttpServer redirects to itself. An HttpsServer uses a self-signed certificate made by keytool.
 * executeRequest returns 0 when the handler's verdict is true, 1 when it is false or the request
 * fails, and 11 for a URL it will not request. executeSimpleHttpRequest returns the handler's
 * object, or null. Recorder records what NetUtil hands to the ResponseHandler, so each test can
 * see the status and body it was given.
 */
package com.netease.network;

import com.netease.report.ReportInfo;
import com.netease.report.ReportKeys;
import com.netease.stubserver.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    /** Keeps the body and status it was given and answers with a fixed verdict. */
    static class Recorder implements ResponseHandler {
        /**
         * Returned as the handler's result: in executeRequest, true gives 0 and false gives 1, and
         * executeSimpleHttpRequest passes it back as is.
         */
        final Object verdict;
        int status;
        /**
         * Set only when processContent runs, so a null body shows the content was never read.
         */
        String body;

        Recorder(Object verdict) {
            this.verdict = verdict;
        }

        @Override
        public void processHeader(Map<String, List<String>> headers, int responseCode, String url) {
            status = responseCode;
        }

        @Override
        public Object processContent(InputStream is) throws IOException {
            body = NetUtil.readStream(is);
            return verdict;
        }
    }

    /**
     * The echo shows whether the parameters went into the query or the body. A non-200 status
     * makes the handler throw, which the failing-status test sees as 500.
     */
    private static StubServer server(final String path, final int status) {
        StubServer server = StubServer.start();
        server.handle(path, new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request request) throws Exception {
                if (status != 200) {
                    throw new IllegalStateException("refused " + path);
                }
                return ("got " + request.method + " " + request.query + " " + new String(request.body, "UTF-8")).getBytes("UTF-8");
            }
        });
        return server;
    }

    /**
     * NetUtil turns the START entry into the Range header "bytes=0-", as last() shows.
     */
    private static Map<String, String> range() {
        Map<String, String> range = new LinkedHashMap<>();
        range.put("START", "0");
        return range;
    }

    /** The last request the server got, with its Range header and body. */
    private static String last(StubServer server) throws Exception {
        List<StubServer.Request> received = server.received();
        StubServer.Request request = received.get(received.size() - 1);
        // Header values are lists, so the Range appears as [bytes=0-], or null when absent.
        return request.method + " " + request.headers.get("Range") + " " + new String(request.body, "UTF-8");
    }

    private static Map<String, Object> params() {
        // Insertion order keeps the encoded parameters deterministic as a=1&b=x.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x");
        return params;
    }

    @Test
    public void getPutsParamsInQueryAndPostInBody() throws Exception {
        StubServer server = server("/net/get", 200);
        Recorder get = new Recorder(true);
        // For GET the parameters become the query and the body is empty, which leaves a trailing
        // space in the echo. A true verdict gives 0.
        assertEquals(0, NetUtil.executeRequest(server.url() + "/net/get", params(), "GET", null, get));
        assertEquals(200, get.status);
        assertEquals("got GET a=1&b=x ", get.body);

        Recorder post = new Recorder(false);
        // For POST the query is null and the parameters form the body. A false verdict gives 1.
        assertEquals(1, NetUtil.executeRequest(server.url() + "/net/get", params(), "POST", null, post));
        assertEquals("got POST null a=1&b=x", post.body);
        // the headers are set before the body opens the connection
        assertEquals(0, NetUtil.executeRequest(server.url() + "/net/get", params(), "POST", range(), new Recorder(true)));
        assertEquals("POST [bytes=0-] a=1&b=x", last(server));
    }

    @Test
    public void badUrlsGiveElevenWithoutRequest() {
        // Both an empty URL and a non-HTTP scheme give 11.
        assertEquals(11, NetUtil.executeRequest("", params(), "GET", null, new Recorder(true)));
        assertEquals(11, NetUtil.executeRequest("ftp://127.0.0.1/x", params(), "GET", null, new Recorder(true)));
    }

    @Test
    public void failedStatusStoresErrorBodyInReport() {
        StubServer server = server("/net/fail", 500);
        Recorder recorder = new Recorder(true);
        // Null parameters are allowed. On status 500 the code is 1, processHeader still gets the
        // status, and processContent is never called.
        assertEquals(1, NetUtil.executeRequest(server.url() + "/net/fail", null, "GET", null, recorder));
        assertEquals(500, recorder.status);
        assertNull(recorder.body);
        // The error body the server sent is stored in the ReportInfo singleton under
        // ERROR_RESPONSE.
        assertEquals("java.lang.IllegalStateException: refused /net/fail",
                ReportInfo.getInstance().extraInfo.get(ReportKeys.ERROR_RESPONSE));
    }

    @Test
    public void simpleRequestReturnsHandlerResult() throws Exception {
        StubServer server = server("/net/simple", 200);
        Recorder recorder = new Recorder("parsed");
        // The handler's object comes back unchanged.
        assertEquals("parsed", NetUtil.executeSimpleHttpRequest(server.url() + "/net/simple", params(), "GET", null, recorder));
        assertEquals("got GET a=1&b=x ", recorder.body);
        // With the Range headers both calls return null, yet the POST still reaches the server
        // with its header and body.
        assertNull(NetUtil.executeSimpleHttpRequest(server.url() + "/net/simple", null, "GET", range(), new Recorder("parsed")));
        assertNull(NetUtil.executeSimpleHttpRequest(server.url() + "/net/simple", params(), "POST", range(), new Recorder("parsed")));
        assertEquals("POST [bytes=0-] a=1&b=x", last(server));

        // a redirect loop ends after 20 redirects, with the last one's status
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port, and every answer redirects back to the same URL.
        final HttpServer loop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String url = "http://127.0.0.1:" + loop.getAddress().getPort() + "/loop";
        loop.createContext("/loop", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.getResponseHeaders().add("Location", url);
                // A length of -1 sends the 302 with no body.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        loop.start();
        try {
            Recorder looped = new Recorder("parsed");
            assertNull(NetUtil.executeSimpleHttpRequest(url, null, "GET", null, looped));
            assertEquals(302, looped.status);
            // 21 requests are the first one plus 20 redirects. The handler still gets the status,
            // and the result is null.
            assertEquals(21, requests.get());
        } finally {
            loop.stop(0);
        }
    }

    @Test
    public void httpsRequestGoesThroughConnectionSocketFactory() throws Exception {
        File store = File.createTempFile("net", ".p12");
        // Only the unique path is kept, so that keytool creates the keystore file itself.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "net", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Using the same keystore as trust store makes the client trust the server's own
        // certificate.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = ("tls " + exchange.getRequestURI().getQuery()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        https.start();
        javax.net.ssl.SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // NetUtil's HTTPS connections pick up this default factory. It is restored in finally so
        // later tests keep the platform default.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            Recorder recorder = new Recorder(true);
            String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/s";
            assertEquals(0, NetUtil.executeRequest(url, params(), "GET", null, recorder));
            assertEquals("tls a=1&b=x", recorder.body);
            Map<String, String> host = new LinkedHashMap<>();
            host.put("Host", "127.0.0.1");
            Recorder post = new Recorder(true);
            // A POST with an explicit Host header still succeeds over TLS. The echoed query is
            // null because the parameters went into the body.
            assertEquals(0, NetUtil.executeRequest(url, params(), "POST", host, post));
            assertEquals("tls null", post.body);
            // without trust in the server's certificate the handshake fails: a failed request
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            Recorder untrusted = new Recorder(true);
            assertEquals(1, NetUtil.executeRequest(url, params(), "GET", null, untrusted));
            // The failed handshake reaches processHeader as status 408, and the code is 1.
            assertEquals(408, untrusted.status);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            https.stop(0);
        }
    }
}
