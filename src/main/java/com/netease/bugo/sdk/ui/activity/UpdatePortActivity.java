package com.netease.bugo.sdk.ui.activity;

/**
 * Portrait update dialog; the manifest fixes its orientation.
 */
public class UpdatePortActivity extends UpdateDialogActivity {
}
