package com.netease.bugo.sdk.ui;

/**
 * A view that the UI registry keeps under its vid, so Lua can act on it by tag.
 */
public interface ActivityListener {
    int getViewType();

    void handleAction(String key);

    /**
     * Also carries events: UI.sendViewEvent passes the event name as key.
     */
    void setViewProperty(String key, String value);

    void hideView();

    void closeView();

    void releaseView();
}
