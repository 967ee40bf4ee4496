/*
 * Keeps a static table of download requests under locally issued keys and runs them through
 * Android's DownloadManager. addDownload only records a request as READY. downloadNext enqueues
 * the first request that is neither PROCESSING nor DONE. Once registered, the completion receiver
 * copies the download's final status and result into its request and calls downloadNext again, so
 * each finished download starts the next one. Callers poll status, result and byte count by local
 * key.
 */
package com.valbezo.utility;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class BackgroundDownloader {
    /**
     * Local status codes; convertStatus maps DownloadManager's status values onto these.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_PROCESSING = 2;
    public static final int STATUS_DONE = 3;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;

    private static final String tag = "BackgroundDownloader";

    /**
     * Local key to request. As a HashMap, the order in which downloadNext finds pending requests
     * follows hashing, not the order of addDownload calls.
     */
    private static Map<Long, Request> requests = new HashMap<>();
    private static long currentKey = 0;







    /**
     * Advances the counter before returning it, so the first key is 1; if the increment wraps past
     * Long.MAX_VALUE it restarts at 1, so keys stay positive and 0 is never issued.
     */
    public static long getCurrentKey() {
        currentKey += 1;
        if(currentKey < 0) currentKey = 1;

        return currentKey;
    }

    /**
     * Only records the request; nothing is enqueued until downloadNext or download is called.
     */
    public static long addDownload(String downloadUriString, String destinationUriString, String title, String description) {
        long key = getCurrentKey();
        final Request request = new Request(key, downloadUriString, destinationUriString, title, description);
        requests.put(key, request);
        Log.v(tag, "download > addDownload : " + request.key + ", downloadUriString : " + request.downloadUri);
        return key;
    }

    /**
     * Returns false when the table is empty or every request is PROCESSING or DONE.
     */
    public static boolean downloadNext() {
        Request request = null;
        for(Request item : requests.values()) {
            if(item.status != STATUS_PROCESSING && item.status != STATUS_DONE) {
                request = item;
                break;
            }
        }

        if(request == null) {
            Log.w(tag, "downloadNext > request is null");
            return false;
        }
        download(request);
        return true;
    }

    public static long download(Request request) {
        DownloadManager manager = getDownloadManager();
        Uri downloadUri = Uri.parse(request.downloadUri);
        Uri destinationUri = Uri.parse(request.destinationUri);
        DownloadManager.Request downRequest = new DownloadManager.Request(downloadUri)
                .setDestinationUri(destinationUri)
                .setTitle(request.title)
                .setDescription(request.description);
        long downloadKey = manager.enqueue(downRequest);
        // Stores DownloadManager's id so the completion receiver and the query methods can map
        // back to this request.
        request.downloadKey = downloadKey;
        request.status = STATUS_PROCESSING;
        Log.v(tag, "download > request : " + request.key + ", downloadKey : " + request.downloadKey);
        return downloadKey;
    }

    /**
     * An unknown local key becomes -1 in the array passed to remove; for example abort(3, 99) with
     * 99 unknown removes {id of 3, -1}. Statuses in the table are left unchanged.
     */
    public static int abort(long... keys) {
        long[] downloadKeys = new long[keys.length];
        for(int index = 0; index < keys.length; index++){
            downloadKeys[index] = getDownloadKey(keys[index]);
        }
        DownloadManager manager = getDownloadManager();
        return manager.remove(downloadKeys);
    }

    /**
     * Returns -1 when the key is unknown or DownloadManager has no row for that download.
     */
    public static int getCountOfBytesDownloaded(long key) {
        long downloadKey = getDownloadKey(key);
        return getQuery(downloadKey, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
    }

    /**
     * An unknown key reads as STATUS_NONE.
     */
    public static int getStatus(long key) {
        Request request = requests.get(key);
        return request == null ? STATUS_NONE : request.status;
    }

    /**
     * An unknown key reads as RESULT_FAILED, the same value as a real failure.
     */
    public static int getResult(long key) {
        Request request = requests.get(key);
        return request == null ? RESULT_FAILED : request.result;
    }

    /**
     * Forgets all requests without cancelling their downloads; later completion broadcasts then
     * match no request and only call downloadNext.
     */
    public static void setDone() {
        requests.clear();
    }

    /**
     * SUCCESSFUL and FAILED both become DONE, and convertResult tells them apart; -1 from a failed
     * query falls through to STATUS_NONE.
     */
    public static int convertStatus(int downloadStatus) {
        switch(downloadStatus) {
            case DownloadManager.STATUS_PENDING:
                return STATUS_READY;
            case DownloadManager.STATUS_RUNNING:
            case DownloadManager.STATUS_PAUSED:
                return STATUS_PROCESSING;
            case DownloadManager.STATUS_SUCCESSFUL:
            case DownloadManager.STATUS_FAILED:
                return STATUS_DONE;
        }
        return STATUS_NONE;
    }

    /**
     * Example: DownloadManager.STATUS_FAILED gives status DONE and result FAILED, while
     * STATUS_SUCCESSFUL gives DONE and SUCCESS.
     */
    public static int convertResult(int downloadStatus) {
        switch(downloadStatus) {
            case DownloadManager.STATUS_SUCCESSFUL:
                return RESULT_SUCCESS;
        }
        return RESULT_FAILED;
    }

    /**
     * Cancels every tracked download through abort before clearing the table, unlike setDone.
     */
    public static void reset() {
        long[] keys = new long[requests.size()];
        int index = 0;
        for (Request request : requests.values()) {
            keys[index++] = request.key;
        }
        abort(keys);
        requests.clear();
    }

    /**
     * Until this is called, statuses never leave PROCESSING and finished downloads do not start
     * the next one.
     */
    public static void registerDownloadCompleteReceiver() {
        Log.v(tag, "registerDownloadCompleteReceiver");
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        UnityPlayer.currentActivity.registerReceiver(completeReceiver, filter);
    }

    public static void unregisterDownloadCompleteReceiver() {
        Log.v(tag, "unregisterDownloadCompleteReceiver");
        UnityPlayer.currentActivity.unregisterReceiver(completeReceiver);
    }

    private static long getDownloadKey(long key) {
        Request request = requests.get(key);
        return request == null ? -1 : request.downloadKey;
    }

    private static Request getRequest(long downloadKey) {
        Request request = null;
        for(Request item : requests.values()) {
            if(item.downloadKey == downloadKey) {
                request = item;
                break;
            }
        }
        return request;
    }

    private static DownloadManager getDownloadManager() {
        return (DownloadManager)UnityPlayer.currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Reads the column as an int from the first row for that id, and returns -1 when there is no
     * such row.
     */
    public static int getQuery(long downloadKey, String column) {
        int result = -1;

        DownloadManager manager = getDownloadManager();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadKey);
        Cursor cursor = manager.query(query);
        if(cursor != null && cursor.moveToFirst()) {
            // read the requested column of the download as int
            int columnIndex = cursor.getColumnIndex(column);

            result = cursor.getInt(columnIndex);
        }
        // Closed whether or not a row was found.
        if(cursor != null) {
            cursor.close();
        }

        return result;
    }

    //Broadcast receiver for receiving a single file download
    static BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Defaults to -1 if the broadcast has no id; the query then finds no row and the
            // status maps to STATUS_NONE.
            long downloadKey = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            int downloadStatus = getQuery(downloadKey, DownloadManager.COLUMN_STATUS);
            int status = convertStatus(downloadStatus);
            int result = convertResult(downloadStatus);

            Request request = getRequest(downloadKey);
            if(request != null) {
                request.status = status;
                request.result = result;

                Log.v(tag, "onReceive > request : " + request.key + ", downloadKey : " + request.downloadKey + ", downloadStatus : " + downloadStatus + ", status : " + request.status + ", result : " + request.result);
            }

            // Runs even when the finished download is not in the table, which keeps the chain of
            // pending downloads moving.
            downloadNext();
        }
    };
}
