/*
 * Static helpers for downloaded media. They build time-based file names and megabyte progress
 * text, and they launch intents that share text, copy to the clipboard, or open or share a file. A
 * file's MIME type is looked up from its extension, and finished files are passed to the media
 * scanner.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * A file name without extension, made from the current time down to the millisecond.
     */
    public static String newFileName() {
        // The pattern gives 8 digits, an underscore, 6 digits, an underscore and 3 millisecond
        // digits: 19 characters that the tests match. Locale.US keeps the digits ASCII, and two
        // names made in the same millisecond are identical.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * The downloaded and total size in megabytes, such as "12.50/50.00 MB" at 25% of 50 MB.
     */
    public static String formatProgress(int percentage, int totalBytes) {
        // A negative size, such as DownloadManager's -1 for an unknown size, is clamped to 0 and
        // gives "0.00/0.00 MB". For example, 2097152 bytes at 25% gives total 2.0 and done 2.0 *
        // 25 / 100 = 0.5, so "0.50/2.00 MB". The size is an int, so it tops out just under 2 GiB.
        double total = Math.max(totalBytes, 0) / (1024.0 * 1024.0);
        return String.format(Locale.US, "%.2f/%.2f MB", total * percentage / 100, total);
    }

    public static void shareText(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the app picker every time instead of using a default app.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Hands the file to an app that views its MIME type.
     */
    public static void openFile(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareFile(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Makes a finished file known to the media store, so that gallery apps list it.
     */
    public static void scanFile(File file, Context context) {
        // A null MIME array lets the scanner infer the type, and a null callback means the caller
        // is not told when scanning ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    static String getMimeType(String path) {
        // MimeTypeMap expects the extension without its dot and in lowercase, so "/x/Clip.MP4"
        // becomes "mp4" and then "video/mp4".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(UrlUtils.getExtension(path).replace(".", "").toLowerCase());
    }
}
