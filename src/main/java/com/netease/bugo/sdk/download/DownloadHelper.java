/*
 * Downloads APK files into the public Downloads folder with the system DownloadManager and starts
 * the package installer when one finishes. enqueueDownload submits the request, stores a
 * DownloadTask under the returned id and registers that task's own completion receiver. The
 * receiver calls onDownloadComplete, which reads the final status back from the manager, then
 * installs the file or shows a toast, and removes the task. findActiveId and queryInfo read the
 * manager's table directly, so callers can reuse a download already in flight for a URL or poll
 * one id's progress.
 */
package com.netease.bugo.sdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.core.BugoSDK;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadHelper {
    /**
     * Created eagerly when the class is initialized, and the constructor asks the SDK context for
     * the download service, so that context has to be set before this class is first touched.
     */
    private static volatile DownloadHelper instance = new DownloadHelper();

    public static DownloadHelper getInstance(){
        return instance;
    }

    private DownloadManager downloadManager;
    /**
     * Tasks still waiting for their completion broadcast, keyed by the id DownloadManager
     * returned; onDownloadComplete removes each entry.
     */
    private Map<Long, DownloadTask> tasks;

    private DownloadHelper() {
        tasks = new HashMap<>();
        downloadManager = (DownloadManager) BugoSDK.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public static class DownloadInfo {
        public int status;
        public long bytesSoFar;
        public long totalSize;
        public int reason;
        public boolean fileExists;
        public String localUri;
    }

    private static class DownloadTask {
        public long id;
        public String url;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is broadcast for every download the manager finishes,
                // so each task's receiver ignores other ids. A missing extra reads as -1 and is
                // ignored as well.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                Log.v("boardcast", "install:" + intent.toString() + " id:" + id);
                DownloadHelper.getInstance().onDownloadComplete(id);
                // Unregistering after the first matching broadcast means each receiver handles
                // exactly one completion.
                context.unregisterReceiver(this);
            }
        };
    }

    /**
     * From Android N on, the APK is exposed through a FileProvider with authority
     * "<package>.fileprovider" and a read grant. Older versions pass a plain file URI with
     * ACTION_VIEW.
     */
    private void installApk(long id, String localUri) {
        Intent install = new Intent();
        // Lets startActivity launch the installer even when the SDK context is not an Activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(Uri.parse(localUri).getPath());
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(BugoSDK.getInstance().getContext(),
                    BugoSDK.getInstance().getContext().getPackageName() + ".fileprovider", file);
            install.setAction(Intent.ACTION_INSTALL_PACKAGE);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
            install.setAction(Intent.ACTION_VIEW);
        }
        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        BugoSDK.getInstance().getContext().startActivity(install);
    }

    private void onDownloadComplete(long id) {
        // get download info
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // These states take no action here. The task is still removed below and its
                // receiver unregisters after this call, so no install follows for this id.
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // install
                    String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    installApk(id, fileUri);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(BugoSDK.getInstance().getContext(), "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        cursor.close();
        // delete task
        tasks.remove(id);
    }

    /**
     * Queues the URL and saves it as <version>.apk in the public Downloads folder, so version
     * 2.1.0 becomes 2.1.0.apk. It returns the download id; if there is no download service the id
     * stays 0, but a task and receiver are still registered under it.
     */
    public long enqueueDownload(Context context, String url, final String version) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("\u6b63\u5728\u4e0b\u8f7d...");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, version + ".apk");

        DownloadTask task = new DownloadTask();
        task.url = url;
        if (downloadManager != null) {
            task.id = downloadManager.enqueue(request);
        }
        tasks.put(task.id, task);
        // The receiver is registered on the caller's context and unregisters itself through the
        // context passed to onReceive.
        context.registerReceiver(task.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return task.id;
    }

    /**
     * Among pending and running rows for this URL, the running row with the most bytes downloaded
     * wins; otherwise the last pending row seen is used, and 0 means none. For example, running
     * rows at 200 and 900 bytes plus one pending row give the id of the 900-byte row.
     */
    public long findActiveId(String url) {
        long bestId = 0;
        long activeId = 0;

        DownloadManager.Query query = new DownloadManager.Query();
        // Status values are bit flags, so OR-ing them matches rows in either state.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return 0;
        }
        long maxProgress = 0;
        Log.v("ttt", "#####################################");
        if (!cursor.moveToFirst()) {
            Log.v("ttt", "moveToFirst()");
            cursor.close();
            return 0;
        }
        do {
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            String taskUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long bytes_so_far = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            Log.v("ttt", "url:" + taskUrl + ",status=" + status);
            if (url.equals(taskUrl)) {
                if (status == DownloadManager.STATUS_RUNNING) {
                    // Since maxProgress starts at 0 and the test is strict, a running row with 0
                    // bytes is never picked, and a tie keeps the earlier row.
                    if (bytes_so_far > maxProgress) {
                        maxProgress = bytes_so_far;
                        bestId = id;
                    }
                }
                if (status == DownloadManager.STATUS_PENDING) {
                    // Each later pending match overwrites this, so the last one in cursor order is
                    // kept.
                    activeId = id;
                }
            }
        } while (cursor.moveToNext());

        cursor.close();

        if (bestId != 0)
            return bestId;

        return activeId;
    }

    /**
     * Returns null when the id has no row. fileExists is true only for a successful download whose
     * local file is still on disk.
     */
    public DownloadInfo queryInfo(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = DownloadHelper.getInstance().getDownloadManager().query(query);
        if (!cursor.moveToFirst()) {
            Log.v("ttt", "moveToFirst()");
            cursor.close();
            return null;
        }

        // get download info
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // Unlike the other columns, this lookup uses getColumnIndexOrThrow, so a missing reason
        // column raises IllegalArgumentException instead of reading index -1.
        int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
        String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        DownloadInfo info = new DownloadInfo();
        info.status = status;
        info.bytesSoFar = bytesSoFar;
        info.totalSize = totalSize;
        info.reason = reason;
        info.localUri = uri;

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            File file = new File(Uri.parse(uri).getPath());
            info.fileExists = file.exists();
        } else {
            info.fileExists = false;
        }

        cursor.close();
        return info;
    }
}
