/*
 * Each Lua call returns {code, message}: {0, null} once a screen, dialog or tip has been started,
 * a negative code when it cannot. Views register themselves through addView and removeView;
 * closeView, goBack and sendViewEvent find them by vid and answer {-1, "view not found: vid"} when
 * absent, and every change to the registry refreshes BugoSDK's background status. Pages go through
 * WebActivity or WebViewManager, dialogs through showDialogFragment, and several notices
 * (greeting, vision control, count-down, new tip) are plain tips. JSON extras are read leniently,
 * so missing or malformed JSON acts as an empty object.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.ui.activity.UpdateDialogActivity;
import com.netease.bugo.sdk.ui.activity.WebActivity;
import com.netease.bugo.sdk.ui.dialog.LoadingDialog;
import com.netease.bugo.sdk.ui.dialog.MessageDialog;
import com.netease.bugo.sdk.ui.dialog.OrderResumeDialog;
import com.netease.bugo.sdk.ui.toast.TipToast;
import com.netease.bugo.sdk.web.WebViewManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

/**
 * The Lua UI table, and the registry of open views by vid (the tag Lua gives them). Dialogs
 * need the current activity: without one a call answers {-101, "no activity existed"}. Pages
 * and tips fall back to the application context.
 */
public class UI implements IUI {
    /**
     * Lets enableMask find its own overlay in the decor view, so repeated calls reuse one mask.
     */
    private static final String MASK_TAG = "bugo_mask";
    /**
     * vid to the view registered under it; adding with a vid already present replaces the earlier
     * view.
     */
    private Map<String, ActivityListener> views = new HashMap<>();
    /**
     * Set by setDeviceLevel and read by getDeviceLevel; 300 until Lua sets it.
     */
    private int deviceLevel = 300;

    public void addView(String vid, ActivityListener view) {
        views.put(vid, view);
        BugoSDK.getInstance().refreshBackgroundStatus();
    }

    /**
     * Only removes the entry if it is still this view, so a newer view under the same vid stays.
     */
    public void removeView(String vid, ActivityListener view) {
        // Compared by reference: e.g. if an old dialog under vid "pay" calls removeView after a
        // new one took "pay", the lookup returns the new view and nothing is removed or refreshed.
        if (views.get(vid) == view) {
            views.remove(vid);
            BugoSDK.getInstance().refreshBackgroundStatus();
        }
    }

    public boolean hasView() {
        return !views.isEmpty();
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    /**
     * The current activity when there is one, else BugoSDK's context; used where a screen or tip
     * can start without an activity.
     */
    private Context context() {
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        return activity != null ? activity : BugoSDK.getInstance().getContext();
    }

    /**
     * Common path for dialogs: without a current activity nothing is shown and the dialog object
     * is dropped.
     */
    private Object[] showDialogFragment(DialogFragment dialog, String tag) {
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity == null) {
            return new Object[]{-101, "no activity existed"};
        }
        dialog.show(activity.getFragmentManager(), tag);
        return new Object[]{0, null};
    }

    /**
     * buttonTxt is the confirm button; extra, when not empty, is a cancel button; isClickOther
     * shows the close button. The callback gets the button index, neturalCallback a tapped link.
     */
    @Override
    public Object[] showDialog(LuaObject callback, Object self, String title, String content, String buttonTxt, boolean isClickOther, String tag, String extra, LuaObject neturalCallback) {
        // tag goes both to the dialog and to the fragment manager.
        return showDialogFragment(MessageDialog.newLuaInstance(callback, self, tag, title, content, isClickOther, buttonTxt, extra, neturalCallback), tag);
    }

    @Override
    public Object[] showDialogWeb(String url, String title, int scale, int offsetY, String tag) {
        // Orientation 0 and no callback; scale and offsetY are passed to the page as given.
        WebActivity.start(context(), url, tag, title, 0, scale, offsetY, null);
        return new Object[]{0, null};
    }

    /**
     * The page registers under callbackId; jsonExtra may set orientation (1 portrait).
     */
    @Override
    public Object[] showFullScreenWeb(String url, String jsonExtra, String callbackId) {
        // e.g. jsonExtra {"orientation":1} passes 1; null, invalid JSON or a missing key passes 0.
        WebActivity.start(context(), url, callbackId, null, optInt(jsonExtra, "orientation"), 100, 0, null);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showTip(String msg, String tag, int duration) {
        return showTip2(msg, tag, duration, 0);
    }

    @Override
    public Object[] showTip2(String message, String tag, int duration, int type) {
        // TextUtils.isEmpty also rejects null, so no toast is made for either.
        if (TextUtils.isEmpty(message)) {
            return new Object[]{-1, "message is empty"};
        }
        TipToast.makeText(context(), message, duration).show(type);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showLoading(String tips, String tag) {
        LoadingDialog dialog = new LoadingDialog();
        // Not cancelable by the user; the vid argument carries tag, which closeLoading looks up in
        // the registry.
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("vid", tag);
        args.putString("text", tips);
        dialog.setArguments(args);
        return showDialogFragment(dialog, tag);
    }

    @Override
    public Object[] closeLoading(String tag) {
        return closeView(tag);
    }

    /**
     * extra is the vid of the page whose callback runs.
     */
    @Override
    public Object[] sendWebCallback(String callbackId, String result, String extra) {
        // WebViewManager takes the page vid first, so the argument order differs from this
        // method's.
        WebViewManager.getInstance().sendWebCallback(extra, callbackId, result);
        return new Object[]{0, null};
    }

    /**
     * extra is the vid of the page that gets the event.
     */
    @Override
    public Object[] sendWebEvent(String eventName, String result, String extra) {
        WebViewManager.getInstance().sendEvent(extra, eventName, result);
        return new Object[]{0, null};
    }

    /**
     * targetUri is the vid of a registered view; it gets the event as a view property.
     */
    @Override
    public Object[] sendViewEvent(String targetUri, String eventName, String result) {
        // The event name becomes the property key and result its value.
        ActivityListener view = views.get(targetUri);
        if (view == null) {
            return new Object[]{-1, "view not found: " + targetUri};
        }
        view.setViewProperty(eventName, result);
        return new Object[]{0, null};
    }

    /**
     * Opens the question page at "to", registered under callbackId.
     */
    @Override
    public Object[] showAnswerQuestion(Object self, String callbackId, String to, String extJsonStr) {
        WebActivity.start(context(), to, callbackId, null, optInt(extJsonStr, "orientation"), 100, 0, null);
        return new Object[]{0, null};
    }

    @Override
    public Object[] closeView(String tag) {
        ActivityListener view = views.get(tag);
        if (view == null) {
            return new Object[]{-1, "view not found: " + tag};
        }
        view.closeView();
        return new Object[]{0, null};
    }

    @Override
    public Object[] goBack(String tag) {
        ActivityListener view = views.get(tag);
        if (view == null) {
            return new Object[]{-1, "view not found: " + tag};
        }
        view.handleAction("goBack");
        return new Object[]{0, null};
    }

    @Override
    public Object[] showGreeting(String title, String content, boolean show_game_follower) {
        // A greeting without content is just the title; e.g. title "Hi" and content "Back" show
        // "Hi\nBack".
        return showTip(TextUtils.isEmpty(content) ? title : title + "\n" + content, null, 1);
    }

    @Override
    public Object[] openURLWithSystem(String message) {
        // NEW_TASK is needed because context() may be the application context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = context();
        // Checking for a handler first means a URL no app can open returns {-101, ...} instead of
        // startActivity throwing.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return new Object[]{-101, "no activity existed"};
        }
        context.startActivity(intent);
        return new Object[]{0, null};
    }

    /**
     * A message with one action button; it closes itself after duration ms when duration > 0.
     */
    @Override
    public Object[] showSnackbar(LuaObject callback, Object self, String message, String action, final String tag, int duration) {
        Object[] result = showDialogFragment(MessageDialog.newLuaInstance(callback, self, tag, null, message, false, action, null, null), tag);
        // The timer is set only when the dialog was shown; after duration ms it closes by tag on
        // the main thread, and its result is ignored, so a view already gone is harmless.
        if (duration > 0 && (Integer) result[0] == 0) {
            Observable.timer(duration, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    closeView(tag);
                }
            });
        }
        return result;
    }

    @Override
    public Object[] showVisionControl(String msg) {
        return showTip(msg, null, 1);
    }

    @Override
    public Object[] showAppUpdate(LuaObject callback, Object self, String version, String title, String content, boolean ignore) {
        UpdateDialogActivity.startLegacyUpdate(context(), callback, self, version, title, content, ignore);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showAppUpdate2(LuaObject callback, Object self, String version, String otherJson) {
        UpdateDialogActivity.startUpdate(context(), callback, self, version, otherJson);
        return new Object[]{0, null};
    }

    /**
     * Preloads into a system WebView; the animation is not used by the page.
     */
    @Override
    public Object[] preloadWeb(String url, String tag, int animation) {
        WebViewManager.getInstance().addEntry(tag, url, 0);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showCountDown(String freeTime, String calldownId) {
        // Shown as a plain tip with the label prefixed, under calldownId as its tag.
        return showTip("剩余时间：" + freeTime, calldownId, 1);
    }

    /**
     * The dialog is registered under orderId; extJsonStr may give pay_method and price.
     */
    @Override
    public Object[] showResumeOrder(LuaObject callback, Object self, String title, String content, String productId, String orderId, String extJsonStr) {
        // Parsed leniently, so missing pay_method or price become null rather than failing the
        // call.
        JSONObject ext = parse(extJsonStr);
        return showDialogFragment(OrderResumeDialog.newInstance(callback, self, orderId, title, content,
                ext.optString("pay_method", null), ext.optString("price", null)), orderId);
    }

    /**
     * Plays the video at message in a page, offsetY dp down; the callback gets {0} when it closes.
     */
    @Override
    public Object[] showVideo(LuaObject callback, Object self, String message, String title, int offsetY) {
        // self and callback are wrapped together so the page can answer Lua when it closes.
        WebActivity.start(context(), message, null, title, 0, 100, offsetY, new LuaSdkManager.LuaCallback(self, callback));
        return new Object[]{0, null};
    }

    /**
     * A black mask of the given alpha (0-255) over the current activity, or none.
     */
    @Override
    public Object[] enableMask(boolean enabled, int alpha) {
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity == null) {
            return new Object[]{-101, "no activity existed"};
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Looks for an existing mask first, so enabling twice only changes its alpha.
        View mask = decor.findViewWithTag(MASK_TAG);
        if (enabled) {
            if (mask == null) {
                mask = new View(activity);
                mask.setTag(MASK_TAG);
                // Added to the decor view at match-parent size, so it covers the whole window.
                decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // e.g. alpha 128 draws black at about half opacity, 255 fully opaque.
            mask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else if (mask != null) {
            // Disabling with no mask present changes nothing and still returns {0, null}.
            decor.removeView(mask);
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] setDeviceLevel(int level) {
        deviceLevel = level;
        return new Object[]{0, null};
    }

    @Override
    public Object[] showNewTip(String targetUri, String content) {
        return showTip(content, targetUri, 1);
    }

    @Override
    public Object[] showTrialTimeTip(String product_id, String order_id) {
        return showDialogFragment(MessageDialog.newInstance(null, order_id, null, "体验期已结束", false, "确定", null, true), order_id);
    }

    /**
     * Any failure, including a null or malformed string, gives an empty object, so callers' opt
     * lookups fall back to their defaults.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static int optInt(String json, String key) {
        // A missing key or a non-numeric value gives 0.
        return parse(json).optInt(key, 0);
    }
}
