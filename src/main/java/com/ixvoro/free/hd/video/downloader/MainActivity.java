/*
 * Runs the main screen. A typed link is sorted into one of four kinds: a tweet status, an m3u8
 * playlist, an mp4, or an image. Its media are gathered into three lists and handed to a
 * newDownloadDialog as arguments. The dialog leaves the ids of the downloads it starts in the
 * static downloads list. When a fragment view is destroyed, the lifecycle callback moves those ids
 * into queueIds and queuedDownloads and tells DownloadQueueAdapter about the inserted range.
 * Permission answers are passed to every fragment, so the dialog can act on a prompt raised for
 * it.
 */
package com.ixvoro.free.hd.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import utils.UrlUtils;

/**
 * The main screen: a link field whose button opens the download dialog, and the download queue.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Ids of the downloads that newDownloadDialog started and the queue does not show yet.
     */
    public static ArrayList<Long> downloads = new ArrayList<>();
    /**
     * Ids that the queue shows, in the same order as DownloadQueueAdapter's list.
     */
    public static ArrayList<Long> queuedDownloads = new ArrayList<>();
    EditText linkInput;
    /**
     * This is a copy of queuedDownloads taken when the activity object is built, so ids queued
     * under an earlier instance show again. The adapter is given this list, and every later
     * insertion goes to both lists together so their order stays equal.
     */
    ArrayList<Long> queueIds = new ArrayList<>(queuedDownloads);
    DownloadQueueAdapter queueAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        linkInput = (EditText) findViewById(R.id.link);
        findViewById(R.id.fetch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a link pasted with surrounding spaces still works, and input of
                // only spaces becomes empty and gets the paste-a-link message.
                openDownloadDialog(linkInput.getText().toString().trim());
            }
        });
        RecyclerView queueView = (RecyclerView) findViewById(R.id.queue);
        queueView.setLayoutManager(new LinearLayoutManager(this));
        queueAdapter = new DownloadQueueAdapter(this, queueIds);
        queueView.setAdapter(queueAdapter);
        // The downloads that the dialog started join the queue once it closes.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                // This runs for any fragment of this manager whose view is destroyed, not only the
                // dialog; with downloads empty it inserts nothing. For example, with 2 queued rows
                // and 3 new ids, queueIds grows to 5 and the range starts at 5 - 3 = 2 with count
                // 3. The clear must come after the notify, because the range is computed from
                // downloads.size(); left uncleared, the same ids would be added again on the next
                // destroyed view.
                queueIds.addAll(downloads);
                queuedDownloads.addAll(downloads);
                queueAdapter.notifyItemRangeInserted(queueIds.size() - downloads.size(), downloads.size());
                downloads.clear();
            }
        }, false);
    }

    /**
     * Collects the media of a tweet link, or takes a direct media link, and lists them in the
     * download dialog.
     */
    void openDownloadDialog(String link) {
        if (link.isEmpty()) {
            Toast.makeText(this, "Please paste a link first.", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> videos = new ArrayList<>();
        ArrayList<String> playlists = new ArrayList<>();
        String text = "";
        // An empty status id means the link is not a status link. A status id wins over any
        // extension, and the extension is lowercased so ".MP4" matches ".mp4".
        String statusId = TweetMediaFetcher.getStatusId(link);
        String extension = UrlUtils.getExtension(link).toLowerCase();
        if (!statusId.isEmpty()) {
            TweetMedia media;
            try {
                // Only the first entry of the fetched list is used. A NumberFormatException from
                // the fetch is reported with the same message as an unrecognised link.
                media = new TweetMediaFetcher().fetchTweetMedia(statusId).get(0);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "This is neither a tweet link nor a media link.", Toast.LENGTH_SHORT).show();
                return;
            }
            images.addAll(media.getImageUrls());
            videos.addAll(media.getVideoUrls());
            // A null text leaves text as "", so "desc" is always a non-null string.
            if (media.getText() != null) text = media.getText();
        } else if (extension.equals(".m3u8")) {
            playlists.add(link);
        } else if (extension.equals(".mp4")) {
            videos.add(link);
        } else if (extension.matches("\\.(jpe?g|png|gif)")) {
            images.add(link);
        } else {
            Toast.makeText(this, "This is neither a tweet link nor a media link.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the tweet branch can reach here with all three lists empty, since each direct-link
        // branch adds one entry.
        if (images.isEmpty() && videos.isEmpty() && playlists.isEmpty()) {
            Toast.makeText(this, "No images or videos could be found in this tweet.", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imagelist", images);
        args.putStringArrayList("videolist", videos);
        args.putStringArrayList("m3u8list", playlists);
        args.putString("desc", text);
        newDownloadDialog dialog = new newDownloadDialog();
        dialog.setArguments(args);
        // The "download" tag is what findFragmentByTag looks up to tell whether the dialog is
        // still open.
        dialog.show(getSupportFragmentManager(), "download");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog's helpers ask from this activity, so the answer is handed on to the dialog.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every fragment gets every result, so each one has to ignore request codes that are
            // not its own.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only menu entry, which is why onOptionsItemSelected opens the settings
        // screen without checking which item was chosen.
        menu.add(R.string.mn_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
