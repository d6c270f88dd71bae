/*
 * Links page script and Java through prompt calls. onPageLoaded injects BRIDGE_JS, and the page's
 * URSJsBridge.call then sends a prefixed JSON prompt. handlePrompt posts it to the Handler as a
 * JsMessage, and callback answers in the page under the same id. Before attach or after detach,
 * the null handler and webView make each of these steps do nothing.
 */
package com.netease.loginapi.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面与 Java 之间的桥：页面以 prompt("ursjsbridge:" + {"id":..,"method":..,"data":..}) 调用，
 * 调用以 what 为 1000 的消息交给 attach 的 Handler；callback 把结果按 id 交回页面。
 */
public class JsBridge {

    public static final int MSG_JS_CALL = 1000;
    static final String PROMPT_PREFIX = "ursjsbridge:";
    /**
     * Defines window.URSJsBridge once per page. call numbers requests from 1, keeps each callback
     * by id, and sends data as-is when it is a string, otherwise as JSON of the object, or of {}
     * when it is missing. onCallback deletes the callback as it runs it, so each id is answered at
     * most once.
     */
    static final String BRIDGE_JS = "javascript:(function(){if(window.URSJsBridge)return;var n=0,cbs={};"
            + "window.URSJsBridge={call:function(m,d,cb){var id=++n;if(cb)cbs[id]=cb;"
            + "prompt('" + PROMPT_PREFIX + "'+JSON.stringify({id:id,method:m,data:typeof d==='string'?d:JSON.stringify(d||{})}));},"
            + "onCallback:function(id,r){var cb=cbs[id];delete cbs[id];if(cb)cb(r);}};})()";

    private static JsBridge instance;

    private Handler handler;
    private WebView webView;

    public static synchronized JsBridge getInstance() {
        if (instance == null) {
            instance = new JsBridge();
        }
        return instance;
    }

    public void attach(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void detach() {
        handler = null;
        webView = null;
    }

    /**
     * @return 是否是桥的调用（是则已交给 Handler）
     */
    public boolean handlePrompt(String message) {
        // Null or unprefixed prompts are reported as not being bridge calls.
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        try {
            // Missing fields become optInt's 0 and optString's empty text; malformed JSON leads to
            // the false return below.
            JSONObject call = new JSONObject(message.substring(PROMPT_PREFIX.length()));
            JsMessage msg = new JsMessage(call.optInt("id"), call.optString("method"), call.optString("data"));
            // The field is read once, so a detach between the check and the send cannot make it
            // null. With no handler the call is dropped, but true is still returned.
            Handler h = handler;
            if (h != null) {
                h.obtainMessage(MSG_JS_CALL, msg).sendToTarget();
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /** 页面加载完成时注入桥的脚本。 */
    public void onPageLoaded(Context context) {
        if (webView != null) {
            webView.loadUrl(BRIDGE_JS);
        }
    }

    public void callback(JSONObject result, int id) {
        if (webView != null) {
            // JSONObject.toString gives JSON text that the script reads as an object literal; for
            // example, id 3 and {"a":1} run URSJsBridge.onCallback(3,{"a":1}).
            webView.loadUrl("javascript:URSJsBridge.onCallback(" + id + "," + result + ")");
        }
    }
}
