/*
 * Hosts a QQ share in a transparent activity with no open or close animation. The static shareLink
 * or shareImage launcher packs the content into intent extras. onCreate reads them back, takes the
 * Tencent API and result listener of share platform 3 from LuaSdkManager, builds an IUiListener
 * and calls share. QQ's answer comes back through onActivityResult into that listener, which
 * reports to the platform listener and finishes the activity. After share has run, a later
 * onResume presses back so the screen does not linger.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.share.ResultCallback;
import com.netease.bugo.sdk.ui.activity.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareActivity extends BaseActivity {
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
    /**
     * Stays 0 when the intent lacks param_type, in which case share sends nothing.
     */
    private int mType = 0;
    /**
     * Set by share and read by onResume.
     */
    private boolean mIsNeedBack = false;
    private IUiListener mQQShareListener;
    private Tencent mTencent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the Tencent SDK, which dispatches it to mQQShareListener, so
        // onCreate must have built that listener first.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQShareListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once a share has been started, coming back to this screen closes it through
        // onBackPressed.
        if(mIsNeedBack) {
            onBackPressed();
        }
    }

    public static void shareLink(Activity context,
                                 String title, String desc,
                                 String url, String imageFile) {
        Intent intent = new Intent(context, QQShareActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_DESC, desc);
        intent.putExtra(PARAM_LINK, url);
        intent.putExtra(PARAM_TYPE, TYPE_LINK);
        intent.putExtra(PARAM_IMAGE, imageFile);
        context.startActivity(intent);
    }

    public static void shareImage(Activity context, String imageFile) {
        Intent intent = new Intent(context, QQShareActivity.class);
        intent.putExtra(PARAM_TYPE, TYPE_IMAGE);
        intent.putExtra(PARAM_IMAGE, imageFile);
        context.startActivity(intent);
    }

    private void share() {
        Bundle params = new Bundle();
        switch (mType) {
            case TYPE_LINK:
                // Link share: the title, summary, target URL and local image path all go to QQ.
                params.putInt("req_type", 1);
                params.putString("title", mShareTitle);
                params.putString("summary", mShareDesc);
                params.putString("targetUrl", mShareLink);
                params.putString("imageLocalUrl", mShareImage);
                params.putInt("cflag", 2);
                mTencent.shareToQQ(this, params, mQQShareListener);
                break;

            case TYPE_IMAGE:
                // Image share sends only the local image path.
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", mShareImage);
                params.putInt("cflag", 2);
                mTencent.shareToQQ(this, params, mQQShareListener);
                break;
            default:
                break;
        }
        // Set even for an unknown type, so a later onResume still closes the screen.
        mIsNeedBack = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns off the open animation; finish does the same for closing.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_transparent);
        // Looked up before share runs; the cast assumes platform 3 holds a Tencent instance.
        mTencent = (Tencent) LuaSdkManager.getInstance().getShare().getPlatform(3).getApi();
        // 接受参数
        mShareTitle = getIntent().getStringExtra(PARAM_TITLE);
        mShareDesc = getIntent().getStringExtra(PARAM_DESC);
        mShareLink = getIntent().getStringExtra(PARAM_LINK);
        mShareImage = getIntent().getStringExtra(PARAM_IMAGE);
        mType = getIntent().getIntExtra(PARAM_TYPE, 0);
        mQQShareListener = new IUiListener() {
            // Read once, when onCreate builds the listener, so a listener registered on platform 3
            // after that point is not seen.
            ResultCallback callback = LuaSdkManager.getInstance().getShare().getPlatform(3).getListener();

            @Override
            public void onComplete(Object o) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                QQShareActivity.this.finish();
            }

            @Override
            public void onError(UiError uiError) {
                // Errors and cancellations both report onFailure(null), and neither passes the
                // UiError on.
                if (callback != null) {
                    callback.onFailure(null);
                }
                QQShareActivity.this.finish();
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFailure(null);
                }
                QQShareActivity.this.finish();
            }
        };
        // Called last, after mTencent and the listener exist, because shareToQQ uses both.
        share();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
