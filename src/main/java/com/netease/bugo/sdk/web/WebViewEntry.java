package com.netease.bugo.sdk.web;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.netease.bugo.sdk.ui.activity.WebActivity;

/**
 * One web view known to WebViewManager: kind 1 is a preload waiting off screen, kind 0 a page
 * shown by a WebActivity; mode 0 is the system WebView, mode 1 the X5 one.
 */
public class WebViewEntry {
    public int kind;
    public int mode;
    public Uri uri;
    public String vid;
    public View view;
    public WebViewManager.WebViewCallback callback;
    public BugoJs bugoJs;
    public WebActivity activity;

    /**
     * The same page: scheme, host, path and query agree; the fragment is not compared.
     */
    public boolean matches(Uri u) {
        return uri != null && u != null && TextUtils.equals(uri.getScheme(), u.getScheme())
                && TextUtils.equals(uri.getAuthority(), u.getAuthority())
                && TextUtils.equals(uri.getPath(), u.getPath())
                && TextUtils.equals(uri.getQuery(), u.getQuery());
    }
}
