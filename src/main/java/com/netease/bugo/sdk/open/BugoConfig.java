/*
 * Loads the app's SDK settings once, at construction, from a Base64-encoded JSON asset named
 * bugo.config, and exposes them through getters. Both constructors keep the given context and its
 * application context, then call parse. Parse fills the fields from whichever keys are present and
 * leaves the rest at their defaults. The decoded text and the JSON object are kept, so getOrigin
 * and getPointInfo can serve raw or nested values later. A missing product number falls back to a
 * fixed value and starts a repeating error toast.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.netease.bugo.sdk.ui.toast.TipToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件管理 类
 */
public class BugoConfig {
    /**
     * Defaults are true here and portrait in mDirection; parse overwrites each only when
     * show_launch_screen or orientation is present.
     */
    private boolean mIsShowLaunchScreen = true;
    public static final int SCREEN_LANDSCAPE = 0;
    public static final int SCREEN_PORTRAIT = 1;
    public static final int TYPE_FREE = 0;
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_VIP = 2;

    public static final int EVENT_CHECK_IAP = 100;
    private int mDirection = SCREEN_PORTRAIT;
    private Context mAppContext;
    private Context mContext;
    private String mAppKey;
    private String mAppId;
    private String mWechatAppId;
    private String mQQAppId;
    private String mWeiboAppId;
    private String mUrsPublic;
    private String mUrsPrivate;
    private String mUrsProduct;
    private int mClientType;
    private String mUpdateUrl;
    /**
     * Parsed config, kept for getPointInfo; it stays null if reading or parsing failed.
     */
    private JSONObject jsonObject;
    private String originStr;

    public BugoConfig(Activity activity) {
        mContext = activity;
        mAppContext = activity.getApplicationContext();
        parse(activity);
    }

    public BugoConfig(Context context) {
        mContext = context;
        mAppContext = context.getApplicationContext();
        parse(context);
    }

    private void parse(final Context context) {
        AssetManager manager = context.getAssets();
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            // Reads the whole asset into memory in 8 KB chunks; a missing asset throws and lands
            // in the catch below.
            inputStream = manager.open("bugo.config");
            bos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[8192];
            while ((len = inputStream.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            inputStream.close();
            bos.flush();
            byte[] bytes = bos.toByteArray();
            bos.close();

            // The file content is Base64 text: it is decoded with NO_WRAP, and the bytes become a
            // String in the platform default charset.
            String ret = new String(Base64.decode(bytes, Base64.NO_WRAP));
            originStr = ret;
            jsonObject = new JSONObject(ret);
            // App id and key are taken only as a pair, so a file with app_id but no app_key leaves
            // both null.
            if (jsonObject.has("app_id") && jsonObject.has("app_key")) {
                mAppId = jsonObject.getString("app_id");
                mAppKey = jsonObject.getString("app_key");
            }
            if (jsonObject.has("wechat_id")) {
                mWechatAppId = jsonObject.getString("wechat_id");
            }
            if (jsonObject.has("qq_id")) {
                mQQAppId = jsonObject.getString("qq_id");
            }
            if (jsonObject.has("weibo_id")) {
                mWeiboAppId = jsonObject.getString("weibo_id");
            }
            if (jsonObject.has("urs_public_android")) {
                mUrsPublic = jsonObject.getString("urs_public_android");
            }
            if (jsonObject.has("urs_private_android")) {
                mUrsPrivate = jsonObject.getString("urs_private_android");
            }
            if (jsonObject.has("product_no")) {
                mUrsProduct = jsonObject.getString("product_no");
            }
            // getInt also accepts numeric strings, but a non-numeric value throws and skips every
            // key after it.
            if (jsonObject.has("client_type")) {
                mClientType = jsonObject.getInt("client_type");
            }

            if (jsonObject.has("update_url")) {
                mUpdateUrl = jsonObject.getString("update_url");
            }

            if (jsonObject.has("orientation")) {
                mDirection = jsonObject.getInt("orientation");
            }

            if (jsonObject.has("show_launch_screen")) {
                mIsShowLaunchScreen = jsonObject.getBoolean("show_launch_screen");
            }

        } catch (Exception e) {
            // Any failure ends parsing at that point: fields read before it keep their values,
            // later ones stay at their defaults, and the constructor still completes.
            e.printStackTrace();
        }

        // Runs even after a failed parse, so an unreadable file or a missing or empty product_no
        // always gets the fallback.
        if (TextUtils.isEmpty(mUrsProduct)) {
            // Shows the error toast every five seconds on the main thread; the subscription is not
            // stored, so nothing here stops it.
            Observable.interval(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            TipToast.makeText(context, "配置文件错误", Toast.LENGTH_LONG).show(2);
                        }
                    });
            mUrsProduct = "a22";
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppId() {
        return this.mAppId;
    }

    public String getWechatAppId() {
        return mWechatAppId;
    }

    public String getQQAppId() {
        return mQQAppId;
    }

    public String getWeiboAppId() {
        return mWeiboAppId;
    }

    public String getUrsPublic() {
        return mUrsPublic;
    }

    public String getUrsPrivate() {
        return mUrsPrivate;
    }

    public String getUrsProduct() {
        return mUrsProduct;
    }

    public int getClientType() {
        return mClientType;
    }

    public String getOrigin() {
        return originStr;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public int getScreenDirection() {
        return mDirection;
    }

    public boolean isShowLaunchScreen() {
        return mIsShowLaunchScreen;
    }

    /**
     * Returns the nested object under key. It returns null when parsing failed, when the key is
     * missing or when its value is not an object, printing the JSONException in the last two
     * cases.
     */
    public JSONObject getPointInfo(String key) {
        if (jsonObject != null) {
            try {
                return jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
