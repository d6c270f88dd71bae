/*
 * Stand-in of the WeChat SDK: the message of a share (title, description, thumbnail, content).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** The content of a message: an image or a web page. */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
