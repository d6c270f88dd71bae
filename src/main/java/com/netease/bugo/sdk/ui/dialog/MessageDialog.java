/*
 * Shows a confirm/cancel message dialog whose HTML content may hold links, and reports each button
 * or link click to a Callback. A factory packs the texts and flags into the fragment arguments and
 * parks the callback with putPendingObject, storing only the returned key. onCreate reads these
 * back, redeems the key with removePendingObject and registers the fragment under vid with the SDK
 * UI object. onCreateDialog builds the views. onDestroyView unregisters the fragment and
 * dispatches a "/ui/close" event carrying vid. Lua scripts use newLuaInstance, whose LuaCallback
 * forwards clicks to Lua functions.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityListener;
import com.netease.bugo.sdk.ui.TextStyler;
import com.netease.bugo.sdk.util.DeviceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

public class MessageDialog extends DialogFragment implements ActivityListener {
  private String title;
  private String content;
  private boolean showCancel;
  private String cancelText;
  private String confirmText;
  private boolean showClose;
  private Callback callback;
  private String vid;
  /**
   * This default applies only when no arguments are set; otherwise onCreate overwrites it with the
   * "autodismiss" argument.
   */
  private boolean autoDismiss = true;

  /**
   * Methods are called from click listeners or a timer observed on the main thread, so
   * implementations run on the main thread.
   */
  public interface Callback {

    /**
     * 当对话框按钮点击
     *
     * @param index 点击的按钮，0-确认按钮，1-取消按钮，2-关闭本对话框按钮
     */
    void onButtonClick(int index);

    /**
     * 当对话框内容中的超链接被点击
     *
     * @param url 被点击的连接
     */
    void onLinkClick(String url);
  }

  /**
   * The cancel button appears only when cancelText is non-empty, so null or "" hides it. The
   * fragment is non-cancelable, so back presses and outside touches never dismiss it.
   */
  public static MessageDialog newInstance(Callback callback, String vid, String title, String content, boolean showClose,
                                          String confirmText, String cancelText, boolean autoDismiss) {
    MessageDialog messageDialog = new MessageDialog();
    messageDialog.setCancelable(false);
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("content", content);
    args.putBoolean("showCancel", !TextUtils.isEmpty(cancelText));
    args.putString("cancelText", cancelText);
    args.putString("confirmText", confirmText);
    args.putBoolean("showClose", showClose);
    // The callback itself never goes into the Bundle; the key string from putPendingObject travels
    // instead, and onCreate redeems it.
    args.putString("luaCallback", LuaSdkManager.getInstance().putPendingObject(callback));
    args.putString("vid", vid);
    args.putBoolean("autodismiss", autoDismiss);
    messageDialog.setArguments(args);
    return messageDialog;
  }

  /**
   * Unlike newInstance, this always enables auto-dismiss and wraps the two Lua functions and their
   * receiver in a LuaCallback. linkCallback may be null, which makes link clicks do nothing.
   */
  public static MessageDialog newLuaInstance(LuaObject indexCallback,Object receiver, String vid, String title, String content, boolean showClose,
                                          String confirmText, String cancelText, LuaObject linkCallback) {
    MessageDialog messageDialog = new MessageDialog();
    messageDialog.setCancelable(false);
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("content", content);
    args.putBoolean("showCancel", !TextUtils.isEmpty(cancelText));
    args.putString("cancelText", cancelText);
    args.putString("confirmText", confirmText);
    args.putBoolean("showClose", showClose);
    LuaCallback callback = new LuaCallback(receiver, indexCallback, linkCallback);
    args.putString("luaCallback", LuaSdkManager.getInstance().putPendingObject(callback));
    args.putString("vid", vid);
    args.putBoolean("autodismiss", true);
    messageDialog.setArguments(args);
    return messageDialog;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      title = args.getString("title", null);
      content = args.getString("content", null);
      showCancel = args.getBoolean("showCancel", false);
      // getString with a default also returns that default when the stored value is null, so a
      // factory call with a null confirmText still shows 确定.
      cancelText = args.getString("cancelText", "取消");
      confirmText = args.getString("confirmText", "确定");
      showClose = args.getBoolean("showClose", false);
      // The cast holds because both factories park an object implementing Callback.
      callback = (Callback) LuaSdkManager.getInstance().removePendingObject(args.getString("luaCallback"));
      vid = args.getString("vid", null);
      autoDismiss = args.getBoolean("autodismiss");
    }
    if (LuaSdkManager.getInstance().getUI() != null) {
      LuaSdkManager.getInstance().getUI().addView(vid, this);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
    View contentView = getActivity().getLayoutInflater().inflate(R.layout.bugo_dialog_no_title, null);
    builder.setView(contentView);

    TextView vTitle = (TextView) contentView.findViewById(R.id.dialog_title);
    TextView vContent = (TextView) contentView.findViewById(R.id.dialog_content);
    TextView vCancel = (TextView) contentView.findViewById(R.id.dialog_left_btn);
    TextView vConfirm = (TextView) contentView.findViewById(R.id.dialog_right_btn);
    // The title and both buttons get the shared TextStyler style; the content text keeps the
    // layout's style.
    TextStyler.getInstance().applyStyle(vCancel);
    TextStyler.getInstance().applyStyle(vConfirm);
    View vClose = contentView.findViewById(R.id.dialog_close_btn);
    LinearLayout mDialogLayout = (LinearLayout) contentView.findViewById(R.id.ddl_dialog_bg);
    TextStyler.getInstance().applyStyle(vTitle);

    // Content text is larger without a title: 16 instead of 14. On large screens it is multiplied
    // by 1.5 and truncated, so 16 becomes 24 and 14 becomes 21.
    int textSize = TextUtils.isEmpty(title) ? 16 : 14;
    if (DeviceUtil.isLargeScreen(getActivity())) {
      textSize = (int) (textSize * 1.5f);
    }
    vContent.setTextSize(textSize);
    if (showCancel) {
      vCancel.setText(cancelText);
      vCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // When autoDismiss is false, the dialog stays up after the click and must be removed
          // through closeView.
          if (autoDismiss) {
            dismissAllowingStateLoss();
          }
          if (callback != null) {
            callback.onButtonClick(1);
          }
        }
      });
    } else {
      vCancel.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(title)) {
      vTitle.setText(title);
    } else {
      vTitle.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(content)) {
      // Html.fromHtml turns anchor tags into URLSpans. These are replaced with LinkSpans so that
      // taps reach the callback instead of opening the URL.
      Spanned text = Html.fromHtml(content);
      URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);
      if (urlSpans.length != 0){
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // clearSpans on the copy drops every span, including non-link formatting from the HTML, so
        // only the LinkSpans added below carry styling. Their positions come from the original
        // text, whose spans are intact.
        ssb.clearSpans();
        for(URLSpan url: urlSpans){
          LinkSpan linkSpan = new LinkSpan(url.getURL(), getActivity().getResources().getColor(R.color.ddlColorDialogLinkText));
          ssb.setSpan(linkSpan, text.getSpanStart(url), text.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        vContent.setText(ssb, TextView.BufferType.SPANNABLE);
      }else{
        vContent.setText(text, TextView.BufferType.SPANNABLE);
      }
      vContent.setAutoLinkMask(Linkify.WEB_URLS);
      // LinkMovementMethod routes taps on ClickableSpans to their onClick; without it the links
      // would not react.
      vContent.setMovementMethod(LinkMovementMethod.getInstance());
    } else {
      vContent.setVisibility(View.GONE);
    }

    vConfirm.setText(confirmText);
    vConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (autoDismiss) {
          dismissAllowingStateLoss();
        }
        if (callback != null) {
          callback.onButtonClick(0);
        }
      }
    });

    if (showClose) {
      vClose.setVisibility(View.VISIBLE);
      vClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final String sid = "sid_" + System.currentTimeMillis();
          // The click sound gets a sid built from the current time in milliseconds, for example
          // "sid_" followed by that number.
          LuaSdkManager.getInstance().getMedia().playSoundAsync(null, null, sid, "click_close.mp3", 1);
          // Dismissal and callback index 2 wait 200 ms, with the result observed on the main
          // thread so the fragment is dismissed on the UI thread. The close button dismisses
          // whether or not autoDismiss is set.
          Observable.timer(200L, TimeUnit.MILLISECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                      dismissAllowingStateLoss();
                      if (callback != null) {
                        callback.onButtonClick(2);
                      }
                    }
                  });
        }
      });
    } else {
      // Without a close button the card's margins are zeroed. Layout params that are not
      // MarginLayoutParams are copied into new MarginLayoutParams so that margins can be set on
      // them.
      ViewGroup.LayoutParams layoutParams = mDialogLayout.getLayoutParams();
      ViewGroup.MarginLayoutParams params;
      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
        params = (ViewGroup.MarginLayoutParams)layoutParams;
      } else {
        params = new ViewGroup.MarginLayoutParams(layoutParams);
      }
      params.bottomMargin = 0;
      params.topMargin = 0;
      params.leftMargin = 0;
      params.rightMargin = 0;
      mDialogLayout.setLayoutParams(params);

      vClose.setVisibility(View.GONE);
      //禁止触摸和back返回
      builder.setCancelable(false);
    }

    return builder.create();
  }

  @Override
  public void onDestroyView() {

    //在Dialog消失的时候，需要把vid注销
    Log.e("dialog", "onDestroy---"+vid);
    if (LuaSdkManager.getInstance().getUI() != null) {
      LuaSdkManager.getInstance().getUI().removeView(vid, this);
    }
    // Dispatched after removeView on every view destruction, with vid as the only element of the
    // event arguments.
    LuaSdkManager.getInstance().dispatchEvent("/ui/close",new String[] {vid});
    super.onDestroyView();
  }

  @Override
  public int getViewType() {
    return 0;
  }

  /**
   * handleAction and setViewProperty ignore their input. Of the view calls, only closeView
   * dismisses the dialog; hideView and releaseView leave it showing.
   */
  @Override
  public void handleAction(String key) {

  }

  @Override
  public void setViewProperty(String key, String value) {

  }

  @Override
  public void hideView() {

  }

  @Override
  public void closeView() {
    dismissAllowingStateLoss();
  }

  @Override
  public void releaseView() {

  }

  /**
   * Adapts Callback to Lua. Each click calls one Lua function through callLuaObject, passing the
   * receiver and a one-element array holding the button index or the URL. A null function turns
   * that kind of click into a no-op.
   */
  public static class LuaCallback implements Callback{
    private LuaObject linkCallback;
    private LuaObject indexCallback;
    private Object    receiver;

    public LuaCallback(Object receiver, LuaObject btnCallback, LuaObject linkCallback) {
      this.linkCallback = linkCallback;
      this.receiver = receiver;
      this.indexCallback = btnCallback;
    }
    @Override
    public void onButtonClick(int index) {
      Object[] args = new Object[]{index};
      if(indexCallback != null) {
        LuaSdkManager.getInstance().callLuaObject(indexCallback,receiver,args);
      }
    }

    @Override
    public void onLinkClick(String url) {
      Object[] args = new Object[]{url};
      if(linkCallback != null) {
        LuaSdkManager.getInstance().callLuaObject(linkCallback,receiver,args);
      }
    }
  }

  /**
   * A non-static inner class, so onClick can reach the enclosing dialog's callback field. It
   * reports the URL rather than opening it, and is drawn in linkColor without an underline.
   */
  public class LinkSpan extends ClickableSpan {
    private String url;
    private int linkColor;

    public LinkSpan(String url, int linkColor) {
      super();
      this.url = url;
      this.linkColor = linkColor;
    }

    @Override
    public void onClick(@NonNull View view) {
      if(callback != null) {
        callback.onLinkClick(url);
      }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setColor(linkColor);
      ds.setUnderlineText(false);
    }
  }
}
