package com.app.selmeren.activities.FINGERPRINT_LOCK;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.selmeren.R;

/**
 * Opened by FingerprintEnableActivity once its switch is turned on ("switch" = true). The user
 * confirms a finger here; FingerprintSettingsActivityHandler stores the outcome in "finger" of
 * MySharedPref and returns to FingerprintEnableActivity. The lock that SplashActivity checks at
 * start is on only while both "switch" and "finger" are true.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintSettingsActivity extends AppCompatActivity {
    private FingerprintSettingsActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_settings);
        setUpToolbar((Toolbar) findViewById(R.id.toolbar));
        TextView errorText = findViewById(R.id.errorText);

        SharedPreferences sharedPref = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPref.edit();
        // A finger confirmed for an earlier lock does not count: the lock turns on only after a
        // finger is recognised on this screen.
        myEdit.putBoolean("finger", false);

        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
            // Nothing to confirm with, so the lock stays off.
            myEdit.putBoolean("switch", false);
            myEdit.commit();
            errorText.setText(getString(R.string.fingerprint_none_enrolled));
            return;
        }
        myEdit.commit();

        errorText.setText(getString(R.string.fingerprint_touch_to_confirm));
        handler = new FingerprintSettingsActivityHandler(this);
        handler.startAuth(fingerprintManager, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.stopAuth();
        }
    }

    /**
     * FingerprintEnableActivity finished itself when it opened this screen, so Back reopens it;
     * it then shows the switch as the stored flags are.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, FingerprintEnableActivity.class));
        finish();
    }

    private void setUpToolbar(Toolbar toolbar) {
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
