package com.netease.bugo.sdk.ui.activity;

/**
 * Landscape update dialog; the manifest fixes its orientation.
 */
public class UpdateLandActivity extends UpdateDialogActivity {
}
