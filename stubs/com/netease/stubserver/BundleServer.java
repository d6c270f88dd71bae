/*
 * Stand-in of the Lua bundle update server: the bundle-update endpoint on the stand-in server.
 * A test or example publishes a bundle (scripts by module path, and a version); the server zips
 * them with a "version" file and serves that zip to a GET whose "version" query differs from the
 * published version, and an empty body otherwise (nothing newer).
 */
package com.netease.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BundleServer {

    public static final String PATH = "/bundle/update";

    private static boolean registered;
    private static String version;
    private static byte[] bundle;

    /**
     * Publishes the bundle, e.g. {"main": "...", "ui/login": "..."}, and returns the update URL
     * (the bugo.config "update_url").
     */
    public static synchronized String publish(String newVersion, Map<String, String> scripts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version"));
        zip.write(newVersion.getBytes("UTF-8"));
        for (Map.Entry<String, String> script : scripts.entrySet()) {
            zip.putNextEntry(new ZipEntry(script.getKey() + ".lua"));
            zip.write(script.getValue().getBytes("UTF-8"));
        }
        zip.close();
        version = newVersion;
        bundle = bytes.toByteArray();

        StubServer server = StubServer.start();
        if (!registered) {
            server.handle(PATH, new StubServer.Handler() {
                @Override
                public byte[] answer(StubServer.Request request) throws Exception {
                    return answerUpdate(request.query);
                }
            });
            registered = true;
        }
        return server.url() + PATH;
    }

    private static synchronized byte[] answerUpdate(String query) throws IOException {
        String installed = "";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("version=")) {
                    installed = URLDecoder.decode(pair.substring("version=".length()), "UTF-8");
                }
            }
        }
        return version.equals(installed) ? new byte[0] : bundle;
    }
}
