/*
 * Runs a Weibo share from a transparent activity with no open or close animation. The static
 * launchers pass the content as intent extras. onCreate reads them, takes the Weibo share API and
 * result listener of share platform 4, and rejects a missing image path. When the share manager's
 * enabled flag is off, it sends a link or image message through the API and then turns that flag
 * on. Weibo's answer arrives through onNewIntent and is reported by mWeiboResponse; if the user
 * comes back with no answer, onResume reports success instead.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.share.ResultCallback;
import com.netease.bugo.sdk.share.ShareImageUtil;
import com.netease.bugo.sdk.ui.activity.BaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends BaseActivity {
    private final static String PARAM_TYPE = "param_type";
    private final static String PARAM_TITLE = "param_title";
    private final static String PARAM_DESC = "param_desc";
    private final static String PARAM_LINK = "param_link";
    private final static String PARAM_IMAGE = "param_image";
    private final static int TYPE_LINK = 1;
    private final static int TYPE_IMAGE = 2;
    private String mShareTitle;
    private String mShareDesc;
    private String mShareLink;
    private String mShareImage;
    private int mType = 0;
    private IWeiboShareAPI mWeiboShareAPI;
    private IWeiboHandler.Response mWeiboResponse;
    private ResultCallback mShareCallback;
    /**
     * Set once Weibo delivers a response, so onResume does not report a second result.
     */
    private boolean isResponse = false;
    /**
     * True until the first onResume, which follows onCreate and must not be taken as a return from
     * Weibo.
     */
    private boolean isFirstIn = true;

    public static void shareLink(Activity context,
                                 String title, String desc,
                                 String url, String imageFile) {
        Intent intent = new Intent(context, WeiboShareActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_DESC, desc);
        intent.putExtra(PARAM_LINK, url);
        intent.putExtra(PARAM_IMAGE, imageFile);
        intent.putExtra(PARAM_TYPE, TYPE_LINK);
        context.startActivity(intent);
    }

    public static void shareImage(Activity context, String imageFile) {
        Intent intent = new Intent(context, WeiboShareActivity.class);
        intent.putExtra(PARAM_TYPE, TYPE_IMAGE);
        intent.putExtra(PARAM_IMAGE, imageFile);
        context.startActivity(intent);
    }

    /**
     * Link message: the full image becomes an ImageObject and a thumbnail becomes the card's
     * thumb. If either decode returns null, that part is left out, so a bad path still sends a
     * text-and-link message.
     */
    private void shareLink() {
        ImageObject imageObject = null;
        Bitmap originBitmap = BitmapFactory.decodeFile(mShareImage);
        Bitmap thumbBitmap = ShareImageUtil.loadThumbnail(mShareImage);
        if (originBitmap != null) {
            imageObject = new ImageObject();
            imageObject.setImageObject(originBitmap);
        }

        // 2. 初始化网页消息对象
        WebpageObject mediaObject = new WebpageObject();
        // Each card gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        if (thumbBitmap != null) {
            mediaObject.setThumbImage(thumbBitmap);
        }
        mediaObject.title = mShareTitle;
        mediaObject.description = mShareDesc;
        mediaObject.actionUrl = mShareLink;
        // The description doubles as the default text shown with the card.
        mediaObject.defaultText = mShareDesc;

        // 3. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }
        weiboMessage.mediaObject = mediaObject;

        // 4. 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * Sends the image alone; if the file cannot be decoded, the message goes out with no image
     * object.
     */
    private void shareImage() {
        ImageObject imageObject = null;
        Bitmap originBitmap = BitmapFactory.decodeFile(mShareImage);
        ShareImageUtil.loadThumbnail(mShareImage);
        if (originBitmap != null) {
            imageObject = new ImageObject();
            imageObject.setImageObject(originBitmap);
        }

        // 3. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }

        // 4. 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns here with a new intent, and the API parses it and calls mWeiboResponse.
        // Android runs onNewIntent before onResume, so isResponse is already set when onResume
        // checks it.
        mWeiboShareAPI.handleWeiboResponse(intent, mWeiboResponse);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_transparent);

        // 接受参数
        mShareTitle = getIntent().getStringExtra(PARAM_TITLE);
        mShareDesc = getIntent().getStringExtra(PARAM_DESC);
        mShareLink = getIntent().getStringExtra(PARAM_LINK);
        mShareImage = getIntent().getStringExtra(PARAM_IMAGE);
        mType = getIntent().getIntExtra(PARAM_TYPE, 0);
        // Platform 4's API is cast to IWeiboShareAPI; the listener is read once here and used for
        // every later report.
        mWeiboShareAPI = (IWeiboShareAPI) LuaSdkManager.getInstance().getShare().getPlatform(4).getApi();
        mShareCallback = LuaSdkManager.getInstance().getShare().getPlatform(4).getListener();

        mWeiboResponse = new IWeiboHandler.Response() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                isResponse = true;
                // Only errCode 0 counts as success; 1, 2 and every other code report
                // onFailure(null).
                switch (baseResponse.errCode) {
                    case 0:
                        if (mShareCallback != null) {
                            mShareCallback.onSuccess(null);
                        }
                        break;
                    case 1:
                        if (mShareCallback != null) {
                            mShareCallback.onFailure(null);
                        }
                        break;
                    case 2:
                        if (mShareCallback != null) {
                            mShareCallback.onFailure(null);
                        }
                        break;
                    default:
                        if (mShareCallback != null) {
                            mShareCallback.onFailure(null);
                        }
                        break;
                }
                WeiboShareActivity.this.finish();
            }
        };

        // With no image path, no share is attempted: the failure is reported at once, and the
        // enabled flag is turned on before closing.
        if (TextUtils.isEmpty(mShareImage)) {
            if (mShareCallback != null) {
                mShareCallback.onFailure(null);
            }
            LuaSdkManager.getInstance().getShare().setEnabled(true);
            finish();
            return;
        }

        // A share is sent only while the share manager's flag is off, and the flag is set to true
        // afterwards. If the flag is already on, the activity closes without calling any listener.
        if (!LuaSdkManager.getInstance().getShare().isEnabled()) {
            switch (mType) {
                case TYPE_LINK:
                    shareLink();
                    break;

                case TYPE_IMAGE:
                    shareImage();
                    break;
                default:
                    break;
            }

            LuaSdkManager.getInstance().getShare().setEnabled(true);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only clears isFirstIn. A later resume with no response, such as the
        // user coming back from Weibo, is reported as success before closing.
        if (!isResponse && !isFirstIn) {
            if (mShareCallback != null) {
                mShareCallback.onSuccess(null);
            }
            finish();
        }
        isFirstIn = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
