/*
 * Holds one decoded page call: the page-assigned id to answer with, the method name and the data
 * text. Only code in this package can construct it.
 */
package com.netease.loginapi.jsbridge;

/**
 * 页面通过 JsBridge 发来的一次调用。
 */
public class JsMessage {
    public int id;
    public String method;
    public String data;

    JsMessage(int id, String method, String data) {
        this.id = id;
        this.method = method;
        this.data = data;
    }
}
