package com.netease.bugo.sdk.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Web page held in one orientation: resetOrientation brings the screen back to it on creation and
 * whenever the configuration changes.
 */
public abstract class OrientationActivity extends WebActivity {

    /**
     * Compared with Configuration.ORIENTATION_PORTRAIT, so it returns a Configuration orientation
     * constant.
     */
    public abstract int getRequiredOrientation();

    protected abstract void resetOrientation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after WebActivity.onCreate has attached the page.
        resetOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetOrientation();
    }

    @Override
    public int getOrientation() {
        // Follows the required orientation, not the current configuration.
        return getRequiredOrientation() == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }
}
