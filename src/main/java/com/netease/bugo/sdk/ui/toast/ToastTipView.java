/*
 * Builds a rounded, centred text tip and lays it over an activity's content frame. show first
 * clears any tips already there, then adds a new one centred in android.R.id.content. It then
 * posts a delayed remove on the tip itself, so the removal runs on the UI thread after 2 or 3.5
 * seconds. clear walks the content children and drops every ToastTipView, which is how only one
 * tip stays on each activity.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The tip view that TipToast lays over an activity's content; it removes itself after its
 * duration, and clear removes it at once.
 */
public class ToastTipView extends TextView {
    private static final int SHORT_MILLIS = 2000;
    private static final int LONG_MILLIS = 3500;

    /**
     * Padding is given in dp and scaled by density: at density 3, 16dp by 10dp becomes 48 by 30
     * pixels.
     */
    private ToastTipView(Activity activity, CharSequence text, int type) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        setPadding(padH, padV, padH, padV);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setText(text);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        // The fill colour is the only thing that type changes.
        background.setColor(type == 2 ? 0xE0C0392B : 0xCC000000);
        setBackground(background);
    }

    /**
     * One tip per activity: a new one replaces the one shown.
     */
    static void show(Activity activity, CharSequence text, int duration, int type) {
        clear(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Without a content frame the tip is dropped silently and no timer is posted.
        if (content == null) {
            return;
        }
        final ToastTipView tip = new ToastTipView(activity, text, type);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        content.addView(tip, params);
        // The timer is posted on the tip itself, and remove checks the parent first, so a tip that
        // clear or a newer show already took off is left alone.
        tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                tip.remove();
            }
        }, duration == Toast.LENGTH_LONG ? LONG_MILLIS : SHORT_MILLIS);
    }

    private void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static void clear(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Walking from the last child to the first keeps the indexes of unvisited children valid
        // while tips are removed.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof ToastTipView) {
                content.removeViewAt(i);
            }
        }
    }
}
