/*
 * Stand-in of the sign-in service's account api (the uris URSdkImpl posts to), on StubServer: a plain
 * in-memory sign-in service. It issues SDK ids and keys, "sends" SMS codes (kept in an inbox that a
 * run reads instead of a phone), registers email and mobile accounts, logs them in with tokens,
 * exchanges tokens for tickets and back, and answers QR confirmations. Every answer is computed from
 * the request and what earlier requests left.
 */
package com.netease.stubserver;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginApiEndpoints {

    /** JSON field of the answer's code. */
    static final String CODE = "code";

    private static boolean installed;

    /** SMS codes by mobile, as the phone would receive them. */
    private static final Map<String, String> inbox = new ConcurrentHashMap<>();
    /** Passwords by user name (email accounts, and mobile accounts as mobile@mobile.example). */
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** User names by live token. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Tokens by ticket handed out. */
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();
    private static final AtomicInteger serial = new AtomicInteger();

    /** Starts StubServer with the account api on it; returns its url. */
    public static synchronized String start() {
        StubServer server = StubServer.start();
        if (!installed) {
            install(server);
            installed = true;
        }
        return server.url();
    }

    /** The last SMS code "sent" to a mobile, or null. */
    public static String smsCode(String mobile) {
        return inbox.get(mobile);
    }

    private static void install(StubServer server) {
        StubServer.Handler init = new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                String id = digest("id", p.get("product"), serial.incrementAndGet()).substring(0, 16);
                return reply(201, "id", id, "key", digest("key", id));
            }
        };
        server.handle("/yd/nonlogin/client/initSdk.do", init);
        server.handle("/services/initMobApp", init);

        StubServer.Handler sms = new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String mobile = form(r).get("mobile");
                if (empty(mobile)) {
                    return reply(400);
                }
                if (inbox.containsKey(mobile)) {
                    // a code already sent stays valid: 411 says so instead of sending another
                    return reply(411, "mobile", mobile, "expire", 300);
                }
                inbox.put(mobile, String.valueOf(100000 + new BigInteger(digest(mobile, serial.incrementAndGet()), 16)
                        .mod(BigInteger.valueOf(900000)).intValue()));
                return reply(201, "mobile", mobile, "expire", 300);
            }
        };
        server.handle("/interfaces/yd/login1.do", sms);
        server.handle("/interfaces/yd/register1.do", sms);
        server.handle("/interfaces/sdk/sendRegSMSForEmailAccount.do", sms);
        server.handle("/interfaces/sdk/sendRegSMSForMobEmail.do", sms);

        server.handle("/interfaces/sdk/queryEmailAccount.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String username = form(r).get("username");
                return reply(201, "username", username, "exist", passwords.containsKey(username));
            }
        });
        server.handle("/interfaces/sdk/queryMobEmail.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String username = form(r).get("mobile") + "@mail.example";
                return reply(201, "username", username, "exist", passwords.containsKey(username));
            }
        });
        server.handle("/interfaces/sdk/regEmailAccount.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                return register(p.get("username"), p);
            }
        });
        server.handle("/interfaces/sdk/regMobEmail.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                return register(p.get("mobile") + "@mail.example", p);
            }
        });
        server.handle("/interfaces/yd/register2.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                String mobile = p.get("mobile");
                if (!checkSms(mobile, p.get("smsCode"))) {
                    return reply(412);
                }
                passwords.put(mobileName(mobile), p.containsKey("password") ? p.get("password") : "");
                return mobileLogin(mobile);
            }
        });
        server.handle("/interfaces/yd/login2.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                return checkSms(p.get("mobile"), p.get("smsCode")) ? mobileLogin(p.get("mobile")) : reply(412);
            }
        });
        server.handle("/interfaces/yd/pwdlogin.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                String mobile = p.get("username");
                String known = passwords.get(mobileName(mobile));
                if (known == null) {
                    return reply(420);
                }
                return passwordMatches(known, p) ? mobileLogin(mobile) : reply(460);
            }
        });
        server.handle("/yd/login/client/opLogin.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String token = form(r).get("token");
                if (empty(token)) {
                    return reply(400);
                }
                // the operator's token stands for the number of the SIM it came from
                return mobileLogin("1" + new BigInteger(digest("sim", token), 16).mod(BigInteger.TEN.pow(10)));
            }
        });
        server.handle("/services/safeUserLoginForMob", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                String username = p.get("username");
                String known = passwords.get(username == null ? "" : username);
                if (known == null) {
                    return reply(420);
                }
                return passwordMatches(known, p) ? login(username, "") : reply(460);
            }
        });
        server.handle("/services/checkMobToken", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String username = tokens.get(str(form(r).get("token")));
                return username == null ? reply(401) : reply(201, "username", username);
            }
        });
        server.handle("/interfaces/yd/checkToken.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String token = str(form(r).get("token"));
                String username = tokens.get(token);
                return username == null ? reply(401)
                        : reply(201, "token", token, "username", username, "mobile", username.split("@")[0]);
            }
        });
        server.handle("/services/safeRemoveMobToken", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                return tokens.remove(str(form(r).get("token"))) == null ? reply(401) : reply(201);
            }
        });
        server.handle("/interfaces/shareLogin/up.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String token = str(form(r).get("token"));
                String username = tokens.remove(token);
                if (username == null) {
                    // nothing to renew
                    return reply(202);
                }
                String id = digest("id", token).substring(0, 16);
                String json = "{\"id\":\"" + id + "\",\"key\":\"" + digest("key", id)
                        + "\",\"token\":\"" + newToken(username, token.toLowerCase().startsWith("yd_")) + "\"}";
                return ("{\"" + CODE + "\":201,\"newToken\":" + json + "}").getBytes("UTF-8");
            }
        });
        server.handle("/interfaces/shareLogin/queryLoginInfo.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                StringBuilder list = new StringBuilder();
                for (String token : tokens.keySet()) {
                    list.append(list.length() > 0 ? "," : "").append(ticket(token));
                }
                return reply(201, "tickets", list.toString());
            }
        });
        server.handle("/interfaces/mobileapp/exchangeTicketByMobToken.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String token = str(form(r).get("token"));
                return tokens.containsKey(token) ? reply(201, "ticket", ticket(token)) : reply(401);
            }
        });
        server.handle("/interfaces/login/client/common/oauthTikChgToken.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String token = tickets.remove(str(form(r).get("ticket")));
                String username = token == null ? null : tokens.get(token);
                return username == null ? reply(401) : login(username, token);
            }
        });
        server.handle("/interfaces/shareLogin/exchageToken.do", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                String token = str(form(r).get("token"));
                String username = tokens.get(token);
                return username == null ? reply(401) : login(username, token);
            }
        });
        StubServer.Handler oauth = new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                String target = p.get("target");
                String grant = "0".equals(target) ? p.get("auth_code") : p.get("access_token");
                if (empty(grant) || ("13".equals(target) && empty(p.get("openid")))) {
                    return reply(400);
                }
                // one account per third-party grant (per open id for type 13)
                String who = "13".equals(target) ? p.get("openid") : grant;
                return login(digest(target, who).substring(0, 12) + "@oauth" + target + ".example", "");
            }
        };
        server.handle("/outerLogin/oauth2/exchageAlipayOauthToken.do", oauth);
        server.handle("/outerLogin/oauth2/exchageMobLoginToken.do", oauth);
        server.handle("/services/qrcodenotify", new StubServer.Handler() {
            @Override
            public byte[] answer(StubServer.Request r) throws Exception {
                Map<String, String> p = form(r);
                if (empty(p.get("uuid"))) {
                    return qr(400, "no qr code");
                }
                if ("9".equals(p.get("type"))) {
                    // confirming needs the sign that came with the code
                    return empty(p.get("sign")) ? qr(403, "no sign") : qr(200, "authorized");
                }
                return qr(201, "scanned");
            }
        });
    }

    private static byte[] register(String username, Map<String, String> p) throws Exception {
        if (empty(username) || empty(p.get("password"))) {
            return reply(400);
        }
        if (!checkSms(p.get("mobile"), p.get("smsCode"))) {
            return reply(412);
        }
        if (passwords.putIfAbsent(username, p.get("password")) != null) {
            return reply(413, "username", username);
        }
        return reply(201, "username", username);
    }

    private static boolean checkSms(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(inbox.get(mobile))) {
            return false;
        }
        inbox.remove(mobile);
        return true;
    }

    /** passtype 1: the client sent the MD5 of the password. */
    private static boolean passwordMatches(String known, Map<String, String> p) throws Exception {
        String sent = str(p.get("password"));
        return "1".equals(p.get("passtype")) ? sent.equals(digestOf(known)) : sent.equals(known);
    }

    private static byte[] mobileLogin(String mobile) throws Exception {
        String username = mobileName(mobile);
        passwords.putIfAbsent(username, "");
        String token = newToken(username, true);
        return reply(201, "token", token, "username", username, "mobile", mobile);
    }

    private static byte[] login(String username, String from) throws Exception {
        return reply(201, "token", newToken(username, from.toLowerCase().startsWith("yd_")), "username", username);
    }

    private static String newToken(String username, boolean mobile) throws Exception {
        String token = (mobile ? "yd_" : "") + digest("token", username, serial.incrementAndGet());
        tokens.put(token, username);
        return token;
    }

    private static String ticket(String token) throws Exception {
        String ticket = digest("ticket", token, serial.incrementAndGet());
        tickets.put(ticket, token);
        return ticket;
    }

    private static String mobileName(String mobile) {
        return mobile + "@mobile.example";
    }

    private static byte[] qr(int code, String message) throws Exception {
        // the QR api answers in plain text: its code, a space and its message
        return (code + " " + message).getBytes("UTF-8");
    }

    /** {"code":code, name: value, ...} */
    static byte[] reply(int code, Object... nameValues) throws Exception {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(CODE, code);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            fields.put(String.valueOf(nameValues[i]), nameValues[i + 1]);
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":")
                    .append(v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                            : String.valueOf(v));
        }
        return json.append('}').toString().getBytes("UTF-8");
    }

    static Map<String, String> form(StubServer.Request r) throws Exception {
        Map<String, String> p = new HashMap<>();
        String body = new String(r.body, "UTF-8");
        for (String pair : (r.query == null ? body : r.query + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String digest(Object... parts) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part).append('|');
        }
        return digestOf(text.toString());
    }

    static String digestOf(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
