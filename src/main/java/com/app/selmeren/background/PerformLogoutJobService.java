/*
 * Logs the current user out. It signs out of Google Sign-In, clears stored user preferences, drops
 * the Firebase messaging registration and topic subscriptions, deletes the local database and
 * restarts the app. onCreate loads preferences, the database handler and the user id, and starts
 * the Google sign-out only when a user id is stored. onHandleWork then runs the local cleanup on
 * an AsyncTask. When that task finishes, its main-thread callback relaunches the launcher activity
 * and ends the process.
 */
package com.app.selmeren.background;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import androidx.core.app.JobIntentService;
import android.util.Log;

import androidx.annotation.NonNull;

import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

public class PerformLogoutJobService extends JobIntentService {

    /**
     * Distinct from every other job service's JOB_ID.
     */
    static final int JOB_ID = 1002;
    private SharedPreferences userPreferences;
    private long myUserId;
    private Context context;
    private DatabaseHandler databaseHandler;

    private GoogleSignInOptions signInOptions;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PerformLogoutJobService.class, JOB_ID, work);
    }

    /**
     * Builds a restart-task intent for the package's launch activity, starts it, then exits the VM
     * with status 0, so nothing after this call runs in the current process. If the package has no
     * launch intent, getComponent throws; the exception is caught and recorded, and the process
     * keeps running.
     */
    public static void restartApplication(final Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName componentName = intent.getComponent();
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);
            context.startActivity(mainIntent);
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            context = getApplicationContext();
            userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
            databaseHandler = DatabaseHandler.getInstance(context);
            myUserId = userPreferences.getLong("pref_user_id", -1);

            // With no stored user id (-1), setup stops here and no Google sign-out is attempted;
            // the cleanup in onHandleWork still runs.
            if (myUserId == -1) {
                return;
            }

            // Requests email plus three Drive scopes; the client built from these options is used
            // here only to sign out.
            signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                            .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                            .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                            .build();

            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, signInOptions);

            // Sign-out completes asynchronously, and the listener only logs; it runs whether or
            // not the task succeeded.
            googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>()
            {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.i("GoolgeLogOut : ","Google log out successfull");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Starts the AsyncTask and returns at once; cleanup and restart continue on the task's
        // threads.
        performLogoutLocal();
    }

    @SuppressLint("StaticFieldLeak")
    private void performLogoutLocal() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // clear() then apply() wipes every stored preference, including the user id;
                    // the two flags are then written back as false in a second apply.
                    SharedPreferences.Editor editor = userPreferences.edit();
                    editor.clear();
                    editor.apply();

                    editor.putBoolean("pref_is_logged_in", false);
                    editor.putBoolean("pref_is_phone_verified", false);
                    editor.apply();

                    try {
                        // A failure to delete the Firebase instance id is printed and ignored, so
                        // topic unsubscription and database deletion still run.
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CommonUtils.unsubscribeTopicFirebase("813801829");

                    // Group unique names are read before deleteDatabase because each one is
                    // unsubscribed as a topic, and the list is gone once the database is deleted.
                    List<String> groupUniqueNameList = databaseHandler.getAllGroupsUniqueName();

                    for (String groupUniqueName : groupUniqueNameList) {
                        CommonUtils.unsubscribeTopicFirebase(groupUniqueName);
                    }

                    databaseHandler.deleteDatabase(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after doInBackground, even if cleanup stopped part way,
                // because errors there are caught.
                restartApplication(context);
            }
        }.execute();
    }
}
