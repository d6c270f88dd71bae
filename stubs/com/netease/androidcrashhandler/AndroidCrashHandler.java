/*
 * Small working replacement of the crash handler library: startCrashHandle installs an
 * uncaught-exception hook that calls the callback, writes the stack trace to a ".dump" file in the
 * app's cache directory, uploads it with a copy of the default entity (error_type "crash", see
 * MyNetworkUtils for the URL setting), waiting up to 10 s, and then hands the exception on to the
 * handler that was there before.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

public class AndroidCrashHandler {
    private static final AndroidCrashHandler INSTANCE = new AndroidCrashHandler();

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private volatile MyCrashCallBack callBack;
    private volatile File dumpDir;
    private Thread.UncaughtExceptionHandler hook;

    private AndroidCrashHandler() {
    }

    public static AndroidCrashHandler getInstance() {
        return INSTANCE;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized void startCrashHandle(Context context) {
        dumpDir = context.getCacheDir();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (hook != null && previous == hook) {
            return;
        }
        hook = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    handleCrash(error);
                } catch (Throwable t) {
                    Log.e("CrashHandler", "崩溃上报失败", t);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(hook);
    }

    private void handleCrash(Throwable error) throws Exception {
        MyCrashCallBack cb = callBack;
        if (cb != null) {
            cb.crashCallBack();
        }
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        File dump = new File(dumpDir, System.currentTimeMillis() + ".dump");
        FileOutputStream out = new FileOutputStream(dump);
        try {
            out.write(trace.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        entity.setFile(dump.getPath(), dump.getName(), "text/plain");
        // The process is going down: wait for the upload (it runs off this thread, which may be
        // the main one).
        networkUtils.send(entity, "crash").get(10, TimeUnit.SECONDS);
    }
}
