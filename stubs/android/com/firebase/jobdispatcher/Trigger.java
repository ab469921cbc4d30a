/* Stand-in for com.firebase:firebase-jobdispatcher (not served by any registry): when a job becomes
 * due. */
package com.firebase.jobdispatcher;

/**
 * The time from scheduling until a job is due.
 */
public final class Trigger {

    /** Due at once. */
    public static final Trigger NOW = new Trigger(0L);

    private final long delayMillis;

    private Trigger(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    long getDelayMillis() {
        return delayMillis;
    }
}
