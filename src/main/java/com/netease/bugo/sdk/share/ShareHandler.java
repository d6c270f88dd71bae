/*
 * Contract for one share target: send an image or a link, report availability, hold a result
 * listener and expose its platform API.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;

public interface ShareHandler {
    public void shareImage(Activity context, String imagePath);
    public void shareLink(Activity context, String title, String text, String linkUrl, String imagePath);
    public void setListener(ResultCallback listener);
    public boolean isAvailable();
    public ResultCallback getListener();
    public Object getApi();
}
