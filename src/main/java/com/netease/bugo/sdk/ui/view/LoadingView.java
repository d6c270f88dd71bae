/*
 * Builds a vertical, centred column holding a ProgressBar and a message TextView. The column is
 * padded 20dp on every side, and the text is coloured and styled by TextStyler. The message starts
 * empty; setMessage sets its text and visibility together.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.TextStyler;
import com.netease.bugo.sdk.util.DeviceUtil;

/**
 * Spinner with an optional message under it, on the dialogs' background.
 */
public class LoadingView extends LinearLayout {
    private TextView messageView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.ddl_dialog_bg);
        int padding = DeviceUtil.dp2px(context, 20);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(getResources().getColor(R.color.ddlColorText));
        TextStyler.getInstance().applyStyle(messageView);
        addView(messageView);
    }

    /**
     * Null or empty text hides the message with GONE, which frees its space so the spinner stays
     * centred alone.
     */
    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
