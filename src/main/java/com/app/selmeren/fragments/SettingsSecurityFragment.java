/*
 * Shows one security preference that lets the user turn a group chat lock on or off by opening
 * GroupPasswordActivity. onCreate loads the preference XML, sets the lock icon, and picks the
 * title by checking whether "pref_group_password" in the "user_details" preferences is non-empty.
 * After the password screen returns, onActivityResult reads that value again and updates the
 * title. The context and preferences fields are filled in onCreate and read later by the click
 * listener and onActivityResult, so those must run after onCreate.
 */
package com.app.selmeren.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.app.selmeren.activities.GroupPasswordActivity;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;

public class SettingsSecurityFragment extends PreferenceFragment {


    /**
     * Handle to the "user_details" shared preferences, opened with mode 0 (Context.MODE_PRIVATE);
     * onActivityResult assigns it again before reading.
     */
    private SharedPreferences userPreferences;

    /**
     * The hosting activity, captured in onCreate and reused as the context for the Intent and for
     * the preferences.
     */
    private Context context;

    /**
     * Simple class name, sent as the screen name to analytics in onResume.
     */
    protected static final String TAG = SettingsSecurityFragment.class.getSimpleName();


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Any exception in this block, for example a null preference from findPreference, is
            // only logged and stored through CommonUtils.setErrorMessage, which can leave the
            // screen partly set up.
            context = getActivity();
            userPreferences = context.getSharedPreferences("user_details", 0);
            addPreferencesFromResource(R.xml.settings_security_preference_fragment);
            // First, get hold of the appropriate Preference object
            Preference SetPassword = (Preference) getPreferenceManager().findPreference(getString(R.string.pref_set_password));
            @SuppressLint("ResourceType") VectorDrawableCompat releaseDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_vector_black, null);
            SetPassword.setIcon(releaseDrawableCompat);

            // An empty stored password means no lock is set, so the title from the XML stays; any
            // non-empty value switches it to the disable text.
            if (!userPreferences.getString("pref_group_password", "").equals("")) {
                SetPassword.setTitle(getString(R.string.disable_chat_lock));
            }

            // Open the group password screen on click
            SetPassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The password is read at click time rather than in onCreate, so a password
                    // changed since the screen opened is the one passed on.
                    String existingPassword = userPreferences.getString("pref_group_password", "");

                    Intent groupPasswordIntent = new Intent(context,
                            GroupPasswordActivity.class);

                    groupPasswordIntent.putExtra(Constants.IS_ARRIVED_FROM_SETTINGS, true);

                    // The current password is attached only when one exists, so with no lock set
                    // the intent carries just the settings flag.
                    if (!existingPassword.equals("")) {
                        groupPasswordIntent.putExtra(Constants.EXISTING_GROUP_PASSWORD, existingPassword);
                    }
                    // The request code comes from an integer resource, and onActivityResult
                    // compares against the same resource.
                    startActivityForResult(groupPasswordIntent, getResources().getInteger(R.integer.group_lock_unlock_code));

                    // Returning false does not mark the click as consumed, so the default
                    // Preference handling still runs.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // resultCode is not checked, so the title is refreshed from storage on any return from
            // the password screen, whether the user confirmed or cancelled.
            if (requestCode == getResources().getInteger(R.integer.group_lock_unlock_code)) {

                Preference SetPassword = (Preference) getPreferenceManager().findPreference(getString(R.string.pref_set_password));
                userPreferences = context.getSharedPreferences("user_details", 0);
                if (!userPreferences
                        .getString("pref_group_password", "")
                        .equals("")) {
                    SetPassword.setTitle(getString(R.string.disable_chat_lock));


                } else {
                    SetPassword.setTitle(getString(R.string.enable_chat_lock));
                    // With no password stored, "unlockAll" is broadcast on every return, including
                    // a cancel when no lock was ever set.
                    CommonUtils.sendBroadcast(context, "unlockAll");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // android.R.id.list is the ListView a PreferenceFragment lays out; the null check covers
        // layouts that lack it.
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        if (lv != null) {
            try {
                lv.setDivider(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                // The height is in pixels, so the divider is 2 px at every screen density.
                lv.setDividerHeight(2);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    /**
     * Reports the screen to analytics each time it comes to the foreground, using the tracker held
     * statically by SettingsActivity.
     */
    @Override
    public void onResume() {
        // send analytics
        CommonUtils.sendDataToAnalytics(SettingsActivity.mTracker, TAG);
        super.onResume();
    }

}
