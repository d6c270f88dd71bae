package com.netease.bugo.sdk.auth;

/**
 * Outcome of an SDK login.
 */
public interface LoginCallback {
    void onSuccess(String token);

    /**
     * Cancel comes separately from failure and carries no code.
     */
    void onFailure(int code, String message);

    void onCancel();
}
