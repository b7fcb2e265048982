/*
 * Hosts the settings screen. It sets up a toolbar with a back arrow and places a SettingsFragment
 * in the content_setting container. It passes permission answers on to its fragments, because the
 * fragment makes its permission requests through this activity.
 */
package com.ixvoro.free.hd.video.downloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

public class SettingsActivity extends AppCompatActivity
{
    LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.mn_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        contentLayout = (LinearLayout) findViewById(R.id.content_setting);
        // Using replace instead of add means a fragment restored after the activity is recreated
        // is swapped for the new one rather than stacked beneath it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_setting, new SettingsFragment()).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SettingsFragment's helpers ask from this activity, so the answer is handed on to it.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow just closes this screen, so the user returns to whatever activity
                // lies under it.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
