/* Stand-in for com.google.firebase:firebase-auth (not served by any registry). Google's phone
 * verification (it sends the SMS) is not rebuilt: verifyPhoneNumber reports through
 * onVerificationFailed, as a client that cannot reach the service would; no code is ever sent and
 * no verification ever succeeds. */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Starts phone-number verifications and builds phone credentials.
 */
public class PhoneAuthProvider {

    /** A phone number in E.164 form: "+", country code and number, 8 to 15 digits in all. */
    private static final Pattern E164 = Pattern.compile("^\\+[1-9][0-9]{7,14}$");

    private static PhoneAuthProvider instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    /**
     * Pairs a verification id (from onCodeSent) with the code the user typed.
     */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Starts verifying phoneNumber. The answer comes later on the main thread, and only while the
     * activity is alive: a number not in E.164 form fails with
     * FirebaseAuthInvalidCredentialsException, any other number with a FirebaseException saying the
     * service is not available. The timeout bounds automatic SMS retrieval, which never starts
     * here.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final FirebaseException error;
        if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
            error = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect: " + phoneNumber);
        } else {
            error = new FirebaseException("Phone verification is not available here: no SMS can be sent to "
                    + phoneNumber + ".");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    callbacks.onVerificationFailed(error);
                }
            }
        });
    }

    /**
     * Receives the outcome of verifyPhoneNumber.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        /** The number was verified without the user typing the code. */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        /** The verification could not be done. */
        public abstract void onVerificationFailed(FirebaseException e);

        /** A code was sent by SMS; the default does nothing. Never called here, as no SMS is sent. */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /**
     * Token that lets a later request resend the code of a session. Only named by the app.
     */
    public static class ForceResendingToken {

        private ForceResendingToken() {
        }
    }
}
