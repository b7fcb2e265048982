package com.ixvoro.free.hd.video.downloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.ViewGroup;
import android.widget.ListView;

import com.macao.directorypicker.directoryPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    SettingsActivity activity;
    SettingsFragment fragment;
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("downloader_preferences", Context.MODE_PRIVATE);
    }

    void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_setting);
    }

    /**
     * Starts the first image of a direct link from the download dialog, and returns its request.
     */
    static ShadowDownloadManager.ShadowRequest downloadFromTheDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.enter(main, TestApp.base + "a.jpg").getView().findViewById(R.id.image1).performClick();
        return shadowOf(shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
    }

    static void go(ListView folders, String name) {
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (name.equals(folders.getAdapter().getItem(i))) {
                folders.performItemClick(null, i, 0);
                return;
            }
        }
    }

    Intent clickAndGetIntent(String key) {
        fragment.findPreference(key).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void defaultFolderIsCreatedAndShownAndHomeClosesTheScreen() {
        open();
        String folder = Environment.getExternalStorageDirectory() + "/HDVideoDownloader";
        assertEquals(folder, fragment.findPreference("path").getSummary());
        assertTrue(new File(folder).isDirectory());
        assertEquals(folder, preferences.getString("pref_dir", null));
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionAnsweredAtThePromptRestartsTheScreenOrSaysWhy() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        open();
        assertEquals(1920, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1920, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onRequestPermissionsResult(1920, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
    }

    @Test
    public void folderPickedInThePickerIsStoredShownAndTakesTheNextDownload() {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies/Clips");
        movies.mkdirs();
        open();
        Intent pick = clickAndGetIntent("path");
        assertEquals(directoryPicker.class.getName(), pick.getComponent().getClassName());
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, pick).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView folders = (ListView) layout.getChildAt(2);
        go(folders, "Movies");
        go(folders, "Clips");
        go(folders, "..");
        layout.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        String folder = movies.getParent();
        assertEquals(folder, fragment.findPreference("path").getSummary());
        assertEquals(folder, preferences.getString("pref_dir", null));
        assertEquals(folder, new File(downloadFromTheDialog().getDestination().getPath()).getParent());
    }

    @Test
    public void switchesStoreTheirChangesAndTheDownloaderSwitchHidesTheNotification() {
        open();
        SwitchPreferenceCompat notification = (SwitchPreferenceCompat) fragment.findPreference("pref_notification");
        SwitchPreferenceCompat downloader = (SwitchPreferenceCompat) fragment.findPreference("pref_notificationdownloader");
        assertTrue(notification.isChecked() && downloader.isChecked());
        notification.performClick();
        downloader.performClick();
        assertFalse(preferences.getBoolean("pref_notification", true));
        assertFalse(preferences.getBoolean("pref_notificationdownloader", true));
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, downloadFromTheDialog().getNotificationVisibility());
    }

    @Test
    public void storeLinksOpenTheStoreOrItsPageAndShareOffersTheApp() throws Exception {
        open();
        String id = activity.getPackageName();
        assertEquals("market://details?id=" + id, clickAndGetIntent("rateus").getDataString());
        assertEquals("market://search?q=pub:Ixvoro", clickAndGetIntent("moreapp").getDataString());
        Intent share = clickAndGetIntent("sharethisapp").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + id));

        // Without a store app, only a browser takes the links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser.app", "browser.app.Browser");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
        assertEquals("https://play.google.com/store/apps/details?id=" + id, clickAndGetIntent("rateus").getDataString());
        assertEquals("https://play.google.com/store/search?q=pub:Ixvoro", clickAndGetIntent("moreapp").getDataString());
    }
}
