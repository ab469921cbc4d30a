/*
 * Lets the user back chat data up to Google Drive or restore it from there, in one of two modes
 * chosen by the launching intent. The backup mode shows a start button and a backup-frequency
 * setting; the restore mode opens with a Drive permission dialog. Both paths sign in through
 * Google Sign-In, build a Drive client from the chosen account and hand it to DriveServiceHelper,
 * which uploads the database copy or downloads the file named in the backup details file. While
 * either transfer runs, a one-second timer polls the static progress status in Constants and
 * updates the screen, finishing when it reads 999. Restore metadata and the backup frequency are
 * kept in the "user_details" shared preferences, and the frequency dialog sets or cancels a
 * repeating alarm aimed at SchedulledChatBackup.
 */
package com.app.selmeren.activities.ChatBackup;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks through onClick, for the frequency row and four buttons, all registered
 * in initializeFindViewById.
 */
public class ChatBackupPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until a sign-in succeeds in handleSignInResult, and replaced on each later sign-in. The
     * query and read methods check it for null, and startRestoringChats reaches it only after
     * details were read through it.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private Context context;
    private Toolbar toolbar;
    public static String TAG = "DriveServiceHelper : ";
    private SharedPreferences userPreferences;
    /**
     * Read once in onCreate and -1 when no id is stored. Its decimal text is the prefix the
     * details file must carry, and it is the id passed to the upload.
     */
    private long myUserId;
    private SharedPreferences.Editor editor;
    private Button btnStartChatBackup, btnRestoreChatBackup, btnAllSetGo,btnSkipChatBackup;
    /**
     * These views belong to this instance of the screen. Each onCreate
     * points them at the current layout.
     */
    private TextView txtUserNameForDrive, txtLastBackupFoundOn, txtBackupFoundOrNot, txtChatRestoreInfoText, txtChatBackupProgressMessageText, txtLastBackupTime,
            txtLastBackupSize, txtSetBackupFreq, txtAccountEmail;
    private TextView txtRestoringProgressText;
    /**
     * Created in onCreate and passed to each new DriveServiceHelper. It posts restore progress to
     * the UI thread and writes the same bar that the polling timer also sets.
     */
    private DriveServiceHelper.CallBackInterface callBackInterface;
    private ProgressBar restoreProgressBar, backupProgressBar;
    /**
     * Marks the sign-in result in onActivityResult; results with other request codes are only
     * passed on to super.
     */
    private final int REQ_CODE_G_SIGN_IN = 11;
    private List<ModelForFileNames> listOfModelForFileNames_;
    /**
     * Filled from the backup details JSON in updateUiForRestoring. The restore-complete branch of
     * the timer reads its latest chat ids, so it must be set before a restore is started.
     */
    private ModelForFileNames modelForFileNames;
    private BAckupScheduleAdapter bAckupScheduleAdapter;
    private LinearLayout layoutChatBackup, layoutChatRestore, layoutSetBackupFreq, layoutProgressForRestoring, layoutProgressForBackup, layoutProgressBar;
    private TextView txtEmailForDriveAccount;
    /**
     * Label of the schedule slot currently ticked in the frequency dialog, saved to preferences
     * when the dialog's button is pressed.
     */
    private String selectedPositionText;
    private GoogleSignInOptions signInOptions;
    /**
     * Chooses the branch in onActivityResult, handleSignInResult and the timer. It becomes true
     * after Continue in the permission dialog or a restore tap, and startChatBackup sets it back
     * to false.
     */
    private boolean isRestore = false;
    /**
     * Gate for startRestoringChats: true only after the details file was read and parsed, and
     * reset by both permission-dialog buttons.
     */
    private boolean isRestoreDetailsFetched = false;
    /**
     * Mode text from the launching intent: any value containing "driveBackupActivity" gives the
     * backup screen, any other value the restore flow.
     */
    private String isBackupOrRestore = "";
    /**
     * Drive id of the database file named in the backup details. It stays empty until they are
     * read, and an empty value stops startRestoringChats.
     */
    private String dbFileId = "";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_backup_page);
        // Every GoogleSignIn.getClient call in this activity reuses these options, so sign-out and
        // sign-in act on one client configuration. Email is requested so the account address can
        // be saved and shown.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
        context = ChatBackupPage.this;
        //Get Tracker . . .
        mTracker = CommonUtils.obtainTrackerObject(context);
        //Initializing SharedPreferences
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        // One editor is kept for the life of the activity, and every write goes through it
        // followed by apply().
        editor = userPreferences.edit();
        myUserId = userPreferences.getLong("pref_user_id", -1L);
        toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar);
        // Read before the view setup because setInitialPrameters and the toolbar back handler both
        // branch on it.
        isBackupOrRestore = getIntent().getStringExtra("isBackupOrRestoreActivity");
        // Views must be bound first: setInitialPrameters writes to them and, in restore mode,
        // opens the permission dialog at once.
        initializeFindViewById();
        setInitialPrameters();
        // Built after the dialog is shown but still ready in time, because DriveServiceHelper is
        // only created in handleSignInResult, after the user has signed in.
        callBackInterface = new DriveServiceHelper.CallBackInterface() {
            @Override
            public void updateProgress(boolean isCompleted, final int progress, String callbackMsg) {
                // View updates are posted with runOnUiThread, which also runs them at once when
                // the caller is already on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each callback resets the text to the plain label; the timer's next tick
                        // adds the percentage back.
                        txtRestoringProgressText.setText("Restoring backup...");
                        restoreProgressBar.setProgress(progress);
                    }
                });
            }
        };
    }

    private void checkGoogleSilentLogin() {
    }

    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.googleDriveTitle));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In backup mode the arrow acts as the system back. In restore mode the
                    // current status text decides: if it shows the permission-denied or no-backup
                    // message the main screen opens directly, otherwise the user must confirm
                    // skipping the restore.
                    if (isBackupOrRestore.contains("driveBackupActivity")) {
                        onBackPressed();
                    } else {
                        //verify in skip restoring
                        if (txtBackupFoundOrNot.getText().toString().contains(getString(R.string.drivePermissionDeniedMsg)) || txtBackupFoundOrNot.getText().toString().contains(getString(R.string.noGoogleDriveBackupFoundForAccount))) {
                            startMainActivity();
                        } else {
                            skipRestoringDialogConfirmation();
                        }
                    }
                }
            });
        }
    }

    /**
     * finish() removes this screen, so going back from the main screen does not return to it.
     */
    private void startMainActivity() {
        Intent intentMainActivity = new Intent(context, MainActivity.class);
        startActivity(intentMainActivity);
        finish();
    }

    /**
     * Binds every view and registers this activity as the click handler for the frequency row and
     * the four buttons handled in onClick.
     */
    private void initializeFindViewById() {
        txtUserNameForDrive = (TextView) findViewById(R.id.txtUserNameForDrive);
        txtEmailForDriveAccount = (TextView) findViewById(R.id.txtEmailForDriveAccount);
        txtBackupFoundOrNot = (TextView) findViewById(R.id.txtBackupFoundOrNot);
        txtLastBackupFoundOn = (TextView) findViewById(R.id.txtLastBackupFoundOn);
        txtChatRestoreInfoText = (TextView) findViewById(R.id.txtChatRestoreInfoText);
        txtRestoringProgressText = (TextView) findViewById(R.id.txtRestoringProgressText);
        txtChatBackupProgressMessageText = (TextView) findViewById(R.id.txtChatBackupProgressMessageText);
        txtLastBackupTime = (TextView) findViewById(R.id.txtLastBackupTime);
        txtLastBackupSize = (TextView) findViewById(R.id.txtLastBackupSize);
        txtAccountEmail = (TextView) findViewById(R.id.txtAccountEmail);
        txtSetBackupFreq = (TextView) findViewById(R.id.txtSetBackupFreq);
        restoreProgressBar = findViewById(R.id.restoreProgressBar);
        backupProgressBar = findViewById(R.id.backupProgressBar);
        layoutProgressForRestoring = (LinearLayout) findViewById(R.id.layoutProgressForRestoring);
        layoutProgressForBackup = (LinearLayout) findViewById(R.id.layoutProgressForBackup);
        layoutProgressBar = (LinearLayout) findViewById(R.id.layoutProgressBar);
        layoutChatBackup = (LinearLayout) findViewById(R.id.layoutChatBackup);
        layoutChatRestore = (LinearLayout) findViewById(R.id.layoutChatRestore);
        layoutSetBackupFreq = (LinearLayout) findViewById(R.id.layoutSetBackupFreq);
        layoutSetBackupFreq.setOnClickListener(this);
        btnStartChatBackup = (Button) findViewById(R.id.btnStartChatBackup);
        btnStartChatBackup.setOnClickListener(this);
        btnRestoreChatBackup = (Button) findViewById(R.id.btnRestoreChatBackup);
        btnRestoreChatBackup.setOnClickListener(this);
        btnSkipChatBackup = (Button) findViewById(R.id.btnSkipChatBackup);
        btnSkipChatBackup.setOnClickListener(this);
        btnAllSetGo = (Button) findViewById(R.id.btnAllSetGo);
        btnAllSetGo.setOnClickListener(this);
    }

    private void setInitialPrameters() {
        // Backup mode shows only the backup panel, filled from the saved last-run time, size,
        // frequency and account email.
        if (isBackupOrRestore.contains("driveBackupActivity")) {
            layoutChatBackup.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.GONE);
            layoutProgressForBackup.setVisibility(View.GONE);
            layoutChatRestore.setVisibility(View.GONE);
            backupProgressBar.setProgress(0);
            //last backup run at
            if (TextUtils.isEmpty(userPreferences.getString("backupLastRunAT", ""))) {
                txtLastBackupTime.setText("Last Backup : " + "No back up found");
            } else {
                txtLastBackupTime.setText("Last Backup : " + userPreferences.getString("backupLastRunAT", ""));
            }
            //Set Backup size
            if (TextUtils.isEmpty(userPreferences.getString("backupLastRunAT", ""))) {
                txtLastBackupSize.setText("");
            } else {
                txtLastBackupSize.setText("Size : " + userPreferences.getString("backupSize", ""));
            }
            String backupFreq = userPreferences.getString("scheduleTimeForGoogleDriveBackup", "");
            String emailUsedForBackup = userPreferences.getString("emailIdUsedForGoogleDriveLogin", "");
            // A missing frequency defaults to "Monthly" and is written back, so the frequency
            // dialog later preselects it. This only saves the label and schedules no alarm.
            if (!TextUtils.isEmpty(backupFreq)) {
                txtSetBackupFreq.setText(backupFreq);
                editor.putString("scheduleTimeForGoogleDriveBackup", backupFreq);
                editor.apply();
            } else {
                txtSetBackupFreq.setText("Monthly");//Set it as monthly on start
                editor.putString("scheduleTimeForGoogleDriveBackup", "Monthly");
                editor.apply();
            }
            //account email
            if (!TextUtils.isEmpty(emailUsedForBackup)) {
                txtAccountEmail.setText("" + emailUsedForBackup);
            } else {
                txtAccountEmail.setText("Please login to Google Drive first");
            }
            /***********************************************END BACKUP************************************/
        } else {
            // Restore mode hides every panel and lets the permission dialog drive the rest of the
            // flow.
            txtUserNameForDrive.setVisibility(View.GONE);
            txtEmailForDriveAccount.setVisibility(View.GONE);
            //visibility for restoring
            layoutChatBackup.setVisibility(View.GONE);
            layoutChatRestore.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            layoutProgressForRestoring.setVisibility(View.GONE);
            restoreProgressBar.setProgress(0);
            googleDriveRestorePopup();
        }
    }

    private void googleDriveRestorePopup() {
        // The dialog is not cancelable, so the user must pick one of its two buttons.
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_drive_permission);
        dialog.setCancelable(false);
        Button btnNotNowToGoogleDrive = dialog.findViewById(R.id.btnNotNowToGoogleDrive);
        btnNotNowToGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Not now" signs out without a new login and opens the main screen at once. The
                // sign-out runs in an AsyncTask and is not awaited.
                isRestoreDetailsFetched = false;
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        signOutGoogleAccount(false);
                        return null;
                    }
                };
                asyncTask.execute();
                startMainActivity();
                dialog.dismiss();
            }
        });
        Button btnContinueToGoogleDrive = dialog.findViewById(R.id.btnContinueToGoogleDrive);
        btnContinueToGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Continue" marks the flow as a restore and signs out first, so the sign-in
                // screen that follows asks for an account again instead of reusing the last one.
                isRestore = true;
                isRestoreDetailsFetched = false;
                signOutGoogleAccount(true);//call for login
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Signs the configured client out and, when askForReloginLogin is true, opens the sign-in
     * screen from the completion listener, which runs whether the sign-out succeeded or failed. If
     * getting the client or starting the sign-out throws, the prompt is opened directly, whatever
     * askForReloginLogin is.
     */
    private void signOutGoogleAccount(final boolean askForReloginLogin) {
        try {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            signInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            //select account
                            if (askForReloginLogin) {
                                promptForGoogleLogin();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            promptForGoogleLogin();
        }
    }

    /**
     * Starts the Google sign-in activity; its result comes back in onActivityResult under
     * REQ_CODE_G_SIGN_IN.
     */
    private void promptForGoogleLogin() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, REQ_CODE_G_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_G_SIGN_IN) {
            // A cancelled or empty result is handled like a failed sign-in: restore shows the
            // permission-denied message, and backup turns the start button back on and hides its
            // progress.
            if (resultCode == RESULT_OK && data != null) {
                handleSignInResult(data);
            } else {
                if (isRestore) {
                    updateUiForPermissionDenied_OR_NoBackupFound(getString(R.string.drivePermissionDeniedMsg), "");
                } else {//reset the button
                    btnStartChatBackup.setEnabled(true);
                    layoutProgressForBackup.setVisibility(View.GONE);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the account from the result Intent. On success it builds a Drive client whose
     * requests carry an OAuth2 credential for the drive.file scope and the timeouts from
     * setHttpTimeout. It then saves the email, creates a new DriveServiceHelper and either checks
     * Drive for a backup (restore) or starts the upload (backup). Failure is handled like a
     * cancelled sign-in.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.i("TAG", "Signed in as " + googleAccount.getEmail());
                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    ChatBackupPage.this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    // Ties the credential to the account that just signed in, so tokens are
                    // requested for that account.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    setHttpTimeout(credential))
                                    .setApplicationName("Mi Selmeren chat backup")
                                    .setRootUrl(com.app.selmeren.background.WebServices.redirectUrl(Drive.DEFAULT_ROOT_URL))
                                    .build();
                    //Save Email ID
                    saveLoginParameters(googleAccount.getEmail());
                    txtChatBackupProgressMessageText.setText("Chat backup is in progress...");
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService, callBackInterface, context);
                    if (isRestore) {
                        // Restore shows the spinner while the file list and the details file are
                        // fetched.
                        layoutProgressBar.setVisibility(View.VISIBLE);
                        queryToDriveToCheckBackupStatus(googleAccount.getEmail());
                    } else {
                        // Backup shows the progress panel, starts polling, then starts the upload.
                        // The timer resets the shared status to 0 before the upload call is made.
                        startChatBackup();
                        runTimerToCheckFileProgress();
                        mDriveServiceHelper.copyDBFileAndUpload(context, true, String.valueOf(myUserId));
                    }
                })
                .addOnFailureListener(exception -> {
                    Log.i(TAG, "Unable to sign in.", exception);
                    if (isRestore) {
                        updateUiForPermissionDenied_OR_NoBackupFound(getString(R.string.drivePermissionDeniedMsg), "");
                    } else {//reset the button
                        btnStartChatBackup.setEnabled(true);
                        layoutProgressForBackup.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * An empty email leaves both the stored address and the label unchanged.
     */
    private void saveLoginParameters(String email) {
        if (!TextUtils.isEmpty(email)) {
            editor.putString("emailIdUsedForGoogleDriveLogin", email);
            editor.apply();
            txtAccountEmail.setText("" + email);
        }
    }

    //Method to query all files
    private void queryToDriveToCheckBackupStatus(final String accountEmail) {
        if (mDriveServiceHelper != null) {
            Log.d(TAG, "Querying for files.");
            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(fileList -> {
                        if (fileList.getFiles() != null && fileList.getFiles().size() > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (File file : fileList.getFiles()) {
                                builder.append(file.getName() + file.getId());
                                builder.append("\n");
                            }
                            String fileNames = builder.toString();
                            Log.i(TAG, "All file names are : " + fileNames);
                            checkIfLastBackupFileExists(fileList, accountEmail);
                        } else {
                            updateUiForPermissionDenied_OR_NoBackupFound(getString(R.string.noGoogleDriveBackupFoundForAccount), accountEmail);
                        }
                    })
                    .addOnFailureListener(exception -> {
                        Log.e(TAG, "Unable to query files.", exception);
                        updateUiForPermissionDenied_OR_NoBackupFound("Unable to check Google Drive backup", accountEmail);
                    });
        }
    }

    private void checkIfLastBackupFileExists(FileList fileList, String accountEmail) {
        if (fileList.getFiles().size() > 0) {
            for (int i = 0; i < fileList.getFiles().size(); i++) {
                String name = fileList.getFiles().get(i).getName();
                Log.i(TAG, name);
                // The first file whose name starts with the user id and "_" and contains
                // "backDetailsFile" is taken as this user's backup details. Later matches are ignored.
                if (name.contains("backDetailsFile") && name.startsWith(myUserId + "_")) {
                    getContentOfFileDetailsStored(fileList.getFiles().get(i).getId(), accountEmail);
                    break;
                } else {
                    // Reached only when the last file does not match either, so after a full scan
                    // with no match the no-backup message is shown exactly once. Example with
                    // myUserId 42: "42_backDetailsFile" matches, while "420_backDetailsFile" fails
                    // startsWith("42_") and is skipped.
                    if (i == fileList.getFiles().size() - 1) {
                        updateUiForPermissionDenied_OR_NoBackupFound(getString(R.string.noGoogleDriveBackupFoundForAccount), accountEmail);
                    }
                }
            }
        } else {
            updateUiForPermissionDenied_OR_NoBackupFound(getString(R.string.noGoogleDriveBackupFoundForAccount), accountEmail);
        }
    }

    /**
     * Shared end state for permission denied, no backup and Drive errors. The restore and skip
     * buttons are hidden and the only way on is btnAllSetGo, relabelled here and routed by onClick
     * to the main screen. The account line appears only when an email is given; the
     * permission-denied calls pass "".
     */
    private void updateUiForPermissionDenied_OR_NoBackupFound(String scenario, String accountEmail) {
        layoutProgressBar.setVisibility(View.GONE);
        txtEmailForDriveAccount.setVisibility(View.GONE);
        txtUserNameForDrive.setVisibility(View.GONE);
        layoutChatRestore.setVisibility(View.VISIBLE);
        txtBackupFoundOrNot.setText(scenario);
        txtLastBackupFoundOn.setText("");
        txtChatRestoreInfoText.setText("");
        btnRestoreChatBackup.setVisibility(View.GONE);
        btnSkipChatBackup.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(accountEmail)) {
            txtEmailForDriveAccount.setVisibility(View.VISIBLE);
            txtEmailForDriveAccount.setText("Account : " + accountEmail);
        }
        btnAllSetGo.setVisibility(View.VISIBLE);
        btnAllSetGo.setText("Sync Chat From Server");
    }

    /**
     * readFile yields a pair of name and content, and only the content, the details JSON, is used.
     * Does nothing while no helper exists.
     */
    private void getContentOfFileDetailsStored(String fileId, final String accountEmail) {
        if (mDriveServiceHelper != null) {
            mDriveServiceHelper.readFile(fileId)
                    .addOnSuccessListener(nameAndContent -> {
                        String name = nameAndContent.first;
                        updateUiForRestoring(nameAndContent.second, accountEmail);
                    })
                    .addOnFailureListener(exception -> {
                        Log.e(TAG, "Couldn't read file.", exception);
                        updateUiForPermissionDenied_OR_NoBackupFound("Unable to read Google Drive backup", accountEmail);
                    });
        }
    }

    /**
     * Parses the details JSON into modelForFileNames and shows the backup size and last backup
     * time. It stores dbFileId and the fetched flag, which together let the Restore button start a
     * download.
     */
    private void updateUiForRestoring(String rawData, String accountEmail) {
        layoutProgressBar.setVisibility(View.GONE);
        modelForFileNames = GsonUtils.getInstance().fromJson(rawData, ModelForFileNames.class);
        txtUserNameForDrive.setText("Welcome back, " + userPreferences.getString("pref_user_name", ""));
        txtUserNameForDrive.setVisibility(View.VISIBLE);
        txtEmailForDriveAccount.setText("Account : " + accountEmail);
        txtEmailForDriveAccount.setVisibility(View.VISIBLE);
        txtBackupFoundOrNot.setText("Back up found " + modelForFileNames.getFileSize());
        txtLastBackupFoundOn.setText("Last back up on : " + modelForFileNames.getFileLastBackedUpOn());
        dbFileId = modelForFileNames.getLatestDbFileId();
        isRestoreDetailsFetched = true;
        layoutChatRestore.setVisibility(View.VISIBLE);

        //Saved data into Sharedprefernce
        editor.putString("backupLastRunAT", modelForFileNames.getFileLastBackedUpOn());
        editor.putString("scheduleTimeForGoogleDriveBackup", modelForFileNames.getBackupFreq());
        editor.putString("backupSize", modelForFileNames.getFileSize());
        editor.putString("GROUP_CHAT_POINTS_CREDITED_DATE", modelForFileNames.getGROUP_CHAT_POINTS_CREDITED_DATE());
        editor.putString("P2P_CHAT_POINTS_CREDITED_DATE", modelForFileNames.getP2P_CHAT_POINTS_CREDITED_DATE());
        editor.putLong("pref_last_sync_time", modelForFileNames.getPref_last_sync_time());
        editor.putString("pref_my_referral_code", modelForFileNames.getPref_my_referral_code());
        editor.putBoolean("first_time", true);
        editor.putBoolean(Constants.IS_FIRST_TIME_CHECKED_FOR_BROADCAST_TABLE, true);
        editor.putBoolean(Constants.IS_GROUPLIST_FETCHED, true);
        editor.putBoolean("is_sync_first_time", false);
        editor.putBoolean("pref_first_login", false);
        editor.putBoolean("pref_start_chat_first_time", false);
        editor.putBoolean(Constants.IS_NEW_USER_STR, false);
        // The backup metadata and the first-run flags are applied as soon as the details are read,
        // before the user picks Restore or Skip, so they stay saved on either path.
        editor.apply();
    }

    /**
     * Polls Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS on a Timer thread, first after 100 ms
     * and then every 1000 ms, and applies each value on the UI thread; isRestore decides which
     * panel it drives. The status is reset to 0 first so that a 999 left over from an earlier
     * transfer cannot end this timer on its first tick. Each call creates a new Timer, cancelled
     * only when 999 is read.
     */
    private void runTimerToCheckFileProgress() {
        Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 0;
        final Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int progressStatus = Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS;
                        if (isRestore) {
                            // A finished restore stops polling and shows 100%. It then saves the
                            // latest group and P2P chat ids from the parsed details and opens the
                            // main screen.
                            if (progressStatus == 999) {
                                myTimer.cancel();
                                btnRestoreChatBackup.setEnabled(true);
                                btnSkipChatBackup.setEnabled(true);
                                txtRestoringProgressText.setText("Restoring backup (" + 100 + "%)");
                                restoreProgressBar.setProgress(100);
                                btnAllSetGo.setVisibility(View.GONE);
                                btnRestoreChatBackup.setVisibility(View.GONE);
                                btnSkipChatBackup.setVisibility(View.GONE);

                                //Save Value to share preference
                                editor.putLong("pref_latest_group_chat_id", modelForFileNames.getLatestGroupChatId());
                                editor.putLong("pref_latest_p2p_chat_id", modelForFileNames.getLatestp2pChatId());
                                editor.apply();
                                startMainActivity();
                            } else {
                                // Example: a status of 40 shows "Restoring backup...(40%)" with
                                // the bar at 40.
                                txtRestoringProgressText.setText("Restoring backup...(" + progressStatus + "%)");
                                restoreProgressBar.setProgress(progressStatus);
                            }
                        } else { //Progress for backup
                            //GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS
                            if (progressStatus == 1) {
                                txtChatBackupProgressMessageText.setText("Preparing backup...");
                                backupProgressBar.setProgress(3);
                                btnAllSetGo.setVisibility(View.GONE);
                                btnRestoreChatBackup.setVisibility(View.GONE);
                                btnSkipChatBackup.setVisibility(View.GONE);
                            } else if (progressStatus == 2 || progressStatus == 3) {
                                txtChatBackupProgressMessageText.setText("Preparing backup...");
                                backupProgressBar.setProgress(6);
                                // From status 2 onward the done button is visible next to the
                                // progress.
                                btnAllSetGo.setVisibility(View.VISIBLE);
                                btnRestoreChatBackup.setVisibility(View.GONE);
                                btnSkipChatBackup.setVisibility(View.GONE);
                            } else if (progressStatus >= 90 && progressStatus <= 99) {
                                txtChatBackupProgressMessageText.setText("Finalizing backup...(" + 90 + "%)");
                                backupProgressBar.setProgress(95);
                                btnAllSetGo.setVisibility(View.VISIBLE);
                                btnRestoreChatBackup.setVisibility(View.GONE);
                                btnSkipChatBackup.setVisibility(View.GONE);
                            } else if (progressStatus == 999) {
                                myTimer.cancel();
                                txtChatBackupProgressMessageText.setText("Back up completed (" + 100 + "%)");
                                backupProgressBar.setProgress(100);
                                //Set Last backup date and time
                                txtLastBackupTime.setText("Last Backup : " + userPreferences.getString("backupLastRunAT", ""));
                                //Set Last backup size if available
                                txtLastBackupSize.setText("Size : " + userPreferences.getString("backupSize", ""));
                                btnStartChatBackup.setEnabled(true);
                                // INVISIBLE keeps the panel's space in the layout, unlike GONE
                                // used for it elsewhere.
                                layoutProgressForBackup.setVisibility(View.INVISIBLE);
                            } else {
                                txtChatBackupProgressMessageText.setText("Uploading...(" + progressStatus + "%)");
                                backupProgressBar.setProgress(progressStatus);
                            }
                        }
                    }
                });
            }
        }, 100, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutSetBackupFreq:
                showTimingsDialogForSchedulling();
                break;
            case R.id.btnStartChatBackup:
                if (CommonUtils.isConnectionAvailable(context)) {
                    // Disabling the button blocks a second sign-in while one is pending. Every
                    // failure path in onActivityResult and handleSignInResult turns it back on.
                    btnStartChatBackup.setEnabled(false);
                    promptForGoogleLogin();
                } else {
                    noInternetDialog("No Internet");
                }
                break;
            case R.id.btnRestoreChatBackup:
                if (CommonUtils.isConnectionAvailable(context)) {
                    // Both restore buttons stay disabled for the transfer; only the completion
                    // branch of the timer enables them again.
                    btnRestoreChatBackup.setEnabled(false);
                    btnSkipChatBackup.setEnabled(false);
                    layoutProgressForRestoring.setVisibility(View.VISIBLE);
                    startRestoringChats();
                } else {
                    noInternetDialog("No Internet");
                }
                break;
            case R.id.btnSkipChatBackup:
                skipRestoringDialogConfirmation();
                break;
            case R.id.btnAllSetGo:
                startMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the credential's initializer, which runs first so each request keeps its
     * authorization. It then sets the connect and read timeouts to 180000 ms, that is 3 minutes
     * each.
     */
    private static HttpRequestInitializer setHttpTimeout(
            final HttpRequestInitializer requestInitializer) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                requestInitializer.initialize(httpRequest);
                httpRequest.setConnectTimeout(180000);
                httpRequest.setReadTimeout(180000);
            }
        };
    }

    /**
     * Puts the screen into backup mode: progress panel shown, bar at 0, start button off, and
     * isRestore false for the timer.
     */
    private void startChatBackup() {
        txtChatBackupProgressMessageText.setText("Back up is in progress...");
        layoutProgressForBackup.setVisibility(View.VISIBLE);
        isRestore = false;
        btnStartChatBackup.setEnabled(false);
        backupProgressBar.setProgress(0);
    }

    /**
     * Starts the download only when details were fetched and name a database file; otherwise the
     * tap changes nothing further. The helper exists here because the details were read through
     * it.
     */
    private void startRestoringChats() {
        isRestore = true;
        if (isRestoreDetailsFetched) {
            if (!TextUtils.isEmpty(dbFileId)) {//Continue only when we are sure that there is previous back up is available and ID details for DB file is available
                layoutProgressForRestoring.setVisibility(View.VISIBLE);
                txtRestoringProgressText.setText("Restoring backup...");
                runTimerToCheckFileProgress();
                mDriveServiceHelper.downLoad(context, dbFileId);
            }
        }
    }

    /**
     * Shows a dismissible message dialog with a single OK button.
     */
    private void noInternetDialog(String messageStr) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder
                .setMessage(messageStr)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // create alert dialog
        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Asks for confirmation before leaving the restore flow. "Skip" opens the main screen and
     * "Cancel" closes the dialog; tapping outside does nothing because the dialog is not
     * cancelable.
     */
    private void skipRestoringDialogConfirmation() {
        // Build an AlertDialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Set a message for alert dialog
        builder.setMessage(getString(R.string.skipRestoreMsg));
        // On click listener for dialog buttons
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startMainActivity();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialogInterface.dismiss();
                        break;
                }
            }
        };
        // Set the alert dialog positive/yes button
        builder.setCancelable(false);
        builder.setPositiveButton("Skip", dialogClickListener);
        // Set the alert dialog negative/no button
        builder.setNegativeButton("Cancel", dialogClickListener);
        builder.show();
    }

    //Show dialog for selecting timings for BACK UP scheduling
    private void showTimingsDialogForSchedulling() {
        final List<ModelAvailableTimimgForBackupSchedule> timimgForBackupScheduleList = new ArrayList<>();
        timimgForBackupScheduleList.add(addSlots("Never"));
        timimgForBackupScheduleList.add(addSlots("Only When I tap \"Back up\""));
        timimgForBackupScheduleList.add(addSlots("Daily"));
        timimgForBackupScheduleList.add(addSlots("Weekly"));
        timimgForBackupScheduleList.add(addSlots("Monthly"));

        //Get saved backup schedule value
        String selectedTime = userPreferences.getString("scheduleTimeForGoogleDriveBackup", "");
        // An empty saved value preselects "Never". Otherwise the first slot whose label fully
        // matches the saved value, used as a regular expression by String.matches, is ticked.
        if (TextUtils.isEmpty(selectedTime)) {
            timimgForBackupScheduleList.get(0).setSelected(true);
            selectedPositionText = timimgForBackupScheduleList.get(0).getTimeSlot();
        } else {
            for (int i = 0; i < timimgForBackupScheduleList.size(); i++) {
                if (timimgForBackupScheduleList.get(i).getTimeSlot().matches(selectedTime)) {
                    timimgForBackupScheduleList.get(i).setSelected(true);
                    selectedPositionText = timimgForBackupScheduleList.get(i).getTimeSlot();
                    break;
                }
            }
        }
        final Dialog dialog = new Dialog(context);
        // adding layout
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_drive_shcedul_time);
        dialog.setCancelable(true);
        bAckupScheduleAdapter = new BAckupScheduleAdapter(context, timimgForBackupScheduleList, new BAckupScheduleAdapter.ClickListner() {
            @Override
            public void sendClickedPositon(int clickedPoisiton) {
                // Single selection: the clicked row is ticked, all others are cleared, and its
                // label is recorded.
                for (int i = 0; i < timimgForBackupScheduleList.size(); i++) {
                    if (i == clickedPoisiton) {
                        timimgForBackupScheduleList.get(i).setSelected(true);
                        selectedPositionText = timimgForBackupScheduleList.get(i).getTimeSlot();
                    } else {
                        timimgForBackupScheduleList.get(i).setSelected(false);
                    }
                }
                // The whole list is refreshed because up to two rows change state on each click.
                bAckupScheduleAdapter.notifyDataSetChanged();
            }
        });
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view_schedule_backup_timing);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(bAckupScheduleAdapter);
        //Setting on click on button
        Button btnSetTimeForScheduleBackup = dialog.findViewById(R.id.btnSetTimeForScheduleBackup);
        btnSetTimeForScheduleBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving first means the read-back below finds the label just stored, so
                // isAlreadyScheduled is true whenever a slot has been chosen.
                editor.putString("scheduleTimeForGoogleDriveBackup", selectedPositionText);
                editor.apply();
                txtSetBackupFreq.setText(selectedPositionText);
                boolean isAlreadyScheduled = false;
                String getSavedValueFromSP = userPreferences.getString("scheduleTimeForGoogleDriveBackup", "");
                if (!TextUtils.isEmpty(getSavedValueFromSP))
                    isAlreadyScheduled = true;
                // The start is 02:01 today with the current seconds kept. For example, at 14:35:20
                // it becomes 02:01:20 of the same day, a time already past, which AlarmManager
                // treats as due at once.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 2);
                calendar.set(Calendar.MINUTE, 1);
                long startSchedule = calendar.getTimeInMillis();
                if (selectedPositionText.contains("Never")) {
                    setAlarm(true, isAlreadyScheduled, 0, 0);
                } else if (selectedPositionText.contains("Only When I tap")) {
                    setAlarm(true, true, 0, 0);
                } else if (selectedPositionText.contains("Daily")) {
                    setAlarm(false, isAlreadyScheduled, startSchedule, AlarmManager.INTERVAL_DAY);
                } else if (selectedPositionText.contains("Weekly")) {
                    setAlarm(false, isAlreadyScheduled, startSchedule, AlarmManager.INTERVAL_DAY * 7);
                } else if (selectedPositionText.contains("Monthly")) {
                    setAlarm(false, isAlreadyScheduled, startSchedule, AlarmManager.INTERVAL_DAY * 30);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds one unselected schedule row with the given label.
     */
    private ModelAvailableTimimgForBackupSchedule addSlots(String timeSlot) {
        ModelAvailableTimimgForBackupSchedule timimgForBackupSchedule = new ModelAvailableTimimgForBackupSchedule();
        timimgForBackupSchedule.setTimeSlot(timeSlot);
        timimgForBackupSchedule.setSelected(false);
        return timimgForBackupSchedule;
    }

    /**
     * The alarm is a broadcast PendingIntent for SchedulledChatBackup with request code 9. Cancel
     * and set use the same code and intent so they address the same alarm, and setting again
     * replaces the earlier schedule instead of adding a second one. Inexact repeating lets the
     * system shift delivery times, and cancelling runs only when isAlreadyScheduled is true.
     */
    private void setAlarm(boolean isCancellingManully, boolean isAlreadyScheduled, long startAt, long interval) {
        Intent myIntent = new Intent(this, SchedulledChatBackup.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (isCancellingManully) {
            if (isAlreadyScheduled) {
                alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 9, myIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startAt, interval, PendingIntent.getBroadcast(getApplicationContext(), 9, myIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }


    /**
     * Sends this screen's class name to analytics on every resume.
     */
    @Override
    protected void onResume() {
        //Send data to analytics
        CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());

        super.onResume();
    }
}//End of class
