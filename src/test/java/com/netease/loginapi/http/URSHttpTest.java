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
import com.netease.stubserver.LoginEndpoints;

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
		NEConfig.setHost(LoginEndpoints.start());
	}

	private Object[] post(int type, String accessToken) throws Exception {
		TokenExchangeRequest request = new TokenExchangeRequest(type, new AuthAccessToken(accessToken, null));
		URSHttp.async(URSAPI.AUTH_QQ, handler).setURSAPIBuilder(builder).want(Reply.class)
				.post("/outerLogin/oauth2/exchageMobLoginToken.do", request);
		for (int i = 0; i < 400 && outcome == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("no outcome", outcome);
		return outcome;
	}

	@Test
	public void acceptedReplyIsReadIntoWantedClassAndReachesOnSuccess() throws Exception {
		Object[] r = post(1, "at-1");
		assertEquals("success", r[0]);
		assertEquals(URSAPI.AUTH_QQ, r[1]);
		Reply reply = (Reply) r[2];
		assertEquals(LoginEndpoints.digest("at-1").substring(0, 12) + "@oauth1.stub", reply.username);
		assertEquals(32, reply.token.length());
		assertEquals("tag", r[3]);
		assertSame(reply, handled.get(0));
		assertEquals(201, handled.get(2));
	}

	@Test
	public void refusedCodeReachesOnErrorWithoutTheHandler() throws Exception {
		assertArrayEquals(new Object[]{"error", URSAPI.AUTH_QQ, 200, 413, "tag"}, post(99, "at-1"));
		assertTrue(handled.isEmpty());
	}

	@Test
	public void invalidParameterIsRefusedBeforeSending() throws Exception {
		int before = com.netease.stubserver.StubServer.start().received().size();
		assertArrayEquals(new Object[]{"error", URSAPI.AUTH_QQ, BaseRequest.INVALID_PARAM, 0, "tag"}, post(1, ""));
		assertEquals(before, com.netease.stubserver.StubServer.start().received().size());
	}
}
