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
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.library.vo.RExchangeOauthToken;
import com.netease.loginapi.library.vo.RSSOTickets;
import com.netease.loginapi.library.vo.export.RQRAuth;
import com.netease.stubserver.LoginApiEndpoints;
import com.netease.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each call family of URSdkImpl against the stand-in login server. NEConfig's stored values need the
 * AES key of NELoginJni's absent native library, so these tests give ContextHolder a KeyManager
 * holding a test key of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class URSdkImplTest {

    private Object[] outcome;
    private URSdkImpl sdk;
    /** Requests received when the call before the last one, and the last one, had answered. */
    private int prev, last;
    private static int serial;

    @Before
    public void setUp() throws Exception {
        URSdk.init(RuntimeEnvironment.getApplication(), "product", null, null);
        NEConfig.setHost(LoginApiEndpoints.start());
        Field km = ContextHolder.class.getDeclaredField("keyManager");
        km.setAccessible(true);
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object keyManager = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, KeyManager.class);
        Field key = KeyManager.class.getDeclaredField("key");
        key.setAccessible(true);
        key.set(keyManager, "test-store-key");
        km.set(ContextHolder.getInstance(), keyManager);
        NEConfig.reset();
        last = StubServer.start().received().size();
        sdk = new URSdkImpl(RuntimeEnvironment.getApplication(), new URSAPIBuilder(new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI act, Object result, Object originTag) {
                outcome = new Object[]{act, result};
            }

            @Override
            public void onError(URSAPI act, int code, int urscode, Object result, Object originTag) {
                outcome = new Object[]{act, code, urscode};
            }
        }, "tag"));
    }

    @After
    public void tearDown() throws Exception {
        Field km = ContextHolder.class.getDeclaredField("keyManager");
        km.setAccessible(true);
        km.set(ContextHolder.getInstance(), null);
    }

    /** Waits for the callback of the call that returned apiCode. */
    private Object[] call(int apiCode) throws InterruptedException {
        outcome = null;
        for (int i = 0; i < 400 && outcome == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", outcome);
        assertEquals(apiCode, ((URSAPI) outcome[0]).code);
        prev = last;
        last = StubServer.start().received().size();
        return outcome;
    }

    /** Paths of the requests of the last call. */
    private String paths() {
        StringBuilder sb = new StringBuilder();
        for (StubServer.Request r : StubServer.start().received().subList(prev, last)) {
            sb.append(sb.length() > 0 ? " " : "").append(r.path);
        }
        return sb.toString();
    }

    private Map<String, String> lastForm() throws Exception {
        List<StubServer.Request> all = StubServer.start().received();
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(all.get(all.size() - 1).body, "UTF-8").split("&")) {
            String[] nv = pair.split("=", 2);
            p.put(nv[0], URLDecoder.decode(nv[1], "UTF-8"));
        }
        return p;
    }

    private static String mobile() {
        return "1390000" + String.format("%04d", ++serial);
    }

    private String smsCode(int intent, String mobile) throws Exception {
        call(sdk.aquireSmsCode(intent, mobile));
        return LoginApiEndpoints.smsCode(mobile);
    }

    @Test
    public void initStoresIdKeyAndWayAndIsSkippedOnceDoneTheNewWay() throws Exception {
        call(sdk.requestInitMobApp());
        assertEquals("/yd/nonlogin/client/initSdk.do", paths());
        assertTrue(NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY));
        String id = NEConfig.getId();
        assertEquals(URSAPI.SDK_INIT.code, sdk.requestInitMobApp());
        call(sdk.requestInitMobAppOld());
        assertEquals("/services/initMobApp", paths());
        assertNotEquals(id, NEConfig.getId());
        assertEquals(NEConfig.OLD_INIT_WAY, NEConfig.getInitWay());
    }

    @Test
    public void userExistQueries() throws Exception {
        UserExistenceQueryResult r = (UserExistenceQueryResult) call(sdk.queryIfEmailUserExist("nobody@mail.example"))[1];
        assertEquals("/interfaces/sdk/queryEmailAccount.do", paths());
        assertFalse(r.isExist());
        String mobile = mobile();
        r = (UserExistenceQueryResult) call(sdk.queryIfMobileMailUserExist(mobile))[1];
        assertEquals("/interfaces/sdk/queryMobEmail.do", paths());
        assertEquals(mobile + "@mail.example", r.getUsername());
        call(sdk.acquireSmsCode4MobileMailRegister(mobile, 1));
        call(sdk.registerMobileMailUser(new MobileUserRegInfo(mobile, "pw", LoginApiEndpoints.smsCode(mobile))));
        assertEquals("/interfaces/sdk/regMobEmail.do", paths());
        assertTrue(((UserExistenceQueryResult) call(sdk.queryIfMobileMailUserExist(mobile))[1]).isExist());
    }

    @Test
    public void emailAndMobileLoginRouting() throws Exception {
        String mobile = mobile();
        call(sdk.registerMobileAccount(new MobileRegisterInfo(mobile, smsCode(2, mobile), "mobile-pw")));
        assertEquals(AccountType.MOBILE, NEConfig.getAccountType());
        LoginOptions opts = new LoginOptions();
        opts.accuntType = AccountType.MOBILE;
        call(sdk.requestURSLogin(mobile, "mobile-pw", opts));
        assertEquals("/interfaces/yd/pwdlogin.do", paths());
        assertEquals("1", lastForm().get("passtype"));
        assertEquals(mobile, NEConfig.getMobile());

        String user = "e" + mobile + "@mail.example", password = "a-password-over-16-chars";
        call(sdk.registerEmailUser(new EmailUserRegInfo(user, password.substring(0, 16), mobile, smsCode(8, mobile))));
        assertArrayEquals(new Object[]{URSAPI.LOGIN, 200, 460}, call(sdk.requestURSLogin(user, "wrong-one", false)));
        call(sdk.requestURSLogin(user, password, false));
        assertEquals("/services/safeUserLoginForMob", paths());
        assertEquals(password.substring(0, 16), lastForm().get("password"));
        assertEquals(user, NEConfig.getUserName());
        assertEquals(AccountType.EMAIL, NEConfig.getAccountType());
        assertNotNull(NEConfig.getToken());
    }

    @Test
    public void smsCodeIntents() throws Exception {
        String mobile = mobile();
        assertEquals(URSAPI.AQUIRE_SMS_CODE, call(sdk.aquireSmsCode(mobile))[0]);
        assertEquals("/interfaces/yd/login1.do", paths());
        // 411: the code sent before is still valid, which counts as success
        assertEquals(URSAPI.AQUIRE_SMS_CODE, call(sdk.aquireSmsCode(1, mobile))[0]);
        call(sdk.aquireSmsCode(2, mobile()));
        assertEquals("/interfaces/yd/register1.do", paths());
        call(sdk.aquireSmsCode(8, mobile()));
        assertEquals("/interfaces/sdk/sendRegSMSForEmailAccount.do", paths());
        try {
            sdk.aquireSmsCode(3, mobile);
            fail();
        } catch (URSException e) {
            assertEquals(2030, e.getCode());
        }
        call(sdk.vertifySmsCode(mobile, LoginApiEndpoints.smsCode(mobile), null));
        assertEquals(AccountType.MOBILE, NEConfig.getAccountTypeByToken(NEConfig.getToken()));
    }

    @Test
    public void oauthTypes() throws Exception {
        Object oauthObject = new Object();
        call(sdk.exchangeOAuthToken(0, new AuthAccessToken("auth-code", null)));
        assertEquals("/outerLogin/oauth2/exchageAlipayOauthToken.do", paths());
        assertEquals("auth-code", lastForm().get("auth_code"));
        Object[] r = call(sdk.exchangeOAuthToken(13, new AuthAccessToken("wx-at", "open-id", oauthObject)));
        assertEquals("/outerLogin/oauth2/exchageMobLoginToken.do", paths());
        assertEquals("open-id", lastForm().get("openid"));
        assertSame(oauthObject, ((RExchangeOauthToken) r[1]).oauthToken);
        assertEquals(((RExchangeOauthToken) r[1]).token, NEConfig.getToken());
        assertEquals(URSAPI.AUTH_QQ, call(sdk.exchangeOAuthToken(1, new AuthAccessToken("qq-at", null)))[0]);
        assertEquals("/outerLogin/oauth2/exchageMobLoginToken.do", paths());
        call(sdk.requestExAlipayForMobToken(0, "alipay-info"));
        assertEquals("alipay-info", lastForm().get("auth_code"));
        call(sdk.requestExchangeMobToken(3, "u", "weibo-info"));
        assertEquals("/outerLogin/oauth2/exchageMobLoginToken.do", paths());
        int before = StubServer.start().received().size();
        assertEquals(-1, sdk.exchangeOAuthToken(7, new AuthAccessToken("at", null)));
        assertEquals(before, StubServer.start().received().size());
        assertEquals("\u4e0d\u652f\u6301\u7684\u4e09\u65b9\u767b\u9646\u7c7b\u578b", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrVerifyAndQrAuthVerify() throws Exception {
        RQRAuth r = (RQRAuth) call(sdk.qrVerify("qr-content"))[1];
        assertEquals("-1", lastForm().get("type"));
        assertEquals(201, r.code);
        r = (RQRAuth) call(sdk.qrAuthVerify("qr-content", "sign"))[1];
        assertEquals("9", lastForm().get("type"));
        assertEquals("authorized", r.message);
        assertArrayEquals(new Object[]{URSAPI.QR_AUTH_VERIFY, BaseRequest.INVALID_PARAM, 0},
                call(sdk.qrAuthVerify("qr-content", null)));
        assertEquals("", paths());
    }

    @Test
    public void tokenCheckRoutesByAccountTypeAndUserName() throws Exception {
        NEConfig.setToken("t");
        NEConfig.setAccountType(AccountType.EMAIL);
        NEConfig.setUserName("a@mail.example");
        assertEquals(URSAPI.CHECK_TOKEN, call(sdk.requestCheckToken())[0]);
        assertEquals("/services/checkMobToken", paths());
        NEConfig.setUserName("13900000000@mobile.163.com");
        assertEquals(URSAPI.CHECK_MOBILE_TOKEN, call(sdk.requestCheckToken())[0]);
        assertEquals("/interfaces/yd/checkToken.do", paths());
        NEConfig.setUserName("a@mail.example");
        NEConfig.setAccountType(AccountType.MOBILE);
        assertEquals(URSAPI.CHECK_MOBILE_TOKEN, call(sdk.requestCheckToken())[0]);
        assertEquals(URSAPI.CHECK_TOKEN, call(sdk.requestCheckToken(AccountType.EMAIL, "t"))[0]);
    }

    @Test
    public void logoutClearsLoginData() throws Exception {
        call(sdk.smsFreeLogin("operator-token", null));
        assertEquals("/yd/login/client/opLogin.do", paths());
        String token = NEConfig.getToken();
        assertNotNull(NEConfig.getMobile());
        assertEquals(URSAPI.URS_LOGOUT, call(sdk.requestLogout())[0]);
        assertEquals(token, lastForm().get("token"));
        assertNull(NEConfig.getToken());
        assertNull(NEConfig.getMobile());
        assertArrayEquals(new Object[]{URSAPI.URS_LOGOUT, 200, 401}, call(sdk.requestLogout(token)));
    }

    @Test
    public void exchangeCalls() throws Exception {
        call(sdk.exchangeOAuthToken(1, new AuthAccessToken("qq-other-app", null)));
        String first = NEConfig.getToken();
        call(sdk.requestExchangeToken(first));
        assertEquals("/interfaces/shareLogin/exchageToken.do", paths());
        assertNotEquals(first, NEConfig.getToken());
        String tickets = ((RSSOTickets) call(sdk.requestGetTickets())[1]).tickets;
        call(sdk.exchangeTokenByCrossAppTicket("app-key", tickets.split(",")[0]));
        assertEquals("/interfaces/login/client/common/oauthTikChgToken.do", paths());
        String web = (String) call(sdk.aquireWebTicket("p", "https://page.example/x", "https://web.example/login"))[1];
        assertTrue(web, web.startsWith("https://web.example/login?ticket="));
        MobileSecureCenterUrlConfig masc = new MobileSecureCenterUrlConfig("https://masc.example/", NEConfig.getToken());
        String url = ((MobileSecureCenter) call(sdk.acquireMobileSecureCenterUrl(masc))[1]).getUrl();
        assertTrue(url, url.startsWith("https://masc.example/?ticket="));
        String old = NEConfig.getToken();
        call(sdk.requestUpdateToken("id-1", "key-1", old));
        assertEquals("/interfaces/shareLogin/up.do", paths());
        assertNotEquals("id-1", NEConfig.getId());
        assertNotEquals(old, NEConfig.getToken());
    }
}
