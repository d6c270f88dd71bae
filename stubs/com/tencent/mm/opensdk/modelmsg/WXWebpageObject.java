/*
 * Stand-in of the WeChat SDK: a web page to share.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        // Only emptiness is checked here; the SDK also limits the url's length.
        return !TextUtils.isEmpty(webpageUrl);
    }
}
