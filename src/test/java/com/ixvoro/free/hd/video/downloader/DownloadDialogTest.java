/*
 * Robolectric tests of the download dialog as MainActivity opens it from a typed link. Each test
 * enters a link through TestApp, clicks rows, and checks what follows: DownloadManager shadow
 * requests, started intents, toasts, written files and the queue lists. AsyncTask work is sent to
 * one background thread, so finishPlaylistTasks can wait for it. setUp empties the static id lists
 * because they outlive each activity.
 */
package com.ixvoro.free.hd.video.downloader;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    /**
     * This is the only permission the dialog's downloads need. setUp grants it, and the prompt
     * test denies it again.
     */
    static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    MainActivity activity;
    ShadowDownloadManager downloadManager;
    /**
     * One thread runs tasks in submission order, which finishPlaylistTasks depends on. JUnit
     * builds a fresh instance, and so a fresh executor, for every test.
     */
    ExecutorService playlistTasks = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity.downloads.clear();
        MainActivity.queuedDownloads.clear();
        // Any AsyncTask the dialog starts runs on playlistTasks instead of AsyncTask's own
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(playlistTasks);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloadManager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(downloadManager.getRequest(id));
    }

    void finishPlaylistTasks() throws Exception {
        // A no-op task finishes only after every task submitted before it, so waiting on it waits
        // for all playlist work. The 10-second limit raises TimeoutException instead of hanging.
        // Idling the main looper then delivers the tasks' results to the UI.
        playlistTasks.submit(() -> null).get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startedRowsReachDownloadManagerAndTheDialogClosesAfterTheLast() {
        // Tweet 1004 produces two image rows and one video row.
        View dialog = TestApp.enter(activity, "https://twitter.com/someone/status/1004").getView();
        ((EditText) dialog.findViewById(R.id.editimage1)).setText("typed");
        ((EditText) dialog.findViewById(R.id.editimage2)).setText("");
        dialog.findViewById(R.id.image1).performClick();
        dialog.findViewById(R.id.image2).performClick();
        assertEquals("Download started ...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.linearimage1).getVisibility());
        // A started row hides itself, but the dialog stays open while another row is left.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("download").isVisible());
        dialog.findViewById(R.id.video1).performClick();
        // Idling lets the dialog's dismissal finish, so the lifecycle callback moves the three ids
        // into the queue.
        ShadowLooper.idleMainLooper();

        String folder = Environment.getExternalStorageDirectory() + "/HDVideoDownloader/";
        // The links are compared as a set, so the test does not fix which image link goes with
        // which request id.
        assertEquals(new HashSet<>(Arrays.asList(TestApp.base + "a.jpg", TestApp.base + "poster.jpg")),
                new HashSet<>(Arrays.asList(request(0).getUri().toString(), request(1).getUri().toString())));
        assertEquals(folder + "typed.jpg", request(0).getDestination().getPath());
        assertTrue(request(1).getDestination().getPath().matches(folder + "\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        assertEquals(TestApp.base + "clip.mp4", request(2).getUri().toString());
        // The video's name has one more digit, 0, between the millisecond digits and ".mp4".
        assertTrue(request(2).getDestination().getPath().matches(folder + "\\d{8}_\\d{6}_\\d{3}0\\.mp4"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request(2).getNotificationVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download"));
        // The ids were queued in the order the rows were clicked.
        assertEquals(Arrays.asList(0L, 1L, 2L), MainActivity.queuedDownloads);
    }

    @Test
    public void viewAndWatchOpenTheirViewersOnTheRowsLink() throws Exception {
        View dialog = TestApp.enter(activity, "https://twitter.com/someone/status/1002").getView();
        dialog.findViewById(R.id.view1).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call yields the watch
        // intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestApp.base + "poster.jpg", view.getStringExtra("src"));
        dialog.findViewById(R.id.watch1).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestApp.base + "clip.mp4", watch.getStringExtra("vid"));

        final imageview image = Robolectric.buildActivity(imageview.class, view).setup().get();
        // The image loads on a background thread, so the test polls until a drawable is set and
        // then expects a 16-pixel-wide bitmap.
        TestApp.waitUntil(() -> image.imageView.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) image.imageView.getDrawable()).getBitmap().getWidth());
        videoPlayer player = Robolectric.buildActivity(videoPlayer.class, watch).setup().get();
        assertEquals(TestApp.base + "clip.mp4", shadowOf(player.videoView).getVideoURIString());
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void playlistDownloadsItsSegmentsInOrderThenOpensSharesAndDeletes() throws Exception {
        newDownloadDialog dialog = TestApp.enter(activity, TestApp.base + "hls/clip.m3u8");
        View row = dialog.getView();
        row.findViewById(R.id.m3u81).performClick();
        finishPlaylistTasks();
        // m3u8FilePath1 holds where the first playlist row wrote its file.
        File file = new File(dialog.m3u8FilePath1);
        // The segments are joined in playlist order with nothing between them.
        assertEquals("segment 1;segment 2;segment 3;", new String(Files.readAllBytes(file.toPath())));
        assertEquals("Downloaded Successful.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row.findViewById(R.id.finalleanerm3u81).getVisibility());

        row.findViewById(R.id.openm3u81).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("video/mp4", open.getType());
        row.findViewById(R.id.sharem3u81).performClick();
        // Sharing goes through a chooser, so the real send intent sits under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        row.findViewById(R.id.deletem3u81).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, row.findViewById(R.id.linearm3u81).getVisibility());
        assertEquals("File has been deleted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopMidDownloadLeavesNoFile() throws Exception {
        // A fresh latch, counted down only after stop is pressed, so the stop lands while the
        // playlist download is still running.
        TestApp.release = new CountDownLatch(1);
        newDownloadDialog dialog = TestApp.enter(activity, TestApp.base + "slow.m3u8");
        dialog.getView().findViewById(R.id.m3u81).performClick();
        final File file = new File(dialog.m3u8FilePath1);
        // Waiting until the file exists makes sure writing has begun before stop is pressed.
        TestApp.waitUntil(file::exists);
        dialog.getView().findViewById(R.id.m3u8stop1).performClick();
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearm3u81).getVisibility());
        TestApp.release.countDown();
        finishPlaylistTasks();
        // Once the task has drained, the partly written file must be gone.
        assertFalse(file.exists());
    }

    @Test
    public void unreadablePlaylistOrSegmentSaysItFailed() throws Exception {
        // An unreadable playlist and a playlist with an unreadable segment must both end with the
        // same toast. The reset keeps the previous pass's toast from satisfying the check, and the
        // playlist name labels any failure.
        for (String playlist : new String[]{"missing.m3u8", "gap.m3u8"}) {
            ShadowToast.reset();
            TestApp.enter(activity, TestApp.base + playlist).getView().findViewById(R.id.m3u81).performClick();
            finishPlaylistTasks();
            assertEquals(playlist, "failed download.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndCancelClosesTheDialog() {
        View dialog = TestApp.enter(activity, "https://twitter.com/someone/status/1001").getView();
        dialog.findViewById(R.id.btncopytext).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Two photos and a text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.cancel).performClick();
        // Idling completes the dismiss transaction, so the tag no longer resolves.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("download"));
    }

    @Test
    public void permissionAnsweredAtThePromptRunsTheActionOrSaysWhy() {
        // Denying storage first makes the image click raise a prompt instead of downloading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        View dialog = TestApp.enter(activity, "https://twitter.com/someone/status/1001").getView();
        dialog.findViewById(R.id.image1).performClick();
        // The dialog asks with request code 123, and the answers below reuse that code.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The answer is delivered through the activity's handler, which passes it on to the
        // dialog.
        activity.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("This needs permission to write to your storage.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloadManager.getRequestCount());
        // The permission is still denied, so the click prompts again; this time the grant runs
        // exactly one download.
        dialog.findViewById(R.id.image1).performClick();
        activity.onRequestPermissionsResult(123, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloadManager.getRequestCount());
    }
}
