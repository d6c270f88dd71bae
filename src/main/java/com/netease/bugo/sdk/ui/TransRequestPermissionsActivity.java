/*
 * start parks the Lua callback in LuaSdkManager's pending objects and sends its key with the
 * permissions, reason, title and dialog flag as intent extras; onCreate takes the callback back
 * and either shows the reason dialog or requests at once. The outcome always goes through respond,
 * reached from the dialog's cancel button or from onRequestPermissionsResult, which invokes the
 * callback at most once and finishes the screen.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.netease.bugo.sdk.LuaSdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent screen that asks for permissions. With dialog set, the reason and title are shown
 * first. The callback gets {0} when all are granted, else {-1, "refused,permissions"} (all of them
 * when the reason is declined).
 */
public class TransRequestPermissionsActivity extends Activity {
    private static final int REQUEST_CODE = 1;
    private LuaSdkManager.LuaCallback callback;
    private String[] permissions;

    public static void start(Context context, LuaSdkManager.LuaCallback callback, String[] permissions, String reason, String title, boolean dialog) {
        Intent intent = new Intent(context, TransRequestPermissionsActivity.class);
        // Starting an activity from a non-activity context needs NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The callback object cannot travel in an intent, so only its key does; onCreate removes
        // the entry, so each callback is taken once.
        intent.putExtra("param_cb", LuaSdkManager.getInstance().putPendingObject(callback));
        intent.putExtra("param_permissions", permissions);
        intent.putExtra("param_reason", reason);
        intent.putExtra("param_title", title);
        intent.putExtra("param_dialog", dialog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (LuaSdkManager.LuaCallback) LuaSdkManager.getInstance().removePendingObject(getIntent().getStringExtra("param_cb"));
        permissions = getIntent().getStringArrayExtra("param_permissions");
        String reason = getIntent().getStringExtra("param_reason");
        // The dialog is not cancelable, so one of its two buttons decides what happens next.
        if (getIntent().getBooleanExtra("param_dialog", false) && !TextUtils.isEmpty(reason)) {
            new AlertDialog.Builder(this)
                    .setTitle(getIntent().getStringExtra("param_title"))
                    .setMessage(reason)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(TransRequestPermissionsActivity.this, permissions, REQUEST_CODE);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            respond(new Object[]{-1, TextUtils.join(",", permissions)});
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back empty: nothing was granted.
        if (grantResults.length == 0) {
            // this.permissions is the requested list, so every requested permission is reported
            // refused.
            respond(new Object[]{-1, TextUtils.join(",", this.permissions)});
            return;
        }
        // Pairs each permission with its grant result by index; e.g. permissions {A, B} with
        // results {GRANTED, DENIED} gives {-1, "B"}, and both granted gives {0}.
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        respond(refused.isEmpty() ? new Object[]{0} : new Object[]{-1, TextUtils.join(",", refused)});
    }

    private void respond(Object[] result) {
        if (callback != null) {
            callback.invoke(result);
            // Cleared after the call, so a later respond cannot invoke the callback twice.
            callback = null;
        }
        finish();
    }
}
