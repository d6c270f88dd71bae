package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * A short tip: drawn over the activity it is made with, or a system toast when the context is
 * no activity.
 */
public class TipToast {
    private Context context;
    private CharSequence text;
    private int duration;

    private TipToast(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static TipToast makeText(Context context, CharSequence text, int duration) {
        return new TipToast(context, text, duration);
    }

    /**
     * type 2 draws the tip as an error, any other type as a plain tip.
     */
    public void show(int type) {
        // A finishing activity gets the system toast, as its content is going away.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ToastTipView.show((Activity) context, text, duration, type);
        } else {
            // type has no effect here: errors look like plain tips.
            Toast.makeText(context, text, duration).show();
        }
    }
}
