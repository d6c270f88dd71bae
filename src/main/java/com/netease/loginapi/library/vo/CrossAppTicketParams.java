/*
 * Request parameters for exchanging a cross-app ticket. The source app key and the ticket must
 * both pass Commons.notEmpty, or the request is refused with INVALID_PARAM. They are then appended
 * in order as "appKey" and "ticket".
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;

/**
 * 以跨应用票据置换 token 的参数。
 */
public class CrossAppTicketParams extends BaseRequest {
    private transient String sourceAppKey;
    private transient String crossAppTicket;

    public CrossAppTicketParams(String sourceAppKey, String crossAppTicket) {
        this.sourceAppKey = sourceAppKey;
        this.crossAppTicket = crossAppTicket;
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(sourceAppKey, crossAppTicket)) {
            tellInvalidParam("appKey或票据为空");
        }
        // Reached only when both values passed, because tellInvalidParam throws.
        appendParameter("appKey", sourceAppKey);
        appendParameter("ticket", crossAppTicket);
    }
}
