/*
 * Builds a logged-in secure-center address from a ticket result, using the
 * MobileSecureCenterUrlConfig given at construction. It delivers that address itself to the
 * builder's callback under GET_MASC_URL, along with the builder's tag.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.library.vo.RToken2Ticket4Masc;

/**
 * 手机安全中心：以 token 置换的票据拼出已登录的地址，交给调用方。
 */
public class MobileSecureCenterCallback extends ResultHandler {
    private MobileSecureCenterUrlConfig config;

    public MobileSecureCenterCallback(MobileSecureCenterUrlConfig config) {
        this.config = config;
    }

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        // With no builder or no callback there is nowhere to deliver, so handle returns false
        // before formatting anything; any result that is not an RToken2Ticket4Masc takes the same
        // path.
        URSAPICallback callback = running == null ? null : running.getCallback();
        if (!(result instanceof RToken2Ticket4Masc) || callback == null) {
            return false;
        }
        String url = config.formatLoginUrl(((RToken2Ticket4Masc) result).ticket);
        callback.onSuccess(URSAPI.GET_MASC_URL, new MobileSecureCenter(url), running.getTag());
        // Returns true only here, after onSuccess has received the wrapped address.
        return true;
    }
}
