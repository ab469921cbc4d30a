/*
 * Handles fingerprint authentication on the screen shown after the splash screen. startAuth checks
 * permission and starts listening, and the callbacks write their messages into the activity's
 * errorText view. On an error, a 30-second countdown runs in errorTextTime and then calls
 * onRequest.getFingerprint so the caller can ask again. On success, MainActivity is opened and the
 * current activity is finished. The context must be an Activity whose layout contains errorText
 * and errorTextTime, since both are found through casts.
 */
package com.app.selmeren.activities.FINGERPRINT_LOCK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;

import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.M)
public class AfterSplashScreenFingerprintActivityHandler extends FingerprintManager.AuthenticationCallback {


    private Context context;
    private boolean strFingure = false;
    /**
     * Created anew for each authentication error.
     */
    private OtpCountDownTimer otpCountDownTimer;
    private onRequest onRequest;

    public AfterSplashScreenFingerprintActivityHandler(Context context, AfterSplashScreenFingerprintActivityHandler.onRequest onRequest) {
        this.context = context;
        this.onRequest = onRequest;
    }

    /**
     * If USE_FINGERPRINT is not granted, it returns without listening and without any message. Any
     * exception from authenticate is shown as a toast.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        try {
            CancellationSignal cancellationSignal = new CancellationSignal();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        this.update("Fingerprint Authentication error\n" + errString, false);
        // Counts down 30 seconds with a tick every second before the fingerprint is requested
        // again.
        otpCountDownTimer = new OtpCountDownTimer(30 * 1000, 1000);
        otpCountDownTimer.start();
    }


    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        this.update(" " + helpString, false);
    }

    @Override
    public void onAuthenticationFailed() {
        this.update("Fingerprint Authentication failed.", false);
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        // Success is the only path that leaves this screen: it starts MainActivity and finishes
        // the current activity.
        this.update("Fingerprint Authentication succeeded.", true);
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }


    /**
     * Writes the message into errorText and recolours it only on success. Failure messages keep
     * whatever colour the view already had.
     */
    public void update(String e, Boolean success) {
        TextView textView = (TextView) ((Activity) context).findViewById(R.id.errorText);
        textView.setText(e);
        if (success) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }


    public interface onRequest {
        void getFingerprint();

    }

    // Counts down before asking for the fingerprint again //
    public class OtpCountDownTimer extends CountDownTimer {

        /**
         * Looked up when the timer is constructed, so the activity's layout must already be set by
         * then.
         */
        TextView textViewTimer = ((Activity) context).findViewById(R.id.errorTextTime);

        // Constructor
        public OtpCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("StringFormatInvalid")
        @Override

        public void onTick(long millisUntilFinished) {
            textViewTimer.setEnabled(false);
            textViewTimer.setVisibility(View.VISIBLE);
            // Splits the remaining time into minutes and seconds. For example, 29500 ms gives 0
            // minutes and 29 % 60 = 29 seconds, shown as "00" and "29".
            long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
            String minutes = String.format("%02d", min);
            String seconds = String.format("%02d", sec);
            textViewTimer.setText(context.getString(R.string.countdown_timer, minutes, seconds));
        }

        @Override
        public void onFinish() {
            // Hides the timer text and hands control back to the caller to restart fingerprint
            // reading.
            textViewTimer.setVisibility(View.GONE);
            otpCountDownTimer.cancel();
            onRequest.getFingerprint();
        }
    }
}
