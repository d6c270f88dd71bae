/*
 * Keeps a process-wide list of web view entries, each identified by URL, mode and vid, and pushes
 * JavaScript into them. addEntry builds a kind-1 view through one of two ViewFactory
 * implementations, lays it out at the real display size and stores it. findEntry later looks that
 * entry up by URL and mode, and removeEntry drops an entry by view identity. sendWebCallback and
 * sendEvent take the first entry with a matching vid and either evaluate a script in its view
 * (kind 1) or hand the data to its activity (kind 0). All methods share the single list held by
 * the eager singleton.
 */
package com.netease.bugo.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.web.system.PrimaryViewFactory;
import com.netease.bugo.sdk.web.tbs.SecondaryViewFactory;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public class WebViewManager {
    /**
     * Hooks that a factory-made view uses to report a page load and an activity attachment, and to
     * receive a ViewHandler.
     */
    public interface WebViewCallback{
        void onPageLoaded(String url);
        void onActivityAttached(Activity a);
        void setHandler(ViewHandler vh);

    }
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static volatile WebViewManager INSTANCE = new WebViewManager();
    /**
     * Two implementations are held below, and the mode value picks between them.
     */
    public interface ViewFactory{
        View createView(Context context, View root, WebViewCallback callback, BugoJs bugoJs, String url);
        WebViewCallback createCallback();
    }

    private WebViewManager() {

    }

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Entries stay here until removeEntry is called with their view.
     */
    private ArrayList<WebViewEntry> entries = new ArrayList<WebViewEntry>();

    // mode 0 views are android.webkit.WebView, mode 1 views are the Tencent WebView
    private ViewFactory primaryFactory = new PrimaryViewFactory();
    private ViewFactory secondaryFactory = new SecondaryViewFactory();

    public WebViewEntry findEntry(String url,int mode) {
        // Any mode other than 0 or 1 is treated as 0, the same as in addEntry; for example, a
        // lookup with mode 5 finds an entry added with mode 5.
        if(mode!=0&&mode!=1){
            mode=0;
        }
        WebViewEntry ret = null;
        Uri u = Uri.parse(url);
        for (WebViewEntry e : entries) {
            // Returns only kind-1 entries. The first match in insertion order wins, and the result
            // is null when nothing matches.
            if (e.matches(u)&&e.mode==mode&&e.kind==1) {
                ret = e;
                break;
            }
        }
        return ret;
    }

    public void removeEntry(View v) {
        for (WebViewEntry e : entries) {
            // Compares views by identity. The list is changed inside the for-each, and the break
            // right after it stops the iterator from being used after that change.
            if (e.view == v) {
                entries.remove(e);
                Log.v("webview","list size:"+entries.size());
                break;
            }
        }
    }

    public void addEntry(String vid, String url,int mode) {
        if(mode!=0&&mode!=1){
            mode=0;
        }
        boolean found = false;
        Uri u = Uri.parse(url);
        // Uses the same match rule as findEntry, so a URL already held for this mode is not loaded
        // a second time.
        for (WebViewEntry e : entries) {
            if (e.matches(u)&&e.mode==mode&&e.kind==1) {
                found = true;
                Log.v("webview","预载入地址已存在:"+url+" ,类型="+mode);
                break;
            }
        }

        if (found) {
            return;
        }
        WebViewEntry e = new WebViewEntry();
        e.kind=1;
        e.uri = Uri.parse(url);
        e.vid = vid;
        // Each new entry gets its own bridge, with the vid set before the view is created so page
        // calls carry this vid. The bridge's activity and view stay unset here.
        e.bugoJs=new BugoJs();
        e.bugoJs.setVid(e.vid);
        // default falls through into case 0. mode is already 0 or 1 at this point, and e.mode is
        // set from the branch taken.
        switch (mode){
            default:
            case 0:
                e.callback=primaryFactory.createCallback();
                // Creates the view from the SDK context with no root view.
                e.view = primaryFactory.createView(BugoSDK.getInstance().getContext(), null, e.callback,e.bugoJs,url);
                e.mode=0;
                break;
            case 1:
                e.callback=secondaryFactory.createCallback();
                e.view = secondaryFactory.createView(BugoSDK.getInstance().getContext(), null, e.callback,e.bugoJs,url);
                e.mode=1;
                break;
        }

        entries.add(e);

        // The view is not yet attached to a window, so it is laid out at the full real display
        // size and its drawing cache is built, giving it bounds before it is shown.
        Point ss=new Point();
        ((WindowManager) BugoSDK.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(ss);

        e.view.layout(0,0,ss.x,ss.y);
        e.view.buildDrawingCache();

        Log.v("webview","mList size:"+entries.size());
    }

    public void sendWebCallback(String vid,String func, String data) {
        Log.v("webview","sendWebCallback:vid="+vid);
        for (WebViewEntry e : entries) {
            // Only the first entry with this vid is used, because of the break below; a null vid
            // matches no entry.
            if (e.vid!=null&&e.vid.equals(vid)) {
                Log.v("webview","info:"+e.kind);
                if(e.kind==1){
                    // data is Base64-encoded with NO_WRAP so it stays on one line inside the
                    // quoted script. For example, func "f1" with data "hi" gives
                    // javascript:WVJBCallbacks['f1']('aGk='). Null data is formatted as the text
                    // null.
                    String s=String.format("javascript:WVJBCallbacks['%s']('%s')", func,
                            data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
                    Log.v("callback",s);
                    // The cast must match the class the factory for that mode created: the
                    // imported WebView for mode 1 and the platform WebView for mode 0.
                    switch (e.mode){
                        case 1:
                            if(e.view!=null){
                                ((WebView)e.view).evaluateJavascript(s,null);
                            }
                            break;
                        case 0:
                            if(e.view!=null){
                                ((android.webkit.WebView)e.view).evaluateJavascript(s,null);
                            }
                            break;

                    }
                }else if(e.kind==0){
                    // Kind-0 entries get the data through their activity instead of a script, and
                    // it is not encoded.
                    if (e.activity != null) {
                        Log.e("webview","已经加载数据了");
                        e.activity.sendCallback(func,data);
                    }
                }
                break;
            }
        }
    }
    /**
     * Returns true when any entry of either kind carries this vid.
     */
    public boolean hasEntry(String vid) {
        for (WebViewEntry e : entries) {
            if (e.vid!=null&&e.vid.equals(vid)) {
                Log.v("webview","预载web vid:"+vid);
                return true;
            }
        }
        return false;
    }
    public void sendEvent(String vid, String func, String data) {
        Log.v("webview","sendEvent:vid="+vid);
        for (WebViewEntry e : entries) {
            if (e.vid!=null&&e.vid.equals(vid)) {
                Log.v("webview","info:"+e.kind);
                if(e.kind==1){
                    // Uses the same encoding and first-match rule as sendWebCallback, but calls
                    // bugoBridge.run with the event name first.
                    String s=String.format("javascript:bugoBridge.run('%s', '%s')", func,
                            data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
                    Log.e("event",s);
                    switch (e.mode){
                        case 1:
                            if(e.view!=null){
                                ((WebView)e.view).evaluateJavascript(s,null);
                            }
                            break;
                        case 0:
                            if(e.view!=null){
                                ((android.webkit.WebView)e.view).evaluateJavascript(s,null);
                            }
                            break;

                    }
                }else if(e.kind==0){
                    if (e.activity != null) {
                        Log.e("webview","已经加载数据了");
                        e.activity.onEvent(func,data);
                    }
                }
                break;
            }
        }
    }

    public interface ViewHandler {
        void onReady();

        boolean shouldOverrideUrl(View view, String url);
    }
}
