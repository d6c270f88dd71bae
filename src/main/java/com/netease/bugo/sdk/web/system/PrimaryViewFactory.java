package com.netease.bugo.sdk.web.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewManager;

/**
 * Makes mode 0 views: the system WebView, with BugoJs as the page's "bugo" object.
 */
public class PrimaryViewFactory implements WebViewManager.ViewFactory {

    @Override
    public View createView(Context context, View root, WebViewManager.WebViewCallback callback, BugoJs bugoJs, String url) {
        return setUp(new WebView(context), root, callback, bugoJs, url);
    }

    @Override
    public WebViewManager.WebViewCallback createCallback() {
        return new Callback();
    }

    /**
     * Shared with the X5 factory, whose stand-in WebView is a system WebView. The view joins root
     * when root is a view group.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static View setUp(WebView webView, View root, final WebViewManager.WebViewCallback callback, BugoJs bugoJs, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(bugoJs, "bugo");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return ((Callback) callback).shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                callback.onPageLoaded(url);
            }
        });
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(url);
        return webView;
    }

    /**
     * Remembers whether the page has loaded, so a handler set later still hears onReady once.
     */
    public static class Callback implements WebViewManager.WebViewCallback {
        private boolean loaded = false;
        private WebViewManager.ViewHandler handler;

        @Override
        public void onPageLoaded(String url) {
            loaded = true;
            if (handler != null) {
                handler.onReady();
            }
        }

        @Override
        public void onActivityAttached(Activity a) {
        }

        @Override
        public void setHandler(WebViewManager.ViewHandler vh) {
            handler = vh;
            if (loaded && vh != null) {
                vh.onReady();
            }
        }

        boolean shouldOverrideUrl(View view, String url) {
            return handler != null && handler.shouldOverrideUrl(view, url);
        }
    }
}
