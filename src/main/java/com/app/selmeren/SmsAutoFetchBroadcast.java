package com.app.selmeren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS Retriever (started by OTPEnter) picked up, takes the 6-digit OTP
 * out of its text and hands it to OTPEnter as a local broadcast with action ACTION_SMS_FETCH and
 * the code in the "otp" extra. A timeout or an SMS without a code sends nothing.
 */
public class SmsAutoFetchBroadcast extends BroadcastReceiver {

    public static final String ACTION_SMS_FETCH = "com.app.selmeren.ACTION_SMS_FETCH";

    private static final String TAG = SmsAutoFetchBroadcast.class.getSimpleName();
    /** Six digits standing on their own, not part of a longer number. */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            // TIMEOUT: no SMS came within the retriever's five minutes; the user types the code.
            Log.i(TAG, "No SMS retrieved: " + (status == null ? "no status" : status.getStatusCode()));
            return;
        }
        String otp = findOtp(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        if (otp == null) {
            return;
        }
        Intent otpIntent = new Intent(ACTION_SMS_FETCH);
        otpIntent.putExtra("otp", otp);
        LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
    }

    /**
     * The first stand-alone 6-digit number in the message, or null when there is none.
     */
    private static String findOtp(String message) {
        if (message == null) {
            return null;
        }
        Matcher matcher = OTP_PATTERN.matcher(message);
        return matcher.find() ? matcher.group() : null;
    }
}
