package android.support.v4.app;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * The app's JobIntentService: work is handed in as Intents with
 * {@link #enqueueWork(Context, Class, int, Intent)} and the service handles them one at a time
 * with {@link #onHandleWork(Intent)} on a background thread.
 * <ul>
 * <li>API 26 and later: the work goes to JobScheduler as a {@link JobWorkItem} of the job with the
 * given id (the service is declared with BIND_JOB_SERVICE). When the system runs the job, each
 * dequeued item is handled and completed in turn until the queue is empty, which ends the job. If
 * the system stops the job, the item being handled runs to its end but is not completed, so it and
 * the items still queued are run again later.</li>
 * <li>Before API 26: the service is started with the work Intent.</li>
 * </ul>
 * An Intent that arrives as a start command is handled the same way on every API level, and the
 * service stops itself once it has handled all of them. Unlike the support library's class, an
 * item that can no longer be dequeued or completed because the job has already gone (a
 * SecurityException from JobScheduler) ends the processing instead of crashing the app.
 */
public abstract class Job_Intent_Service extends Service {

    private static final String TAG = "Job_Intent_Service";

    /** Job id used so far by each service component; one component keeps one id. */
    private static final HashMap<ComponentName, Integer> JOB_IDS = new HashMap<>();

    private final Object commandLock = new Object();
    /** Start commands waiting to be handled, each with its start id. */
    private final ArrayDeque<Object[]> commandQueue = new ArrayDeque<>();
    private Thread commandThread;
    private JobEngine jobEngine;

    /**
     * Queues {@code work} for the service {@code cls}. Every call for one service must use the
     * same {@code jobId}.
     */
    public static void enqueueWork(@NonNull Context context, @NonNull Class<?> cls, int jobId,
                                   @NonNull Intent work) {
        if (work == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        ComponentName component = new ComponentName(context, cls);
        synchronized (JOB_IDS) {
            Integer knownId = JOB_IDS.get(component);
            if (knownId != null && knownId != jobId) {
                throw new IllegalArgumentException("Given job ID " + jobId
                        + " is different than previous " + knownId);
            }
            JOB_IDS.put(component, jobId);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            enqueueJob(context, component, jobId, work);
        } else {
            Intent start = new Intent(work);
            start.setComponent(component);
            if (context.startService(start) == null) {
                throw new IllegalStateException("Service not found: " + component);
            }
        }
    }

    @TargetApi(26)
    private static void enqueueJob(Context context, ComponentName component, int jobId, Intent work) {
        JobScheduler scheduler = (JobScheduler) context.getApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(jobId, component)
                .setOverrideDeadline(0)
                .build();
        scheduler.enqueue(jobInfo, new JobWorkItem(work));
    }

    /**
     * Handles one piece of work, on a background thread. Work items are handled one after the
     * other, never at the same time.
     */
    protected abstract void onHandleWork(@NonNull Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            jobEngine = new JobEngine(this);
        }
    }

    @Override
    public IBinder onBind(@NonNull Intent intent) {
        return jobEngine != null ? jobEngine.getBinder() : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (commandLock) {
            commandQueue.add(new Object[]{intent != null ? intent : new Intent(), startId});
            if (commandThread == null) {
                commandThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handleCommands();
                    }
                }, getClass().getSimpleName());
                commandThread.start();
            }
        }
        // If the process dies, the system starts the service again with the unfinished Intents.
        return START_REDELIVER_INTENT;
    }

    /** Handles queued start commands until none is left, stopping the service after each. */
    private void handleCommands() {
        while (true) {
            Object[] command;
            synchronized (commandLock) {
                command = commandQueue.poll();
                if (command == null) {
                    commandThread = null;
                    return;
                }
            }
            try {
                onHandleWork((Intent) command[0]);
            } finally {
                // Stops the service only if no later start command came in meanwhile.
                stopSelf((Integer) command[1]);
            }
        }
    }

    /** Runs JobScheduler jobs: one background thread per started job. */
    @TargetApi(26)
    private final class JobEngine extends JobServiceEngine {

        private final Object jobLock = new Object();
        private JobParameters runningJob;
        private boolean stopped;

        JobEngine(Service service) {
            super(service);
        }

        @Override
        public boolean onStartJob(final JobParameters params) {
            synchronized (jobLock) {
                runningJob = params;
                stopped = false;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JobWorkItem item;
                    while ((item = dequeue(params)) != null) {
                        try {
                            onHandleWork(item.getIntent());
                        } finally {
                            complete(params, item);
                        }
                    }
                }
            }, Job_Intent_Service.this.getClass().getSimpleName()).start();
            // The job goes on until its queue is empty.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            synchronized (jobLock) {
                stopped = true;
                runningJob = null;
            }
            // Whatever is still queued is run again later.
            return true;
        }

        /** The next item of the job, or null when it is empty or was stopped. */
        private JobWorkItem dequeue(JobParameters params) {
            synchronized (jobLock) {
                if (stopped || runningJob != params) {
                    return null;
                }
                try {
                    return params.dequeueWork();
                } catch (SecurityException e) {
                    Log.w(TAG, "Job is gone, no more work: " + e);
                    return null;
                }
            }
        }

        private void complete(JobParameters params, JobWorkItem item) {
            synchronized (jobLock) {
                if (stopped || runningJob != params) {
                    return;
                }
                try {
                    params.completeWork(item);
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.w(TAG, "Could not complete work: " + e);
                }
            }
        }
    }
}
