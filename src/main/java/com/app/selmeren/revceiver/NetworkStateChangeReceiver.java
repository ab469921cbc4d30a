package com.app.selmeren.revceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.selmeren.background.DataSyncJobService;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;

/**
 * Broadcast receiver to notify of any Network changes and start the BG data sync intent service
 * to send pending data to server
 *
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
    /**
     * Method invoked when a broadcast has been received by this class
     *
     * @param context: Application context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignore null intents
        if (intent == null) {
            return;
        }
        try {
            // The flag defaults to false when the broadcast lacks this extra, and is passed to the
            // sync job unchanged.
            boolean isGroupListFetched = intent.getBooleanExtra(
                    Constants.IS_GROUPLIST_FETCHED, false);

            // Queued the work now
            Intent reSendIntent = new Intent(context, DataSyncJobService.class);
            // Always false here, so every sync queued from this receiver is marked as not a
            // re-login.
            reSendIntent.putExtra(Constants.IS_RE_LOGIN, false);
            reSendIntent.putExtra(Constants.IS_GROUPLIST_FETCHED,
                    isGroupListFetched);
            // Copying the broadcast's action lets the job read which event triggered this run.
            reSendIntent.setAction(intent.getAction());
            DataSyncJobService.enqueueWork(context, reSendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }
}
