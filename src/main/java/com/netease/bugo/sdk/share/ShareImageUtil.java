/*
 * Serves Lua share calls and provides image helpers used by the platform handlers. init builds
 * four handlers: two WeChat ones that differ only in timeline mode, one for QQ and one for Weibo.
 * getPlatform hands them out by number. The Lua-facing async methods do not share directly; they
 * open ShareDialogActivity with the callback and arguments. The enabled flag is only stored and
 * read back here.
 */
package com.netease.bugo.sdk.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.activity.ShareDialogActivity;
import com.netease.bugo.sdk.util.DebugInfo;

import java.io.ByteArrayOutputStream;

import org.keplerproject.luajava.LuaObject;

public class ShareImageUtil implements IShare {
    private WeChatShare wxSession;
    private WeChatShare wxTimeline;
    private QQShare qq;
    private WeiboShare weibo;

    private boolean enabled = false;

    /**
     * Decodes the file and scales it so its longer side is 150 px, keeping the aspect ratio: a
     * 600x300 image gives a rate of 0.25 and a 150x75 thumbnail. Returns null when the file cannot
     * be decoded.
     */
    @Nullable
    public static Bitmap loadThumbnail(String path) {
        Bitmap thumb = BitmapFactory.decodeFile(path);
        if (thumb != null) {
            float rate = 150 / (float) Math.max(thumb.getWidth(), thumb.getHeight());
            int w = (int) (rate * thumb.getWidth());
            int h = (int) (rate * thumb.getHeight());
            thumb = Bitmap.createScaledBitmap(thumb, w, h, true);
        }
        return thumb;
    }

    /**
     * Encodes the bitmap as JPEG at quality 90. With recycle set, the bitmap is recycled after
     * encoding, so the caller must not use it again.
     */
    public static byte[] compressToJpeg(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        if (recycle) {
            bitmap.recycle();
        }
        byte[] ret = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Numbers 1 to 4 select WeChat session, WeChat timeline, QQ and Weibo. Any other number, or
     * any call made before init, yields null.
     */
    public ShareHandler getPlatform(int platform) {

        switch (platform) {
            case 1:
                return wxSession;
            case 2:
                return wxTimeline;
            case 3:
                return qq;
            case 4:
                return weibo;
        }
        return null;
    }

    public void init(BugoConfig config) {
        this.wxSession = new WeChatShare(false);
        this.wxTimeline = new WeChatShare(true);
        this.qq = new QQShare();
        this.qq.init(config);

        this.weibo = new WeiboShare();
        this.weibo.init(config);
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Returns a Lua-style pair: {0, null} once the dialog is started, or {-101, message} when the
     * SDK has no context.
     */
    @Override
    public Object[] shareImageAsync(LuaObject callback, Object self, String imagePath, String configInfo) {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("share", "-------shareImageAsync-------" + DebugInfo.getInfo());
            ShareDialogActivity.startImageShare(context, callback, self, imagePath, configInfo);
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "context is not found"};
        }
    }

    @Override
    public Object[] shareLinkAsync(LuaObject callback, Object self, String title, String desc, String linkUrl, String imagePath, String configInfo) {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("share", "-------shareLinkAsync-------" + DebugInfo.getInfo());
            ShareDialogActivity.startTextShare(context, callback, self, title, desc, linkUrl, imagePath, configInfo);
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "context is not found"};
        }
    }
}
