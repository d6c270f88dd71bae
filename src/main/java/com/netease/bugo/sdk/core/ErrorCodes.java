/*
 * Maps numeric SDK error codes to English messages.
 */
package com.netease.bugo.sdk.core;

class ErrorCodes {
    public static String getErrorMessage(int code) {
        // Default for codes without a case: 42 yields "Unknown error (42)", while 10001 yields
        // plain "Unknown error".
        String message = "Unknown error (" + code + ")";
        switch (code) {
            case 10000: {
                message = "Run with exceptions";
                break;
            }
            case 10001: {
                message = "Unknown error";
                break;
            }
            case 1001: { // 登录失败
                message = "Login failed";
                break;
            }
            case 1002: { // 登陆取消
                message = "Login canceled";
                break;
            }
        }
        return message;
    }
}
