/*
 * Enqueues an APK download with the system DownloadManager into the app's external Downloads
 * folder, then registers a completion receiver on the context. The receiver ignores broadcasts for
 * other ids and unregisters itself on the matching one. It then checks the download's status in
 * the DownloadManager table, and either installs or, on API 26 and above without install
 * permission, posts a PermissionEvent carrying isSetting. downloadId is the shared state: a second
 * downloadAPK on the same object replaces it, so completion of the earlier download is ignored.
 * getDownloadId and installAPK let the permission handler finish the install later.
 */
package com.ky.youke.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ky.youke.event.PermissionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads an APK with the system DownloadManager and installs it when the download is done.
 * Without the install permission it posts a PermissionEvent instead, and the activity installs
 * once the user has allowed it.
 */
public class DownloadUtils {
    private Context context;
    private DownloadManager downloadManager;
    /**
     * -1 means nothing has been enqueued yet.
     */
    private long downloadId = -1;
    /**
     * False unless setSetting is called before the download completes; the value is read only when
     * the event is posted.
     */
    private boolean isSetting;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != downloadId) {
                return;
            }
            // Unregisters before the status check, so a failed download also stops this receiver
            // listening.
            context.unregisterReceiver(this);
            if (!isSuccessful(id)) {
                return;
            }
            // canRequestPackageInstalls exists from API 26 (O); on older versions the install
            // starts straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !context.getPackageManager().canRequestPackageInstalls()) {
                EventBus.getDefault().post(new PermissionEvent(isSetting));
            } else {
                installAPK(id);
            }
        }
    };

    public DownloadUtils(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Carried by the PermissionEvent: true when the user is sent to the settings already.
     */
    public void setSetting(boolean isSetting) {
        this.isSetting = isSetting;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void downloadAPK(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification stays after completion so the user can see the finished download.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // The app-specific external folder needs no storage permission on API 19 and above.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        // The id returned here is the one the completion broadcast carries; it is stored before
        // the receiver is registered so the receiver can match it.
        downloadId = downloadManager.enqueue(request);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The broadcast comes from the download provider, another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void installAPK(long downloadId) {
        // getUriForDownloadedFile gives null for a missing or unsuccessful download; then nothing
        // is launched.
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed when context is not an Activity; the read grant lets the installer
        // open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private boolean isSuccessful(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return false;
        }
        // moveToFirst is false when there is no row for this id, for example when the download was
        // removed; that counts as a failure.
        boolean successful = cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        // Closed after the status is read on every path that got a cursor.
        cursor.close();
        return successful;
    }
}
