package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the library's requests: async(api, callback), then the builder's settings, then post.
 */
public class URSHttp {

	public static AsyncCommsBuilder async(URSAPI api, AsyncHttpComms.AsyncCommsCallback callback) {
		return new AsyncCommsBuilder(api, callback);
	}

	public static class AsyncCommsBuilder {
		private final URSAPI api;
		private final AsyncHttpComms.AsyncCommsCallback callback;
		private URSAPIBuilder builder;
		private final List<AsyncHttpComms.Pretask> pretasks = new ArrayList<AsyncHttpComms.Pretask>();
		private final List<String[]> headers = new ArrayList<String[]>();
		/** 201 is the login server's success code. */
		private int[] acceptCodes = {201};
		private ResponseReader reader = new ResponseReader();
		private Class<?> want;

		AsyncCommsBuilder(URSAPI api, AsyncHttpComms.AsyncCommsCallback callback) {
			this.api = api;
			this.callback = callback;
		}

		public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder builder) {
			this.builder = builder;
			return this;
		}

		public AsyncCommsBuilder clearPretasks() {
			pretasks.clear();
			return this;
		}

		public AsyncCommsBuilder addPretask(AsyncHttpComms.Pretask task) {
			pretasks.add(task);
			return this;
		}

		public AsyncCommsBuilder addHeader(String name, String value) {
			headers.add(new String[]{name, value});
			return this;
		}

		/** The reply codes that count as success. */
		public AsyncCommsBuilder setAcceptCode(int... codes) {
			acceptCodes = codes;
			return this;
		}

		public AsyncCommsBuilder setResponseReader(ResponseReader reader) {
			this.reader = reader;
			return this;
		}

		/** The class the reply is read into. */
		public AsyncCommsBuilder want(Class<?> want) {
			this.want = want;
			return this;
		}

		/** Sends request to the login server's uri in the background. */
		public void post(String uri, Parameterizable request) {
			new AsyncHttpComms(api, callback, builder, pretasks, headers, acceptCodes, reader, want, uri, request)
					.execute();
		}
	}
}
