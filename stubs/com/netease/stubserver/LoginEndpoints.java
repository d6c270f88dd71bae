/*
 * Stand-in of the login server that the login library (com.netease.loginapi) posts to: a plain
 * sign-in service on StubServer. Every answer is JSON {"code": .., ...} computed from the posted form;
 * 201 is success. Tests and examples call start() and point NEConfig.setHost at the url it returns.
 */
package com.netease.stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginEndpoints {

    /** Third-party types that the oauth exchange takes (0 is the authorisation-code type). */
    private static final List<String> OAUTH_TARGETS = Arrays.asList("1", "3", "13", "29", "103");

    private static boolean registered;

    /** Starts the stand-in server with the login endpoints; returns its url. */
    public static synchronized String start() {
        StubServer server = StubServer.start();
        if (!registered) {
            registered = true;
            server.handle("/outerLogin/oauth2/exchageMobLoginToken.do", new StubServer.Handler() {
                @Override
                public byte[] answer(StubServer.Request request) throws Exception {
                    Map<String, String> form = form(request);
                    String target = form.get("target");
                    if (!OAUTH_TARGETS.contains(target)) {
                        return reply(413, "unsupported target " + target);
                    }
                    String accessToken = form.get("access_token");
                    if (empty(accessToken) || ("13".equals(target) && empty(form.get("openid")))) {
                        return reply(412, "access_token or openid missing");
                    }
                    String identity = empty(form.get("openid")) ? digest(accessToken).substring(0, 12) : form.get("openid");
                    return oauthLogin(target, identity);
                }
            });
            server.handle("/outerLogin/oauth2/exchageAlipayOauthToken.do", new StubServer.Handler() {
                @Override
                public byte[] answer(StubServer.Request request) throws Exception {
                    String code = form(request).get("auth_code");
                    if (empty(code)) {
                        return reply(412, "auth_code missing");
                    }
                    return oauthLogin("0", digest(code).substring(0, 12));
                }
            });
        }
        return server.url();
    }

    /** A third-party user signs in as its own account, with a token derived from it. */
    private static byte[] oauthLogin(String target, String identity) throws Exception {
        String username = identity + "@oauth" + target + ".stub";
        return reply(201, "ok", "username", username, "token", digest("token:" + username).substring(0, 32));
    }

    /** The posted form's fields. */
    public static Map<String, String> form(StubServer.Request request) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(request.body, "UTF-8");
        for (String pair : body.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** {"code": code, "message": message, name: value, ...} */
    public static byte[] reply(int code, String message, Object... namesAndValues) throws Exception {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            json.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
        return json.toString().getBytes("UTF-8");
    }

    public static String digest(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }
}
