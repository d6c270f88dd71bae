/*
 * Stand-in of the WeChat SDK: an image to share, given as a local file path.
 */
package com.tencent.mm.opensdk.modelmsg;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    @Override
    public boolean checkArgs() {
        // Only a file path here; the SDK's image object can also carry the image as imageData
        // bytes.
        return imagePath != null && new File(imagePath).isFile();
    }
}
