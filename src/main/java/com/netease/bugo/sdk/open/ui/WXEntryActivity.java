/*
 * Receives WeChat responses for both login authorization and sharing. The SdkProvider's WeChat API
 * parses the launching or new intent and calls back onResp. onResp routes an auth result to the
 * WeChat authorizer's LuaCallback and a share result to the listeners of share platforms 1 and 2.
 * The activity finishes after every response.
 */
package com.netease.bugo.sdk.open.ui;

import android.content.Intent;
import android.os.Bundle;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.auth.LuaCallback;
import com.netease.bugo.sdk.share.ResultCallback;
import com.netease.bugo.sdk.ui.activity.BaseActivity;
import com.netease.bugo.sdk.provider.SdkProvider;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkProvider.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored so later getIntent calls see the newest one; if the API does not
        // handle it, the activity closes.
        setIntent(intent);
        if (!SdkProvider.getInstance().getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            // Authorization reply; the cast to SendAuth.Resp relies on type 1 being an auth
            // response.
            case 1:
                LuaCallback authorizeCallback = LuaSdkManager.getInstance().getWxAuthorizer().getCallback();
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                if (authorizeCallback != null) {
                    switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            // String.valueOf turns a null code into the text null instead of
                            // passing null.
                            String code = String.valueOf(resp.code);
                            // Lua receives {state, code} on success, {state, errCode} on cancel
                            // and {state, errCode, errStr} on other errors; with no callback
                            // registered, the response is dropped.
                            authorizeCallback.onSuccess(new Object[]{resp.state, code});
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            authorizeCallback.onCancel(new Object[]{resp.state, resp.errCode});
                            break;
                        default:
                            authorizeCallback.onFailure(new Object[]{resp.state, resp.errCode, resp.errStr});
                            break;
                    }
                }
                break;
            case 2:
                // Both WeChat share platforms get the same outcome, so any listener set on 1 or 2
                // hears every share result.
                ResultCallback timeLineCallback = LuaSdkManager.getInstance().getShare().getPlatform(1).getListener();
                ResultCallback conversationCallback = LuaSdkManager.getInstance().getShare().getPlatform(2).getListener();
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (timeLineCallback != null) {
                            timeLineCallback.onSuccess(null);
                        }
                        if (conversationCallback != null) {
                            conversationCallback.onSuccess(null);
                        }
                        break;
                    // Cancel, communication error and any other code all count as failure.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                    case BaseResp.ErrCode.ERR_COMM:
                    default:
                        if (timeLineCallback != null) {
                            timeLineCallback.onFailure(null);
                        }
                        if (conversationCallback != null) {
                            conversationCallback.onFailure(null);
                        }
                        break;
                }
                break;
            default:
                break;
        }
        // Closes for every response type, including unknown ones.
        finish();
    }
}
