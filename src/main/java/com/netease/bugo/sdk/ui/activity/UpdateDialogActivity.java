/*
 * Shows an app update prompt to a Lua caller, then opens an app market or downloads the update
 * with DownloadManager while the button shows progress. startUpdate turns a JSON config into
 * Intent extras, picks the activity class from the SDK screen direction and parks the Lua callback
 * under an id. The button leads to onDownloadClicked, which may hand off to a market or calls
 * startDownload; that enqueues one download and starts a 250 ms timer calling refreshProgress. A
 * nonzero downloadId blocks a second enqueue, and the timer is disposed on success, failure, a
 * zero id or destroy.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.ui.TextStyler;
import com.netease.bugo.sdk.ui.view.ScrollViewEx;
import com.netease.bugo.sdk.util.DeviceUtil;
import com.netease.bugo.sdk.util.PackageUtil;
import com.netease.bugo.sdk.util.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

/**
 * APP更新对话框
 */
public class UpdateDialogActivity extends BaseActivity {
    private String url;
    private String text;
    private TextView titleView;
    private View maskView;
    private ScrollViewEx scrollView;
    /**
     * Becomes true once onGlobalLayout has clamped the text area to its height limit.
     */
    private boolean overflowing = false;

    private LuaSdkManager.LuaCallback callback;
    private ImageView progressView;
    private ClipDrawable progressDrawable;
    private TextView buttonTextView;
    private ImageView idleBgView;
    // 是否渠道链接
    private boolean channelEnabled = false;

    private String appId;
    // 是否强制更新
    private boolean forceUpdate = false;
    private View closeButton;

    /**
     * Polling subscription from startDownload; null until the first download starts.
     */
    private Disposable progressSubscription;

    /**
     * Does nothing when no timer was subscribed or it is already disposed, so it can be called
     * before resubscribing, when a download ends and in onDestroy.
     */
    private void disposeTimer() {
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }
    }

    /**
     * Reads config keys text, url, isForce, app_id and is_channel_link; missing keys or a null
     * config keep the empty or false defaults.
     */
    public static void startUpdate(Context context, LuaObject func, Object obj, String version, String configInfo){
        String text = "";
        String url = "";
        String appId = "";
        boolean isForcedUpdate = false;
        boolean isChannelLink = false;
        if (configInfo != null){
            try {
                JSONObject configJsonObject = new JSONObject(configInfo);

                text = configJsonObject.has("text") ? configJsonObject.getString("text") : "";
                url = configJsonObject.has("url") ? configJsonObject.getString("url") : "";
                // Keys are read in order, so a bad value keeps the earlier ones:
                // {"text":"x","url":"u","isForce":"maybe"} throws here, keeping text and url while
                // app id stays empty and channel links off.
                isForcedUpdate=configJsonObject.has("isForce")?configJsonObject.getBoolean("isForce"):false;

                appId = configJsonObject.has("app_id") ? configJsonObject.getString("app_id") : "";
                isChannelLink = configJsonObject.has("is_channel_link") && configJsonObject.getBoolean("is_channel_link");
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }

        Intent intent;
        // Direction 0 chooses the landscape class; any other value chooses the portrait one.
        if (BugoSDK.getInstance().getScreenDirection() == 0) {
            intent = new Intent(context, UpdateLandActivity.class);
        } else {
            intent = new Intent(context, UpdatePortActivity.class);
        }
        // An Activity context can start the dialog in its own task; any other context needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_vid", version);
        intent.putExtra("param_text", text);
        intent.putExtra("param_url", url);
        intent.putExtra("param_force", isForcedUpdate);
        intent.putExtra("param_appid", appId);
        intent.putExtra("param_channel", isChannelLink);
        // Only the id of the callback kept in LuaSdkManager travels as param_cb, and onCreate
        // removes the callback by that id.
        LuaSdkManager.LuaCallback callback = new LuaSdkManager.LuaCallback(obj, func);
        String id = LuaSdkManager.getInstance().putPendingObject(callback);
        intent.putExtra("param_cb", id);
        context.startActivity(intent);
    }
    /**
     * Keeps the old entry point callable: it only logs an error, shows nothing and never calls
     * func back.
     */
    public static void startLegacyUpdate(Context context, LuaObject func, Object obj, String version, String title, String content, boolean ignore) {
        Log.e("update", "旧版本函数，已废弃");
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation, matching the call in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        disposeTimer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For a forced update, back press does nothing, so the dialog cannot be dismissed and the
        // callback is not invoked. Otherwise the caller gets false once and the dialog finishes.
        if(!forceUpdate){
            if(callback != null){
                callback.invoke(new Object[]{false});
                callback = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        text = getIntent().getStringExtra("param_text");
        forceUpdate = getIntent().getBooleanExtra("param_force", false);
        url = getIntent().getStringExtra("param_url");
        String id = getIntent().getStringExtra("param_cb");
        // Back press and the close button report through this callback.
        callback = (LuaSdkManager.LuaCallback) LuaSdkManager.getInstance().removePendingObject(id);
        channelEnabled = getIntent().getBooleanExtra("param_channel", false);
        appId = getIntent().getStringExtra("param_appid");

        setContentView(R.layout.ddl_activity_update);
        titleView = (TextView) findViewById(R.id.ddl_update_text);
        titleView.setText(text);
        maskView = findViewById(R.id.ddl_update_mask);
        scrollView = (ScrollViewEx) findViewById(R.id.ddl_update_wrapper);
        // Runs after layout passes: once the text area is taller than 144 dp on a tablet or 96 dp
        // otherwise, it is clamped to that height, the mask is shown and the listener removes
        // itself. If dp2px gives 192 px for 96 dp and the text measures 300 px, the view becomes
        // 192 px tall and scrolls. Text that fits leaves the listener attached.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int limitDp = DeviceUtil.isTablet(UpdateDialogActivity.this) ?  144 : 96;
                if (scrollView.getHeight() > DeviceUtil.dp2px(UpdateDialogActivity.this, limitDp)) {
                    ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
                    lp.height = DeviceUtil.dp2px(UpdateDialogActivity.this, limitDp);
                    scrollView.setLayoutParams(lp);
                    maskView.setVisibility(View.VISIBLE);
                    overflowing = true;
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The scroll listener is attached only after clamping, so text that fits never
                    // toggles the mask.
                    scrollView.setScrollViewListener(new ScrollViewEx.ScrollListener() {
                        @Override
                        public void onScrollChanged(int x, int y, int oldX, int oldY) {
                            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                            Log.e("air", "getScrollY=" + scrollView.getScrollY());
                            Log.e("air", "getBottom=" + (view.getBottom() - scrollView.getHeight()));
                            // The last child's bottom minus the viewport height is the largest
                            // scroll offset, and the mask hides within 10 px of it: with bottom
                            // 500 and height 192 the end is 308, so scrollY 300 hides the mask and
                            // 290 shows it.
                            if (Math.abs(scrollView.getScrollY() - (view.getBottom() - scrollView.getHeight())) < 10) {
                                maskView.setVisibility(View.INVISIBLE);
                            } else {
                                maskView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
        View updateButton = findViewById(R.id.ddl_update_btn);
        progressView = (ImageView) findViewById(R.id.ddl_update_btn_bg);
        idleBgView = (ImageView) findViewById(R.id.ddl_btn_bg);
        // The progress image's drawable must be a ClipDrawable for this cast; level 10000 shows it
        // unclipped, and refreshProgress lowers the level to show progress.
        progressDrawable = (ClipDrawable) progressView.getDrawable();
        progressDrawable.setLevel(10000);
        buttonTextView = (TextView) findViewById(R.id.ddl_update_btn_txt);
        TextStyler.getInstance().applyStyle(buttonTextView);
        buttonTextView.setText("立即更新");
        // The progress image stays hidden and the idle background shows until refreshProgress sees
        // a download status.
        progressView.setVisibility(View.INVISIBLE);
        idleBgView.setVisibility(View.VISIBLE);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });
        closeButton = findViewById(R.id.dialog_close_btn);
        // A forced update hides the close button, leaving only the update button.
        if (forceUpdate){
            closeButton.setVisibility(View.GONE);
        }else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Each onCreate logs a statistics event with an empty extra object; a JSONException only
        // prints, and the partly filled object is still sent.
        JSONObject action_info = new JSONObject();
        try {
            action_info.put("name", "other_updateApp_pop");
            action_info.put("extra", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String actionData = action_info.toString();
       LuaSdkManager.getInstance().dispatchEvent("/g/statistics", new Object[]{"other_updateApp_pop", actionData});
    }

    private void startDownload(String url){
        // A nonzero id means a download from this dialog is pending, running, paused or finished,
        // so repeat clicks neither enqueue again nor restart the timer; refreshProgress resets the
        // id after a failure so the next click retries.
        if (downloadId == 0) {
            downloadId = DownloadHelper.getInstance().enqueueDownload(this, url, "更新");
            // Disposing first keeps at most one polling timer alive.
            disposeTimer();
            // interval ticks off the main thread; observeOn moves each refreshProgress call onto
            // the main thread, where the views may be touched.
            progressSubscription = Observable.interval(250, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            refreshProgress();
                        }
                    });
            Log.v("update", ScreenUtils.getScreenInfo(this));
            // The download event carries the app id, package name, screen info and the url field.
            LuaSdkManager.getInstance().dispatchEvent("download_log", new Object[]{appId, getPackageName(), ScreenUtils.getScreenInfo(this), this.url});
        }
    }

    //更新按钮点击
    private void onDownloadClicked() {
        // Logs the click with the app id before deciding how to update.
        JSONObject action_info = new JSONObject();
        try {
            action_info.put("event", "download_click");
            JSONObject extra = new JSONObject();
            extra.put("game_id", appId);
            action_info.put("extra", extra);
            action_info.put("current_page", "other_updateApp_pop");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String actionData = action_info.toString();
        LuaSdkManager.getInstance().dispatchEvent("/g/action_log", new Object[]{"other_updateApp_pop", actionData});
        // With channel links on, the SDK channel string chooses the market call: one named channel
        // uses openChannelMarket, another openMarket with true, and any other openMarket with
        // false. A true result means the market took over and no download starts; false falls
        // through to startDownload.
        if(channelEnabled){
            Log.v("channel", BugoSDK.getInstance().getChannel());
            if(BugoSDK.getInstance().getChannel().equals("readboy")){
                if(PackageUtil.openChannelMarket(BugoSDK.getInstance().getContext(), appId, getPackageName())){
                    return;
                }
            }else if (BugoSDK.getInstance().getChannel().equals("bbk")) {
                if (PackageUtil.openMarket(BugoSDK.getInstance().getContext(), appId, getPackageName(), true)) {
                    return;
                }
            }else {
                if (PackageUtil.openMarket(BugoSDK.getInstance().getContext(), appId, getPackageName(), false)) {
                    return;
                }
            }
        }
        startDownload(url);
    }

    /**
     * 0 means no download is tracked; it is set from enqueueDownload and reset to 0 only after a
     * failure.
     */
    private long downloadId = 0;
    private void refreshProgress(){
        // Stops polling when no download is tracked.
        if(downloadId == 0){
            disposeTimer();
        }else {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = DownloadHelper.getInstance().getDownloadManager().query(query);
            // An empty cursor, as for an id DownloadManager no longer has, leaves the views
            // unchanged; the cursor is closed either way.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long known = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                Log.e("update", "status:" + status + ",进度=" + known + "/" + total);
                switch (status){
                    // Pending shows 0% and swaps the idle background for the progress image.
                    case DownloadManager.STATUS_PENDING:
                        progressDrawable.setLevel(0);
                        buttonTextView.setText("下载中 " + 0 + "%");
                        progressView.setVisibility(View.VISIBLE);
                        idleBgView.setVisibility(View.INVISIBLE);
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        long progressValue = 0;
                        if (total > 0){
                            // Integer division truncates: 512 of 1024 bytes gives 50, and 1023 of
                            // 1024 gives 99. A total of 0 or less, as while the size is unknown,
                            // keeps 0.
                            progressValue = known * 100 / total;
                        }
                        // The level scales to 0–10000, so the same example gives 5000.
                        progressDrawable.setLevel(total > 0 ? (int)(known * 10000 / total) : 0);
                        // Only the running state clears the text view's background.
                        buttonTextView.setBackground(null);
                        buttonTextView.setText("下载中 " + progressValue + "%");
                        progressView.setVisibility(View.VISIBLE);
                        idleBgView.setVisibility(View.INVISIBLE);
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        // Paused uses the same percentage math as running but shows the paused
                        // text.
                        long pausedProgressValue = 0;
                        if (total > 0){
                            pausedProgressValue = known * 100 / total;
                        }
                        progressDrawable.setLevel(total > 0 ? (int)(known * 10000 / total) : 0);
                        buttonTextView.setText("下载暂停 " + pausedProgressValue + "%");
                        progressView.setVisibility(View.VISIBLE);
                        idleBgView.setVisibility(View.INVISIBLE);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Success fills the bar and stops polling but keeps downloadId, so
                        // startDownload will not enqueue again from this dialog.
                        progressDrawable.setLevel(10000);
                        buttonTextView.setText("下载中 100%");
                        progressView.setVisibility(View.VISIBLE);
                        idleBgView.setVisibility(View.INVISIBLE);
                        disposeTimer();
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // Failure restores the idle look, stops polling and clears downloadId, so
                        // the next click enqueues a new download.
                        progressDrawable.setLevel(10000);
                        buttonTextView.setText("下载失败，请点击重试");
                        progressView.setVisibility(View.INVISIBLE);
                        idleBgView.setVisibility(View.VISIBLE);
                        disposeTimer();
                        downloadId = 0;
                        break;
                }
            }
            cursor.close();
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
