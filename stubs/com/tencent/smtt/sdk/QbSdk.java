/*
 * Stand-in of the X5 web renderer SDK: there is no X5 core here, so nothing is downloaded or
 * installed; initX5Environment reports on the main thread that the core step finished and that
 * the views are not X5 ones (the system WebView is used).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    private static TbsListener tbsListener;

    private QbSdk() {
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void setTbsListener(TbsListener listener) {
        // The listener is kept but never called here, because no core is downloaded or installed;
        // the SDK reports download and install to it.
        tbsListener = listener;
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(false);
                }
            }
        });
    }
}
