/*
 * Carries HTTP requests from Lua through HttpURLConnection, and also reports the device's current
 * network type. Each verb method forwards to connect. connect checks the URL and the header JSON
 * on the caller's thread, then runs the request on a small shared thread pool. Lua gets two
 * answers: the returned array says at once whether the request was accepted ({0, null}) or refused
 * ({-1, message}). Only accepted requests later send {code, errMsg, body} to the Lua callback,
 * posted onto the main looper.
 */
package com.netease.bugo.sdk.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.INetwork;
import com.netease.bugo.sdk.util.DebugInfo;
import com.netease.bugo.sdk.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class Network implements INetwork {

    /**
     * Shared by every request: one core thread, at most three threads and a queue of two, so at
     * most five requests run or wait at once. An idle extra thread ends after one second. A
     * further execute is refused by the default rejection policy, which throws from execute.
     */
    private ExecutorService threadPool = new ThreadPoolExecutor(1, 3,
            1000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(2));

    /**
     * Bound to the main looper, so each Lua callback runs on the UI thread whichever pool thread
     * finished the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 发送最终结果给Lua层
     */
    private void callbackLua(final LuaObject callback, final Object ctx, final int code, final String errMsg, final byte[] content) {
        // Posting keeps callLuaObject off the worker thread. Lua receives code, errMsg and the
        // body bytes, and errMsg or the body may be null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Object[] params = new Object[]{code, errMsg, content};
                LuaSdkManager.getInstance().callLuaObject(callback, ctx, params);
            }
        });
    }

    /**
     * When the URL or the headers string cannot be parsed, it returns {-1, message}, starts
     * nothing and never calls the callback. Otherwise it returns {0, null} at once and reports the
     * outcome later through callbackLua. A null content means no request body is written.
     */
    private Object[] connect(final LuaObject callback, final Object ctx, final String method, String urlStr, String headers, final String content) {
        // Url是否合法
        final URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return new Object[]{-1, e.getMessage()};
        }

        // Headers是否合法
        final JSONObject headersObj;
        // An empty headers string is allowed and adds no custom headers. A non-empty one must be a
        // JSON object, and each of its keys becomes a request header.
        if (!DebugInfo.isEmpty(headers)) {
            try {
                headersObj = new JSONObject(headers);
            } catch (JSONException e) {
                return new Object[]{-1, e.getMessage()};
            }
        } else {
            headersObj = null;
        }

        // URLs containing beat are left out of the request log.
        if (!urlStr.contains("beat")) {
            Log.i("http send", method + " to url " + url + " with headers: " + headers + " content: " + content);
        }

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // These start as 0 and null and keep whatever was set before a failure, so the
                // callback still gets a code when the request never finished.
                int code = 0;
                String errMsg = null;
                byte[] data = null;

                HttpURLConnection reqConn = null;
                try {
                    reqConn = (HttpURLConnection) url.openConnection();
                    reqConn.setInstanceFollowRedirects(true);
                    reqConn.setRequestMethod(method);
                    reqConn.setRequestProperty("Accept-Charset", "utf-8");
                    // Channel is set before the custom headers, and setRequestProperty overwrites
                    // an existing value, so a custom Channel header replaces this one.
                    reqConn.setRequestProperty("Channel", BugoSDK.getInstance().getChannel());
                    if (null != headersObj) {
                        Iterator<String> iterator = headersObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = headersObj.getString(key);
                            reqConn.setRequestProperty(key, value);
                        }
                    }

                    // doOutput must be set before getOutputStream. For GET, content is null, so no
                    // body is sent.
                    if (null != content) {
                        // body部分
                        reqConn.setDoOutput(true);
                        OutputStreamWriter osw = new OutputStreamWriter(reqConn.getOutputStream());
                        osw.write(content);
                        osw.flush();
                    }

                    code = reqConn.getResponseCode();
                    InputStream inputStream = null;
                    // A status below 400 reads the normal stream. For example, 404 takes the else
                    // branch: errMsg gets the status message and data holds the error body.
                    if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
                        inputStream = reqConn.getInputStream();
                    } else {
                        errMsg = reqConn.getResponseMessage();
                        inputStream = reqConn.getErrorStream();
                    }

                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int readLen = 0;
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    // Copies the whole response into memory in 1024-byte chunks until read returns
                    // -1 at the end of the stream.
                    while ((readLen = bufferedInputStream.read(buffer)) > 0) {
                        byteArrayOutputStream.write(buffer, 0, readLen);
                    }
                    bufferedInputStream.close();
                    byteArrayOutputStream.flush();
                    data = byteArrayOutputStream.toByteArray();

                    byteArrayOutputStream.close();
                    Log.i("http response", new String(data));

                } catch (IOException e) {
                    Context context = BugoSDK.getInstance().getContext();
                    // 网络类型为0时视为无网络
                    if (context != null && NetworkUtil.getNetworkType(context) == 0) {
                        errMsg = "当前网络异常";
                        code = -2002;
                    } else {
                        code = -2001;
                        errMsg = e.getMessage();
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    errMsg = e.getMessage();
                    code = -1;
                    e.printStackTrace();
                } finally {
                    // This runs on every path, failures included, so each accepted request posts
                    // one result when a callback was given.
                    if (reqConn != null) {
                        reqConn.disconnect();
                    }

                    if (null != callback) {
                        callbackLua(callback, ctx, code, errMsg, data);
                    }
                }
            }
        });
        // 0 only means the request was handed to the pool, not that it succeeded.
        return new Object[]{0, null};
    }

    @Override
    public Object[] deleteAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent) {
        return connect(callback, ctx, "DELETE", urlStr, headers, bodyContent);
    }

    @Override
    public Object[] getAsync(LuaObject callback, Object ctx, String urlStr, String headers) {
        // GET passes null content, so no body is written.
        return connect(callback, ctx, "GET", urlStr, headers, null);
    }

    @Override
    public Object[] getCurrentNetworkState() {
        // Returns {0, null, netType} when a context exists, else {-5, message} with no type.
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            int netType = NetworkUtil.getNetworkType(context);
            Log.d("AAAAAAAAAAAAnetType", String.valueOf(netType));
            return new Object[]{0, null, netType};
        }

        return new Object[]{-5,"没有context"};
    }

    @Override
    public Object[] patchAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent) {
        return connect(callback, ctx, "PATCH", urlStr, headers, bodyContent);
    }

    @Override
    public Object[] postAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent) {
        return connect(callback, ctx, "POST", urlStr, headers, bodyContent);
    }

    @Override
    public Object[] putAsync(LuaObject callback, Object ctx, String urlStr, String headers, String bodyContent) {
        return connect(callback, ctx, "PUT", urlStr, headers, bodyContent);
    }
}
