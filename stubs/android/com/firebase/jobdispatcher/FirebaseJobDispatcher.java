/* Stand-in for com.firebase:firebase-jobdispatcher (not served by any registry): schedules jobs on
 * a driver; GooglePlayDriver here runs them in the app's process. */
package com.firebase.jobdispatcher;

/**
 * Schedules and cancels jobs.
 */
public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job; a pending job with the same tag is replaced.
     */
    public void mustSchedule(Job job) {
        if (job == null) {
            throw new IllegalArgumentException("job is null");
        }
        driver.schedule(job);
    }

    /** Cancels the job with this tag; true if there was one. */
    public boolean cancel(String tag) {
        return driver.cancel(tag);
    }

    /** Cancels every scheduled or running job. */
    public void cancelAll() {
        driver.cancelAll();
    }
}
