package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.library.vo.TokenExchangeRequest;
import com.netease.stubserver.LoginApiEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Requests through URSHttp to the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class URSHttpTest {

	static class Reply {
		String username;
		String token;
	}

	private final List<Object> handled = new ArrayList<Object>();
	private Object[] outcome;

	private final ResultHandler handler = new ResultHandler() {
		@Override
		public boolean handle(Object result, URSAPIBuilder running, int taxis, Object anchor) {
			handled.addAll(Arrays.asList(result, running.getTag(), taxis, anchor));
			return false;
		}
	};

	private final URSAPIBuilder builder = new URSAPIBuilder(new URSAPICallback() {
		@Override
		public void onSuccess(URSAPI act, Object result, Object originTag) {
			outcome = new Object[]{"success", act, result, originTag};
		}

		@Override
		public void onError(URSAPI act, int code, int urscode, Object result, Object originTag) {
			outcome = new Object[]{"error", act, code, urscode, originTag};
		}
	}, "tag");

	@Before
	public void setUp() {
		URSdk.init(RuntimeEnvironment.getApplication(), "product", "pub", "priv");
		NEConfig.reset();
		NEConfig.setHost(LoginApiEndpoints.start());
	}

	/** Asks the server to exchange a login token it never issued. */
	static class ExchangeRequest extends BaseRequest {
		String token;

		ExchangeRequest(String token) {
			this.token = token;
		}
	}

	private Object[] post(String uri, BaseRequest request) throws Exception {
		URSHttp.async(URSAPI.AUTH_QQ, handler).setURSAPIBuilder(builder).want(Reply.class).post(uri, request);
		for (int i = 0; i < 400 && outcome == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("no outcome", outcome);
		return outcome;
	}

	private Object[] exchangeOauth(String accessToken) throws Exception {
		return post("/outerLogin/oauth2/exchageMobLoginToken.do", new TokenExchangeRequest(1, new AuthAccessToken(accessToken, null)));
	}

	@Test
	public void acceptedReplyIsReadIntoWantedClassAndReachesOnSuccess() throws Exception {
		Object[] r = exchangeOauth("at-1");
		assertEquals("success", r[0]);
		assertEquals(URSAPI.AUTH_QQ, r[1]);
		Reply reply = (Reply) r[2];
		assertTrue(reply.username, reply.username.endsWith("@oauth1.example"));
		assertFalse(reply.token.isEmpty());
		assertEquals("tag", r[3]);
		assertSame(reply, handled.get(0));
		assertEquals(201, handled.get(2));
	}

	@Test
	public void refusedCodeReachesOnErrorWithoutTheHandler() throws Exception {
		Object[] r = post("/interfaces/shareLogin/exchageToken.do", new ExchangeRequest("never-issued"));
		assertArrayEquals(new Object[]{"error", URSAPI.AUTH_QQ, 200, 401, "tag"}, r);
		assertTrue(handled.isEmpty());
	}
}
