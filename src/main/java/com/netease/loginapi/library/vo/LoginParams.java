/*
 * Request parameters for password login. An empty user name or password is refused first. Then
 * "username", "passtype" and "password" are appended in that order. When loginOpts is null or
 * passwordEncrypt is set, the password is sent as 32 lowercase hex digits of its MD5 with passtype
 * 1; otherwise it is sent as typed with passtype 0.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 邮箱账号密码登录的参数；密码默认以 MD5 发送（passtype 1），关闭加密时原样发送（passtype 0）。
 */
public class LoginParams extends BaseRequest {
    private transient String username;
    private transient String password;
    private transient LoginOptions loginOpts;

    public LoginParams(String username, String password, LoginOptions loginOpts) {
        this.username = username;
        this.password = password;
        this.loginOpts = loginOpts;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(username, password)) {
            tellInvalidParam("用户名或密码为空");
        }
        appendParameter("username", username);
        // A null loginOpts counts as encryption turned on.
        boolean encrypt = loginOpts == null || loginOpts.passwordEncrypt;
        appendParameter("passtype", encrypt ? 1 : 0);
        appendParameter("password", encrypt ? md5(password) : password);
    }

    /**
     * Hashes the UTF-8 bytes. BigInteger(1, ...) reads the digest as positive, and %032x pads to
     * 32 digits, so a digest starting with byte 0x0a prints "0a..." instead of losing the zero.
     */
    private static String md5(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // A missing MD5 or UTF-8 support is rethrown unchecked, so onPreSerialize declares no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
