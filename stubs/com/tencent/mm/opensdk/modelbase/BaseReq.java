/*
 * Stand-in of the WeChat SDK: the base of the requests an app sends to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** 1: authorization, 2: share. */
    public abstract int getType();

    /** Whether the request carries what the WeChat app needs; sendReq refuses it otherwise. */
    public abstract boolean checkArgs();
}
