package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.AsyncHttpComms;

/**
 * Base of the library's callbacks: each gets an accepted reply before the caller does.
 */
public abstract class ResultHandler implements AsyncHttpComms.AsyncCommsCallback {

	/**
	 * @param result  the reply, read into the wanted class
	 * @param running the caller's builder (callback and tag)
	 * @param ursCode the reply's code, one of the accepted codes
	 * @param anchor  the request that was sent
	 * @return true when this handler has told the caller itself, so onSuccess is not called
	 */
	@Override
	public abstract boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor);
}
