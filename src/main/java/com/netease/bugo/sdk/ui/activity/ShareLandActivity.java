/*
 * Gives ShareDialogActivity its layout, ddl_activity_share_land, through the getLayoutId override.
 */
package com.netease.bugo.sdk.ui.activity;

import com.netease.bugo.sdk.R;

public class ShareLandActivity extends ShareDialogActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.ddl_activity_share_land;
    }
}
