/*
 * Shows a loading indicator with a message from the "text" argument, and keeps it registered under
 * the "vid" argument with the SDK UI object while its view exists. onCreate reads the arguments
 * and registers the fragment, onCreateDialog wraps a LoadingView in a transparent-styled
 * AlertDialog, and onDestroyView unregisters it. Hide, close and release requests all dismiss it.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityListener;
import com.netease.bugo.sdk.ui.view.LoadingView;

public class LoadingDialog extends DialogFragment implements ActivityListener {
  LoadingView loadingView;
  String vid;
  String text;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Arguments must be set before the fragment is created; without them vid and text stay null,
    // so addView receives a null id and the view shows no message.
    if (args != null) {
      vid = args.getString("vid", null);
      text = args.getString("text", null);
    }
    if (LuaSdkManager.getInstance().getUI() != null) {
      LuaSdkManager.getInstance().getUI().addView(vid, this);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
    loadingView = new LoadingView(getActivity());
    loadingView.setMessage(text);
    builder.setView(loadingView)
            .setCancelable(false);
    return builder.create();
  }

  @Override
  public void onDestroyView() {
    if (LuaSdkManager.getInstance().getUI() != null) {
      LuaSdkManager.getInstance().getUI().removeView(vid, this);
    }
    super.onDestroyView();
  }

  @Override
  public int getViewType() {
    return 0;
  }

  @Override
  public void handleAction(String key) {

  }

  @Override
  public void setViewProperty(String key, String value) {

  }

  @Override
  public void hideView() {
    // dismissAllowingStateLoss does not throw when the activity has already saved its state, so
    // these calls can arrive at any point in the activity's life.
    dismissAllowingStateLoss();
  }

  @Override
  public void closeView() {
    dismissAllowingStateLoss();
  }

  @Override
  public void releaseView() {
    dismissAllowingStateLoss();
  }
}
