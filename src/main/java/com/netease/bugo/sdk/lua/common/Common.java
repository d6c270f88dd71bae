/*
 * Exposes device services to Lua scripts as methods that each return an Object array: a status
 * code first (0 on success, negative on failure), then an error message or null, then any results.
 * Clipboard copy and paste, asset lookup, permission checks, the store page and process exit run
 * synchronously against the context held by BugoSDK. delayAsync and requestPermissionAsync return
 * at once and later invoke the Lua callback through LuaSdkManager. The push token and start info
 * are stored by their setters and read back only by their getters, so both report null until a
 * setter has run. One private helper maps permission types to Android permission names for both
 * the check and the request.
 */
package com.netease.bugo.sdk.lua.common;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.IBugoService;
import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.netease.bugo.sdk.ui.toast.TipToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

public class Common implements ICommon {

    private static final String GAME_CONTAINER = "gameContainer";
    private static final String DEVICE_CONTAINER = "deviceContainer";
    private static final String ROOT_FILE_PATH = "bugoData";
    private static final int SIZE = 4096;
    /**
     * Set only by setPushToken; while null or empty, getPushToken returns a null third element.
     */
    private String mPushToken;
    private String mStartInfo;

    @Override
    public Object[] copyText(String text) {
        // Null and empty text both fail with -101 before the clipboard is touched.
        if (TextUtils.isEmpty(text)) {
            return new Object[]{ -101, "text is empty"};
        }
        ClipboardManager clipboardManager = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label, so only the text itself is stored.
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clipData);
        return new Object[]{ 0 , null};
    }

    @Override
    public Object[] delayAsync(final LuaObject callback, final Object ctx, long delayMillis) {
        // Observable.timer waits on RxJava's computation scheduler and observeOn moves the
        // emission to the Android main thread, so the Lua callback runs there; this method returns
        // status 0 before the callback fires.
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // The callback receives only the ctx it was registered with and no argument
                    // values.
                    LuaSdkManager.getInstance().callLuaObject(callback, ctx, null);
                }
            });
        return new Object[]{ 0 , null};
    }

    @Override
    public Object[] getPushToken() {
        // An empty token is reported the same way as a missing one: status 0 with a null third
        // element.
        if (TextUtils.isEmpty(mPushToken)) {
            return new Object[]{ 0, null,null};
        }
        return new Object[]{ 0, null,mPushToken};
    }


    @Override
    public Object[] getStartInfo() {
        if (TextUtils.isEmpty(mStartInfo)) {
            return new Object[]{ 0, null,null};
        }
        return new Object[]{ 0, null,mStartInfo};
    }

    @Override
    public Object[] isPermissionGranted(int type) {
        // An unknown type maps to an empty array, which isAllPermissionsGranted treats as all
        // granted, so the third element is true.
        String[] permissions = type2Permissions(type);
        final Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            return new Object[]{ 0, null, isAllPermissionsGranted(permissions, context)};
        }
        return new Object[]{ -101, "no context existed"};
    }

    @Override
    public Object[] pasteText() {
        ClipboardManager clipboardManager = (ClipboardManager) BugoSDK.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only the first clip item is read, and coerceToText turns a URI or intent item into text.
        // With no clip the text is empty, which is reported as a null third element.
        final String text =  clipData != null ? clipData.getItemAt(0).coerceToText(BugoSDK.getInstance().getContext()).toString() : "";
        if (TextUtils.isEmpty(text)) {
            return new Object[]{ 0, null,null};
        }
        return new Object[]{ 0, null,text};
    }

    @Override
    public Object[] rate(String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + BugoSDK.getInstance().getContext().getPackageName()));
        // The SDK's context is the service, not an activity, so the market page needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles market URIs; a toast is then
        // shown instead, because startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            BugoSDK.getInstance().getContext().startActivity(intent);
        } else {
            TipToast.makeText(BugoSDK.getInstance().getContext(),"哎呀，您的设备上没有应用市场呢", Toast.LENGTH_SHORT).show(1);
        }
        return new Object[]{ 0, null};
    }

    @Override
    public Object[] reportError(String errorString) {
        // The status is 0 whatever the upload does.
        LuaSdkManager.uploadOtherError(errorString);
        return new Object[]{ 0, null};
    }

    @Override
    public Object[] requestPermissionAsync(final LuaObject callback, final Object ctx, String permissionReason, int type, boolean dialog) {
        // The current activity is preferred as the context for the permission screen, with the SDK
        // context as the fallback.
        Context context = BugoSDK.getInstance().getCurrentActivity();
        if (context == null) {
            context = BugoSDK.getInstance().getContext();
        }
        if (context != null) {
            String[] permissions = type2Permissions(type);
            String title = null;
            // This switch picks the dialog title and clears the list for any type outside 1 to 4.
            // Type 0 maps to four permissions in type2Permissions but is cleared here, so it
            // reaches the granted branch without prompting.
            switch (type) {
                case 1:
                    title = "开启权限";
                    break;
                case 2:
                    title = "开启存储权限";
                    break;
                case 3:
                    title = "开启网络权限";
                    break;
                case 4:
                    title = "开启定位权限";
                    break;
                default:
                    // 其余类型不申请任何权限
                    permissions = new String[0];
                    break;
            }
            // When every permission is already granted, including when the list is empty, the
            // callback gets {0} at once and no activity starts. Otherwise
            // TransRequestPermissionsActivity receives the callback wrapped in
            // LuaSdkManager.LuaCallback, along with the reason, title and dialog flag.
            if(!isAllPermissionsGranted(permissions, context)){
                Log.e("Permission","申请权限 打开Activity" + type);
                TransRequestPermissionsActivity.start(context,new LuaSdkManager.LuaCallback(ctx, callback),permissions,permissionReason,title,dialog);
            } else {
                Log.e("Permission","申请权限" + type);
                // 成功响应 没有Permission参数 权限已通过
                LuaSdkManager.getInstance().callLuaObject(callback, ctx,new Object[]{0});
            }
            // Status 0 here only means the request was handled. The grant result reaches Lua
            // through the callback.
            return new Object[]{ 0 , null};
        } else {
            return new Object[]{ -101, "no activity existed"};
        }
    }


    @Override
    public Object[] resourceIsExist(String resourcePath) {
        try {
            AssetManager am = BugoSDK.getInstance().getContext().getAssets();
            // Any exception, such as a missing asset, is reported as false with status 0.
            am.open(resourcePath).close();
        }catch (Exception e){
            return new Object[]{ 0, null, false};
        }
        return new Object[]{0, null, true};
    }

    @Override
    public Object[] shutdown() {
        try {
            // The remote service is told about the shutdown first. A RemoteException is printed,
            // and the exit still follows.
            IBugoService bugoService = LuaSdkManager.getInstance().getInitListener();
            if(bugoService != null){
                bugoService.notifyShutdown();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // System.exit ends the process and does not return normally, so the return below is not
        // reached.
        System.exit(0);
        return new Object[]{ 0 , null};
    }

    /**
     * 把 lua 传入的权限类型转换为 Android 权限列表
     */
    private String[] type2Permissions(int type) {
        // Type 0 combines the phone-state, both storage and internet permissions. Location appears
        // only in type 4.
        String[] permissions;
        switch (type) {
            case 1:
                permissions = new String[] { Manifest.permission.READ_PHONE_STATE};
                break;
            case 2:
                permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case 3:
                permissions = new String[] { Manifest.permission.INTERNET};
                break;
            case 4:
                permissions = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                break;
            case 0:
                permissions = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET };
                break;
            default:
                // 权限类型错误
                permissions = new String[0];
                break;
        }
        return permissions;
    }
    /**
     * 判断权限是否全部获得
     */
    private boolean isAllPermissionsGranted(String[] permissions, Context context){
        // Returns false at the first permission that is not granted. An empty array skips the loop
        // and yields true.
        for (int i = 0; i < permissions.length; i++)
        {
            if (ContextCompat.checkSelfPermission(context,permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    public void setPushToken(String pushToken){
        this.mPushToken = pushToken;
    }

    public void setStartInfo(String startInfo){
        this.mStartInfo = startInfo;
    }
}
