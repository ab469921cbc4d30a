package com.app.selmeren.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.app.selmeren.R;
import com.app.selmeren.activities.FINGERPRINT_LOCK.AfterSplashScreenFingerprintActivityHandler;

/**
 * The launcher, also opened by notification taps. It routes on the stored login state: a user who
 * is not logged in goes to LoginActivity, a logged-in user to MainActivity. When the fingerprint
 * lock is on ("switch" and "finger" in MySharedPref), this screen stays up as the lock screen and
 * AfterSplashScreenFingerprintActivityHandler opens MainActivity once a finger is recognised.
 */
public class SplashActivity extends AppCompatActivity implements AfterSplashScreenFingerprintActivityHandler.onRequest {

    private FingerprintManager fingerprintManager;
    private AfterSplashScreenFingerprintActivityHandler fingerprintHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler looks up errorText and errorTextTime in this layout, so it is set first.
        setContentView(R.layout.activity_splash);

        SharedPreferences userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        if (!userPreferences.getBoolean("pref_is_logged_in", false)) {
            openAndFinish(LoginActivity.class);
            return;
        }

        SharedPreferences lockPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        boolean isLockOn = lockPreferences.getBoolean("switch", false) && lockPreferences.getBoolean("finger", false);
        if (isLockOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showFingerprintLock();
        } else {
            openAndFinish(MainActivity.class);
        }
    }

    /**
     * Keeps this screen as the lock screen and starts listening for a finger.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showFingerprintLock() {
        TextView errorText = findViewById(R.id.errorText);
        errorText.setText(getString(R.string.fingerprint_touch_to_unlock));
        fingerprintManager = getSystemService(FingerprintManager.class);
        fingerprintHandler = new AfterSplashScreenFingerprintActivityHandler(this, this);
        getFingerprint();
    }

    /**
     * Asks the sensor for a finger; called at start and again by the handler after its wait.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void getFingerprint() {
        fingerprintHandler.startAuth(fingerprintManager, null);
    }

    private void openAndFinish(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }
}
