/*
 * Holds the code and message returned for a scan-login confirmation.
 */
package com.netease.loginapi.library.vo.export;

/**
 * 扫码登录确认的结果。
 */
public class RQRAuth {
    public int code;
    public String message;
}
