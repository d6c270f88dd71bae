/*
 * Keeps this web dialog activity in portrait: it reports portrait as required and requests
 * portrait only when the current configuration differs.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

public class WebDialogSYSPortActivity extends OrientationActivity {

    @Override
    public int getRequiredOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void resetOrientation() {
        if(getResources().getConfiguration().orientation!= Configuration.ORIENTATION_PORTRAIT){
            Log.e("orientation", "重置屏幕方向");

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
