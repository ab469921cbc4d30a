/*
 * Shows the notification-management settings screen: onCreate loads the preference entries from an
 * XML resource, onViewCreated restyles the list dividers in the primary colour at 2 pixels high,
 * and onResume reports the screen to analytics under TAG.
 */
package com.app.selmeren.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.app.selmeren.R;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.utils.CommonUtils;

public class ManageNotificationsFragment extends PreferenceFragment {

    /**
     * Screen name reported to analytics each time the fragment resumes.
     */
    protected static final String TAG="ManageNotificationsFragment";

    public ManageNotificationsFragment() {
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_manage_notifications_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListView listView = view.findViewById(android.R.id.list);
        // The preference list may not be in the view, and then the divider styling is skipped.
        if(listView != null) {
            try {
                listView.setDivider(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                listView.setDividerHeight(2);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        CommonUtils.sendDataToAnalytics(SettingsActivity.mTracker,TAG);
        super.onResume();
    }
}
