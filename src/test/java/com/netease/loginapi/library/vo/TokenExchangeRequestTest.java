/*
 * Checks the parameter map that a TokenExchangeRequest yields through ParameterUtil for a given
 * target type and AuthAccessToken, and that bad tokens are refused with a URSException while that
 * map is built.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.library.BaseRequest;
import com.netease.urs.android.http.utils.parameter.ParameterUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TokenExchangeRequestTest {

	@Before
	public void setUp() {
		// Runs before every test, so each request is built against a freshly initialised SDK and a
		// reset NEConfig.
		URSdk.init(RuntimeEnvironment.getApplication(), "product", "pub", "priv");
		NEConfig.reset();
	}

	/**
	 * Any URSException raised while the request is built or converted reaches the caller
	 * unchanged, which the refusal test relies on.
	 */
	private static Map<String, String> params(int type, AuthAccessToken at) {
		return ParameterUtil.toParameters(new TokenExchangeRequest(type, at));
	}

	@Test
	public void authCodeForType0AccessTokenAndOpenIdForWeChat() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("target", "0");
		expected.put("auth_code", "code1");
		// For type 0 only target and auth_code are sent, and the token's second value is dropped.
		assertEquals(expected, params(0, new AuthAccessToken("code1", "ignored")));
		expected.clear();
		expected.put("target", "13");
		expected.put("access_token", "at");
		expected.put("openid", "oid");
		// Type 13 sends the first value as access_token and the second as openid.
		assertEquals(expected, params(13, new AuthAccessToken("at", "oid")));
	}

	@Test
	public void refusesTheErrorAnEmptyTokenAndWeChatWithoutOpenId() {
		URSException error = URSException.ofRuntime(7, "cancelled");
		try {
			// A token built from an exception rethrows that same instance, not a wrapped one, as
			// assertSame checks.
			params(1, new AuthAccessToken(error));
			fail();
		} catch (URSException e) {
			assertSame(error, e);
		}
		// For type 13, an empty token and a null openid must each fail with INVALID_PARAM.
		for (AuthAccessToken at : new AuthAccessToken[]{new AuthAccessToken("", "oid"), new AuthAccessToken("at", null)}) {
			try {
				params(13, at);
				fail();
			} catch (URSException e) {
				assertEquals(BaseRequest.INVALID_PARAM, e.getCode());
			}
		}
	}
}
