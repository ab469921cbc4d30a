/* Stand-in for com.firebase:firebase-jobdispatcher (not served by any registry): the base class of
 * the app's jobs. GooglePlayDriver creates the subclass named by a Job, attaches it to the
 * application context and calls onStartJob on the main thread. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A job's code. onStartJob returns true while work goes on in the background; that work then calls
 * jobFinished. Returning false ends the job at once.
 */
public abstract class JobService extends Service {

    private GooglePlayDriver driver;

    /** Starts the job; true if it is still running when this returns. */
    public abstract boolean onStartJob(JobParameters job);

    /** The job is stopped before it finished; true asks for it to be run again. */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends a job that onStartJob left running; needsReschedule runs it again after a back-off.
     * May be called from any thread.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        driver.jobFinished((Job) job, needsReschedule);
    }

    /** Jobs run in this process and are not bound to. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attach(Context base, GooglePlayDriver driver) {
        attachBaseContext(base);
        this.driver = driver;
    }
}
