/*
 * Sends images and web links to WeChat through the shared API object from SdkProvider. The target
 * is either a chat session or the timeline, fixed at construction. Requests are sent without
 * waiting for a result here, and the listener is only stored so callers can fetch it.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bugo.sdk.provider.SdkProvider;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WeChatShare implements ShareHandler {
    private boolean timeline = false;
    private ResultCallback listener;

    public WeChatShare(boolean timeLine) {
        this.timeline = timeLine;
    }

    @Override
    public void shareImage(Activity context, String imagePath) {
        SendMessageToWX.Req wxRequest = new SendMessageToWX.Req();
        WXMediaMessage wxMedia = new WXMediaMessage();
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = imagePath;
        wxMedia.mediaObject = imageObject;
        // The current time in milliseconds serves as the request's transaction id.
        wxRequest.transaction = String.valueOf(System.currentTimeMillis());
        wxRequest.message = wxMedia;
        // Timeline scene when constructed with true, otherwise session scene.
        wxRequest.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        SdkProvider.getInstance().getApi().sendReq(wxRequest);
    }

    @Override
    public void shareLink(Activity context, String title, String text, String linkUrl, String imagePath) {
        SendMessageToWX.Req wxRequest = new SendMessageToWX.Req();
        WXMediaMessage wxMedia = new WXMediaMessage();
        WXWebpageObject webObject = new WXWebpageObject();
        webObject.webpageUrl = linkUrl;
        wxMedia.mediaObject = webObject;
        wxMedia.title = title;
        wxMedia.description = text;
        wxRequest.transaction = String.valueOf(System.currentTimeMillis());
        // The full image file is decoded and JPEG-encoded at quality 90 as the thumbnail, and the
        // bitmap is recycled afterwards. If decoding fails, the link is sent without a thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            wxMedia.thumbData = ShareImageUtil.compressToJpeg(bitmap, true);
        }
        wxRequest.message = wxMedia;
        wxRequest.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        SdkProvider.getInstance().getApi().sendReq(wxRequest);
    }

    @Override
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean isAvailable() {
        // Reports whether the WeChat client is installed, as the shared API sees it.
        return SdkProvider.getInstance().getApi().isWXAppInstalled();
    }



    @Override
    public ResultCallback getListener() {
        return listener;
    }

    @Override
    public Object getApi() {
        return SdkProvider.getInstance().getApi();
    }
}
