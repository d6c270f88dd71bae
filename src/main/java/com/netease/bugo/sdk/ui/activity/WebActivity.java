package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityListener;
import com.netease.bugo.sdk.web.WebViewEntry;
import com.netease.bugo.sdk.web.WebViewManager;

import org.json.JSONObject;

/**
 * A web page in a view made by WebViewManager: a preloaded view of the same url is taken over,
 * otherwise one is made now. While open, the page is a WebViewEntry of kind 0 and is registered
 * with the UI registry under its vid; closing dispatches "/ui/close" with that vid.
 */
public class WebActivity extends BaseActivity implements ActivityListener, WebViewManager.ViewHandler {
    /**
     * Null in the intent means the entry's own vid is kept.
     */
    private String vid;
    private WebViewEntry entry;
    private LuaSdkManager.LuaCallback callback;

    /**
     * orientation 1 opens the portrait page, any other value this one. A scale from 1 to 99 sizes
     * the window to that percent of the screen, offsetY (dp) moving it down. The callback, if
     * any, gets {0} when the page closes.
     */
    public static void start(Context context, String url, String vid, String title, int orientation, int scale, int offsetY, LuaSdkManager.LuaCallback callback) {
        Intent intent = new Intent(context, orientation == 1 ? WebDialogSYSPortActivity.class : WebActivity.class);
        // Starting from a non-activity context needs a new task, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_url", url);
        intent.putExtra("param_vid", vid);
        intent.putExtra("param_title", title);
        intent.putExtra("param_scale", scale);
        intent.putExtra("param_offset", offsetY);
        if (callback != null) {
            // Only a key travels in the intent; onCreate removes the callback by it.
            intent.putExtra("param_cb", LuaSdkManager.getInstance().putPendingObject(callback));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No opening animation; finish drops the closing one the same way.
        overridePendingTransition(0, 0);
        setContentView(R.layout.ddl_activity_web);
        Intent intent = getIntent();
        String url = intent.getStringExtra("param_url");
        vid = intent.getStringExtra("param_vid");
        callback = (LuaSdkManager.LuaCallback) LuaSdkManager.getInstance().removePendingObject(intent.getStringExtra("param_cb"));
        setTitle(intent.getStringExtra("param_title"));
        // A missing scale reads as 100, which leaves the window full size.
        int scale = intent.getIntExtra("param_scale", 100);
        if (scale > 0 && scale < 100) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Example: scale 80 on 1080x1920 gives 864x1536, and offset 10 at density 3 gives lp.y
            // 30.
            lp.width = dm.widthPixels * scale / 100;
            lp.height = dm.heightPixels * scale / 100;
            lp.y = (int) (intent.getIntExtra("param_offset", 0) * dm.density);
            getWindow().setAttributes(lp);
        }

        WebViewManager manager = WebViewManager.getInstance();
        // A preloaded view of this url is reused; otherwise one is added under vid and looked up
        // again.
        entry = manager.findEntry(url, 0);
        if (entry == null) {
            manager.addEntry(vid, url, 0);
            entry = manager.findEntry(url, 0);
        }
        entry.kind = 0;
        entry.activity = this;
        // A null vid from the intent falls back to the entry's own.
        if (vid == null) {
            vid = entry.vid;
        }
        // vid must be settled here, before it reaches BugoJs and the UI registry.
        entry.vid = vid;
        entry.bugoJs.setVid(vid);
        entry.bugoJs.setActivity(this);
        entry.bugoJs.setWebView(entry.view);
        // A view still held by another parent cannot be added; addView would throw
        // IllegalStateException.
        if (entry.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) entry.view.getParent()).removeView(entry.view);
        }
        ((ViewGroup) findViewById(R.id.ddl_web_container)).addView(entry.view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        entry.callback.onActivityAttached(this);
        entry.callback.setHandler(this);
        // Registered last, once the page is attached; onDestroy unregisters first.
        LuaSdkManager.getInstance().getUI().addView(vid, this);
    }

    @Override
    protected void onDestroy() {
        // Order: unregister, drop the entry, detach and destroy the WebView, answer the callback,
        // then send "/ui/close".
        LuaSdkManager.getInstance().getUI().removeView(vid, this);
        WebViewManager.getInstance().removeEntry(entry.view);
        ((ViewGroup) findViewById(R.id.ddl_web_container)).removeView(entry.view);
        ((WebView) entry.view).destroy();
        if (callback != null) {
            callback.invoke(new Object[]{0});
            // Cleared so the callback fires at most once.
            callback = null;
        }
        LuaSdkManager.getInstance().dispatchEvent("/ui/close", new String[]{vid});
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() to suppress the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before the page closes.
        handleAction("goBack");
    }

    /**
     * 0 landscape, 1 portrait, as the page asks through BugoJs.page_orientation.
     */
    public int getOrientation() {
        // Read from the current configuration: 1 when it is portrait, else 0.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }

    /**
     * The view mode: 0 system WebView, 1 X5.
     */
    public int getStyle() {
        return entry.mode;
    }

    /**
     * Calls the page's function func with data as a string.
     */
    public void respondCallback(String func, String data) {
        // JSONObject.quote makes data a JS string literal, e.g. data a"b calls func("a\"b").
        evaluate(func + "(" + JSONObject.quote(data) + ")");
    }

    /**
     * Same JavaScript as WebViewManager sends to a preloaded view, Base64 data and all.
     */
    public void sendCallback(String func, String data) {
        evaluate(String.format("javascript:WVJBCallbacks['%s']('%s')", func, encode(data)));
    }

    public void onEvent(String func, String data) {
        evaluate(String.format("javascript:bugoBridge.run('%s', '%s')", func, encode(data)));
    }

    private static String encode(String data) {
        // NO_WRAP keeps the Base64 on one line inside the quoted JS literal. Null data stays null,
        // and String.format writes it as 'null'.
        return data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }

    private void evaluate(String script) {
        // WebView must be called on its UI thread.
        Log.v("webview", script);
        ((WebView) entry.view).evaluateJavascript(script, null);
    }

    @Override
    public void onReady() {
        Log.v("webview", "页面载入完成:" + vid);
    }

    /**
     * http and https stay in the page; other schemes (market:, tel:, ...) go to the system.
     */
    @Override
    public boolean shouldOverrideUrl(View view, String url) {
        // A url without a scheme is not http(s), so it goes to the system too.
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no handler the link is dropped, yet still kept out of the page.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        return true;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * "goBack" steps back in the page's history, or closes the page at its first entry.
     */
    @Override
    public void handleAction(String key) {
        // Other keys are ignored.
        if ("goBack".equals(key)) {
            WebView webView = (WebView) entry.view;
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void setViewProperty(String key, String value) {
        onEvent(key, value);
    }

    @Override
    public void hideView() {
        // INVISIBLE keeps the page's space in the layout, and the activity stays open.
        entry.view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void closeView() {
        // Cleanup happens in onDestroy.
        finish();
    }

    @Override
    public void releaseView() {
        finish();
    }
}
