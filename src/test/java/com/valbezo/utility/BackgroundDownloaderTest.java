/*
 * Robolectric tests of BackgroundDownloader's queue over the platform DownloadManager. Downloads
 * added with addDownload wait as STATUS_READY until downloadNext hands one to the manager; a
 * DOWNLOAD_COMPLETE broadcast records the result and starts the next one; abort, reset and setDone
 * clear the queue. The downloader's state is static and shared across tests, so setUp calls
 * setDone and registers the completion receiver, and tearDown unregisters it. A DownloadManager
 * shadow makes query return cursors that read numeric columns as a device does, and the helpers
 * find a download's manager row by the file name at the end of its URI.
 */
package com.valbezo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundDownloaderTest.DeviceDownloadManager.class)
public class BackgroundDownloaderTest {
    /**
     * Robolectric's query cursor answers getInt only for the status column; a device's cursor reads
     * every numeric column as an int too, so this one copies the rows into such a cursor.
     */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor rows = super.query(query);
            MatrixCursor device = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID,
                    DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            // Only these three columns are copied, so a query for any other column finds none.
            while (rows.moveToNext()) {
                device.addRow(new Object[] {rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)),
                        rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                        rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))});
            }
            // The source cursor is closed once its rows are copied.
            rows.close();
            return device;
        }
    }

    private Activity activity;
    private DownloadManager manager;

    @Before
    public void setUp() {
        activity = TestPlatform.launch();
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // setDone first, so queue state left over from an earlier test does not carry into this
        // one.
        BackgroundDownloader.setDone();
        BackgroundDownloader.registerDownloadCompleteReceiver();
        // Robolectric numbers downloads from 0, the key a request holds before it starts; a device's
        // ids start at 1, so id 0 is used up here
        manager.remove(manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1:9/x"))));
    }

    @After
    public void tearDown() {
        BackgroundDownloader.unregisterDownloadCompleteReceiver();
    }

    private long add(String name) {
        // The URI path ends in the name that idOf matches on; the value returned is the
        // downloader's own key, not a DownloadManager id.
        return BackgroundDownloader.addDownload("http://127.0.0.1:9/assets/" + name,
                "file:///sdcard/Download/" + name, name, "asset bundle");
    }

    /** The DownloadManager id of the download of name, or -1. */
    private long idOf(String name) {
        // Each test enqueues only a few downloads, so ids 0 to 9 cover them; a removed request
        // gives -1.
        for (long id = 0; id < 10; id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (request != null && shadowOf(request).getUri().getPath().endsWith("/" + name)) {
                return id;
            }
        }
        return -1;
    }

    /** The DownloadManager row of name: its status and bytes are what the device reports. */
    private ShadowDownloadManager.ShadowRequest row(String name) {
        // The shadow request lets the test set the status and byte count that query will report.
        return shadowOf(shadowOf(manager).getRequest(idOf(name)));
    }

    private void complete(long downloadKey) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadKey));
        // The receiver runs on the main looper, so the looper is idled before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queueRunsOneAtATimeAndEachCompletionStartsTheNext() {
        long a = add("a.bundle");
        long b = add("b.bundle");
        // Before downloadNext nothing is enqueued: the status is READY, the result is FAILED until
        // completion, and the manager has no requests.
        assertEquals(BackgroundDownloader.STATUS_READY, BackgroundDownloader.getStatus(a));
        assertEquals(BackgroundDownloader.RESULT_FAILED, BackgroundDownloader.getResult(a));
        assertEquals(0, shadowOf(manager).getRequestCount());

        assertTrue(BackgroundDownloader.downloadNext());
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The test does not fix the queue order; whichever download is PROCESSING after the first
        // downloadNext is treated as the first.
        boolean aFirst = BackgroundDownloader.getStatus(a) == BackgroundDownloader.STATUS_PROCESSING;
        long first = aFirst ? a : b;
        long second = aFirst ? b : a;
        String firstName = aFirst ? "a.bundle" : "b.bundle";
        String secondName = aFirst ? "b.bundle" : "a.bundle";
        assertEquals(BackgroundDownloader.STATUS_READY, BackgroundDownloader.getStatus(second));
        assertEquals("file:///sdcard/Download/" + firstName, row(firstName).getDestination().toString());
        assertEquals(firstName, row(firstName).getTitle().toString());

        row(firstName).setBytesSoFar(4096);
        assertEquals(4096, BackgroundDownloader.getCountOfBytesDownloaded(first));
        // The second download is not enqueued yet, so its byte count is -1.
        assertEquals(-1, BackgroundDownloader.getCountOfBytesDownloaded(second));

        // The status is set before the broadcast because completion reads it from the query;
        // SUCCESSFUL gives RESULT_SUCCESS and FAILED gives RESULT_FAILED.
        row(firstName).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(idOf(firstName));
        assertEquals(BackgroundDownloader.STATUS_DONE, BackgroundDownloader.getStatus(first));
        assertEquals(BackgroundDownloader.RESULT_SUCCESS, BackgroundDownloader.getResult(first));
        assertEquals(BackgroundDownloader.STATUS_PROCESSING, BackgroundDownloader.getStatus(second));
        // The completion started the second download, so the manager now holds two requests.
        assertEquals(2, shadowOf(manager).getRequestCount());

        row(secondName).setStatus(DownloadManager.STATUS_FAILED);
        complete(idOf(secondName));
        assertEquals(BackgroundDownloader.STATUS_DONE, BackgroundDownloader.getStatus(second));
        assertEquals(BackgroundDownloader.RESULT_FAILED, BackgroundDownloader.getResult(second));
        // With the queue empty, downloadNext returns false.
        assertFalse(BackgroundDownloader.downloadNext());
    }

    @Test
    public void completionOfAnUnknownDownloadStillStartsTheNext() {
        long a = add("a.bundle");
        // An id that matches no download still starts the next queued one, a.bundle, whose manager
        // id is above 0 because id 0 was used up in setUp.
        complete(987654L);
        assertEquals(BackgroundDownloader.STATUS_PROCESSING, BackgroundDownloader.getStatus(a));
        assertTrue(idOf("a.bundle") > 0);
    }

    @Test
    public void abortResetAndSetDone() {
        // keys run past this test's few DownloadManager ids, so no key equals a download's id
        for (int skip = 0; skip < 10; skip++) BackgroundDownloader.getCurrentKey();
        long a = add("a.bundle");
        long b = add("b.bundle");
        BackgroundDownloader.downloadNext();
        BackgroundDownloader.downloadNext();
        // Aborting with a's key and an id that matches no download returns 1 and removes a's
        // request from the manager, while b still has a request.
        assertEquals(1, BackgroundDownloader.abort(a, 424242L));
        assertEquals(-1, idOf("a.bundle"));
        assertTrue(idOf("b.bundle") > 0);

        // reset removes every request from the manager and forgets the keys, so b reads as
        // STATUS_NONE with RESULT_FAILED.
        BackgroundDownloader.reset();
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertEquals(BackgroundDownloader.STATUS_NONE, BackgroundDownloader.getStatus(b));
        assertEquals(BackgroundDownloader.RESULT_FAILED, BackgroundDownloader.getResult(b));

        long c = add("c.bundle");
        BackgroundDownloader.downloadNext();
        // setDone forgets c's key even though its request stays with the manager, and downloadNext
        // then returns false.
        BackgroundDownloader.setDone();
        assertEquals(BackgroundDownloader.STATUS_NONE, BackgroundDownloader.getStatus(c));
        assertTrue(idOf("c.bundle") > 0);
        assertFalse(BackgroundDownloader.downloadNext());
    }
}
