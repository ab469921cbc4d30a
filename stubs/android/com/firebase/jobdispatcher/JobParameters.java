/* Stand-in for com.firebase:firebase-jobdispatcher (not served by any registry): what a JobService
 * is told about the job it runs. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * The job handed to JobService.onStartJob / onStopJob.
 */
public interface JobParameters {

    /** The extras given to Job.Builder.setExtras, or null. */
    Bundle getExtras();
}
