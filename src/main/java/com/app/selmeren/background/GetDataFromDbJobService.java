/*
 * Loads the groups from the local database into the static Constants.LIST_GROUPITEMS in the
 * background, so other code can read that list without querying the database itself. Work is
 * queued through enqueueWork under its job id. A null intent does nothing. Any exception is
 * printed and passed to CommonUtils.setErrorMessage.
 */
package com.app.selmeren.background;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import androidx.annotation.Nullable;

import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.utils.CommonUtils;

public class GetDataFromDbJobService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 2001;

    DatabaseHandler databaseHandler;
    private Context context;

    public static void enqueueWork(Context context, Intent work) {
        try {
            enqueueWork(context, GetDataFromDbJobService.class, JOB_ID, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        try {
            if (intent != null) {
                context = getApplicationContext();
                databaseHandler = DatabaseHandler.getInstance(context);
                // Replaces the whole shared list, using the same ("", 0) arguments that the
                // recent-chats services pass to getAllGroups.
                Constants.LIST_GROUPITEMS = databaseHandler.getAllGroups("", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }
}
