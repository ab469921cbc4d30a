/*
 * Shows the top-level settings menu from a preference XML and gives each of its six entries an
 * icon. Account, Security and Preferences replace this menu in R.id.content with their own
 * sub-fragment through startFragment. FAQ and Terms build a web address from string resources and
 * open it in WebViewActivity when some app can view it, and show a toast when none can. The list
 * gets primary-colour dividers, and each resume reports the screen to analytics.
 */
package com.app.selmeren.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.app.selmeren.R;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.activities.WebViewActivity;
import com.app.selmeren.utils.CommonUtils;

public class SettingsFragment extends PreferenceFragment {


    protected static final String TAG = SettingsFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup, for example a null Preference from a mismatched key, is
        // printed and reported through CommonUtils.setErrorMessage, and entries after that point
        // get no icon or listener.
        try {

            addPreferencesFromResource(R.xml.settings_preference_fragment);

            Preference pref_account = getPreferenceManager().findPreference(getString(R.string.pref_set_account));
            Preference pref_preference = getPreferenceManager().findPreference(getString(R.string.pref_set_preference));
            Preference pref_security = getPreferenceManager().findPreference(getString(R.string.pref_set_security));
            Preference pref_faq = getPreferenceManager().findPreference(getString(R.string.pref_set_faq));
            Preference pref_tnc = getPreferenceManager().findPreference(getString(R.string.pref_set_terms_condition));
            // The version info entry only receives an icon; no click listener is set on it.
            Preference pref_version_info = getPreferenceManager().findPreference(getString(R.string.pref_version_info));

            pref_account.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_person_vector_black, null));
            pref_preference.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_notification_bell_vector_black, null));
            pref_security.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_security_vector_black, null));
            pref_faq.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_faq_vector, null));
            pref_tnc.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_tnc_vector, null));
            pref_version_info.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_version_info_vector_black, null));

            // Account, Security and Preferences each create a new sub-fragment on every click and
            // swap it in through startFragment.
            pref_account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startFragment(new SettingsAccountFragment(), SettingsAccountFragment.class.getSimpleName());
                    return false;

                }
            });

            pref_security.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startFragment(new SettingsSecurityFragment(), SettingsSecurityFragment.class.getSimpleName());
                    return false;
                }
            });


            pref_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startFragment(new SettingsPreferenceFragment(), SettingsPreferenceFragment.class.getSimpleName());
                    return false;
                }
            });


            pref_faq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    try {
                        // The address joins four string resources in order, and the last one
                        // selects the FAQ page; the Terms entry below differs only in that final
                        // path resource.
                        String webUrl = getString(R.string.group_invite_scheme) + getString(R.string.group_invite_scheme_post_data) +
                                getString(R.string.group_invite_host_url) + getString(R.string.selmeren_faq_path);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(webUrl));
                        // resolveActivity checks that some installed app can handle ACTION_VIEW
                        // for this address. If one can, the page still opens inside
                        // WebViewActivity with the address in the "webUrl" extra; otherwise a
                        // short toast says no browser is available.
                        if (webIntent.resolveActivity(getActivity().getPackageManager())!= null) {
                            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", Uri.parse(webUrl).toString()));
                        }else {
                            Toast.makeText(getActivity(), getString(R.string.no_application_browser), Toast.LENGTH_SHORT).show();
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

                    // Returning false leaves the click unconsumed for the preference framework, as
                    // in every listener here.
                    return false;



                }
            });

            pref_tnc.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {



                    try {

                        String webUrl = getString(R.string.group_invite_scheme) + getString(R.string.group_invite_scheme_post_data) +
                                getString(R.string.group_invite_host_url) + getString(R.string.selmeren_tnc_path);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(webUrl));
                        if (webIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", Uri.parse(webUrl).toString()));
                        } else
                            Toast.makeText(getActivity(), getString(R.string.no_application_browser), Toast.LENGTH_SHORT).show();


                    }catch (Exception e){
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }

                    return false;
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

    }

    /**
     * Replaces whatever fragment is in R.id.content with the given one, tagged with its class's
     * simple name. The transaction is not added to the back stack, so Back does not return to this
     * menu through the fragment manager.
     */
    private void startFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment, fragmentTag);
        transaction.commit();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListView list = (ListView) view.findViewById(android.R.id.list);

        if (list != null) {
            try {
                // Same 2 px primary-colour divider as the sub-screens, but here any exception is
                // caught, not only a missing resource.
                list.setDivider(new ColorDrawable(getResources().getColor(R.color.colorPrimary))); // set color
                list.setDividerHeight(2);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        // Analytics is sent before super.onResume, using the tracker held statically by
        // SettingsActivity.
        CommonUtils.sendDataToAnalytics(SettingsActivity.mTracker, TAG);
        super.onResume();

    }
}
