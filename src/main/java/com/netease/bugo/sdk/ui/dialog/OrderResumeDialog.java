/*
 * Asks whether to continue or close an in-progress order, showing the product type, name, payment
 * method and price, and reports the choice to a Lua function. newInstance wraps the LuaObject and
 * receiver in a LuaSdkManager.LuaCallback and parks it with putPendingObject, keeping only the key
 * in the arguments. onCreate redeems the key and registers the fragment under vid, onCreateDialog
 * fills the layout, and onDestroyView unregisters it. Both buttons dismiss the dialog before
 * invoking the callback.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.netease.bugo.sdk.LuaSdkManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ActivityListener;

import org.keplerproject.luajava.LuaObject;

public class OrderResumeDialog extends DialogFragment implements ActivityListener {
  private String productType;
  private String productName;
  private String payMethod;
  private String price;
  private LuaSdkManager.LuaCallback callback;
  private String vid;

  public static OrderResumeDialog newInstance(LuaObject callback, Object receiver,String vid, String productType, String productName, String payMethod, String price) {
    OrderResumeDialog resumeDialog = new OrderResumeDialog();
    // The fragment is non-cancelable, so only the two buttons or closeView can remove it.
    resumeDialog.setCancelable(false);
    Bundle args = new Bundle();
    args.putString("productType", productType);
    args.putString("productName", productName);
    args.putString("payMethod", payMethod);
    args.putString("price", price);
    LuaSdkManager.LuaCallback luaCallback = new LuaSdkManager.LuaCallback(receiver, callback);
    args.putString("luaCallback", LuaSdkManager.getInstance().putPendingObject(luaCallback));
    args.putString("vid", vid);
    resumeDialog.setArguments(args);
    return resumeDialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Without arguments, every field stays null; the TextViews then show empty text, and callback
    // being null makes the buttons only dismiss.
    if (args != null) {
      productType = args.getString("productType", null);
      productName = args.getString("productName", null);
      payMethod = args.getString("payMethod", null);
      price = args.getString("price", null);
      callback = (LuaSdkManager.LuaCallback) LuaSdkManager.getInstance().removePendingObject(args.getString("luaCallback"));
      vid = args.getString("vid", null);
    }
    if (LuaSdkManager.getInstance().getUI() != null) {
      LuaSdkManager.getInstance().getUI().addView(vid, this);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_transparent);
    View contentView = getActivity().getLayoutInflater().inflate(R.layout.bugo_dialog_resume_order, null);
    builder.setView(contentView);

    TextView vTitle = (TextView) contentView.findViewById(R.id.dialog_title);
    TextView vProductType = (TextView) contentView.findViewById(R.id.product_type);
    TextView vProductName = (TextView) contentView.findViewById(R.id.product_name);
    TextView vPayMethod = (TextView) contentView.findViewById(R.id.pay_method);
    TextView vPrice = (TextView) contentView.findViewById(R.id.pay_price);
    TextView vCancel = (TextView) contentView.findViewById(R.id.dialog_left_btn);
    TextView vConfirm = (TextView) contentView.findViewById(R.id.dialog_right_btn);

    // The title and button labels are fixed strings; only the four order fields come from the
    // arguments.
    vTitle.setText("你有一个进行中的订单");
    vProductType.setText(productType);
    vProductName.setText(productName);
    vPayMethod.setText(payMethod);
    vPrice.setText(price);
    vCancel.setText("关闭订单");
    // Closing the order reports 1 and continuing payment reports 0, each passed to invoke as a
    // one-element array after the dismissal.
    vCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissAllowingStateLoss();
        if (callback != null) {
          callback.invoke(new Object[]{1});
        }
      }
    });
    vConfirm.setText("继续支付");
    vConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissAllowingStateLoss();
        if (callback != null) {
          callback.invoke(new Object[]{0});
        }
      }
    });
    return builder.create();
  }

  @Override
  public void onDestroyView() {
    if (LuaSdkManager.getInstance().getUI() != null) {
      LuaSdkManager.getInstance().getUI().removeView(vid, this);
    }
    super.onDestroyView();
  }

  /**
   * The view type is reported as 0. handleAction, setViewProperty, hideView and releaseView do
   * nothing, so closeView is the only view call that dismisses this dialog.
   */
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

  }

  @Override
  public void closeView() {
    dismissAllowingStateLoss();
  }

  @Override
  public void releaseView() {

  }
}
