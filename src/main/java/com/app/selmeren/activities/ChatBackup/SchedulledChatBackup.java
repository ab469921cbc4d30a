package com.app.selmeren.activities.ChatBackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.app.selmeren.background.WebServices;
import com.app.selmeren.utils.CommonUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.util.Collections;

/**
 * The alarm that ChatBackupPage sets for a daily, weekly or monthly backup. Each time it fires it
 * uploads the chat database to Google Drive through DriveServiceHelper, as the page's manual
 * backup does, using the Google account the user last signed in with on that page
 * ("emailIdUsedForGoogleDriveLogin"). Nothing is done while logged out, without that account or
 * without a connection; the next alarm tries again.
 */
public class SchedulledChatBackup extends BroadcastReceiver {

    private static final String TAG = SchedulledChatBackup.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        SharedPreferences userPreferences = appContext.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        long myUserId = userPreferences.getLong("pref_user_id", -1L);
        String accountEmail = userPreferences.getString("emailIdUsedForGoogleDriveLogin", "");

        if (!userPreferences.getBoolean("pref_is_logged_in", false) || TextUtils.isEmpty(accountEmail)) {
            Log.i(TAG, "Scheduled backup skipped: not logged in or no Google Drive account");
            return;
        }
        if (!CommonUtils.isConnectionAvailable(appContext)) {
            Log.i(TAG, "Scheduled backup skipped: no connection");
            return;
        }

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                appContext, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccountName(accountEmail);
        Drive googleDriveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                withTimeout(credential))
                .setApplicationName("Mi Selmeren chat backup")
                .setRootUrl(WebServices.redirectUrl(Drive.DEFAULT_ROOT_URL))
                .build();

        DriveServiceHelper driveServiceHelper = new DriveServiceHelper(googleDriveService, new DriveServiceHelper.CallBackInterface() {
            @Override
            public void updateProgress(boolean isCompleted, int progress, String callbackMsg) {
                Log.i(TAG, "Scheduled backup progress " + progress + " " + callbackMsg);
            }
        }, appContext);
        driveServiceHelper.copyDBFileAndUpload(appContext, true, String.valueOf(myUserId));
    }

    /**
     * The same 3-minute connect and read timeouts as the manual backup, after the credential has
     * set its auth header.
     */
    private static HttpRequestInitializer withTimeout(final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                requestInitializer.initialize(httpRequest);
                httpRequest.setConnectTimeout(180000);
                httpRequest.setReadTimeout(180000);
            }
        };
    }
}
