/*
 * Shows a share panel to a Lua caller and reports the chosen share target back through a Lua
 * callback. startImageShare and startTextShare read a JSON config and pick the landscape or
 * portrait activity class. They park the callback in LuaSdkManager under an id and send that id,
 * with the share fields, as Intent extras. onCreate takes the callback back out by id, wires one
 * button per platform code 1 to 4, and may auto-click one of them. Back press, shareToPlatform and
 * the handler listener each invoke the callback only while it is set and then null it, so each
 * dialog reports at most once; resultReceived makes the next onResume close the dialog.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.share.ResultCallback;
import com.netease.bugo.sdk.share.ShareHandler;
import com.netease.bugo.sdk.ui.toast.TipToast;
import com.netease.bugo.sdk.provider.SdkProvider;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

/**
 * 分享对话框
 */
public abstract class ShareDialogActivity extends BaseActivity {
    /**
     * Supplies the content layout for onCreate, which must contain every ddl_ view looked up
     * there; a missing one makes findViewById return null and the listener setup throw.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    private String shareTitle;
    private String shareDesc;
    private String shareLink;
    private String shareImage;
    /**
     * 1 shares a link with title, description, link and image, and 2 shares only the image. Any
     * other value, including the default 0 when the extra is absent, makes shareToPlatform share
     * nothing.
     */
    private int shareType = 0;
    private View backgroundView;
    /**
     * Becomes true once a share attempt has been made or answered; onResume then closes the
     * dialog.
     */
    private boolean resultReceived = false;
    private boolean qqShareEnabled = false;

    /**
     * Taken from the pending-object store in onCreate and nulled after its first invoke, so the
     * Lua side is called back once.
     */
    private LuaSdkManager.LuaCallback callback;

    /**
     * Config keys are orientation (0 landscape, any other value portrait), enableQQShare and
     * destination; absent keys or a null config keep the defaults.
     */
    public static void startImageShare(Context context, LuaObject func, Object obj, String path, String configInfo){
        int orientation = 0; // 0表示横屏   1表示竖屏
        boolean isEnableQQShare = false;
        int dest = -1;
        if (configInfo != null){
            try {
                JSONObject configJsonObject=new JSONObject(configInfo);
                // A bad value stops parsing but keeps what was already read:
                // {"orientation":1,"enableQQShare":"yes"} throws at getBoolean, so the portrait
                // class opens with the code 3 button off and destination -1.
                orientation=configJsonObject.has("orientation")?configJsonObject.getInt("orientation"):0;
                isEnableQQShare=configJsonObject.has("enableQQShare")?configJsonObject.getBoolean("enableQQShare"):false;
                dest=configJsonObject.has("destination")?configJsonObject.getInt("destination"):-1;
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }

        Intent intent;
        if (orientation == 0) {
            intent = new Intent(context, ShareLandActivity.class);
        } else {
            intent = new Intent(context, SharePortActivity.class);
        }
        // Type 2 makes shareToPlatform share only the image; title, description and link extras
        // are not set, so onCreate reads them as null.
        intent.putExtra("param_type", 2);
        intent.putExtra("param_qq_share", isEnableQQShare);
        intent.putExtra("param_image", path);
        intent.putExtra("param_dest", dest);
        // Only the id of the stored callback goes into the Intent, and onCreate removes it again
        // with the same id.
        LuaSdkManager.LuaCallback callback = new LuaSdkManager.LuaCallback(obj, func);
        String id = LuaSdkManager.getInstance().putPendingObject(callback);
        intent.putExtra("param_callback", id);
        // NEW_TASK lets this start from a context that is not an Activity, which Android otherwise
        // rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        LuaSdkManager.getInstance().getShare().setEnabled(false);
    }

    /**
     * Same config handling and activity choice as startImageShare, but sends type 1 with title,
     * description, link and image path for a link share.
     */
    public static void startTextShare(Context context, LuaObject func, Object obj, String title, String desc, String link, String path, String configInfo){
        int orientation = 0;   // 0表示横屏,1表示竖屏
        boolean isEnableQQShare = false;
        int dest = -1;
        if (configInfo != null){
            try {
                JSONObject configJsonObject=new JSONObject(configInfo);
                orientation=configJsonObject.has("orientation")?configJsonObject.getInt("orientation"):0;
                isEnableQQShare=configJsonObject.has("enableQQShare")?configJsonObject.getBoolean("enableQQShare"):false;
                dest=configJsonObject.has("destination")?configJsonObject.getInt("destination"):-1;
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }

        Intent intent;
        if(orientation == 0) {
            intent = new Intent(context, ShareLandActivity.class);
        } else {
            intent = new Intent(context, SharePortActivity.class);
        }
        intent.putExtra("param_title", title);
        intent.putExtra("param_desc", desc);
        intent.putExtra("param_link", link);
        intent.putExtra("param_type", 1);
        intent.putExtra("param_qq_share", isEnableQQShare);
        intent.putExtra("param_image", path);
        intent.putExtra("param_dest", dest);
        LuaSdkManager.LuaCallback callback = new LuaSdkManager.LuaCallback(obj, func);
        String id = LuaSdkManager.getInstance().putPendingObject(callback);
        intent.putExtra("param_callback", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        LuaSdkManager.getInstance().getShare().setEnabled(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit animation so the dialog vanishes at once; onCreate does
        // the same for the enter animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Cancel path: reports 0 to Lua only if nothing has been reported yet, then finishes.
        // Background taps and onResume after a share also come through here.
        if(callback != null){
            Log.v("share", "cancel1:" + 0);
            callback.invoke(new Object[]{0});
            callback = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        String id = getIntent().getStringExtra("param_callback");
        // Looks up the callback by the id the launcher stored; this must happen before the dest
        // auto-click below, because shareToPlatform reads the field.
        callback = (LuaSdkManager.LuaCallback) LuaSdkManager.getInstance().removePendingObject(id);

        shareType = getIntent().getIntExtra("param_type", 0);
        shareTitle = getIntent().getStringExtra("param_title");
        shareDesc = getIntent().getStringExtra("param_desc");
        shareLink = getIntent().getStringExtra("param_link");
        shareImage = getIntent().getStringExtra("param_image");
        qqShareEnabled = getIntent().getBooleanExtra("param_qq_share", false);

        backgroundView = findViewById(R.id.ddl_backgroud);
        Log.v("share", "mIsEnableQQShare=" + qqShareEnabled);
        final int dest = getIntent().getIntExtra("param_dest", -1);
        // A clickable panel consumes its own taps, so they do not reach views beneath it such as
        // the background, which cancels the dialog.
        findViewById(R.id.ddl_share_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //面板不响应其自身的点击事件
            }
        });
        final View btnWechatShare = findViewById(R.id.ddl_share_wechat);
        btnWechatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every click; code 1 goes to shareToPlatform only when the SDK API
                // reports the app installed, otherwise a toast is shown and the dialog stays open.
                boolean isInstalled = SdkProvider.getInstance().getApi().isWXAppInstalled();
                if (isInstalled) {
                    shareToPlatform(1);
                } else {
                    TipToast.makeText(ShareDialogActivity.this, "请先安装微信应用", Toast.LENGTH_LONG).show(1);
                }
            }
        });
        final View btnTimelineShare = findViewById(R.id.ddl_share_timeline);
        btnTimelineShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same per-click install check as the button above, but shares with code 2.
                boolean isInstalled = SdkProvider.getInstance().getApi().isWXAppInstalled();
                if (isInstalled) {
                    shareToPlatform(2);
                } else {
                    TipToast.makeText(ShareDialogActivity.this, "请先安装微信应用", Toast.LENGTH_LONG).show(1);
                }
            }
        });
        final View btnQQShare = findViewById(R.id.ddl_share_qq);
        if (qqShareEnabled) {
            btnQQShare.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the button but, unlike GONE, keeps its space in the layout.
            btnQQShare.setVisibility(View.INVISIBLE);
        }
        // Availability for code 3 is read once here, so installing the app while the dialog is
        // open does not change what a click does; codes 1 and 2 check at every click instead.
        final boolean hasQQInstalled = LuaSdkManager.getInstance().getShare().getPlatform(3).isAvailable();
        btnQQShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasQQInstalled) {
                    shareToPlatform(3);
                } else {
                    TipToast.makeText(ShareDialogActivity.this, "请先安装QQ应用", Toast.LENGTH_LONG).show(1);
                }
            }
        });
        final View btnWeiboShare = findViewById(R.id.ddl_share_weibo);
        // Code 4 availability is likewise fixed when the dialog is created.
        final boolean hasWeiboInstalled = LuaSdkManager.getInstance().getShare().getPlatform(4).isAvailable();
        btnWeiboShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasWeiboInstalled) {
                    shareToPlatform(4);
                } else {
                    TipToast.makeText(ShareDialogActivity.this, "请先安装微博应用", Toast.LENGTH_LONG).show(1);
                }
            }
        });
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Auto-selects a target: dest 1 to 4 runs that button's listener, including its install
        // check, even for the invisible code 3 button, since performClick ignores visibility.
        // Values -1, 0 and above 4 leave the panel waiting for the user.
        if(dest > -1){
            switch (dest){
                case 1:
                    btnWechatShare.performClick();
                    break;
                case 2:
                    btnTimelineShare.performClick();
                    break;
                case 3:
                    btnQQShare.performClick();
                    break;
                case 4:
                    btnWeiboShare.performClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by shareToPlatform, so returning from the share target closes the dialog through
        // onBackPressed; the callback is null by then, so no cancel is reported.
        if(resultReceived){
            onBackPressed();
        }
    }

    /**
     * With no handler for the code, nothing is shared, reported or flagged. The listener reports 0
     * on failure and the code on success, but only while the callback is still set.
     */
    private void shareToPlatform(final int platform) {
        final ShareHandler handler = LuaSdkManager.getInstance().getShare().getPlatform(platform);
        if (handler != null) {
            handler.setListener(new ResultCallback() {
                @Override
                public void onFailure(Object[] args) {
                    if (callback != null) {
                        Log.v("share", "cancel:" + 0);
                        callback.invoke(new Object[]{0});
                        callback = null;
                    }
                    resultReceived = true;
                }
                @Override
                public void onSuccess(Object[] args) {
                    if(callback != null){
                        Log.v("share", "return:" + platform);
                        callback.invoke(new Object[]{platform});
                        callback = null;
                    }
                    Log.v("share", "return:" + platform);
                    resultReceived = true;
                }
            });
            // Uses the fields read in onCreate and passes this activity to the handler as its
            // context.
            switch (shareType){
                case 1: {
                    handler.shareLink(this, shareTitle, shareDesc, shareLink, shareImage);
                    break;
                }
                case 2: {
                    handler.shareImage(this, shareImage);
                    break;
                }
            }
            // The Lua callback is invoked with the platform code right after the share call,
            // without waiting for the handler. Because the field is then null, the later onSuccess
            // or onFailure calls only set resultReceived.
            if(callback != null){
                callback.invoke(new Object[]{platform});
                callback = null;
            }
            resultReceived = true;
        }
    }
}
