/*
 * Dispatcher job that only logs and sends the broadcast action
 * "com.app.selmeren.jobschedulers.EVERY_FIVE_MINUTES_SCHEDULER", leaving any further work to
 * receivers registered for that action.
 */
package com.app.selmeren.jobschedulers;

import android.content.Intent;

import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.Logger;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class EveryFiveMinutesJobScheduler extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        try {
            Logger.showLog(EveryFiveMinutesJobScheduler.class.getName(), "FJD.onStartJob() called");

            //send broadcast
            Intent intent = new Intent("com.app.selmeren.jobschedulers.EVERY_FIVE_MINUTES_SCHEDULER");
            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        // False means the work finished synchronously, so jobFinished never needs to be called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // There is nothing running to stop, so no retry is requested.
        return false;
    }
}
