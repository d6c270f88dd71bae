/*
 * Stand-in of the X5 web renderer SDK: its WebView is the system WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * The SDK's WebView is a FrameLayout that wraps an X5 or system view; this stub's is the system
 * WebView itself.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
