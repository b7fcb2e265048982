/*
 * Robolectric tests of MainActivity's link handling and menu. Each test enters a link through
 * TestApp.enter and checks one of three things: which dialog rows are visible, which lists reached
 * the dialog's arguments, or which toast appeared when no dialog opened.
 */
package com.ixvoro.free.hd.video.downloader;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int visibility(View dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void tweetWithTwoImagesAndATextListsThem() {
        // A query string after the status id still gives tweet 1001's rows.
        View dialog = TestApp.enter(activity, "https://twitter.com/someone/status/1001?s=20").getView();
        assertEquals(View.VISIBLE, visibility(dialog, R.id.linearimage1));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.linearimage2));
        // Two images show exactly two image rows, and the third stays hidden.
        assertEquals(View.GONE, visibility(dialog, R.id.linearimage3));
        assertEquals(View.GONE, visibility(dialog, R.id.linearvideo1));
        assertEquals("Two photos and a text", ((TextView) dialog.findViewById(R.id.copytext)).getText().toString());
    }

    @Test
    public void tweetWithAVideoListsItsPosterAndItsMp4Only() {
        newDownloadDialog dialog = TestApp.enter(activity, "https://twitter.com/someone/status/1002");
        // For a video tweet, the poster arrives in imagelist and only the mp4 arrives in
        // videolist.
        assertEquals(Arrays.asList(TestApp.base + "poster.jpg"), dialog.getArguments().getStringArrayList("imagelist"));
        assertEquals(Arrays.asList(TestApp.base + "clip.mp4"), dialog.getArguments().getStringArrayList("videolist"));
        assertEquals(View.VISIBLE, visibility(dialog.getView(), R.id.linearvideo1));
        assertEquals(View.GONE, visibility(dialog.getView(), R.id.linearvideo2));
        assertEquals(View.GONE, visibility(dialog.getView(), R.id.linearm3u81));
    }

    @Test
    public void directPlaylistLinkListsAPlaylistRow() {
        View dialog = TestApp.enter(activity, TestApp.base + "clip.m3u8").getView();
        assertEquals(View.VISIBLE, visibility(dialog, R.id.linearm3u81));
        assertEquals(View.GONE, visibility(dialog, R.id.linearimage1));
        // A direct playlist link carries no text, so the copy-text view stays hidden.
        assertEquals(View.GONE, visibility(dialog, R.id.copytext));
    }

    @Test
    public void mistakesShowAMessageAndOpenNoDialog() {
        String neither = "This is neither a tweet link nor a media link.";
        // The cases are an empty link, a profile link, a status link with a photo suffix, a
        // non-media page, and two status ids that yield no media.
        String[][] cases = {
                {"", "Please paste a link first."},
                {"https://twitter.com/someone", neither},
                {"https://twitter.com/someone/status/1001/photo/1", neither},
                {"https://example.com/page.html", neither},
                {"https://twitter.com/someone/status/999", "No images or videos could be found in this tweet."},
                {"https://twitter.com/someone/status/1003", "No images or videos could be found in this tweet."},
        };
        for (String[] mistake : cases) {
            // Resetting ties the latest toast to this case, and the link labels any failing
            // assertion.
            ShadowToast.reset();
            assertNull(mistake[0], TestApp.enter(activity, mistake[0]));
            assertEquals(mistake[0], mistake[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void menuOpensTheSettingsScreen() {
        // The options menu lives in the toolbar because onCreate made it the action bar; its one
        // item is titled from R.string.mn_settings.
        MenuItem settings = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
        assertEquals("Settings", settings.getTitle().toString());
        activity.onOptionsItemSelected(settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
