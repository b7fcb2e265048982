/*
 * Starts one download through the system DownloadManager. The returned id is what the dialog and
 * queue track afterwards, and the manager carries out the transfer on its own once the request is
 * enqueued.
 */
package utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileDownloader {

    /**
     * Hands the link to Android's DownloadManager, to be saved at path, and returns its download
     * id. notify decides whether the download shows its notification.
     */
    public static long start(Context context, String link, String path, boolean notify) {
        File file = new File(path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        // The notification and the manager's listing show the destination file's name as the
        // title.
        request.setTitle(file.getName());
        request.setDestinationUri(Uri.fromFile(file));
        // VISIBLE_NOTIFY_COMPLETED keeps a notification up during the download and after it
        // finishes; VISIBLE_HIDDEN shows none.
        request.setNotificationVisibility(notify ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN);
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
