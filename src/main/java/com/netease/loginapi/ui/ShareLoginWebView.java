/*
 * Hosts the share-login web page and bridges it to native code. init enables JavaScript, sets up
 * the JsBridge and both clients, and stores the login data, mode and listener. It then loads
 * LOGIN_URL with a use-type parameter, and each finished page receives the login data through
 * dataready. Bridge calls arrive on jsHandler, which sends selectTicket and close requests to the
 * ShareLoginListener and remembers the call id, so notifyLoginSuccess or notifyLoginFail can
 * answer that call. Detaching from the window drops queued messages and detaches the bridge.
 */
package com.netease.loginapi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.loginapi.NELog;
import com.netease.loginapi.http.tool.UrlBuilder;
import com.netease.loginapi.jsbridge.JsMessage;
import com.netease.loginapi.jsbridge.JsBridge;
import com.netease.loginapi.jsbridge.JsBridgeSetup;
import com.netease.loginapi.library.vo.ShareLoginParams;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.utils.parameter.ParameterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLoginWebView extends WebView {

    private static final String TAG = "LoginWebView";
    private static final String LOGIN_URL = "https://sdk.share-login.example/sharelg/view.do";

    /**
     * Both methods are empty, so a caller overrides only the events it needs; init must get a
     * non-null listener, since handleJsMessage calls it directly.
     */
    public static class ShareLoginListener {
        public void selectTicket(String ticket) { }

        public void close() { }
    }

    private JsBridge jsBridge;
    private WebChromeClient chromeClient;
    private String loginData;
    /**
     * Id of the last selectTicket call; the notify methods pass it to jsBridge.callback so the
     * reply reaches that call.
     */
    private int messageId;

    /**
     * The type given to init; only whether it is above 1 matters, in loadLoginUrl.
     */
    private int mode;

    private ShareLoginListener loginListener;

    public ShareLoginWebView(Context context) {
        this(context, null);
    }

    public ShareLoginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from init, so the bridge, JavaScript and both clients are in place before the first
     * page load.
     */
    @SuppressLint({ "SetJavaScriptEnabled" })
    private void initWebView() {
        getSettings().setJavaScriptEnabled(true);
        JsBridgeSetup.setup(this);
        jsBridge = JsBridge.getInstance();
        jsBridge.attach(jsHandler, this);
        chromeClient = new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                NELog.e("jsbridge",consoleMessage.message());
                NELog.e("jsbridge","linenubmer  is :"+"\t"+consoleMessage.lineNumber());
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // Prompts the bridge accepts are confirmed and consumed, so the page shows no
                // dialog; any other prompt falls back to the default WebChromeClient handling.
                if (jsBridge != null && jsBridge.handlePrompt(message)) {
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bridge's page-loaded hook runs once progress reaches 100.
                if (newProgress == 100) {
                    if (jsBridge != null) {
                        jsBridge.onPageLoaded(getContext().getApplicationContext());
                    }
                }
            }
        };
        setWebChromeClient(chromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                NELog.d(TAG, "onPageFinished");
                // Runs for every finished page, so each allowed navigation gets the login data
                // again.
                notifyDataReady();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the login site's own pages load here, where the bridge and the login data are
                if (Uri.parse(LOGIN_URL).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                }
                // Returning true for every URL keeps navigation inside this view; off-host URLs
                // are neither loaded here nor handed to another app.
                return true;
            }
        });
    }

    /**
     * Runs on jsHandler's thread. A selectTicket call stores its id before parsing, so even when
     * the data has no ticket and only a log results, a later notify call still answers it. Both
     * close names end in listener.close().
     */
    private void handleJsMessage(JsMessage msg) {
        String action = msg.method;
        if (action.equals("selectTicket")) {
            String data = msg.data;
            messageId = msg.id;
            NELog.d(TAG, data);
            try {
                JSONObject object = new JSONObject(data);
                String ticket = object.getString("ticket");
                NELog.d(TAG, "select ticket: " + ticket);
                loginListener.selectTicket(ticket);
            } catch (JSONException e) {
                NELog.e(TAG, NELog.stackWriter(e));
            }
        } else if (action.equals("close") || action.equals("closeWebView")) {
            loginListener.close();
        } else {
            NELog.d(TAG, "cannot find methiod: " + action);
        }
    }

    private void loadLoginUrl() {
        // Mode 0 or 1 gives use type 1, and any mode above 1 gives 2, so mode 3 becomes 2.
        int useType = mode > 1 ? 2 : 1;
        String url = UrlBuilder.build(LOGIN_URL,
                ParameterUtil.toParameters(new ShareLoginParams(useType)));
        Trace.p(TAG, url);
        loadUrl(url);
    }

    private void notifyDataReady() {
        // JSONObject.quote escapes loginData and wraps it in double quotes, so quotes or
        // backslashes in it stay inside one string literal.
        String jsFunction = "javascript:dataready(" + JSONObject.quote(loginData) + ")";
        NELog.d(TAG, jsFunction);
        loadUrl(jsFunction);
    }

    /**
     * Order matters: the view is configured and the fields are set before the URL loads, because
     * onPageFinished reads loginData.
     */
    public void init(String data, int type, ShareLoginListener listener) {
        initWebView();
        loginData = data;
        mode = type;
        loginListener = listener;
        loadLoginUrl();
    }

    /**
     * Answers the stored selectTicket call with the code and, when data is non-null, its
     * toString() as message; init must have run first, since jsBridge is used directly.
     */
    public void notifyLoginFail(int code, Object data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            if (data != null) {
                result.put("message", data.toString());
            }
            jsBridge.callback(result, messageId);
        } catch (JSONException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        }
    }

    public void notifyLoginSuccess() {
        JSONObject result = new JSONObject();
        try {
            // Code 0 tells the page the login succeeded.
            result.put("code", 0);
            jsBridge.callback(result, messageId);
        } catch (JSONException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        }
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Created with the view and bound to the Looper of the thread that constructs it, so it exists
     * before initWebView attaches it; only MSG_JS_CALL messages are handled.
     */
    private Handler jsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            NELog.d(TAG, "handle js message");
            if (msg.what == JsBridge.MSG_JS_CALL) {
                handleJsMessage((JsMessage)msg.obj);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        if (jsHandler != null) {
            // Clearing queued messages and nulling the handler keeps bridge calls from reaching
            // the listener after the view leaves the window.
            jsHandler.removeCallbacksAndMessages(null);
            jsHandler = null;
        }
        if (jsBridge != null) {
            jsBridge.detach();
        }
        super.onDetachedFromWindow();
    }
}
