/*
 * Exposes native methods to page JavaScript through @JavascriptInterface and routes page calls to
 * the native side. run moves to the main thread and then either shows the soft keyboard or
 * forwards the event, tagged with the stored vid, to LuaSdkManager. The query methods read state
 * from the attached WebActivity and fall back to fixed values while none is attached. The
 * no-argument constructor and the setters let an instance exist before its activity and view, and
 * isPageShow records whether an activity was attached when the page asked.
 */
package com.netease.bugo.sdk.web;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.ui.activity.WebActivity;
import com.netease.bugo.sdk.util.DebugInfo;
import com.netease.bugo.sdk.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BugoJs {
    private String vid;
    private WebActivity mActivity;
    private View webView;
    /**
     * Both constructors overwrite this from LuaSdkManager's UI, so the initializer value is not
     * what deviceLevel() reports.
     */
    private int deviceLevel = 300;
    /**
     * Set only by isPageShow, and stays false until the page calls it while an activity is
     * attached.
     */
    private boolean isPreloadFinish = false;
    public BugoJs(String vidIn,WebActivity activity,View view){
        vid=vidIn;
        mActivity=activity;
        webView=view;
        deviceLevel = LuaSdkManager.getInstance().getUI().getDeviceLevel();
    }
    /**
     * Leaves vid, activity and view unset for the setters to fill in; until then the
     * activity-dependent methods return their fallback values.
     */
    public BugoJs(){
        deviceLevel = LuaSdkManager.getInstance().getUI().getDeviceLevel();
    }
    public void setVid(String vidIn){
        vid=vidIn;
        Log.v("webview","预载入vid:"+vid);
    }
    public void setActivity(WebActivity activity){
        mActivity=activity;
    }
    public void setWebView(View view){
        webView=view;
    }

    public boolean isPreloadFinish(){
        return isPreloadFinish;
    }
    @JavascriptInterface
    public void run(final String eventName, final String params){
        // Bridge calls arrive off the UI thread, so a 1 ms timer observed on the main thread moves
        // the keyboard call and the Lua dispatch onto it. The method returns at once, so
        // JavaScript gets no result from it.
        Observable.timer(1, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Log.e("webLoad",DebugInfo.getTag()+" send event to lua: "+eventName);
                // the focus event opens the soft keyboard instead of being forwarded
                if("/native/input_focus".equals(eventName)){
                    if(mActivity!=null){
                        InputMethodManager imm =  (InputMethodManager)mActivity.
                                getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // The keyboard is shown for the stored webView even if the page has no
                        // native focus.
                        imm.showSoftInput(webView,InputMethodManager.SHOW_FORCED);
                    }
                }else{
                    Log.v("webview","event:"+eventName+",params:"+params+",vid:"+vid);
                    // Lua receives an array ordered as vid first and the raw params second.
                    LuaSdkManager.getInstance().dispatchEvent(eventName, new String[]{vid,params});
                }
            }
        });
    }
    @JavascriptInterface
    public int sdkOS(){
        // Returns the constant 1 whatever the state of this object.
        return 1;
    }
    @JavascriptInterface
    public int deviceLevel(){
        return deviceLevel;
    }
    @JavascriptInterface
    public int page_orientation(){
        // Returns 0 while no activity is attached, as after the no-argument constructor.
        if(mActivity!=null){
            return mActivity.getOrientation();
        }
        return 0;
    }
    @JavascriptInterface
    public int isTBS(){
        if(mActivity!=null){
            return mActivity.getStyle();
        }else {
            // Returns -1 while no activity is attached.
            return -1;
        }
    }
    // 是否显示,显示返回true
    @JavascriptInterface
    public boolean isPageShow(){
        Log.v("webview","isPageShow:"+(mActivity!=null));
        // Has a side effect: the latest call decides isPreloadFinish, so it goes back to false if
        // the page asks again after the activity is set to null.
        isPreloadFinish=(mActivity!=null);
        return mActivity!=null;
    }

    @JavascriptInterface
    public void saveImageFile(String base64EncodedData, final String func, final String funcError){
        // Without an activity there is nowhere to send a callback, so neither func nor funcError
        // is called.
        if(mActivity==null){
            return;
        }
        if(base64EncodedData==null||base64EncodedData.isEmpty()){
            //respond to javascript
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.respondCallback(funcError, "");
                }
            });
            return;
        }
        // Expects text shaped like header,payload. The part after the first comma, up to any
        // second comma, is Base64-decoded; for example, with "data:image/png;base64,xxxx" only
        // "xxxx" is decoded.
        String[] tmp=base64EncodedData.split(",");
        byte[] data= Base64.decode(tmp[1], Base64.DEFAULT);
        // A random UUID gives each saved image a new file name, with no extension, in FileUtils'
        // writable root.
        String name = UUID.randomUUID().toString();
        final File photo=new File(FileUtils.getDeviceWritableRootPath(),name);
        final String abspath=photo.getAbsolutePath();

        boolean succ=false;
        try (FileOutputStream stream=new FileOutputStream(photo)) {
            stream.write(data);
            succ=true;
        } catch (Exception e) {
            Log.e("web",e.getMessage());
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final boolean success=succ;
        //respond to javascript
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the absolute path goes to func. If the file could not be created or
                // written, an empty string goes to funcError.
                mActivity.respondCallback(success?func:funcError, success?abspath:"");
            }
        });
    }
}
