package com.app.selmeren.activities;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.fragments.SettingsFragment;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

/**
 * Hosts the settings screens. SettingsFragment fills R.id.content and swaps the account, security
 * and preference screens into the same container; Back from one of those returns to the list.
 * The settings fragments report their screens through the static mTracker.
 */
public class SettingsActivity extends AppCompatActivity {

    public static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mTracker = CommonUtils.obtainTrackerObject(this);
        setUpToolbar((Toolbar) findViewById(R.id.toolbar));

        // After a recreation the framework restores the fragment that was shown.
        if (savedInstanceState == null) {
            showSettingsList();
        }
    }

    private void showSettingsList() {
        getFragmentManager().beginTransaction()
                .replace(R.id.content, new SettingsFragment(), SettingsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getFragmentManager().findFragmentById(R.id.content);
        if (shown != null && !(shown instanceof SettingsFragment)) {
            showSettingsList();
        } else {
            super.onBackPressed();
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.title_settings));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }
}
