package com.netease.bugo.sdk.web.tbs;

import android.content.Context;
import android.view.View;

import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.system.PrimaryViewFactory;
import com.tencent.smtt.sdk.WebView;

/**
 * Makes mode 1 views: the X5 WebView, set up like the system one.
 */
public class SecondaryViewFactory implements WebViewManager.ViewFactory {

    @Override
    public View createView(Context context, View root, WebViewManager.WebViewCallback callback, BugoJs bugoJs, String url) {
        return PrimaryViewFactory.setUp(new WebView(context), root, callback, bugoJs, url);
    }

    @Override
    public WebViewManager.WebViewCallback createCallback() {
        return new PrimaryViewFactory.Callback();
    }
}
