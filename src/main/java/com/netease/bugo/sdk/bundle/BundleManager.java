package com.netease.bugo.sdk.bundle;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.DebugInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the downloaded Lua bundle: a zip of the SDK's scripts ("<module path>.lua") and a
 * "version" file, unpacked in files/bundle, where LuaSdkManager looks before the assets.
 * The update server answers GET update_url?version=<installed version> with a newer bundle, or
 * with an empty body when the installed one is current.
 */
public class BundleManager {

    public interface ProgressListener {
        /** Bytes received so far; total is -1 when the server sends no length. */
        void onProgress(int done, int total);

        void onComplete(int errorCode, String errorMessage);
    }

    /**
     * Created on first getInstance. Both fields stay null until init.
     */
    private static BundleManager instance;

    public static BundleManager getInstance() {
        if (instance == null) {
            instance = new BundleManager();
        }
        return instance;
    }

    private File bundleDir;
    private String updateUrl;

    private BundleManager() {
    }

    public void init(BugoConfig config) {
        bundleDir = new File(config.getAppContext().getFilesDir(), "bundle");
        // Read once at init. A checkUpdate before init sees no URL and completes with -1.
        updateUrl = config.getUpdateUrl();
    }

    public String getBundleDir() {
        return bundleDir == null ? null : bundleDir.getAbsolutePath();
    }

    /**
     * Completes with 0 when a newer bundle was installed, 1 when the installed one is current,
     * -1 at once when no update URL is configured, -2 when the download or unpacking failed.
     * Progress and completion arrive from the download thread and the main thread respectively.
     */
    public void checkUpdate(final ProgressListener listener, final int timeout) {
        // This -1 completes at once on the caller's thread. Every other result comes later through
        // the main looper.
        if (TextUtils.isEmpty(updateUrl)) {
            listener.onComplete(-1, "未配置更新地址");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message = null;
                try {
                    // true means a bundle was installed (0). false means an empty body, so the
                    // installed one is current (1).
                    code = update(listener, timeout) ? 0 : 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    code = -2;
                    message = e.getMessage();
                }
                final int errorCode = code;
                final String errorMessage = message;
                // Posted to the main looper, so onComplete runs there even though the work ran on
                // this thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(errorCode, errorMessage);
                    }
                });
            }
        }).start();
    }

    public void onUserLogin() {
        Log.v("bundle", "用户登录, 当前脚本版本: " + installedVersion());
    }

    private boolean update(ProgressListener listener, int timeout) throws IOException {
        // With no version file the request ends in "?version=". Version "3" gives "?version=3".
        URL url = new URL(updateUrl + "?version=" + URLEncoder.encode(installedVersion(), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            // Any status other than 200, including other 2xx, fails with -2.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("更新服务器返回 " + conn.getResponseCode());
            }
            // -1 when the server sends no Content-Length; it is passed on as total.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
                // Called on the download thread after each chunk, with the running byte count.
                listener.onProgress(bytes.size(), total);
            }
            in.close();
            // An empty body is the server's sign that the installed bundle is current.
            if (bytes.size() == 0) {
                return false;
            }
            install(bytes.toByteArray());
            return true;
        } finally {
            // Runs on every exit, including the IOException for a bad status.
            conn.disconnect();
        }
    }

    /**
     * Unpacks into a fresh directory and only then replaces the bundle, so a broken download
     * leaves the installed bundle as it was.
     */
    private void install(byte[] zip) throws IOException {
        // bundle_new sits beside bundle. Deleting it first clears anything left by an earlier
        // failed install.
        File fresh = new File(bundleDir.getParentFile(), "bundle_new");
        delete(fresh);
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        int entries = 0;
        while ((entry = in.getNextEntry()) != null) {
            File file = new File(fresh, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            entries++;
        }
        in.close();
        // A body that is not a zip yields no entries rather than an exception. Directory entries
        // are not counted, so a zip holding only folders is refused too.
        if (entries == 0) {
            throw new IOException("更新包不是有效的 zip");
        }
        // The old bundle goes first because renameTo may not replace an existing directory.
        delete(bundleDir);
        if (!fresh.renameTo(bundleDir)) {
            throw new IOException("无法替换脚本目录 " + bundleDir);
        }
    }

    private String installedVersion() {
        File file = new File(bundleDir, "version");
        if (!file.exists()) {
            // "" also when the file cannot be read, so the server treats it as no bundle
            // installed.
            return "";
        }
        try {
            // trim drops a trailing newline, e.g. "5\n" becomes "5".
            return new String(DebugInfo.readBytes(new FileInputStream(file)), "UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. A missing file is a
     * no-op.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
