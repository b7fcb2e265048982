/*
 * Robolectric tests of the download queue on MainActivity. setUp starts two image downloads from a
 * tweet's dialog, marks both sizes unknown and lets the rows bind. Each test then drives the
 * DownloadManager shadow's status and byte counts. It checks row text, the static queuedDownloads
 * list, the adapter's item count and how many threads are running DownloadQueueAdapter code.
 */
package com.ixvoro.free.hd.video.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    MainActivity activity;
    RecyclerView queue;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The static lists outlive each activity, so every test starts them empty.
        MainActivity.downloads.clear();
        MainActivity.queuedDownloads.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        queue = (RecyclerView) activity.findViewById(R.id.queue);
        // Two image downloads started from the dialog join the queue when it closes.
        View dialog = TestApp.enter(activity, "https://twitter.com/someone/status/1001").getView();
        dialog.findViewById(R.id.image1).performClick();
        dialog.findViewById(R.id.image2).performClick();
        // DownloadManager reports -1 bytes until it knows a download's size.
        request(0).setTotalSize(-1);
        request(1).setTotalSize(-1);
        TestApp.settle(100);
    }

    ShadowDownloadManager.ShadowRequest request(long id) {
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        return shadowOf(manager.getRequest(id));
    }

    String text(int row, int id) {
        return ((TextView) queue.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void rowShowsProgressAndLeavesWhenTheDownloadEnds() throws Exception {
        assertEquals(Arrays.asList(0L, 1L), MainActivity.queuedDownloads);
        assertEquals(2, queue.getChildCount());
        request(0).setTotalSize(2 * 1024 * 1024);
        // 512 KiB of 2 MiB is 25%, and formatProgress turns that into 0.25 * 2.00 = 0.50 done,
        // hence "0.50/2.00 MB" and "25%".
        request(0).setBytesSoFar(512 * 1024);
        request(0).setStatus(DownloadManager.STATUS_RUNNING);
        TestApp.settle(700);
        String title = request(0).getDestination().getLastPathSegment();
        // The row title is the first 19 characters of the file name: a timestamp name of that
        // length without its ".jpg".
        assertEquals(title.substring(0, 19), text(0, R.id.title));
        assertEquals(request(0).getDestination().toString(), text(0, R.id.path));
        assertEquals("0.50/2.00 MB", text(0, R.id.megabyte));
        assertEquals("25%", text(0, R.id.percentage));

        request(0).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestApp.settle(700);
        // A successful download leaves the queue, and a failed one below does too, so both end
        // states remove the row.
        assertEquals(Arrays.asList(1L), MainActivity.queuedDownloads);
        request(1).setStatus(DownloadManager.STATUS_FAILED);
        TestApp.settle(700);
        assertEquals(0, MainActivity.queuedDownloads.size());
        assertEquals(0, queue.getAdapter().getItemCount());
    }

    @Test
    public void reboundRowsStartNoMorePollers() throws Exception {
        long pollers = pollers();
        for (int i = 0; i < 3; i++) {
            // Rebinding every row three times must not raise the count of threads running
            // DownloadQueueAdapter code.
            queue.getAdapter().notifyDataSetChanged();
            TestApp.settle(100);
        }
        TestApp.settle(700);
        assertTrue(pollers() <= pollers);
    }

    static long pollers() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(DownloadQueueAdapter.class.getName()))).count();
    }

    @Test
    public void removeButtonCancelsJustItsDownload() throws Exception {
        queue.getChildAt(0).findViewById(R.id.remover).performClick();
        TestApp.settle(700);
        // moveToFirst is false once the manager no longer holds download 0; otherwise the
        // assertion fails with the text "still there".
        assertNull(((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(0)).moveToFirst() ? "still there" : null);
        // Only the removed row's id leaves the list, and download 1 keeps its place.
        assertEquals(Arrays.asList(1L), MainActivity.queuedDownloads);
        assertEquals(1, queue.getAdapter().getItemCount());
    }
}
