/*
 * Stand-in of the WeChat SDK: the base of the responses the WeChat app gives back to the app's
 * WXEntryActivity.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /**
     * Only three codes here; the SDK also has -3 (sent failed), -4 (auth denied) and -5
     * (unsupported).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** 1: authorization, 2: share. */
    public abstract int getType();
}
