/*
 * Exposes app-distribution services to Lua: checking and launching installed packages, querying
 * downloads, opening the system downloads screen and routing the user to a store for a missing
 * game. Each method returns an Object array of status code, error message and results. openApp is
 * the main path: it launches an installed package; otherwise it checks the network and parses the
 * channel JSON. Then, by the channel_status flag, the SDK channel and RomUtil's device checks, it
 * opens a market, a deep link or a wap link, shows a tip, or enqueues a download through
 * downloadApk. isChannelLink evaluates the same flag, channel and device checks to return a
 * boolean without opening anything. Downloads and market jumps are reported through
 * LuaSdkManager.dispatchEvent.
 */
package com.netease.bugo.sdk.lua.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.util.LuaConverter;
import com.netease.bugo.sdk.util.NetworkUtil;
import com.netease.bugo.sdk.util.PackageUtil;
import com.netease.bugo.sdk.util.RomUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class CommonAndroid implements ICommonAndroid {

    private static final String GAME_CONTAINER = "gameContainer";
    private static final String DEVICE_CONTAINER = "deviceContainer";
    private static final String ROOT_FILE_PATH = "bugoData";
    private static final int SIZE = 4096;

    @Override
    public Object[] channelUpdate() {
        try {
            // The channel component is asked over a remote call to run its update check. A
            // RemoteException is printed and turned into status -1 with a message.
            LuaSdkManager.getInstance().getPointConfig().callChannel("checkUpdate",null,null);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{ -1 , "远程调用失败" };
        }
        return new Object[]{ 0 , null};
    }


    @Override
    public Object[] downloadStatus(long downloadId) {
        // With a record, the array holds true and then the status, reason, bytes so far, total
        // size and local URI from DownloadHelper. Without one, it holds only false after the
        // status and message.
        DownloadHelper.DownloadInfo info = DownloadHelper.getInstance().queryInfo(downloadId);
        if(info != null){
            return new Object[]{0, null, true, info.status, info.reason, info.bytesSoFar, info.totalSize, info.localUri};
        }
        return new Object[]{0, null, false};
    }

    @Override
    public Object[] getinstalledPackagesAsync(final LuaObject callback, final Object ctx) {
        // The package list is read on the io scheduler, off the main thread. The Lua callback then
        // runs on the main thread, with the names converted to a table in the callback's own Lua
        // state.
        Observable.create(new ObservableOnSubscribe<ArrayList<String>>(){

            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> emitter) throws Exception {
                emitter.onNext(PackageUtil.getInstalledPackages(BugoSDK.getInstance().getContext()));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<String>>(){

            @Override
            public void accept(ArrayList<String> packageNames) throws Exception {
                LuaSdkManager.getInstance().callLuaObject(callback, ctx, new Object[]{LuaConverter.toLuaTable(callback.getLuaState(), packageNames)});
            }
        });
        // Returns status 0 right away, before the package list is ready.
        return new Object[]{ 0 , null};
    }

    @Override
    public Object[] isChannelLink(String channelInfoString) {
        String deeplink = null, waplink = null;
        int linkType = 0;
        // Missing keys keep null and 0, and a parse error is printed and leaves the defaults.
        // Malformed JSON therefore behaves like a channel_status other than 1.
        try {
            JSONObject channelInfoNative = new JSONObject(channelInfoString);
            if (channelInfoNative.has("deep_link")) {
                deeplink = channelInfoNative.getString("deep_link");
            }
            if (channelInfoNative.has("wap_link")) {
                waplink = channelInfoNative.getString("wap_link");
            }
            if (channelInfoNative.has("channel_status")) {
                linkType = channelInfoNative.getInt("channel_status");
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        // Without an active channel link (flag not 1), the answer comes only from the SDK channel
        // and the first two device checks, with no store lookup and no context needed.
        if(linkType != 1){
            if("readboy".equals(BugoSDK.getInstance().getChannel())){
                return new Object[]{ 0, null, true};
            }
            if(RomUtil.isHuawei()){
                return new Object[]{ 0, null, true};
            } else if (RomUtil.isMeizu()){
                return new Object[]{ 0, null, true};
            } else {
                return new Object[]{ 0, null, false};
            }
        } else {
            final Context context = BugoSDK.getInstance().getContext();
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                // With an active link, the named channel and the last three device checks answer
                // by whether their store package has a launch intent. The first two device checks
                // answer true outright.
                if("readboy".equals(BugoSDK.getInstance().getChannel())){
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("cn.dream.android.appstore");
                    return new Object[]{0, null, launchIntent != null};
                }
                // huawei
                if(RomUtil.isHuawei()) {
                    return new Object[]{ 0, null, true};
                }
                if(RomUtil.isMeizu()){
                    return new Object[]{ 0, null, true};
                }
                // xiaomi
                if(RomUtil.isXiaomi()) {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.xiaomi.market");
                    return new Object[]{0, null, launchIntent != null};
                }
                // vivo
                if(RomUtil.isVivo()) {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.bbk.appstore");
                    return new Object[]{ 0, null, launchIntent != null};
                }
                // oppo
                if(RomUtil.isOppo()) {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage("com.oppo.market");
                    return new Object[]{0, null, launchIntent != null};
                }
            } else {
                // A missing context is reported only on this branch, because the other branch
                // never reads a context.
                return new Object[]{ -101, "no context existed", false};
            }
        }
        // A device that matches none of the checks falls through to false.
        return new Object[]{ 0, null, false};
    }

    @Override
    public Object[] isPackageInstalled(String packageName) {
        // Null and empty names fail with -1 before PackageUtil is called.
        if (TextUtils.isEmpty(packageName)) {
            return new Object[]{ -1, "empty package name"};
        }

        final Context context = BugoSDK.getInstance().getContext();
        return new Object[]{0, null, PackageUtil.isInstalled(context, packageName)};
    }

    @Override
    public Object[] openApp(String cpId, String pkgName, String downloadUrl, String iconUrl, String channelInfoString) {
        Log.e("lua","openGame for android");

        final Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            // 1. 如果包名对应的游戏存在，直接启动。
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity. NEW_TASK is added because the SDK context need not be an
            // activity.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
                return new Object[]{0, null, 0};
            }

            // 2. 网络判断
            if (NetworkUtil.getNetworkType(context) == 0) {
                // A network type of 0 from NetworkUtil stops the flow with a tip before any store
                // or download is tried, and the third element is 0.
                LuaSdkManager.getInstance().getUI().showTip("当前网络异常，请检查后重试", null, 2);
                return new Object[]{0, null, 0};
            }

            // 3. 包名不存在，解析渠道信息
            String deepLink = null;
            // These stay null and 0 when a key is absent or parsing fails, which sends a malformed
            // channelInfoString down the non-1 branch below.
            String waplink = null;
            int channelStatus = 0;
            try{
                JSONObject channelInfoNative = new JSONObject(channelInfoString);
                if (channelInfoNative.has("deep_link")) {
                    deepLink = channelInfoNative.getString("deep_link");
                } else {
                    deepLink = null;
                }
                if (channelInfoNative.has("wap_link")) {
                    waplink = channelInfoNative.getString("wap_link");
                } else {
                    waplink = null;
                }
                if (channelInfoNative.has("channel_status")) {
                    channelStatus = channelInfoNative.getInt("channel_status");
                } else {
                    channelStatus = 0;
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }

            Log.v("openGame","deeplink:" + deepLink);
            Log.v("openGame","waplink:" + waplink);
            Log.v("openGame","channel_status:" + channelStatus);
            // Without an active link, no store is tried. The named channel, the first device
            // check, the second device check or an empty download URL each end in a tip, and only
            // otherwise is the APK downloaded.
            if (channelStatus != 1) {
                if("readboy".equals(BugoSDK.getInstance().getChannel())){
                    LuaSdkManager.getInstance().getUI().showTip("敬请期待", null, 2);
                    return new Object[]{0, null, 0};
                }
                if(RomUtil.isHuawei()) {
                    LuaSdkManager.getInstance().getUI().showTip("华为市场审核中，敬请期待", null, 2);
                    return new Object[]{0, null, 0};
                }
                if(RomUtil.isMeizu() || TextUtils.isEmpty(downloadUrl)){
                    LuaSdkManager.getInstance().getUI().showTip("敬请期待", null, 2);
                    return new Object[]{0, null, 0};
                }
                // 走下载逻辑
                long downLoadId = downloadApk(context, cpId, pkgName, downloadUrl, iconUrl);
                // Here the third element is the download id rather than 0, so Lua can poll it
                // through downloadStatus.
                return new Object[]{0, null, downLoadId};
            }

            // With an active link, the named channel goes to its own market through
            // PackageUtil.openChannelMarket and shows a tip only when that returns false.
            if("readboy".equals(BugoSDK.getInstance().getChannel())){
                if(!PackageUtil.openChannelMarket(context, cpId, pkgName)){
                    LuaSdkManager.getInstance().getUI().showTip("敬请期待", null, 2);
                }
                return new Object[]{0, null, 0};
            }
            if(RomUtil.isHuawei()) {
                // 华为：只走跳转链接
                if (!TextUtils.isEmpty(deepLink) && !TextUtils.isEmpty(waplink)) {
                    // Both links must be non-empty, because openDeepLink starts the wap link
                    // whenever no activity resolves the deep link.
                    openDeepLink(context,cpId,deepLink,waplink);
                } else {
                    LuaSdkManager.getInstance().getUI().showTip("华为市场审核中，敬请期待", null, 2);
                }
                return new Object[]{0, null, 0};
            } else if(RomUtil.isMeizu()) {
                // On this device check, a failed market open only shows a tip and never falls back
                // to a download.
                if(PackageUtil.openMarket(context, cpId, pkgName, true)){
                    return new Object[]{0, null, 0};
                }
                LuaSdkManager.getInstance().getUI().showTip("敬请期待", null, 2);
                return new Object[]{0, null, 0};
            } else {
                /**
                 * 其他市场逻辑：
                 * 1. 先尝试打开应用市场
                 * 2. 打开失败且有下载地址 直接下载
                 * 3. 否则提示等待
                 */
                if(!PackageUtil.openMarket(context, cpId, pkgName, false)){
                    if(!TextUtils.isEmpty(downloadUrl)){
                        long downLoadId = downloadApk(context, cpId, pkgName, downloadUrl, iconUrl);
                        return new Object[]{0, null, downLoadId};
                    }
                    LuaSdkManager.getInstance().getUI().showTip("敬请期待", null, 2);
                }
                // A third element of 0 covers both an opened market and a tip. Only a started or
                // reused download returns an id.
                return new Object[]{0, null, 0};
            }
        } else {
            return new Object[]{ -101, "no context existed"};
        }

    }



    @Override
    public Object[] viewDownloads() {
        final Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            // resolveActivity guards devices with no downloads screen, which get a tip instead.
            // NEW_TASK is added only when the context is not an activity.
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                LuaSdkManager.getInstance().getUI().showTip("呀，跳转失败了！", null, 2);
            }
            return new Object[]{ 0 , null};
        } else {
            return new Object[]{ -101, "no context existed"};
        }

    }

    private long downloadApk(Context context, String cpId, String pkgName, String downloadUrl, String iconUrl){
        Log.v("openGame","downloadApk");
        // 已有同一地址的下载任务时直接返回其 id
        long downLoadId = DownloadHelper.getInstance().findActiveId(downloadUrl);

        // A non-zero id means a download for the same URL is already active. Calling again returns
        // that id without enqueueing a second task or dispatching another download_log.
        if(downLoadId != 0){
            return downLoadId;
        }

        // The download_log event below is dispatched only for newly enqueued downloads, with the
        // cpId, package name, icon URL and download URL in that order.
        downLoadId = DownloadHelper.getInstance().enqueueDownload(context, downloadUrl, pkgName);
        /** 上报参数：cpId、包名、Icon url、下载url*/

        LuaSdkManager.getInstance().dispatchEvent("download_log", new Object[]{cpId, pkgName, iconUrl, downloadUrl});
        Log.v("openGame","download_id=" + downLoadId);
        return downLoadId;
    }

    private boolean openDeepLink(Context context, String cpId, String deepLink, String wapLink){
        /**
         * 跳转流程：跳转规则、上报市场。
         */
        Log.v("openGame","openDeepLink");
        // The deep link is tried first. If nothing resolves it, the same intent is reused with its
        // data replaced by the wap link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        if(intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null){
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            /** 上报模块信息 */
            LuaSdkManager.getInstance().dispatchEvent("market_log", new Object[]{cpId});
            return true;
        } else {
            // 跳转规则无效时，改用 wap 链接
            intent.setData(Uri.parse(wapLink));
            // Both paths dispatch market_log with the cpId and return true, so the caller in
            // openApp sees the same result either way.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            /** 上报模块信息 */
            LuaSdkManager.getInstance().dispatchEvent("market_log", new Object[]{cpId});
            return true;
        }
    }
}
