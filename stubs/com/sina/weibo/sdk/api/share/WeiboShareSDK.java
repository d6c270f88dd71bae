/*
 * Stand-in of the Weibo SDK: makes the share api for an app key. Its "Weibo app" side answers as
 * the real app would: it starts the sending activity again (single top, so onNewIntent gets it)
 * with the response in the intent: 0 (ok) for a registered app whose message has an image or a web
 * page, 2 (failed) otherwise. handleWeiboResponse reads such an intent back.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.LogUtil;

public class WeiboShareSDK {
    private static final String EXTRA_APP_KEY = "_weibo_appKey";
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private WeiboShareSDK() {
    }

    /**
     * The context is ignored here; the SDK's api keeps it to reach the installed Weibo app.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StubApi(appKey);
    }

    private static class StubApi implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        StubApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = appKey != null && appKey.length() > 0;
            return registered;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            WeiboMultiMessage message = request.multiMessage;
            boolean ok = registered && message != null && (message.imageObject != null || message.mediaObject != null);
            if (LogUtil.sDebug) {
                Log.d("Weibo", "sendRequest " + request.transaction + " ok=" + ok);
            }
            Intent intent = new Intent(activity, activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_APP_KEY, appKey);
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            intent.putExtra(EXTRA_ERR_CODE, ok ? 0 : 2);
            intent.putExtra(EXTRA_ERR_MSG, ok ? null : (registered ? "分享内容为空" : "应用未注册"));
            activity.startActivity(intent);
            // This stub returns true even for an empty or unregistered share; the SDK returns
            // false when its checks refuse the request.
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || appKey == null || !appKey.equals(intent.getStringExtra(EXTRA_APP_KEY))
                    || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
