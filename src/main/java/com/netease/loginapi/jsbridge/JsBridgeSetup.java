/*
 * Enables JavaScript, which the injected bridge script and its prompt calls need, and DOM storage
 * on the WebView's settings.
 */
package com.netease.loginapi.jsbridge;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 为使用 JsBridge 的 WebView 打开所需的设置。
 */
public class JsBridgeSetup {

    @SuppressLint("SetJavaScriptEnabled")
    public static void setup(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
