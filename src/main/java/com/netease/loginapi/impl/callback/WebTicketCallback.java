/*
 * Turns a ticket result into a web login address, built from the prefix, product and target url
 * given at construction. It delivers that string itself to the builder's callback under
 * AQUIRE_WEB_TICKET, along with the builder's tag.
 */
package com.netease.loginapi.impl.callback;

import android.net.Uri;

import com.netease.loginapi.ResultHandler;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.library.vo.RToken2Ticket;

/**
 * 网页登录票据：以票据拼出网页登录地址（登录后跳往 url），交给调用方。
 */
public class WebTicketCallback extends ResultHandler {
    private String product;
    private String url;
    private String ursdkPrefix;

    public WebTicketCallback(String product, String url, String ursdkPrefix) {
        this.product = product;
        this.url = url;
        this.ursdkPrefix = ursdkPrefix;
    }

    @Override
    public boolean handle(Object result, URSAPIBuilder running, int ursCode, Object anchor) {
        URSAPICallback callback = running == null ? null : running.getCallback();
        // A missing builder, a missing callback or any other result type returns false before any
        // address is built.
        if (!(result instanceof RToken2Ticket) || callback == null) {
            return false;
        }
        // Parameters are added in the order ticket, product, url, and Uri.Builder percent-encodes
        // each value. For prefix P, ticket T, product A and url U the result is
        // P?ticket=T&product=A&url=U, with any query already on P kept in front.
        String webUrl = Uri.parse(ursdkPrefix).buildUpon()
                .appendQueryParameter("ticket", ((RToken2Ticket) result).ticket)
                .appendQueryParameter("product", product)
                .appendQueryParameter("url", url).build().toString();
        callback.onSuccess(URSAPI.AQUIRE_WEB_TICKET, webUrl, running.getTag());
        // Returns true only after onSuccess has received the address.
        return true;
    }
}
