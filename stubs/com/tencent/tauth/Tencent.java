/*
 * Stand-in of the QQ SDK: the api of a QQ app id. Its "QQ app" side takes a share whose parameters
 * are complete (a link: title and target url; an image: an existing local file) and answers the
 * listener at once (onComplete with {"ret":0}); incomplete parameters answer onError.
 * onActivityResultData hands a QQ share result (request code 10103) to a listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQ_TYPE_LINK = 1;
    private static final int REQ_TYPE_IMAGE = 5;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** No app id, no api. */
    public static Tencent createInstance(String appId, Context context) {
        return TextUtils.isEmpty(appId) ? null : new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener == null) {
            return;
        }
        String image = params.getString("imageLocalUrl");
        switch (params.getInt("req_type", REQ_TYPE_LINK)) {
            case REQ_TYPE_LINK:
                if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
                    listener.onError(new UiError(-6, "分享参数不完整", appId));
                    return;
                }
                break;
            case REQ_TYPE_IMAGE:
                if (image == null || !new File(image).isFile()) {
                    listener.onError(new UiError(-6, "图片不存在", image));
                    return;
                }
                break;
            default:
                listener.onError(new UiError(-5, "不支持的分享类型", appId));
                return;
        }
        // This stub answers at once; the SDK opens QQ and reports only after the user returns to
        // the app.
        listener.onComplete(result(0));
    }

    /** Hands a QQ share result to the listener; false for any other request. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        // data is ignored here; the SDK reads QQ's result from it.
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(result(0));
        } else {
            listener.onCancel();
        }
        return true;
    }

    private static JSONObject result(int ret) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
