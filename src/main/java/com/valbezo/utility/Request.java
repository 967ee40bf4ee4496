/*
 * Holds one download request: fixed input fields plus mutable DownloadManager id, local status and
 * result, which BackgroundDownloader updates.
 */
package com.valbezo.utility;

class Request {
    public final long key;
    public final String downloadUri;
    public final String destinationUri;
    public final String title;
    public final String description;
    public long downloadKey;
    public int status;
    public int result;

    public Request(long key, String downloadUri, String destinationUri, String title, String description) {
        this.key = key;
        this.downloadUri = downloadUri;
        this.destinationUri = destinationUri;
        this.title = title;
        this.description = description;

        // A new request starts READY, and its result reads as failed until a completion reports
        // success.
        this.status = BackgroundDownloader.STATUS_READY;
        this.result = BackgroundDownloader.RESULT_FAILED;
    }
}
