/*
 * Drives URSdkImpl's asynchronous calls against the local login server from LoginApiEndpoints and
 * checks, for each, which paths were posted, which form fields went out and what reached the
 * callback. Each test starts a call that returns an api code; call() idles the main looper until
 * the callback fills outcome, then moves the prev/last window over the server's request log so
 * that paths() and lastForm() describe that call alone. outcome and error are written by the
 * callback and read by call() and stops(); the static serial keeps generated numbers and tokens
 * distinct.
 */
package com.netease.loginapi;

import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.UserExistenceQueryResult;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.library.vo.RAquireSmsCode;
import com.netease.loginapi.library.vo.RSSOTickets;
import com.netease.loginapi.library.vo.RUpdateToken;
import com.netease.loginapi.library.vo.export.RQRAuth;
import com.netease.stubserver.LoginApiEndpoints;
import com.netease.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each call family of URSdkImpl against the stand-in login server. NEConfig encrypts id, key, token and
 * user name with NELoginJni's key; its native library is absent, so a call whose answer is stored that
 * way reaches the server and then ends in onError with the UnsatisfiedLinkError.
 */
@RunWith(RobolectricTestRunner.class)
public class URSdkImplTest {

    /**
     * Set by the callback: {act, result} on success, {act, code, urscode} on error; call() clears
     * it and waits for it.
     */
    private Object[] outcome;
    /**
     * The result of the last onError, which stops() expects to be the link error.
     */
    private Object error;
    private URSdkImpl sdk;
    /** Requests received when the call before the last, and the last, had answered. */
    private int prev, last;
    /**
     * Static, so values from mobile() and liveToken() differ across all tests of the run, not only
     * within one.
     */
    private static int serial;

    @Before
    public void setUp() {
        // No public and private key are given here, unlike NEConfigTest.
        URSdk.init(RuntimeEnvironment.getApplication(), "product", null, null);
        // The SDK's host is pointed at the local login server before reset.
        NEConfig.setHost(LoginApiEndpoints.start());
        NEConfig.reset();
        // The first call's window then starts after requests made before this test.
        last = loginRequests().size();
        sdk = new URSdkImpl(RuntimeEnvironment.getApplication(), new URSAPIBuilder(new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI act, Object result, Object originTag) {
                outcome = new Object[]{act, result};
            }

            @Override
            public void onError(URSAPI act, int code, int urscode, Object result, Object originTag) {
                error = result;
                outcome = new Object[]{act, code, urscode};
            }
        }, "tag"));
    }

    /** Waits for the callback of the call that returned apiCode. */
    private Object[] call(int apiCode) throws InterruptedException {
        outcome = null;
        // 400 rounds of 10 ms give up to 4 s; each round idles the main looper, where the callback
        // is delivered.
        for (int i = 0; i < 400 && outcome == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", outcome);
        // The callback's act must match the code the call returned, so a late callback of an
        // earlier call fails here.
        assertEquals(apiCode, ((URSAPI) outcome[0]).code);
        // Slides the window: requests between prev and last belong to this call.
        prev = last;
        last = loginRequests().size();
        return outcome;
    }

    /** The call reached path, the server accepted it, and storing the answer needed NELoginJni. */
    private void stops(int apiCode, String path) throws InterruptedException {
        Object[] r = call(apiCode);
        assertEquals(path, paths());
        // Reaching the server but failing to store the answer shows as code LOCAL_ERROR with
        // urscode 201.
        assertEquals(AsyncHttpComms.LOCAL_ERROR, r[1]);
        assertEquals(201, r[2]);
        assertTrue(String.valueOf(error), String.valueOf(error).startsWith("java.lang.UnsatisfiedLinkError"));
    }

    /** The login server's requests so far; other tests' crash uploads and bundle checks left out. */
    private static List<StubServer.Request> loginRequests() {
        List<StubServer.Request> out = new ArrayList<>();
        for (StubServer.Request r : StubServer.start().received()) {
            if (!r.path.startsWith("/crash/") && !r.path.startsWith("/bundle/")) {
                out.add(r);
            }
        }
        return out;
    }

    /** Paths of the requests of the last call. */
    private String paths() {
        StringBuilder sb = new StringBuilder();
        for (StubServer.Request r : loginRequests().subList(prev, last)) {
            // Paths are joined with single spaces; a call that sent nothing gives "", as the QR
            // and token tests assert.
            sb.append(sb.length() > 0 ? " " : "").append(r.path);
        }
        return sb.toString();
    }

    private Map<String, String> lastForm() throws Exception {
        List<StubServer.Request> all = loginRequests();
        Map<String, String> p = new HashMap<>();
        // Parses the last request body as a URL-encoded form; split with limit 2 keeps any '='
        // inside a value, and a pair with no '=' would throw.
        for (String pair : new String(all.get(all.size() - 1).body, "UTF-8").split("&")) {
            String[] nv = pair.split("=", 2);
            p.put(nv[0], URLDecoder.decode(nv[1], "UTF-8"));
        }
        return p;
    }

    private static String mobile() {
        // With serial 7 this gives "1390000" + "0007" = 13900000007; past 9999 the number grows a
        // digit.
        return "1390000" + String.format("%04d", ++serial);
    }

    private String smsCode(int intent, String mobile) throws Exception {
        call(sdk.aquireSmsCode(intent, mobile));
        // Reads the code the server recorded for that number, so no real message is needed.
        return LoginApiEndpoints.smsCode(mobile);
    }

    /** A live token of the stand-in, from a login posted to it directly. */
    private String liveToken() throws Exception {
        // Posted straight to the server, outside the SDK, so no callback runs; setting last keeps
        // this request out of the next call's paths().
        HttpURLConnection c = (HttpURLConnection) new URL(NEConfig.HOST + "/yd/login/client/opLogin.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=op" + ++serial).getBytes("UTF-8"));
        String token = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("token");
        last = loginRequests().size();
        return token;
    }

    @Test
    public void initNewAndOldStopWhereIdAndKeyAreStored() throws Exception {
        stops(sdk.requestInitMobApp(), "/yd/nonlogin/client/initSdk.do");
        stops(sdk.requestInitMobAppOld(), "/services/initMobApp");
        // the new way recorded without a stored id and key is not initialised: init runs again
        NEConfig.newInitDone();
        stops(sdk.requestInitMobApp(), "/yd/nonlogin/client/initSdk.do");
    }

    @Test
    public void userExistQueries() throws Exception {
        // An address never registered is reported as absent.
        UserExistenceQueryResult r = (UserExistenceQueryResult) call(sdk.queryIfEmailUserExist("nobody@mail.example"))[1];
        assertEquals("/interfaces/sdk/queryEmailAccount.do", paths());
        assertFalse(r.isExist());
        String mobile = mobile();
        r = (UserExistenceQueryResult) call(sdk.queryIfMobileMailUserExist(mobile))[1];
        assertEquals("/interfaces/sdk/queryMobEmail.do", paths());
        // The server answers with the mobile's mail-style user name.
        assertEquals(mobile + "@mail.example", r.getUsername());
        call(sdk.acquireSmsCode4MobileMailRegister(mobile, 1));
        call(sdk.registerMobileMailUser(new MobileUserRegInfo(mobile, "pw", LoginApiEndpoints.smsCode(mobile))));
        assertEquals("/interfaces/sdk/regMobEmail.do", paths());
        // After registration the same query reports the account as existing.
        assertTrue(((UserExistenceQueryResult) call(sdk.queryIfMobileMailUserExist(mobile))[1]).isExist());
    }

    @Test
    public void emailAndMobileLoginRouting() throws Exception {
        String mobile = mobile();
        // The register call reaches its path and stops where the answer is stored.
        stops(sdk.registerMobileAccount(new MobileRegisterInfo(mobile, smsCode(2, mobile), "mobile-pw")), "/interfaces/yd/register2.do");
        LoginOptions opts = new LoginOptions();
        opts.accuntType = AccountType.MOBILE;
        stops(sdk.requestURSLogin(mobile, "mobile-pw", opts), "/interfaces/yd/pwdlogin.do");
        // The mobile login posts passtype 1.
        assertEquals("1", lastForm().get("passtype"));

        String user = "e" + mobile + "@mail.example", password = "a-password-over-16-chars";
        // The email account is registered with the first 16 characters of the password.
        call(sdk.registerEmailUser(new EmailUserRegInfo(user, password.substring(0, 16), mobile, smsCode(8, mobile))));
        // The server answers a wrong password with 200 and 460.
        assertArrayEquals(new Object[]{URSAPI.LOGIN, 200, 460}, call(sdk.requestURSLogin(user, "wrong-one", false)));
        stops(sdk.requestURSLogin(user, password, false), "/services/safeUserLoginForMob");
        // The full password was given, yet the form carries only its first 16 characters,
        // "a-password-over-", matching what the registration used.
        assertEquals(password.substring(0, 16), lastForm().get("password"));
        stops(sdk.smsFreeLogin("operator-token", null), "/yd/login/client/opLogin.do");
    }

    @Test
    public void smsCodeIntents() throws Exception {
        String mobile = mobile();
        // Without an intent the code request goes to login1.do and succeeds with RAquireSmsCode.
        assertTrue(call(sdk.aquireSmsCode(mobile))[1] instanceof RAquireSmsCode);
        assertEquals("/interfaces/yd/login1.do", paths());
        // 411: the code sent before is still valid, which counts as success
        assertTrue(call(sdk.aquireSmsCode(1, mobile))[1] instanceof RAquireSmsCode);
        // Intent 2 routes to register1.do and intent 8 to sendRegSMSForEmailAccount.do, each with
        // a fresh number.
        call(sdk.aquireSmsCode(2, mobile()));
        assertEquals("/interfaces/yd/register1.do", paths());
        call(sdk.aquireSmsCode(8, mobile()));
        assertEquals("/interfaces/sdk/sendRegSMSForEmailAccount.do", paths());
        try {
            // Intent 3 is refused at once with URSException 2030, before any request.
            sdk.aquireSmsCode(3, mobile);
            fail();
        } catch (URSException e) {
            assertEquals(2030, e.getCode());
        }
        String code = LoginApiEndpoints.smsCode(mobile);
        // The verify posts the code under smsCode and then stops at storing.
        stops(sdk.vertifySmsCode(mobile, code, null), "/interfaces/yd/login2.do");
        assertEquals(code, lastForm().get("smsCode"));
    }

    @Test
    public void oauthTypes() throws Exception {
        // Type 0 posts the code as auth_code to one exchange path; types 13 and 1 share another,
        // sending the open id as openid and the token as access_token.
        stops(sdk.exchangeOAuthToken(0, new AuthAccessToken("auth-code", null)), "/outerLogin/oauth2/exchageAlipayOauthToken.do");
        assertEquals("auth-code", lastForm().get("auth_code"));
        stops(sdk.exchangeOAuthToken(13, new AuthAccessToken("wx-at", "open-id", new Object())), "/outerLogin/oauth2/exchageMobLoginToken.do");
        assertEquals("open-id", lastForm().get("openid"));
        stops(sdk.exchangeOAuthToken(1, new AuthAccessToken("qq-at", null)), "/outerLogin/oauth2/exchageMobLoginToken.do");
        assertEquals("qq-at", lastForm().get("access_token"));
        stops(sdk.requestExAlipayForMobToken(0, "alipay-info"), "/outerLogin/oauth2/exchageAlipayOauthToken.do");
        stops(sdk.requestExchangeMobToken(3, "u", "weibo-info"), "/outerLogin/oauth2/exchageMobLoginToken.do");
        int before = loginRequests().size();
        // Type 7 is refused synchronously with -1: no request is sent and only a toast is shown.
        assertEquals(-1, sdk.exchangeOAuthToken(7, new AuthAccessToken("at", null)));
        assertEquals(before, loginRequests().size());
        assertTrue(ShadowToast.showedToast("\u4e0d\u652f\u6301\u7684\u4e09\u65b9\u767b\u9646\u7c7b\u578b"));
    }

    @Test
    public void qrVerifyAndQrAuthVerify() throws Exception {
        RQRAuth r = (RQRAuth) call(sdk.qrVerify("qr-content"))[1];
        // qrVerify posts type -1 and qrAuthVerify type 9 to the same content; the answers differ
        // by that type.
        assertEquals("-1", lastForm().get("type"));
        assertEquals(201, r.code);
        r = (RQRAuth) call(sdk.qrAuthVerify("qr-content", "sign"))[1];
        assertEquals("9", lastForm().get("type"));
        assertEquals("authorized", r.message);
        // A null sign is rejected with INVALID_PARAM before any request, so paths() is empty.
        assertArrayEquals(new Object[]{URSAPI.QR_AUTH_VERIFY, BaseRequest.INVALID_PARAM, 0},
                call(sdk.qrAuthVerify("qr-content", null)));
        assertEquals("", paths());
    }

    @Test
    public void tokenCheckRoutesByAccountType() throws Exception {
        // no token can be stored: the stored account type picks the api, the missing token stops it here
        NEConfig.setAccountType(AccountType.EMAIL);
        assertArrayEquals(new Object[]{URSAPI.CHECK_TOKEN, BaseRequest.INVALID_PARAM, 0}, call(sdk.requestCheckToken()));
        NEConfig.setAccountType(AccountType.MOBILE);
        assertArrayEquals(new Object[]{URSAPI.CHECK_MOBILE_TOKEN, BaseRequest.INVALID_PARAM, 0}, call(sdk.requestCheckToken()));
        assertEquals("", paths());
        String token = liveToken();
        // With an explicit token, EMAIL goes to checkMobToken and MOBILE to checkToken.do under
        // the CHECK_MOBILE_TOKEN act.
        call(sdk.requestCheckToken(AccountType.EMAIL, token));
        assertEquals("/services/checkMobToken", paths());
        assertEquals(token, lastForm().get("token"));
        assertEquals(URSAPI.CHECK_MOBILE_TOKEN, call(sdk.requestCheckToken(AccountType.MOBILE, token))[0]);
        assertEquals("/interfaces/yd/checkToken.do", paths());
    }

    @Test
    public void logoutClearsLoginData() throws Exception {
        // With no stored token the logout is rejected locally with INVALID_PARAM.
        assertArrayEquals(new Object[]{URSAPI.URS_LOGOUT, BaseRequest.INVALID_PARAM, 0}, call(sdk.requestLogout()));
        NEConfig.setMobile("13900000000");
        String token = liveToken();
        call(sdk.requestLogout(token));
        assertEquals("/services/safeRemoveMobToken", paths());
        assertEquals(token, lastForm().get("token"));
        // A successful logout clears the stored mobile.
        assertNull(NEConfig.getMobile());
        // The token is already removed, so a second logout is answered 200 and 401.
        assertArrayEquals(new Object[]{URSAPI.URS_LOGOUT, 200, 401}, call(sdk.requestLogout(token)));
    }

    @Test
    public void exchangeCalls() throws Exception {
        String token = liveToken();
        // A live token reaches the exchange path and stops at storing.
        stops(sdk.requestExchangeToken(token), "/interfaces/shareLogin/exchageToken.do");
        // Tickets come comma-separated; only the first is exchanged.
        String tickets = ((RSSOTickets) call(sdk.requestGetTickets())[1]).tickets;
        stops(sdk.exchangeTokenByCrossAppTicket("app-key", tickets.split(",")[0]), "/interfaces/login/client/common/oauthTikChgToken.do");
        // The answer is the given login URL with a ticket query appended.
        String web = (String) call(sdk.aquireWebTicket("p", "https://page.example/x", "https://web.example/login", token))[1];
        assertTrue(web, web.startsWith("https://web.example/login?ticket="));
        String url = ((MobileSecureCenter) call(sdk.acquireMobileSecureCenterUrl(new MobileSecureCenterUrlConfig("https://masc.example/", token)))[1]).getUrl();
        assertTrue(url, url.startsWith("https://masc.example/?ticket="));
        // A stale token gives an answer with no new token and nothing to store, so it succeeds;
        // the live one below stops at storing.
        assertNull(((RUpdateToken) call(sdk.requestUpdateToken(null, null, "stale"))[1]).newToken);
        stops(sdk.requestUpdateToken(null, null, token), "/interfaces/shareLogin/up.do");
        try {
            sdk.requestUpdateToken("id-1", "key-1", token);
            fail("the given id and key are stored first");
        } catch (UnsatisfiedLinkError expected) {
        }
        // no token: the page needs the SDK's id, so init runs first; then the builder answers as before
        sdk.acquireMobileSecureCenterUrl(new MobileSecureCenterUrlConfig("https://masc.example/", null));
        stops(URSAPI.SDK_INIT.code, "/yd/nonlogin/client/initSdk.do");
        call(sdk.queryIfEmailUserExist("nobody@mail.example"));
    }
}
