/*
 * Settings screen with a switch that turns the fingerprint lock on or off, backed by the
 * "MySharedPref" preferences. The switch is shown on only when both "switch" and "finger" are
 * true. "finger" is written by FingerprintSettingsActivityHandler after a fingerprint check.
 * Turning the switch on stores "switch" and opens FingerprintSettingsActivity to do that check.
 * Turning it off stores false. onStart re-reads both flags, so the switch reflects a result saved
 * by the settings screen.
 */
package com.app.selmeren.activities.FINGERPRINT_LOCK;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;
import com.app.selmeren.fragments.SettingsAccountFragment;

public class FingerprintEnableActivity extends AppCompatActivity {

    // Declare class object //
    private Switch switchFingerprintEnableActivity;
    private RelativeLayout relFingerprintEnableActivity;
    private Toolbar toolbarFingerprintEnableActivity;
     FingerprintManager fingerprintManager;

    // Object declaration //
    private boolean strSwitchValue = false;
    /**
     * Copies of the "switch" and "finger" preferences as last read by set().
     */
    boolean strBoolen = false;
    boolean strFinger = false;



    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_enable);

        switchFingerprintEnableActivity = (Switch) findViewById(R.id.switchFingerprintEnableActivity);
        relFingerprintEnableActivity = (RelativeLayout) findViewById(R.id.relFingerprintEnableActivity);
        toolbarFingerprintEnableActivity = (Toolbar) findViewById(R.id.toolbarFingerprintEnableActivity);
        setUpToolbar(toolbarFingerprintEnableActivity);

        // Needs API level M, which onCreate requires.
        fingerprintManager = getSystemService(FingerprintManager.class);

        set();

        // We need to SharedPreference to store key/values //
        final SharedPreferences sharedPref = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        // The same editor is used by the enrolled check below and by the switch listener. Any put
        // here is only stored when the listener later calls commit.
        final SharedPreferences.Editor myEdit = sharedPref.edit();

        try {
            // With no enrolled fingerprints, "switch" is staged as false. Any exception from this
            // check is ignored.
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                strSwitchValue = false;
                myEdit.putBoolean("switch", strSwitchValue);
            }
        } catch (Exception e) {

        }

        // The listener is attached after set() has restored the switch, so restoring state in
        // onCreate does not trigger navigation. Later set() calls from onStart with an unchanged
        // value do not fire it either.
        switchFingerprintEnableActivity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Storing "switch" as true alone does not show the switch on. "finger" must also
                // become true in FingerprintSettingsActivity, which then reopens this screen.
                if (isChecked) {
                    strSwitchValue = true;
                    myEdit.putBoolean("switch", strSwitchValue);
                    myEdit.commit();

                    Log.d("switch check", myEdit + "");

                    // Now check fingerprint registered or not //
                    Intent intent1 = new Intent(FingerprintEnableActivity.this, FingerprintSettingsActivity.class);
                    startActivity(intent1);
                    finish();
                } else {
                    // Only "switch" is cleared; "finger" keeps its stored value.
                    strSwitchValue = false;
                    myEdit.putBoolean("switch", strSwitchValue);
                    myEdit.commit();

                    Log.d("switch uncheck", myEdit + "");
                }
            }
        });
    }


    /**
     * Reads both flags and checks the switch only when both are true. A missing key counts as
     * false.
     */
    private void set() {
        // ************************** Get SharedPreference ************************************ //
        final SharedPreferences sharedPref = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        strBoolen = sharedPref.getBoolean("switch", false);
        strFinger = sharedPref.getBoolean("finger", false);

        Log.d("Shared", strBoolen + "" + strFinger);
        if (strBoolen == true && strFinger == true) {
        } else {
        }
        if (strBoolen == true && strFinger == true) {


            switchFingerprintEnableActivity.setChecked(true);


        } else {

            switchFingerprintEnableActivity.setChecked(false);
        }
    }

    /**
     * Re-syncs the switch from preferences each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        set();
    }

    //************************* Start Fragment *************************************//
    private void startFragment(Fragment fragment, String tag) {
        // Replaces whatever is in relFingerprintEnableActivity with the given fragment.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.relFingerprintEnableActivity, fragment, tag);
        fragmentTransaction.commit();
    }

    // *************** Handle back button pressed ****************************** //
    @Override
    public void onBackPressed() {
        // Shows the account settings fragment, then finishes this activity.
        startFragment(new SettingsAccountFragment(), SettingsAccountFragment.class.getSimpleName());
        finish();
    }

    /*
    To set toolbar properties
     */
    private void setUpToolbar(Toolbar toolbar) {
        // The toolbar's back arrow goes through onBackPressed, so it behaves exactly like the
        // system back button.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.fingerprint_lock));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }


}
