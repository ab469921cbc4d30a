/* Stand-in for com.firebase:firebase-jobdispatcher (not served by any registry). Instead of handing
 * jobs to Google Play services, this driver runs them in the app's own process: when a job is due
 * (and a network is up, if it asks for one) it creates the job's JobService, calls onStartJob on the
 * main thread and ends the job when onStartJob returns false or jobFinished is called. */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs scheduled jobs. The job table is one per process, as the system scheduler it stands for is,
 * so every dispatcher sees (and can cancel) every job. The table is touched on the main thread
 * only.
 */
public final class GooglePlayDriver {

    private static final String TAG = "GooglePlayDriver";
    /** Delay before a job that waits for a network, or asked to be rescheduled, is tried again. */
    private static final long RETRY_DELAY_MILLIS = 30 * 1000L;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Jobs scheduled and not started yet, by tag. */
    private static final Map<String, Job> PENDING = new HashMap<>();
    /** Jobs whose onStartJob returned true and that have not finished, by tag. */
    private static final Map<String, Running> RUNNING = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Puts the job in the table (replacing a pending job with the same tag) and runs it when due.
     */
    void schedule(final Job job) {
        onMain(new Runnable() {
            @Override
            public void run() {
                PENDING.put(job.getTag(), job);
                runWhenDue(job, job.getTrigger().getDelayMillis());
            }
        });
    }

    /**
     * Drops a pending job, or stops a running one (its onStopJob is called, and it is not run
     * again). True if a job with that tag was known.
     */
    boolean cancel(final String tag) {
        boolean known = PENDING.containsKey(tag) || RUNNING.containsKey(tag);
        onMain(new Runnable() {
            @Override
            public void run() {
                PENDING.remove(tag);
                Running running = RUNNING.remove(tag);
                if (running != null) {
                    try {
                        running.service.onStopJob(running.job);
                    } finally {
                        running.service.onDestroy();
                    }
                }
            }
        });
        return known;
    }

    /**
     * Cancels every job.
     */
    void cancelAll() {
        onMain(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> tags = new ArrayList<>(PENDING.keySet());
                tags.addAll(RUNNING.keySet());
                for (String tag : tags) {
                    cancel(tag);
                }
            }
        });
    }

    /**
     * Called through JobService.jobFinished: the job is over, and is run again later if asked.
     */
    void jobFinished(final Job job, final boolean needsReschedule) {
        onMain(new Runnable() {
            @Override
            public void run() {
                Running running = RUNNING.get(job.getTag());
                if (running == null || running.job != job) {
                    return; // cancelled meanwhile, or already finished
                }
                RUNNING.remove(job.getTag());
                running.service.onDestroy();
                if (needsReschedule && !PENDING.containsKey(job.getTag())) {
                    PENDING.put(job.getTag(), job);
                    runWhenDue(job, RETRY_DELAY_MILLIS);
                }
            }
        });
    }

    private void runWhenDue(final Job job, long delayMillis) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PENDING.get(job.getTag()) != job) {
                    return; // cancelled or replaced
                }
                if (job.hasConstraint(Constraint.ON_ANY_NETWORK) && !isNetworkConnected()) {
                    runWhenDue(job, RETRY_DELAY_MILLIS);
                    return;
                }
                PENDING.remove(job.getTag());
                start(job);
            }
        }, delayMillis);
    }

    /**
     * Creates the job's service and starts it. A job whose onStartJob returns false (or throws)
     * is over at once.
     */
    private void start(Job job) {
        JobService service;
        try {
            service = job.getService().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Cannot create " + job.getService().getName() + " for job " + job.getTag(), e);
            return;
        }
        service.attach(context, this);
        service.onCreate();
        RUNNING.put(job.getTag(), new Running(service, job));
        boolean stillRunning = false;
        try {
            stillRunning = service.onStartJob(job);
        } finally {
            if (!stillRunning) {
                jobFinished(job, false);
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** A started job and the service running it. */
    private static final class Running {
        final JobService service;
        final Job job;

        Running(JobService service, Job job) {
            this.service = service;
            this.job = job;
        }
    }
}
