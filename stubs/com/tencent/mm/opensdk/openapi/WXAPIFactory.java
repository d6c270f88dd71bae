/*
 * Stand-in of the WeChat SDK: makes the api for an app id. Its "WeChat app" side answers as the real
 * app would: a request is handed to the WeChat app only when a package com.tencent.mm is installed
 * and the app id was registered; the app then starts this app's entry activity
 * <package>.wxapi.WXEntryActivity with the response in the intent (an authorization gets a code
 * made from the request and its state; a share gets OK). handleIntent reads such an intent back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_APP_ID = "_wxapi_app_id";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    private static final String EXTRA_ERR_CODE = "_wxapi_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_code";
    private static final String EXTRA_STATE = "_wxapi_sendauth_state";

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here; the SDK uses it to check the signature of the installed
     * WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubApi(context, appId);
    }

    private static class StubApi implements IWXAPI {
        private final Context context;
        private final String appId;
        private String registeredAppId;

        StubApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || !appId.equals(this.appId)) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || registeredAppId == null || !isWXAppInstalled() || !req.checkArgs()) {
                return false;
            }
            // The WeChat app's side: it answers by starting the app's entry activity.
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_APP_ID, registeredAppId);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                String seed = registeredAppId + "|" + auth.scope + "|" + auth.state + "|" + auth.transaction;
                // The code is only a hash of the request in eight hex digits (a hash of -1 gives
                // "ffffffff", 255 gives "000000ff"), not one issued by WeChat that its server
                // would exchange.
                intent.putExtra(EXTRA_CODE, String.format("%08x", seed.hashCode()));
                intent.putExtra(EXTRA_STATE, auth.state);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || appId == null || !appId.equals(intent.getStringExtra(EXTRA_APP_ID))) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            // Only responses of these two types are read; the SDK's handleIntent also passes
            // requests from WeChat to onReq.
            if (type != 1 && type != 2) {
                return false;
            }
            BaseResp resp;
            if (type == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
