package com.netease.loginapi.expose;

/**
 * Receives the outcome of each api call, on the main thread.
 */
public interface URSAPICallback {

	void onSuccess(URSAPI act, Object result, Object originTag);

	/**
	 * @param code the kind of failure: the HTTP status when the server answered, an
	 *             {@link URSException}'s code when the request was refused before sending, or
	 *             a negative code when no answer came
	 * @param urscode the code in the server's answer, 0 when there is none
	 */
	void onError(URSAPI act, int code, int urscode, Object result, Object originTag);
}
