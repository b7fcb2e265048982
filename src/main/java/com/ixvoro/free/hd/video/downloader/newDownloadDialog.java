/*
 * Shows a download dialog for the links passed in its arguments: image, video and playlist (m3u8)
 * links, plus an optional text. Duplicate links are removed first. Up to four image rows, three
 * video rows and three playlist rows are then unhidden, one per link. Image and video rows go
 * through downloadFile, which hands the link to FileDownloader and records the result in
 * MainActivity.downloads. Playlist rows run an M3u8DownloadTask, which fetches the playlist,
 * downloads each segment and appends it to one .mp4 file in the folder from getSaveDirectory.
 * Every button action is wrapped in a Runnable stored in a fresh PermissionHelper, and
 * onRequestPermissionsResult passes the outcome to the helper stored last.
 */
package com.ixvoro.free.hd.video.downloader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import utils.AppUtils;
import utils.FileDownloader;
import utils.PermissionHelper;
import utils.UrlUtils;

/**
 * Needs an arguments Bundle holding the string lists "imagelist", "videolist" and "m3u8list" and
 * the string "desc". All views are looked up and all listeners are attached in onCreateView, so
 * the fields below stay null until that method has run.
 */
public class newDownloadDialog extends DialogFragment {


    /**
     * Passed to every PermissionHelper and matched in onRequestPermissionsResult.
     */
    final int storagePermissionRequestCode = 123;
    /**
     * Replaced by every click handler before it calls request. Only the helper from the most
     * recent click receives the result in onRequestPermissionsResult.
     */
    PermissionHelper permissionHelper;

    /**
     * Download buttons for the image rows. Button n starts downloadFile with imageUrls.get(n - 1).
     */
    ImageButton imageButton1;
    ImageButton imageButton2;
    ImageButton imageButton3;
    ImageButton imageButton4;


    /**
     * Row thumbnails. The one for a link containing ".gif" is swapped for the gif icon in
     * onCreateView.
     */
    ImageView thumbnail1;
    ImageView thumbnail2;


    ImageView thumbnail3;
    ImageView thumbnail4;

    /**
     * Buttons that open the imageview activity with the row's link in the "src" extra.
     */
    Button imageViewButton1;
    Button imageViewButton2;
    Button imageViewButton3;
    Button imageViewButton4;
    /**
     * File names typed for the image rows, without extension. downloadFile adds the extension
     * taken from the link, and an empty box makes it generate a name.
     */
    private EditText imageNameInput1;
    private EditText imageNameInput2;
    private EditText imageNameInput3;
    private EditText imageNameInput4;
    /**
     * Image row containers. They are hidden until onCreateView finds a link for them, and are set
     * to GONE again once their download has started.
     */
    private LinearLayout imageLayout1;
    private LinearLayout imageLayout2;
    private LinearLayout imageLayout3;
    private LinearLayout imageLayout4;
    /**
     * Only used when there are no playlist links. Once it reaches zero in downloadFile, the dialog
     * dismisses itself.
     */
    int totalCount;
    /**
     * Running playlist tasks, one per playlist row. Each is null until its start Runnable runs,
     * and is set back to null by its stop button. The cancel button cancels whichever are not
     * null.
     */
    AsyncTask downloadTask1 = null;
    AsyncTask downloadTask2 = null;
    AsyncTask downloadTask3 = null;

    /**
     * Progress bars of the playlist rows. Their maximum is set to 100 at start, matching the
     * percentages that M3u8DownloadTask publishes.
     */
    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ProgressBar progressBar3;

    TextView progressText1;
    TextView progressText2;
    TextView progressText3;
    /**
     * The three parts of each playlist row: the start button part (hidden on start), the progress
     * part (shown while the task runs), and the finished part (shown by onPostExecute after a
     * "done" result).
     */
    LinearLayout buttonLayout1;
    LinearLayout buttonLayout2;
    LinearLayout buttonLayout3;
    LinearLayout progressLayout1;
    LinearLayout progressLayout2;
    LinearLayout progressLayout3;
    LinearLayout finalLayout1;
    LinearLayout finalLayout2;
    LinearLayout finalLayout3;

    /**
     * Output paths of the playlist rows. A new path is assigned each time that row's download
     * starts. The stop, open, share and delete handlers of the same row read it.
     */
    String m3u8FilePath1;
    String m3u8FilePath2;
    String m3u8FilePath3;

    /**
     * The initial empty list is replaced by the "imagelist" argument in onCreateView.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private LinearLayout videoLayout1;
    private LinearLayout videoLayout2;
    private LinearLayout videoLayout3;
    private EditText videoNameInput1;
    private EditText videoNameInput2;
    private EditText videoNameInput3;
    LinearLayout m3u8Layout1;
    LinearLayout m3u8Layout2;
    LinearLayout m3u8Layout3;
    /**
     * Set when the playlist argument holds at least one link. While true, downloadFile neither
     * counts down totalCount nor closes the dialog, so the user closes it with the cancel button.
     */
    boolean hasM3u8Links = false;
    private ArrayList<String> m3u8Urls = new ArrayList<>();
    private ArrayList<String> videoUrls = new ArrayList<>();

    /**
     * Video download buttons. Button n downloads videoUrls.get(n - 1) through downloadFile.
     */
    ImageButton videoButton1;
    ImageButton videoButton2;
    ImageButton videoButton3;

    Button openButton1;
    Button openButton2;
    Button openButton3;


    Button shareButton1;
    Button shareButton2;
    Button shareButton3;


    Button deleteButton1;
    Button deleteButton2;
    Button deleteButton3;
    /**
     * Buttons that open the videoPlayer activity with the row's link in the "vid" extra, after the
     * permission request.
     */
    Button watchButton1;
    Button watchButton2;
    Button watchButton3;
    Button m3u8Button1;
    Button m3u8Button2;
    Button m3u8Button3;
    /**
     * Stop buttons of the playlist rows. They cancel the row's task, hide the whole row and delete
     * its partial file.
     */
    Button m3u8StopButton1;
    Button m3u8StopButton2;
    Button m3u8StopButton3;
    /**
     * Text from the "desc" argument. When it is non-empty, the copy text row is shown with it.
     */
    String description;
    private TextView copyText;
    Button copyTextButton;
    Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.newdownloaddialog, container, false);
        imageNameInput1 = (EditText) root.findViewById(R.id.editimage1);
        imageNameInput2 = (EditText) root.findViewById(R.id.editimage2);
        imageNameInput3 = (EditText) root.findViewById(R.id.editimage3);
        imageNameInput4 = (EditText) root.findViewById(R.id.editimage4);


        imageButton1 = (ImageButton) root.findViewById(R.id.image1);
        imageButton2 = (ImageButton) root.findViewById(R.id.image2);
        imageButton3 = (ImageButton) root.findViewById(R.id.image3);
        imageButton4 = (ImageButton) root.findViewById(R.id.image4);


        thumbnail1 = (ImageView) root.findViewById(R.id.vimage1);
        thumbnail2 = (ImageView) root.findViewById(R.id.vimage2);
        thumbnail3 = (ImageView) root.findViewById(R.id.vimage3);
        thumbnail4 = (ImageView) root.findViewById(R.id.vimage4);


        imageViewButton1 = (Button) root.findViewById(R.id.view1);
        imageViewButton2 = (Button) root.findViewById(R.id.view2);
        imageViewButton3 = (Button) root.findViewById(R.id.view3);
        imageViewButton4 = (Button) root.findViewById(R.id.view4);

        imageLayout1 = (LinearLayout) root.findViewById(R.id.linearimage1);

        imageLayout2 = (LinearLayout) root.findViewById(R.id.linearimage2);
        imageLayout3 = (LinearLayout) root.findViewById(R.id.linearimage3);

        imageLayout4 = (LinearLayout) root.findViewById(R.id.linearimage4);

        videoNameInput1 = (EditText) root.findViewById(R.id.editvideo1);
        videoNameInput2 = (EditText) root.findViewById(R.id.editvideo2);
        videoNameInput3 = (EditText) root.findViewById(R.id.editvideo3);


        videoButton1 = (ImageButton) root.findViewById(R.id.video1);
        videoButton2 = (ImageButton) root.findViewById(R.id.video2);
        videoButton3 = (ImageButton) root.findViewById(R.id.video3);
        watchButton1 = (Button) root.findViewById(R.id.watch1);
        watchButton2 = (Button) root.findViewById(R.id.watch2);
        watchButton3 = (Button) root.findViewById(R.id.watch3);

        videoLayout1 = (LinearLayout) root.findViewById(R.id.linearvideo1);
        videoLayout2 = (LinearLayout) root.findViewById(R.id.linearvideo2);
        videoLayout3 = (LinearLayout) root.findViewById(R.id.linearvideo3);
        m3u8Button1 = (Button) root.findViewById(R.id.m3u81);

        m3u8Button2 = (Button) root.findViewById(R.id.m3u82);

        m3u8Button3 = (Button) root.findViewById(R.id.m3u83);

        m3u8Layout1 = (LinearLayout) root.findViewById(R.id.linearm3u81);
        m3u8Layout2 = (LinearLayout) root.findViewById(R.id.linearm3u82);
        m3u8Layout3 = (LinearLayout) root.findViewById(R.id.linearm3u83);


        buttonLayout1 = (LinearLayout) root.findViewById(R.id.btnleanerm3u81);
        buttonLayout2 = (LinearLayout) root.findViewById(R.id.btnleanerm3u82);
        buttonLayout3 = (LinearLayout) root.findViewById(R.id.btnleanerm3u83);
        progressLayout1 = (LinearLayout) root.findViewById(R.id.progressleanerm3u81);
        progressLayout2 = (LinearLayout) root.findViewById(R.id.progressleanerm3u82);
        progressLayout3 = (LinearLayout) root.findViewById(R.id.progressleanerm3u83);
        finalLayout1 = (LinearLayout) root.findViewById(R.id.finalleanerm3u81);
        finalLayout2 = (LinearLayout) root.findViewById(R.id.finalleanerm3u82);
        finalLayout3 = (LinearLayout) root.findViewById(R.id.finalleanerm3u83);
        openButton1 = (Button) root.findViewById(R.id.openm3u81);
        openButton2 = (Button) root.findViewById(R.id.openm3u82);
        openButton3 = (Button) root.findViewById(R.id.openm3u83);

        shareButton1 = (Button) root.findViewById(R.id.sharem3u81);
        shareButton2 = (Button) root.findViewById(R.id.sharem3u82);
        shareButton3 = (Button) root.findViewById(R.id.sharem3u83);
        deleteButton1 = (Button) root.findViewById(R.id.deletem3u81);
        deleteButton2 = (Button) root.findViewById(R.id.deletem3u82);
        deleteButton3 = (Button) root.findViewById(R.id.deletem3u83);
        progressBar1 = (ProgressBar) root.findViewById(R.id.progressbar1);
        progressBar2 = (ProgressBar) root.findViewById(R.id.progressbar2);
        progressBar3 = (ProgressBar) root.findViewById(R.id.progressbar3);
        progressText1 = (TextView) root.findViewById(R.id.txtprogress1);
        progressText2 = (TextView) root.findViewById(R.id.txtprogress2);
        progressText3 = (TextView) root.findViewById(R.id.txtprogress3);
        m3u8StopButton1 = (Button) root.findViewById(R.id.m3u8stop1);
        m3u8StopButton2 = (Button) root.findViewById(R.id.m3u8stop2);
        m3u8StopButton3 = (Button) root.findViewById(R.id.m3u8stop3);
        copyText = (TextView) root.findViewById(R.id.copytext);
        copyTextButton = (Button) root.findViewById(R.id.btncopytext);
        cancelButton = (Button) root.findViewById(R.id.cancel);
        // Precondition: all four keys must be present. The lists and the text are used below
        // through size, addAll and isEmpty with no null check.
        imageUrls = getArguments().getStringArrayList("imagelist");
        videoUrls = getArguments().getStringArrayList("videolist");
        m3u8Urls = getArguments().getStringArrayList("m3u8list");
        description = getArguments().getString("desc");
        // Checked before duplicates are dropped. This does not change the outcome, because
        // deduplicating a non-empty list leaves at least one entry.
        if (m3u8Urls.size() > 0) hasM3u8Links = true;
        // drop duplicate links
        Collection<String> s = new HashSet<>();
        // Rebuilding through a HashSet also drops the original order. The rows follow the set's
        // iteration order, so ["a", "b", "a"] becomes two rows in an unspecified order.
        s.addAll(imageUrls);
        imageUrls.clear();
        imageUrls.addAll(s);
        Collection<String> v = new HashSet<>();
        v.addAll(videoUrls);
        videoUrls.clear();
        videoUrls.addAll(v);
        Collection<String> m3 = new HashSet<>();
        m3.addAll(m3u8Urls);
        m3u8Urls.clear();
        m3u8Urls.addAll(m3);
        // Counted after duplicates are removed. It covers the image and video links that get a
        // row, and downloadFile lowers it once per started download.
        totalCount = Math.min(imageUrls.size(), 4) + Math.min(videoUrls.size(), 3);
        // Only indexes 0 to 3 get a row; any further links are ignored. Each shown row gets a
        // default name of AppUtils.newFileName() followed by its index, such as the generated name
        // plus "0" for the first row.
        for (int i = 0; i < imageUrls.size(); i++) {
            if (i == 0) {
                imageLayout1.setVisibility(View.VISIBLE);
                try {
                    // The match ignores case and looks anywhere in the link, so ".GIF" in a query
                    // string also selects the gif icon.
                    if (imageUrls.get(i).toLowerCase().contains(".gif"))
                        thumbnail1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));


                } catch (Exception e) {
                    // Any exception here is swallowed, and the row keeps the thumbnail from the
                    // layout.
                    e.getStackTrace();
                }
                imageNameInput1.setText(AppUtils.newFileName() + i);

            } else if (i == 1) {
                imageLayout2.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif"))
                        thumbnail2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));


                } catch (Exception e) {
                    e.getStackTrace();
                }
                imageNameInput2.setText(AppUtils.newFileName() + i);
            } else if (i == 2) {
                imageLayout3.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif"))
                        thumbnail3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));


                } catch (Exception e) {
                    e.getStackTrace();
                }
                imageNameInput3.setText(AppUtils.newFileName() + i);
            } else if (i == 3) {
                imageLayout4.setVisibility(View.VISIBLE);
                try {
                    if (imageUrls.get(i).toLowerCase().contains(".gif"))
                        thumbnail4.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif));


                } catch (Exception e) {
                    e.getStackTrace();
                }
                imageNameInput4.setText(AppUtils.newFileName() + i);
            }
        }

        // At most three video rows. Links past index 2 get no row, which matches the
        // Math.min(videoUrls.size(), 3) used in totalCount.
        for (int i = 0; i < videoUrls.size(); i++) {
            if (i == 0) {
                videoLayout1.setVisibility(View.VISIBLE);

                videoNameInput1.setText(AppUtils.newFileName() + i);

            } else if (i == 1) {
                videoLayout2.setVisibility(View.VISIBLE);
                videoNameInput2.setText(AppUtils.newFileName() + i);
            } else if (i == 2) {
                videoLayout3.setVisibility(View.VISIBLE);
                videoNameInput3.setText(AppUtils.newFileName() + i);
            }
        }
        // Playlist rows have no name box; their file name is generated when the download starts.
        for (int i = 0; i < m3u8Urls.size(); i++) {
            if (i == 0) {
                m3u8Layout1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                m3u8Layout2.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                m3u8Layout3.setVisibility(View.VISIBLE);
            }
        }
        // The copy row stays hidden for an empty text. A missing "desc" key would make this call
        // fail.
        if (!description.isEmpty()) {
            copyText.setVisibility(View.VISIBLE);
            copyTextButton.setVisibility(View.VISIBLE);
            copyText.setText(description);
        }
        // Each listener asks for storage permission and only then runs the Runnable that does the
        // real work.
        imageButton1.setOnClickListener(new DownloadImage1Listener());
        imageButton2.setOnClickListener(new DownloadImage2Listener());
        imageButton3.setOnClickListener(new DownloadImage3Listener());
        imageButton4.setOnClickListener(new DownloadImage4Listener());

        imageViewButton1.setOnClickListener(new ViewImage1Listener());
        imageViewButton2.setOnClickListener(new ViewImage2Listener());
        imageViewButton3.setOnClickListener(new ViewImage3Listener());
        imageViewButton4.setOnClickListener(new ViewImage4Listener());

        videoButton1.setOnClickListener(new DownloadVideo1Listener());
        // Same pattern as DownloadVideo1Listener, written inline: the Runnable calls downloadFile
        // with the second video link, its name box and its row.
        videoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new DownloadVideo2Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class DownloadVideo2Task implements Runnable {

                @Override
                public void run() {
                    downloadFile(videoUrls.get(1), videoNameInput2, videoLayout2);
                }
            }

        });
        // Inline listener for the third video row, using index 2.
        videoButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new DownloadVideo3Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class DownloadVideo3Task implements Runnable {

                @Override
                public void run() {
                    downloadFile(videoUrls.get(2), videoNameInput3, videoLayout3);
                }
            }
        });
        // Even playback goes through the storage permission request. The player gets the remote
        // link, not a saved file.
        watchButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new PlayVideo1Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class PlayVideo1Task implements Runnable {

                @Override
                public void run() {
                    Intent i = new Intent(getActivity(), videoPlayer.class);
                    i.putExtra("vid", videoUrls.get(0));
                    getActivity().startActivity(i);
                }
            }
        });
        watchButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new PlayVideo2Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class PlayVideo2Task implements Runnable {

                @Override
                public void run() {
                    Intent i = new Intent(getActivity(), videoPlayer.class);
                    i.putExtra("vid", videoUrls.get(1));
                    getActivity().startActivity(i);
                }
            }
        });
        watchButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new PlayVideo3Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class PlayVideo3Task implements Runnable {

                @Override
                public void run() {
                    Intent i = new Intent(getActivity(), videoPlayer.class);
                    i.putExtra("vid", videoUrls.get(2));
                    getActivity().startActivity(i);
                }
            }
        });
        // Starts the first playlist row's download once the permission request succeeds.
        m3u8Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new StartM3u8Download1Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class StartM3u8Download1Task implements Runnable {

                @Override
                public void run() {
                    // The start button is hidden before the task runs, so the same row cannot be
                    // started twice while its start part is gone.
                    buttonLayout1.setVisibility(View.GONE);
                    progressLayout1.setVisibility(View.VISIBLE);
                    // A fresh name is generated for each start, for example <save
                    // folder>/<generated name>.mp4. This matters because the task appends to the
                    // file rather than overwriting it.
                    m3u8FilePath1 = getSaveDirectory() + File.separator + AppUtils.newFileName() + ".mp4";
                    // Progress is reset so the bar starts empty. The task later publishes whole
                    // percentages from 0 to 100.
                    progressBar1.setMax(100);
                    progressBar1.setProgress(0);
                    // The arguments become param[0] (playlist link) and param[1] (request method,
                    // upper-cased to "GET") in doInBackground; the third is not read there. Since
                    // API 11, AsyncTask.execute runs tasks one at a time on a serial executor, so
                    // a second playlist row waits until the first one ends.
                    downloadTask1 = new M3u8DownloadTask(progressLayout1, finalLayout1, m3u8FilePath1, progressBar1, progressText1).execute(m3u8Urls.get(0), "get", "");

                }
            }
        });

        // Second playlist row: the same steps as the first, with index 1 and the second set of
        // views.
        m3u8Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new StartM3u8Download2Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class StartM3u8Download2Task implements Runnable {

                @Override
                public void run() {
                    buttonLayout2.setVisibility(View.GONE);
                    progressLayout2.setVisibility(View.VISIBLE);
                    m3u8FilePath2 = getSaveDirectory() + File.separator + AppUtils.newFileName() + ".mp4";
                    progressBar2.setMax(100);
                    progressBar2.setProgress(0);
                    downloadTask2 = new M3u8DownloadTask(progressLayout2, finalLayout2, m3u8FilePath2, progressBar2, progressText2).execute(m3u8Urls.get(1), "get", "");

                }
            }
        });
        // Third playlist row: the same steps, with index 2.
        m3u8Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable runnable = new StartM3u8Download3Task();
                permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
                permissionHelper.request(getActivity());
            }

            class StartM3u8Download3Task implements Runnable {

                @Override
                public void run() {
                    buttonLayout3.setVisibility(View.GONE);
                    progressLayout3.setVisibility(View.VISIBLE);
                    m3u8FilePath3 = getSaveDirectory() + File.separator + AppUtils.newFileName() + ".mp4";
                    progressBar3.setMax(100);
                    progressBar3.setProgress(0);
                    downloadTask3 = new M3u8DownloadTask(progressLayout3, finalLayout3, m3u8FilePath3, progressBar3, progressText3).execute(m3u8Urls.get(2), "get", "");
                }
            }
        });
        // Has an effect only while a task exists. A cancelled AsyncTask gets onCancelled instead
        // of onPostExecute, so neither the success toast nor the failure toast appears.
        m3u8StopButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (downloadTask1 != null) {
                    downloadTask1.cancel(true);
                    downloadTask1 = null;
                    // The whole row is hidden, not just its progress part, so the row cannot be
                    // restarted from this dialog.
                    m3u8Layout1.setVisibility(View.GONE);
                    // The partial output is removed, which drops the segments already appended.
                    File file = new File(m3u8FilePath1);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        m3u8StopButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (downloadTask2 != null) {
                    downloadTask2.cancel(true);
                    downloadTask2 = null;
                    m3u8Layout2.setVisibility(View.GONE);
                    File file = new File(m3u8FilePath2);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        m3u8StopButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (downloadTask3 != null) {
                    downloadTask3.cancel(true);
                    downloadTask3 = null;
                    m3u8Layout3.setVisibility(View.GONE);
                    File file = new File(m3u8FilePath3);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });
        // Open and share hand the row's saved path to AppUtils. They are only meaningful after
        // that row's download has started and set the path.
        openButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openFile(m3u8FilePath1, getActivity());
            }
        });
        openButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openFile(m3u8FilePath2, getActivity());
            }
        });
        openButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openFile(m3u8FilePath3, getActivity());
            }
        });
        shareButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareFile(m3u8FilePath1, getActivity());
            }
        });
        shareButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareFile(m3u8FilePath2, getActivity());
            }
        });
        shareButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareFile(m3u8FilePath3, getActivity());
            }
        });
        // The row is hidden only if the file existed. The toast only appears if delete reported
        // success and the fragment is still attached.
        deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File f = new File(m3u8FilePath1);
                if (f.exists()) {
                    boolean d = f.delete();
                    m3u8Layout1.setVisibility(View.GONE);
                    if (isAdded()) {
                        if (d) Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File f = new File(m3u8FilePath2);
                if (f.exists()) {
                    boolean d = f.delete();
                    m3u8Layout2.setVisibility(View.GONE);
                    if (isAdded()) {
                        if (d) Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File f = new File(m3u8FilePath3);
                if (f.exists()) {
                    boolean d = f.delete();
                    m3u8Layout3.setVisibility(View.GONE);
                    if (isAdded()) {
                        if (d) Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The preferences are loaded after the listeners are attached but before any click can
        // happen. downloadFile and getSaveDirectory read prefs, so they depend on onCreateView
        // having reached this line.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        copyTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the text currently shown in the copy view, which is the "desc" argument.
                AppUtils.copyToClipboard(getActivity(), copyText.getText().toString());
                if (isAdded())
                    Toast.makeText(getActivity(), "Text Copied!", Toast.LENGTH_LONG).show();

            }
        });
        // Cancels any running playlist tasks and closes the dialog. Unlike the stop buttons, it
        // leaves their files on disk and does not touch downloads already handed to
        // FileDownloader.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadTask1 != null) downloadTask1.cancel(true);
                if (downloadTask2 != null) downloadTask2.cancel(true);
                if (downloadTask3 != null) downloadTask3.cancel(true);
                getDialog().dismiss();
            }
        });
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case storagePermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionHelper.onGranted(getActivity());
                } else {
                    permissionHelper.onDenied(getActivity());
                }
                break;
            default:
                break;
        }
    }


    //region FILE DOWNLOADER

    SharedPreferences prefs;

    /**
     * Shared by all image and video rows. It builds <save folder>/<name><extension>, where the
     * name comes from the row's box or is generated, and the extension comes from
     * UrlUtils.getExtension(link). It then starts FileDownloader and hides the row. If starting
     * fails, it retries once with a generated name; if that also fails, it shows an error toast
     * and the row stays visible. For example, a box reading "clip" gives <save folder>/clip plus
     * the link's extension.
     */
    void downloadFile(String link, EditText nameInput, LinearLayout l) {
        // Hides the soft keyboard, which may still be open from editing a name box.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        try {
            try {
                String fn;
                if (!nameInput.getText().toString().isEmpty())
                    fn = getSaveDirectory() + File.separator + nameInput.getText().toString() + UrlUtils.getExtension(link);
                else
                    fn = getSaveDirectory() + File.separator + AppUtils.newFileName() + UrlUtils.getExtension(link);


                // The last argument comes from the notification setting and defaults to true when
                // it was never saved.
                MainActivity.downloads.add(FileDownloader.start(getActivity(), link, fn, prefs.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true)));
                if (isAdded())
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                l.setVisibility(View.GONE);
                // Example with two images, one video and no playlists: totalCount starts at 3, and
                // the third started download brings it to 0 and closes the dialog.
                if (!hasM3u8Links) {
                    totalCount--;
                    if (totalCount == 0) getDialog().dismiss();
                }

            } catch (Exception e) {
                // retry with a generated file name
                MainActivity.downloads.add(FileDownloader.start(getActivity(), link, getSaveDirectory() + File.separator + AppUtils.newFileName() + UrlUtils.getExtension(link), prefs.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true)));
                if (isAdded())
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                l.setVisibility(View.GONE);
                if (!hasM3u8Links) {
                    totalCount--;
                    if (totalCount == 0) getDialog().dismiss();
                }
            }

        } catch (Exception e) {
            // Reached only when the retry also throws. The row stays visible so the user can try
            // again.
            if (isAdded())
                Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the folder path without a trailing separator. The stored value "DEFAULT" means no
     * folder has been chosen. On that first call, the folder under external storage is created and
     * its path is saved, so later calls take the else branch. mkdir creates only the last folder
     * level, and its result is not checked.
     */
    String getSaveDirectory() {
        String saveDir;
        if (prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            saveDir = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(saveDir).exists()) new File(saveDir).mkdir();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getResources().getString(R.string.pref_dir), saveDir);
            editor.apply();
        } else {
            saveDir = prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(saveDir).exists()) new File(saveDir).mkdir();
        }
        return saveDir;

    }

    //endregion FILE DOWNLOADER
    //region DIALOG

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must come before the window gets content, which holds for a dialog fresh
        // from super.onCreateDialog. Any exception is ignored, and the dialog keeps its title.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        // A touch outside does not close the dialog. The cancel button, or the system back action,
        // still does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // Done in onStart, when the dialog's window exists. It stretches the window to
                // full width and sizes its height to the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
            }
        }
    }

    //endregion DIALOG

    private class M3u8DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Views of one playlist row: the progress part, which is hidden when the task finishes
         * with "done", and the finished part, which is then shown. The context for the media scan
         * is taken from the progress part.
         */
        LinearLayout downloadLayout, finishLayout;
        String saveFile;
        ProgressBar progressBar;
        TextView progressText;

        /**
         * One task per start. It captures the row's views and output path so onPostExecute updates
         * the correct row even after the fields are reassigned.
         */
        M3u8DownloadTask(LinearLayout downloadLayout, LinearLayout finalLayout, String saveFile, ProgressBar progressBar, TextView progressText) {

            this.downloadLayout = downloadLayout;
            this.finishLayout = finalLayout;
            this.saveFile = saveFile;
            this.progressBar = progressBar;
            this.progressText = progressText;
        }

        /**
         * Runs on the UI thread through onProgressUpdate. progress[0] must be a whole-number
         * string, which doInBackground always publishes.
         */
        protected void updateProgress(String... progress) {
            super.onProgressUpdate(progress);
            progressBar.setProgress(Integer.valueOf(progress[0]));
            progressText.setText("Downloading ... " + progress[0] + "%");
        }


        @Override
        protected String doInBackground(String... param) {
            // Lifts StrictMode checks for the background thread this task runs on.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                URL url = new URL(param[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(param[1].toUpperCase());
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                conn.setUseCaches(false);
                // getResponseCode sends the request. Any 2xx or 4xx code other than 200 is not
                // treated specially, and the body is read anyway below.
                int res = conn.getResponseCode();
                boolean redirect = false;

                // follow a single 301/302/303 redirect
                if (res != HttpURLConnection.HTTP_OK) {
                    if (res == HttpURLConnection.HTTP_MOVED_TEMP || res == HttpURLConnection.HTTP_MOVED_PERM ||
                            res == HttpURLConnection.HTTP_SEE_OTHER) redirect = true;
                }
                if (redirect) {
                    // HttpURLConnection already follows redirects within one protocol. This manual
                    // step also covers a switch between http and https. The Location value must be
                    // an absolute link; otherwise new URL throws MalformedURLException, an
                    // IOException that the outer catch turns into "".
                    url = new URL(conn.getHeaderField("Location"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    conn.setUseCaches(false);
                }
                ArrayList<String> urls;
                try {
                    // The whole playlist text is read, with each line followed by "\n", before
                    // UrlUtils.getSegmentUrls extracts the segment links.
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;

                    StringBuilder response = new StringBuilder("");
                    while ((inputLine = in.readLine()) != null)
                        response.append(inputLine).append("\n");
                    in.close();
                    urls = UrlUtils.getSegmentUrls(response.toString());
                } catch (Exception e) {
                    conn.disconnect();
                    // An unreadable response ends the task with "", which shows the failure toast.
                    return "";
                }
                int progress;
                if (urls.size() > 0) {
                    for (int i = 0; i < urls.size(); i++) {
                        // Checked before each segment, so a cancel between segments stops the loop
                        // and the task still returns "done".
                        if (isCancelled()) break;
                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;
                        try {
                            // Published before the segment is fetched, and truncated by the int
                            // cast. With 3 segments the bar shows 33, 66, then 100 while the last
                            // segment is still downloading.
                            progress = (int) (((double) (i + 1) / urls.size()) * 100);
                            publishProgress(String.valueOf(progress));
                            // relative segment paths are resolved against the playlist's link
                            if (!urls.get(i).startsWith("http")) {
                                try {
                                    // A path starting with / keeps only the playlist's protocol and
                                    // host (with its port); any other path is taken from the
                                    // playlist's folder. The resolved URL replaces the relative one
                                    // in the list.
                                    urls.set(i, new URL(new URL(param[0]), urls.get(i)).toString());
                                } catch (MalformedURLException e1) {
                                    // The relative link is kept as it was. Opening it below then
                                    // throws, which ends the task as failed.
                                    e1.printStackTrace();
                                }
                            }


                            // openStream opens its own connection with default settings, without
                            // the request headers or timeouts set above.
                            inputStream = new BufferedInputStream(new URL(urls.get(i)).openStream());
                            // Each segment is held in memory in full before it is written, so
                            // memory use grows with segment size rather than file size.
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = inputStream.read(buffer)) != -1 && !isCancelled()) {
                                byteArrayOutputStream.write(buffer, 0, bytesRead);
                            }
                            byteArrayOutputStream.close();
                            inputStream.close();
                            // append the segment to the output file, unless stopped meanwhile
                            if (isCancelled()) break;
                            byte[] response = byteArrayOutputStream.toByteArray();
                            // Opened in append mode, so segments are joined in playlist order.
                            // Uri.parse(...).getPath() returns a plain file path unchanged.
                            fileOutputStream = new FileOutputStream(new File(Uri.parse(saveFile).getPath()), true);
                            fileOutputStream.write(response);
                            fileOutputStream.close();

                        } catch (Exception e) {
                            e.getStackTrace();
                            // A segment that fails leaves a gap, so the download fails.
                            try {
                                if (inputStream != null) inputStream.close();
                                if (fileOutputStream != null) fileOutputStream.close();
                            } catch (IOException ignored) {
                            }
                            conn.disconnect();
                            return "";
                        }

                    }
                    // The playlist connection stays open during the segment loop and is closed
                    // only here or on failure.
                    conn.disconnect();
                    return "done";
                } else {
                    conn.disconnect();
                    return "";
                }
            } catch (IOException e1) {
                // Catches failures opening the playlist connection, including a malformed playlist
                // or redirect link.
                return "";
            }
        }

        /**
         * On "done", the progress part of the row is swapped for the finished part and the file is
         * passed to AppUtils.scanFile with the app's context, as the dialog may have closed by
         * then. Toasts appear only while the fragment is still attached.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("done")) {
                downloadLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                AppUtils.scanFile(new File(saveFile), downloadLayout.getContext().getApplicationContext());
                if (isAdded())
                    Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();

            } else if (isAdded())
                Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            // Forwards to updateProgress, which applies the value to this row's bar and text.
            updateProgress(values);
        }
    }

    /**
     * Shared pattern for every row listener: build the row's Runnable, store a new
     * PermissionHelper for WRITE_EXTERNAL_STORAGE with it, and request through the activity.
     */
    class DownloadImage1Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new DownloadImage1Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        /**
         * Downloads the first image link, using the first name box and hiding the first image row.
         */
        class DownloadImage1Task implements Runnable {

            @Override
            public void run() {
                downloadFile(imageUrls.get(0), imageNameInput1, imageLayout1);
            }
        }
    }

    /**
     * Second image row: the same pattern as DownloadImage1Listener, with index 1.
     */
    class DownloadImage2Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new DownloadImage2Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class DownloadImage2Task implements Runnable {

            @Override
            public void run() {
                downloadFile(imageUrls.get(1), imageNameInput2, imageLayout2);
            }
        }
    }

    /**
     * Third image row, index 2.
     */
    class DownloadImage3Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new DownloadImage3Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class DownloadImage3Task implements Runnable {

            @Override
            public void run() {
                downloadFile(imageUrls.get(2), imageNameInput3, imageLayout3);
            }
        }
    }

    /**
     * Fourth image row, index 3. This is the highest index onCreateView shows.
     */
    class DownloadImage4Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new DownloadImage4Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class DownloadImage4Task implements Runnable {

            @Override
            public void run() {
                downloadFile(imageUrls.get(3), imageNameInput4, imageLayout4);
            }
        }
    }

    /**
     * Viewing an image also goes through the storage permission request before the viewer opens.
     */
    class ViewImage1Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new ViewImage1Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class ViewImage1Task implements Runnable {

            @Override
            public void run() {
                // Any failure opening the viewer is swallowed, and the click has no visible
                // effect.
                try {
                    Intent i = new Intent(getActivity(), imageview.class);
                    i.putExtra("src", imageUrls.get(0));
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Opens the second image link in the viewer.
     */
    class ViewImage2Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new ViewImage2Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class ViewImage2Task implements Runnable {

            @Override
            public void run() {
                try {
                    Intent i = new Intent(getActivity(), imageview.class);
                    i.putExtra("src", imageUrls.get(1));
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Opens the third image link in the viewer.
     */
    class ViewImage3Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new ViewImage3Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class ViewImage3Task implements Runnable {

            @Override
            public void run() {
                try {
                    Intent i = new Intent(getActivity(), imageview.class);
                    i.putExtra("src", imageUrls.get(2));
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Opens the fourth image link in the viewer.
     */
    class ViewImage4Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Runnable runnable = new ViewImage4Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class ViewImage4Task implements Runnable {

            @Override
            public void run() {
                try {
                    Intent i = new Intent(getActivity(), imageview.class);
                    i.putExtra("src", imageUrls.get(3));
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * First video row, written as a named class. The second and third video rows use inline
     * listeners with the same steps.
     */
    class DownloadVideo1Listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            Runnable runnable = new DownloadVideo1Task();
            permissionHelper = new PermissionHelper(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, runnable, storagePermissionRequestCode);
            permissionHelper.request(getActivity());
        }

        class DownloadVideo1Task implements Runnable {

            @Override
            public void run() {
                // Downloads the first video link, using the first video name box and hiding the
                // first video row.
                downloadFile(videoUrls.get(0), videoNameInput1, videoLayout1);
            }
        }
    }
}
