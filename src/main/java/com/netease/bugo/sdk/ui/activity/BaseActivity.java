package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;

/**
 * Base of the SDK's own screens; BugoSDK counts a started one as the SDK being in front.
 */
public class BaseActivity extends Activity {
}
