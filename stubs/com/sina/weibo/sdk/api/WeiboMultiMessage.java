/*
 * Stand-in of the Weibo SDK: the content of one Weibo share (an image, a web page, or both).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
