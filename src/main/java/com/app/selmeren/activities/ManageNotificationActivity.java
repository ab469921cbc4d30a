/*
 * Shows the notification settings screen: onCreate inflates the layout, styles the toolbar, and on
 * a first creation puts ManageNotificationsFragment into frameManageNotificationActivity.
 */
package com.app.selmeren.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.fragments.ManageNotificationsFragment;

/**
 * Hosts ManageNotificationsFragment, the per-type notification switches, below a toolbar. Opened
 * from the notifications row of SettingsPreferenceFragment.
 */
public class ManageNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_notification);
        setUpToolbar((Toolbar) findViewById(R.id.toolbar));

        // After a recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            // Goes through the framework fragment manager, not the support one, so the hosted
            // fragment lives in the platform manager.
            getFragmentManager().beginTransaction()
                    .replace(R.id.frameManageNotificationActivity, new ManageNotificationsFragment())
                    .commit();
        }
    }

    private void setUpToolbar(Toolbar toolbar) {
        // A layout without this toolbar skips the styling and the back arrow instead of failing.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.title_manage_notifications));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow behaves as the system Back, closing this screen.
                    onBackPressed();
                }
            });
        }
    }
}
