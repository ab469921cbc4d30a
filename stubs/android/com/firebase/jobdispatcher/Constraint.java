/* Stand-in for com.firebase:firebase-jobdispatcher (not served by any registry): conditions a job
 * waits for before it runs. */
package com.firebase.jobdispatcher;

/**
 * Constraint flags for Job.Builder.addConstraint.
 */
public final class Constraint {

    /** Run only while some network is connected. */
    public static final int ON_ANY_NETWORK = 1 << 1;

    private Constraint() {
    }
}
