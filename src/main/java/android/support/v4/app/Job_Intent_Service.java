package android.support.v4.app;

import androidx.core.app.JobIntentService;

/**
 * The JobIntentService that the app's services extend: androidx.core's, whose enqueueWork hands
 * the work to JobScheduler (API 26 and later) and whose onHandleWork each service implements.
 */
public abstract class Job_Intent_Service extends JobIntentService {
}
