/*
 * Stand-in of the Weibo SDK: the handler that handleWeiboResponse gives the Weibo app's answer.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
