package com.netease.bugo.sdk.bundle;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's resource files (fonts, sounds) as plain files under files/bugo_assets, the root path
 * that the SDK and the game client read them from.
 */
public class AssetsManager {

    /** Asset folders of the SDK copied under the root path. */
    private static final String[] FOLDERS = {"fnt", "sound"};

    /**
     * Created on first getInstance.
     */
    private static AssetsManager instance;

    public static AssetsManager getInstance() {
        if (instance == null) {
            instance = new AssetsManager();
        }
        return instance;
    }

    private String rootPath;

    private AssetsManager() {
    }

    /**
     * Copies the SDK's asset folders under the root path, replacing earlier copies, so files of a
     * newer SDK take effect.
     */
    public void init() {
        // BugoSDK's context must be set before init. rootPath stays null until init runs.
        Context context = BugoSDK.getInstance().getContext();
        File root = new File(context.getFilesDir(), "bugo_assets");
        rootPath = root.getAbsolutePath();
        for (String folder : FOLDERS) {
            copy(context.getAssets(), folder, root);
        }
    }

    public String getRootPath() {
        return rootPath;
    }

    public void onUserLogin() {
        Log.v("assets", "用户登录, 资源目录: " + rootPath);
    }

    private void copy(AssetManager assets, String path, File root) {
        try {
            String[] children = assets.list(path);
            // list gives children for a folder and an empty array for a file. An empty folder is
            // therefore treated as a file: open fails and only that path is logged.
            if (children != null && children.length > 0) {
                for (String child : children) {
                    copy(assets, path + "/" + child, root);
                }
                return;
            }
            // Example: asset "sound/click.ogg" lands at files/bugo_assets/sound/click.ogg.
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            InputStream in = assets.open(path);
            // FileOutputStream truncates, so an earlier copy is overwritten.
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            // A failed file is logged and skipped, and the other files still copy.
            Log.e("assets", "资源复制失败: " + path, e);
        }
    }
}
