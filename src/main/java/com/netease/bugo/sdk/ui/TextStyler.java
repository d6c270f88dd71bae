package com.netease.bugo.sdk.ui;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

/**
 * Holds the SDK's font; text views styled through it use that font once it is loaded.
 */
public class TextStyler {
    private static volatile TextStyler instance = new TextStyler();

    public static TextStyler getInstance() {
        return instance;
    }

    /**
     * Stays null until a font loads, and keeps the last font that did.
     */
    private Typeface typeface;

    private TextStyler() {
    }

    /**
     * A missing or unreadable file keeps the system font.
     */
    public void loadFont(String path) {
        // A missing file is logged and leaves the current typeface as it was.
        if (!new File(path).exists()) {
            Log.e("font", "字体文件不存在:" + path);
            return;
        }
        try {
            // An unreadable font throws here. The earlier typeface is kept.
            typeface = Typeface.createFromFile(path);
        } catch (Exception e) {
            Log.e("font", "字体载入失败:" + path);
        }
    }

    public void applyStyle(TextView view) {
        // Until a font has loaded, views keep their own typeface.
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
