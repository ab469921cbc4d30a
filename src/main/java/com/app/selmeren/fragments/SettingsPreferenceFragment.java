/*
 * Shows the preferences sub-screen, which holds a single notifications entry that opens
 * ManageNotificationActivity. onCreate sets the entry's icon and click listener, the list gets the
 * same 2 px primary-colour dividers as the other settings screens, and each resume reports the
 * screen to analytics.
 */
package com.app.selmeren.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.app.selmeren.R;
import com.app.selmeren.activities.ManageNotificationActivity;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.utils.CommonUtils;

public class SettingsPreferenceFragment extends PreferenceFragment {

    protected static final String TAG = SettingsPreferenceFragment.class.getSimpleName();
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the notification key is missing, the null Preference throws inside this block, and
        // the exception is printed and reported instead of ending onCreate.
        try {

            context = getActivity();

            addPreferencesFromResource(R.xml.settings_preference_preference_fragment);

            Preference pref_notification = getPreferenceManager().findPreference(getString(R.string.pref_activity_notifications));
            pref_notification.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_notification_bell_vector_black, null));
            pref_notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context, ManageNotificationActivity.class);
                    startActivity(intent);


                    // False leaves the click unconsumed, so the framework's default handling still
                    // runs.
                    return false;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListView list = (ListView) view.findViewById(android.R.id.list);

        if (list != null) {
            try {
                list.setDivider(new ColorDrawable(getResources().getColor(R.color.colorPrimary))); // set color
                list.setDividerHeight(2);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        // Sends the screen name before super.onResume, through the tracker held by
        // SettingsActivity.
        CommonUtils.sendDataToAnalytics(SettingsActivity.mTracker, TAG);
        super.onResume();

    }
}
