package com.app.selmeren;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.selmeren.encryption.Encryption;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the tests need of the host the app runs in: the server that build/test.sh starts
 * (SELMEREN_SERVER), its log (the SMS gateway's part), the main looper that Robolectric keeps paused,
 * and the JobIntentService work that the app enqueues and that Robolectric's JobScheduler records
 * without running.
 */
public final class TestHost {

    private TestHost() {
    }

    /** The server's base URL, as build/test.sh sets it. */
    public static String server() {
        String url = System.getenv("SELMEREN_SERVER");
        if (url == null) {
            throw new IllegalStateException("SELMEREN_SERVER is not set: run the tests with build/test.sh");
        }
        return url;
    }

    /**
     * Starts the app's process as the system does: forgets the app's process-wide singletons that
     * hold the previous test's context (Robolectric gives every test a new application but keeps the
     * app's static fields: the database handler), and creates the content providers of the manifest
     * (Firebase's and Picasso's initialisers among them), which Robolectric leaves to the host.
     */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field f = com.app.selmeren.database.DatabaseHandler.class.getDeclaredField("mDatabaseHandler");
        f.setAccessible(true);
        f.set(null, null);
        // Its open database is process-wide (static) too.
        java.lang.reflect.Field db = com.app.selmeren.database.DatabaseHandler.class.getDeclaredField("mSQLiteDatabase");
        db.setAccessible(true);
        db.set(null, null);
        // So is the local broadcast manager, with the receivers the previous test's screens left
        // registered (GroupsListFragment never unregisters its own).
        java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // FileProvider keeps each authority's roots (the external storage directory of the
        // previous test among them) in a static map.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // JobIntentService keeps each service's enqueuer, with the previous test's JobScheduler.
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (android.content.pm.ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(
                        Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        }
        synchronized (RecordingJobScheduler.WORK) {
            RecordingJobScheduler.WORK.clear();
        }
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there), or fails. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a request to the server exactly as the app's WebServices does and returns its answer. */
    public static JSONObject call(String path, JSONObject body) throws Exception {
        JSONObject wrapped = Encryption.getDataInKeyValuPair(Encryption.encrypt(body.toString()));
        return new JSONObject(http("POST", path, wrapped.toString()));
    }

    /** Reads one of the server's plain test endpoints (/_test/...). */
    public static JSONObject testGet(String pathAndQuery) throws Exception {
        return new JSONObject(http("GET", pathAndQuery, null));
    }

    /**
     * Posts plain JSON to one of the server's test endpoints (/_test/...), as its operator would;
     * fails unless the server answers success.
     */
    public static JSONObject testPost(String path, JSONObject body) throws Exception {
        JSONObject answer = new JSONObject(http("POST", path, body.toString()));
        if (!"success".equals(answer.optString("status"))) {
            throw new AssertionError(path + " " + body + " -> " + answer);
        }
        return answer;
    }

    /** Stores an object in the server's S3 part as the app's AWS SDK uploads it (contentType may be null). */
    public static void putOnS3(String bucket, String key, byte[] bytes, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "/" + bucket + "/" + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        if (contentType != null) {
            c.setRequestProperty("Content-Type", contentType);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError("S3 PUT " + key + ": HTTP " + c.getResponseCode());
        }
    }

    private static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }

    /** The last OTP that the server wrote to its log for the number, as the SMS would bring it. */
    public static String lastOtp(String mobile) throws Exception {
        String log = new String(Files.readAllBytes(Paths.get(System.getenv().getOrDefault("SELMEREN_SERVER_LOG", "target/server.log"))), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("OTP for " + Pattern.quote(mobile) + ": (\\d+)").matcher(log);
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        return otp;
    }

    /**
     * JobScheduler that also keeps the work items enqueued to it (Robolectric's keeps only the
     * JobInfo); tests that run app jobs list it in their @Config shadows.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The system gets the work as a parcel: what the intent holds now, not later changes
            // to the objects it names.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            work.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            JobWorkItem sent = JobWorkItem.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            synchronized (WORK) {
                WORK.add(new Object[]{job, sent});
            }
            return super.enqueue(job, work);
        }
    }

    /**
     * Runs, as the system would, every work item the app has enqueued to its JobIntentServices
     * (also those enqueued while running), each through its service's onHandleWork.
     */
    public static int runJobs(Context context) throws Exception {
        int ran = 0;
        while (true) {
            Object[] next;
            synchronized (RecordingJobScheduler.WORK) {
                if (RecordingJobScheduler.WORK.isEmpty()) {
                    return ran;
                }
                next = RecordingJobScheduler.WORK.remove(0);
            }
            JobInfo job = (JobInfo) next[0];
            Intent work = ((JobWorkItem) next[1]).getIntent();
            Class<?> service = Class.forName(job.getService().getClassName());
            Object instance = Robolectric.buildService(service.asSubclass(android.app.Service.class), work).create().get();
            Method handle = findOnHandleWork(service);
            handle.setAccessible(true);
            handle.invoke(instance, work);
            ran++;
        }
    }

    private static Method findOnHandleWork(Class<?> c) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(c.getName() + ".onHandleWork");
    }
}
