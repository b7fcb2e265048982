/*
 * Builds the preference screen from R.xml.preference and links each entry to an action: two
 * notification switches, a download folder chosen through a directory picker, and store links to
 * rate, share and browse the developer's apps. Values are kept in the private SharedPreferences
 * file named by R.string.pref_appname, which both the switch listeners and getDownloadDirectory
 * use. Storage permission is requested through the host activity when the screen opens and again
 * before the picker opens. The answer reaches onRequestPermissionsResult through SettingsActivity,
 * and the chosen folder arrives in onActivityResult.
 */
package com.ixvoro.free.hd.video.downloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import com.macao.directorypicker.directoryPicker;

import java.io.File;

import utils.AppUtils;
import utils.PermissionHelper;

public class SettingsFragment extends PreferenceFragmentCompat {

    String folderName;
    Preference rateUsPreference;
    Preference pathPreference;
    Preference moreAppPreference;
    Preference shareAppPreference;
    PermissionHelper permissionRequester;
    SharedPreferences preferences;
    /**
     * Both storage requests, on opening the screen and on picking a folder, use this code, which
     * onRequestPermissionsResult recognises.
     */
    final int storagePermissionRequestCode = 1920;
    /**
     * This value goes to the picker both as the request code and as an extra, and onActivityResult
     * acts only on results carrying it.
     */
    int directoryPickerRequestCode = 198;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with data is stored, whatever its resultCode, and a result without data
        // leaves the saved folder unchanged. The path is saved under pref_dir, the key
        // getDownloadDirectory reads, so a picked folder takes the place of the DEFAULT marker.
        if (requestCode == directoryPickerRequestCode && data != null)
        {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE).edit();
            editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(directoryPicker.CHOSEN_DIRECTORY));
            editor.apply();
            pathPreference.setSummary(data.getStringExtra(directoryPicker.CHOSEN_DIRECTORY));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage code is handled here; any other code gets just the superclass call.
        switch (requestCode)
        {
            case storagePermissionRequestCode:
                // On a grant, the host activity is started again with its own Intent.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    getActivity().startActivity(getActivity().getIntent());
                } else
                {
                    // An empty grant array, which a cancelled request produces, also ends up here.
                    Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.preference);
        rateUsPreference = findPreference("rateus");
        shareAppPreference = findPreference("sharethisapp");
        moreAppPreference = findPreference("moreapp");
        pathPreference = findPreference("path");
        // This is loaded before any task or listener can run, because getDownloadDirectory reads
        // this field.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        folderName = getResources().getString(R.string.foldername);
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // The request is made every time the screen is created, and UpdatePathTask, which fills in
        // the path summary, is the action given to the helper.
        permissionRequester = new PermissionHelper(permissions, new UpdatePathTask(), storagePermissionRequestCode);
        permissionRequester.request(getActivity());
        SwitchPreferenceCompat notificationPreference = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notification));
        // Both switches read as on when nothing has been stored yet.
        notificationPreference.setChecked(preferences.getBoolean(getString(R.string.pref_notification), true));
        notificationPreference.setOnPreferenceChangeListener(new NotificationChangeListener());
        SwitchPreferenceCompat notificationDownloaderPreference = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notificationdownloader));
        notificationDownloaderPreference.setChecked(preferences.getBoolean(getString(R.string.pref_notificationdownloader), true));
        notificationDownloaderPreference.setOnPreferenceChangeListener(new DownloaderNotifyChangeListener());
        pathPreference.setOnPreferenceClickListener(new PathClickListener());
        rateUsPreference.setOnPreferenceClickListener(new RateUsClickListener());
        shareAppPreference.setOnPreferenceClickListener(new ShareAppClickListener());
        moreAppPreference.setOnPreferenceClickListener(new DeveloperClickListener());
    }

    /**
     * Sets the folder path as the summary; reading it may create the folder and store its path, as
     * happens on first use.
     */
    class UpdatePathTask implements Runnable
    {
        @Override
        public void run()
        {
            pathPreference.setSummary(getDownloadDirectory());
        }
    }

    class RateUsClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The market: scheme opens the store app; if no activity handles it,
            // ActivityNotFoundException sends the same request to the store's web page instead.
            try {
                SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getActivity().getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
            return true;
        }
    }

    class ShareAppClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The shared link is built from the package name, so it always points to the installed
            // package.
            AppUtils.shareText("Download Videos from twitter HD FREE \n https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + " \n", getActivity());
            return true;
        }
    }

    class DeveloperClickListener implements Preference.OnPreferenceClickListener {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // This uses the same store-app-then-web fallback as rating, but searches by the
            // publisher name in R.string.developer.
            try {
                SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:" + SettingsFragment.this.getResources().getString(R.string.developer))));
            } catch (ActivityNotFoundException anfe) {
                SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/search?q=pub:" + SettingsFragment.this.getResources().getString(R.string.developer))));
            }
            return true;
        }
    }

    class PathClickListener implements Preference.OnPreferenceClickListener
    {
        class PickerLaunchTask implements Runnable
        {
            @Override
            public void run()
            {
                launchDirectoryPicker();
            }
        }

        @Override
        public boolean onPreferenceClick(final Preference preference)
        {
            // This replaces the helper created in onCreatePreferences, so the field now holds one
            // whose action opens the picker. Both helpers use the same request code, so their
            // answers are handled the same way.
            permissionRequester = new PermissionHelper(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PickerLaunchTask(), storagePermissionRequestCode);
            permissionRequester.request(SettingsFragment.this.getActivity());
            return true;
        }
    }

    class NotificationChangeListener implements Preference.OnPreferenceChangeListener
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            // A switch delivers its new state as a Boolean, which is saved under
            // pref_notification; returning true lets the switch take on the new state.
            boolean checked = ((Boolean) newValue).booleanValue();
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE).edit();
            editor.putBoolean(getResources().getString(R.string.pref_notification), checked);
            editor.apply();
            return true;
        }
    }

    class DownloaderNotifyChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Works like the other switch, but saves under pref_notificationdownloader.
            boolean checked = ((Boolean) newValue).booleanValue();
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE).edit();
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), checked);
            editor.apply();
            return true;
        }
    }

    void launchDirectoryPicker()
    {
        Intent pickerIntent = new Intent(getActivity(), directoryPicker.class);
        pickerIntent.putExtra(directoryPicker.ONLY_DIRS, true);
        pickerIntent.putExtra(directoryPicker.REQUEST_CODE, directoryPickerRequestCode);
        // The result comes back to this fragment's onActivityResult.
        startActivityForResult(pickerIntent, directoryPickerRequestCode);
    }

    /**
     * Returns the stored folder, or on first use builds one. DEFAULT is what the lookup returns
     * when pref_dir is absent, and the built path then replaces it, so later calls take the stored
     * branch. For example, with an external root of /storage/emulated/0, the path is that root, a
     * separator, and the foldername string.
     */
    String getDownloadDirectory()
    {
        String downloadDirectory;
        if (preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT"))
        {
            downloadDirectory = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(downloadDirectory).exists())
            {
                // mkdir creates only the last level and its result is not checked, so the returned
                // path may still be missing if its parent does not exist.
                new File(downloadDirectory).mkdir();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getResources().getString(R.string.pref_dir), downloadDirectory);
            editor.apply();
        } else
        {
            // A folder chosen in the picker is read back here, and it is created again if it has
            // since been deleted.
            downloadDirectory = preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(downloadDirectory).exists())
            {
                new File(downloadDirectory).mkdir();
            }
        }
        return downloadDirectory;
    }
}
