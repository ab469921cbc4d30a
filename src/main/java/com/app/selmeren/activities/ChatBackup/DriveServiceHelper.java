/*
 * Backs up the app's SQLite database to the Google Drive appDataFolder and restores it from there,
 * reporting progress by writing codes into the shared static
 * Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS. A backup is a chain in which each step starts the
 * next from its completion callback: copyDBFileAndUpload copies the database to a local Backups
 * folder, upload sends it, queryToDrive lists appDataFolder, checkIfAllFilesExistOnDriveOrNot
 * finds or creates the user's details file, updateFile writes JSON metadata into it and deletes
 * this user's other files, and readFile reads it back. A restore goes from queryToDriveToRestore
 * through checkIfAllFilesExistOnDriveOrNotForRestoring to downLoad, which overwrites the local
 * database file. Codes rise through 1, 2, 90, 92, 94, 96, 98 to 999, and 666 marks a failure in
 * the steps that catch one.
 */
package com.app.selmeren.activities.ChatBackup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.app.selmeren.R;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaScannerUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Wraps an authorised Drive client together with the state one backup run shares between its
 * asynchronous steps, so one instance should drive one chain at a time.
 */
public class DriveServiceHelper extends Exception {

    public static String TAG = "DriveServiceHelper : ";
    /**
     * Human-readable size of the copied database, set by copyDBFileAndUpload before upload starts
     * and read later on the main thread by upload's onPostExecute, which stores it in the backup
     * details.
     */
    private String fileSize = "";
    /**
     * One background thread for every Tasks.call method here (readFile, createFile, saveFile,
     * queryFiles and openFileUsingStorageAccessFramework), so their Drive requests run one after
     * another; the AsyncTask steps run outside this executor.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;
    Context mCtx_;
    private HttpRequestInitializer mHttpRequestInitializer;
    private CallBackInterface mCallBackInterface;
    /**
     * Opened from the "user_details" preferences only inside upload's onPostExecute, so it is null
     * until an upload has succeeded.
     */
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Keeps the given Drive client and does no network work; a null client is accepted here but
     * makes copyDBFileAndUpload stop with code 666 before uploading.
     */
    public DriveServiceHelper(Drive mDriveService, CallBackInterface mCallBackInterface, Context ctx) {
        this.mDriveService = mDriveService;
        this.mCallBackInterface = mCallBackInterface;
        this.mCtx_ = ctx;
    }

    /**
     * Posts or replaces the notification with the given id, showing value as text under the title
     * "Backup"; any exception while building or posting it is printed and swallowed.
     */
    public static void showNotification(Context context, int id, int value) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh the same
        // PendingIntent instead of creating a new one.
        PendingIntent notifyPIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notiftMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri alarmSound = CommonUtils.getDefaultNotificationUri();

        try {

            String channelId = context.getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle("Backup")
                    .setContentText(String.valueOf(value))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(String.valueOf(value)))
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setColor(Color.BLACK)
                    .setLights(3, 2000, 4000)
                    .setAutoCancel(false)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setSound(alarmSound).setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setChannelId(channelId);
            mBuilder.setContentIntent(notifyPIntent);

            // From Android O a notification is only shown on a registered channel, so the channel
            // with the resource id is created (or updated, if it already exists) before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String description = "Title";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, description, importance);
                notificationChannel.setShowBadge(true);

                notiftMgr.createNotificationChannel(notificationChannel);
            }
            notiftMgr.notify(id, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the app's "selmeren_database" file to a per-user backup file and, only after a
     * successful copy with a Drive client present, starts the upload; each early exit leaves
     * progress at 666.
     */
    public void copyDBFileAndUpload(Context ctx, boolean upload, String myUserId) {

        setProgress(1);

        // The user id prefix is what the later lookup and deletion steps match on, e.g. user "42"
        // gives "42_selmeren_database.db".
        final String DB_FILE_NAME = myUserId + "_selmeren_database.db";

        // Ensures the local Backups directory exists; if the path exists but is not a directory,
        // mkdir on the same path cannot create one, and the canWrite check below then decides
        // whether to continue.
        String currentDBMovedToPath = CommonUtils.getInternalStorageDirectory() + "/Backups";

        try {
            java.io.File f = new java.io.File(currentDBMovedToPath);
            if (f.exists()) {
                if (!f.isDirectory()) {
                    f.mkdir();
                }
            } else {
                f.mkdirs();
            }
            java.io.File sd = new java.io.File(currentDBMovedToPath);
            // An unwritable target ends the backup here with 666, before any copy or upload.
            if (sd.canWrite()) {
                String dbPath = ctx.getDatabasePath("selmeren_database").getPath();
                java.io.File dbFile = new java.io.File(dbPath);
                java.io.File backupDB = new java.io.File(sd, DB_FILE_NAME);
                if (dbFile.exists()) {
                    // Copies the whole database with one channel transfer; try-with-resources
                    // closes both channels even if the transfer throws, which the outer catch
                    // turns into 666.
                    try (FileChannel src = new FileInputStream(dbFile).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    Log.i(TAG, "File copied to local path");
                } else {

                    setProgress(666);

                    Log.i(TAG, "File not exist");
                    return;
                }
                if (mDriveService != null) {
                    //upload file
                    setProgress(2);

                    // The size comes from the live database file, which the copy above matches,
                    // and is kept in the field so the upload callback can record it.
                    fileSize = getFileSize(dbFile.length());
                } else {
                    setProgress(666);

                    Log.i(TAG, "mDriveServiceHelper null ");
                    return;
                }
            } else {
                setProgress(666);
                return;
            }
        } catch (Exception e) {

            setProgress(666);

            Log.i(TAG, e.getLocalizedMessage());
            return;
        }

        // Exceptions thrown while starting the task are ignored here; failures inside the upload
        // set 666 themselves.
        try {
            upload(ctx, currentDBMovedToPath, DB_FILE_NAME, myUserId);
        } catch (Exception e) {
        }

    }

    /**
     * Status other code reads to show progress; it is plain static state with no synchronisation,
     * written from both background and main threads.
     */
    public void setProgress(int p) {
        Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = p;
    }

    /**
     * Uploads the copied database into appDataFolder on an AsyncTask and, on success, records a
     * backup snapshot locally and hands it to queryToDrive on the main thread.
     */
    public void upload(Context mCtx, String currentDBMovedToPath, String newDbName, String myUserId) {
        new AsyncTask<Void, Void, String>() {
            // Stays "" when the request throws, which onPostExecute reads as failure.
            String fileId = "";

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // The appDataFolder parent puts the file in the app's hidden Drive space, the
                    // same space queryFiles lists.
                    File fileMetadata = new File()
                            .setMimeType("application/x-sqlite3")
                            .setName(newDbName)
                            .setParents(Collections.singletonList("appDataFolder"));

                    FileContent mediaContent = new FileContent(
                            "application/x-sqlite3",
                            new java.io.File(currentDBMovedToPath + "/" + newDbName));

                    Drive.Files.Create request = mDriveService.files().create(fileMetadata, mediaContent).setFields("id");
                    MediaHttpUploader uploader = request.getMediaHttpUploader();

                    // Set the chunk size
                    uploader.setProgressListener(new DriveProgressListener());
                    // Small chunks make the listener fire often, so the status advances in many
                    // steps for a large file.
                    uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
                    // Disabling direct upload forces the resumable protocol, which is what drives
                    // the INITIATION and MEDIA_IN_PROGRESS states the progress listener maps to
                    // codes.
                    uploader.setDirectUploadEnabled(false);

                    // Execute the request
                    fileId = request.execute().getId();

                } catch (Exception e) {
                    setProgress(666);

                    Log.e("TAG", "Error uploading file: ", e);

                    e.printStackTrace();
                }
                return fileId;
            }

            @Override
            protected void onPostExecute(String aVoid) {
                // A non-empty id means the upload finished; the snapshot built next becomes the
                // JSON stored in the user's details file on Drive.
                if (!TextUtils.isEmpty(aVoid)) {

                    Log.i(TAG, "DB File uploaded " + fileSize);

                    setProgress(90);

                    //Store the details of database file on basis of UserID
                    userPreferences = mCtx.getSharedPreferences("user_details", Context.MODE_PRIVATE);
                    editor = userPreferences.edit();

                    // Twelve-hour clock with an AM/PM marker in the device's default locale, used
                    // both in the snapshot and in the local "backupLastRunAT" preference.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

                    ModelForFileNames listOfModelForFileNamesList = new ModelForFileNames();
                    listOfModelForFileNamesList.setDbFileName(newDbName);
                    listOfModelForFileNamesList.setBackupFreq(userPreferences.getString("scheduleTimeForGoogleDriveBackup", ""));
                    // Old and latest database ids both point at the new upload; updateFile later
                    // deletes this user's files with other ids, so earlier database backups are
                    // removed.
                    listOfModelForFileNamesList.setOldDbFileId(aVoid);
                    listOfModelForFileNamesList.setLatestDbFileId(aVoid);
                    // Left empty here and filled in by checkIfAllFilesExistOnDriveOrNot once the
                    // details file is found or created.
                    listOfModelForFileNamesList.setBackupInfoTextFileId("");
                    listOfModelForFileNamesList.setFileLastBackedUpOn(dateFormat.format(new Date(System.currentTimeMillis())));
                    listOfModelForFileNamesList.setFileSize(fileSize);
                    listOfModelForFileNamesList.setUserId(myUserId);

                    listOfModelForFileNamesList.setLatestGroupChatId(userPreferences.getLong("pref_latest_group_chat_id", 0L));
                    listOfModelForFileNamesList.setLatestp2pChatId(userPreferences.getLong("pref_latest_p2p_chat_id", 0L));

                    listOfModelForFileNamesList.setGROUP_CHAT_POINTS_CREDITED_DATE(userPreferences.getString("GROUP_CHAT_POINTS_CREDITED_DATE", ""));
                    listOfModelForFileNamesList.setP2P_CHAT_POINTS_CREDITED_DATE(userPreferences.getString("P2P_CHAT_POINTS_CREDITED_DATE", ""));

                    // getLong throws ClassCastException if the key holds another type; the catch
                    // then leaves the sync time unset in the snapshot instead of aborting the
                    // backup.
                    try {
                        listOfModelForFileNamesList.setPref_last_sync_time(userPreferences.getLong("pref_last_sync_time", 0L));
                    } catch (Exception e) {

                    }
                    listOfModelForFileNamesList.setPref_my_referral_code(userPreferences.getString("pref_my_referral_code", ""));

                    listOfModelForFileNamesList.setGroups_page_number(userPreferences.getInt("groups_page_number", 0));


                    // These local preferences are written before the Drive bookkeeping finishes,
                    // so they reflect the upload even if a later step fails.
                    editor.putString("backupLastRunAT", listOfModelForFileNamesList.getFileLastBackedUpOn());
                    editor.putString("backupSize", listOfModelForFileNamesList.getFileSize());
                    editor.apply();


                    queryToDrive(mCtx, listOfModelForFileNamesList);

                } else {
                    setProgress(666);
                }
            }
        }.execute();
    }

    /**
     * Integer division truncates at each step: 500 bytes gives "0 KB", 1,048,576 bytes gives 1024
     * KB and stays "1024 KB" because the test is <= 1024, and 1,049,600 bytes is 1025 KB, which
     * becomes 1025/1024 = "1 MB".
     */
    public String getFileSize(long length) {

        long fileSizeInKB = length / 1024;
        long fileSizeInMB = fileSizeInKB / 1024;
        String sendingSize;

        if (fileSizeInKB <= 1024) {
            sendingSize = fileSizeInKB + " KB";

        } else {
            sendingSize = fileSizeInMB + " MB";
        }

        return sendingSize;
    }

    /**
     * Lists appDataFolder on the executor, logs every name, then continues on the main thread with
     * the listing; a failed listing ends the chain with 666.
     */
    private void queryToDrive(Context mCtx, ModelForFileNames listOfModelForFileNamesList) {

        queryFiles().addOnSuccessListener(fileList -> {
            StringBuilder builder = new StringBuilder();
            for (File file : fileList.getFiles()) {
                builder.append(file.getName()).append("\n");
            }
            String fileNames = builder.toString();

            Log.i(TAG, "ALL FILES: " + fileNames);

            setProgress(92);
            checkIfAllFilesExistOnDriveOrNot(mCtx, fileList.getFiles(), listOfModelForFileNamesList);
        }).addOnFailureListener(exception ->
                setProgress(666));
    }


    /**
     * Finds this user's details file in the listing and updates it, or creates one when none
     * matches; only one of the two happens, because the loop breaks on a match and creates only
     * when it reaches the last entry, so it needs a non-empty listing.
     */
    private void checkIfAllFilesExistOnDriveOrNot(Context mCtx, List<File> files, ModelForFileNames listOfModelForFileNamesList) {

        // createFile appends ".txt", so the file on Drive is named e.g. "42_backDetailsFile.txt".
        String backDetailsFileFileName = listOfModelForFileNamesList.getUserId() + "_backDetailsFile";

        for (int i = 0; i < files.size(); i++) {
            String fileName = files.get(i).getName();

            // The underscore after the id keeps users apart: user "4" does not match
            // "42_backDetailsFile.txt" because it does not start with "4_".
            if (fileName.contains("backDetailsFile") && fileName.startsWith(String.valueOf(listOfModelForFileNamesList.getUserId()) + "_")) {
                Log.i(TAG, "backDetailsFileFile found and updating file data");
                listOfModelForFileNamesList.setBackupInfoTextFileId(files.get(i).getId());
                // The name saved here lacks ".txt", and updateFile sends it as the file's new
                // name.
                listOfModelForFileNamesList.setBackupInfoTextFileName(backDetailsFileFileName);

                updateFile(mCtx, files.get(i).getId(), listOfModelForFileNamesList, files);
                break;
            } else {
                // Reached only when no earlier entry matched, since a match breaks out of the
                // loop.
                if (i == files.size() - 1) {
                    createFile(mCtx, backDetailsFileFileName, GsonUtils.getInstance().toJson(listOfModelForFileNamesList))
                            .addOnSuccessListener(fileId -> {
                                Log.i(TAG, "backDetailsFileFile created and updating file started");
                                listOfModelForFileNamesList.setBackupInfoTextFileId(fileId);
                                updateFile(mCtx, fileId, listOfModelForFileNamesList, files);

                            })
                            .addOnFailureListener(exception -> Log.i(TAG, "Couldn't create file.", exception));
                }
            }
        }

    }

    /**
     * Replaces the details file's content with the snapshot as JSON, then prunes this user's other
     * Drive files and reads the details file back; a failed update sets 666 and stops the chain.
     */
    public void updateFile(Context mCtx, String fileId, ModelForFileNames listOfModelForFileNamesList, List<File> allFilesListFoundOnDrive) {

        setProgress(94);

        // update file to drive
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {

                    String fileDetailsStringWriteToFILE = GsonUtils.getInstance().toJson(listOfModelForFileNamesList);
                    // Taken from the snapshot; in the create path it was never set by
                    // checkIfAllFilesExistOnDriveOrNot, so the model's default is used.
                    String backDetailsFileFileName = listOfModelForFileNamesList.getBackupInfoTextFileName();
                    // Retrieve the metadata as a File object.
                    File userAccountsFile = mDriveService.files().get(fileId).execute();
                    // MetaData or Property change .. can do here.
                    userAccountsFile.setName(backDetailsFileFileName);
                    userAccountsFile.setDescription(fileDetailsStringWriteToFILE);

                    // File's new metadata.
                    File fileMetadata = new File().setName(backDetailsFileFileName);

                    // File's new content.
                    ByteArrayContent fileContent = ByteArrayContent.fromString("text/plain", fileDetailsStringWriteToFILE);

                    // Send the request to the API.
                    File updateddBackDetailsFile = mDriveService.files().update(fileId, fileMetadata, fileContent).execute();
                    // The returned id tells onPostExecute the update succeeded; null signals the
                    // IOException path.
                    return updateddBackDetailsFile.getId();
                } catch (IOException e) {
                    setProgress(666);

                    System.out.println("An error occurred: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {

                // Null means the update failed and 666 is already set, so no pruning or reading
                // happens.
                if (result == null) {
                    return;
                }

                setProgress(96);

                Log.i(TAG, "backDetailsFile updated data to file ID " + result);
                Log.i(TAG, " Latest db file Id " + listOfModelForFileNamesList.getLatestDbFileId());
                // The list is the snapshot from queryToDrive, so a details file created after it
                // was taken is not in it and cannot be deleted here.
                for (int i = 0; i < allFilesListFoundOnDrive.size(); i++) {
                    String fid = allFilesListFoundOnDrive.get(i).getId();
                    String latest_dbFileId = listOfModelForFileNamesList.getLatestDbFileId();
                    // Keeps the details file and the database just uploaded; ids are compared with
                    // contains rather than equality.
                    if (!fid.contains(listOfModelForFileNamesList.getBackupInfoTextFileId())
                            && !fid.contains(latest_dbFileId)) {

                        // Only files whose names start with this user's id and an underscore are
                        // deleted, so other users' backups in the same space stay.
                        if (allFilesListFoundOnDrive.get(i).getName().startsWith(String.valueOf(listOfModelForFileNamesList.getUserId()) + "_")) {
                            Log.i(TAG, " Deleting db fileID " + allFilesListFoundOnDrive.get(i).getId());
                            deleteFile(allFilesListFoundOnDrive.get(i).getId());
                        }
                    }
                }

                // Its task result is not observed; readFile is called for its progress updates and
                // logging.
                readFile(result);

            }
        }.execute();


    }

    /**
     * Deletes one Drive file on its own AsyncTask without waiting for it; several deletes from
     * updateFile can run concurrently.
     */
    public void deleteFile(String fileId) {
        // delete file to drive
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    mDriveService.files().delete(fileId).execute();
                } catch (IOException e) {
                    System.out.println("An error occurred: " + e);
                    Log.i(TAG, " An error occurred while deleting fileID : " + fileId);
                }
                // The id is returned on failure too, so the "Deleted" log line appears whether or
                // not the delete succeeded.
                return fileId;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i(TAG, " Deleted db fileID..." + result);
            }
        }.execute();
    }

    /**
     * Overload that overwrites the given file with fixed text under the name "backDetailsFile" and
     * then reads it back; nothing in this class calls it.
     */
    public void updateFile(Context mCtx, String fileId) {
        // update file to drive
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {

                    // Serialises a fixed string to JSON; the description is set only on the
                    // fetched copy, which is never sent back, so it does not reach Drive.
                    String listFile = GsonUtils.getInstance().toJson("GURUSAISWAMISamarth");

                    // Retrieve the metadata as a File object.
                    File userAccountsFile = mDriveService.files().get(fileId).execute();
                    // MetaData or Property change .. can do here.
                    userAccountsFile.setName("backDetailsFile");
                    userAccountsFile.setDescription(listFile);

                    // File's new metadata.
                    File fileMetadata = new File().setName("backDetailsFile");

                    // File's new content.
                    ByteArrayContent fileContent = ByteArrayContent.fromString(
                            "text/plain", "GURUSAISWAMISamarth+GURUSAISWAMISamarth+GURUSAISWAMISamarth");

                    // Send the request to the API.
                    File updatedFile = mDriveService.files().update(fileId, fileMetadata, fileContent).execute();
                    return updatedFile.getId();
                } catch (IOException e) {
                    System.out.println("An error occurred: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // readFile receives null here when the update failed.
                Log.i("TAG", "File update :" + result);
                readFile(result);
            }
        }.execute();
    }


    /**
     * Reads a Drive file's name and text on the executor, moving progress to 98 and then 999, and
     * completes the task with the pair (name, contents).
     */
    public Task<Pair<String, String>> readFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            Log.i(TAG, "Reading file " + fileId);

            setProgress(98);

            // Two requests are made: this one for metadata and the next for the media bytes.
            File metadata = mDriveService.files().get(fileId).execute();
            String name = metadata.getName();

            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line file comes back as one string with
                // its lines joined directly.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String contents = stringBuilder.toString();

                Log.d(TAG, "file name for " + fileId + name);
                Log.d(TAG, "file contents for " + fileId + contents);

                setProgress(999);

                return Pair.create(name, contents);

            }

        });
    }


    /**
     * Creates a text file named fName plus ".txt" in appDataFolder whose content is fDescription
     * and completes with its new Drive id; it works through a local file of the same name in the
     * internal storage directory.
     */
    public Task<String> createFile(Context mCtx, String fName, String fDescription) {
        return Tasks.call(mExecutor, () -> {
            String fileName = fName + ".txt";
            File metadata = new File()
                    .setMimeType("text/plain")
                    .setName(fileName)
                    .setParents(Collections.singletonList("appDataFolder"));

            String currentDBMovedToPath = CommonUtils.getInternalStorageDirectory() + "/" + fileName;
            // FileContent reads the local file only when the request executes, so the write just
            // below is what gets uploaded.
            new java.io.File(currentDBMovedToPath).createNewFile();
            FileContent fileContent = new FileContent(
                    "text/plain",
                    new java.io.File(currentDBMovedToPath));
            try {
                // The same local path as above, built from the directory and name instead of a
                // joined string.
                java.io.File fileNew = new java.io.File(CommonUtils.getInternalStorageDirectory(), fileName);
                FileWriter writer = new FileWriter(fileNew);
                writer.write(fDescription);
                writer.close();
            } catch (IOException e) {
                Log.i("getLocalizedMessage", e.getLocalizedMessage());
            }
            File googleFile = mDriveService.files().create(metadata, fileContent)
                    .setFields("id")
                    .execute();

            System.out.println("File ID: " + googleFile.getId());
            return googleFile.getId();
        });
    }

    /**
     * Renames the file and replaces its whole content with the given text on the executor; the
     * task fails if the request throws.
     */
    public Task<Void> saveFile(String fileId, String name, String content) {
        return Tasks.call(mExecutor, () -> {

            File metadata = new File()
                    .setName(name);
            ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);
            mDriveService.files().update(fileId, metadata, contentStream).execute();
            return null;
        });
    }


    /**
     * Lists files in the appDataFolder space only, which is where upload and createFile place
     * their files.
     */
    public Task<FileList> queryFiles() {
        return Tasks.call(mExecutor, () ->
                mDriveService.files().list().setSpaces("appDataFolder").execute());
    }


    /**
     * Builds a Storage Access Framework picker limited to openable plain-text documents; the
     * caller must start it and pass the result URI to openFileUsingStorageAccessFramework.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");

        return intent;
    }


    /**
     * Reads a picked document's display name and text on the executor and completes with (name,
     * content).
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {

            String name;
            try (Cursor nameCursor = contentResolver.query(uri, null, null, null, null)) {
                // A null or empty cursor fails the task with an IOException before the stream is
                // opened.
                if (nameCursor == null || !nameCursor.moveToFirst()) {
                    throw new IOException("Empty cursor returned for file.");
                }
                name = nameCursor.getString(nameCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            String content;

            try (InputStream is = contentResolver.openInputStream(uri);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // As in readFile, line breaks are dropped and the lines are joined directly.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                content = stringBuilder.toString();

            }

            return Pair.create(name, content);

        });
    }


    /**
     * Starts a restore by listing appDataFolder; a failed listing is only logged and sets no
     * progress code.
     */
    public void queryToDriveToRestore(Context mCtx_) {

        queryFiles().addOnSuccessListener(fileList -> {
            StringBuilder builder = new StringBuilder();
            for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                builder.append(file.getName()).append("\n");
            }
            String fileNames = builder.toString();

            Log.i(TAG, "ALL FILES: " + fileNames);

            checkIfAllFilesExistOnDriveOrNotForRestoring(mCtx_, fileList.getFiles());
        })
                .addOnFailureListener(exception -> Log.i(TAG, "Unable to query files.", exception));
    }


    /**
     * Downloads the first listed file whose name contains "selmeren_database.db", in the order
     * Drive returned them; the user id prefix is not checked, and with no match nothing happens.
     */
    private void checkIfAllFilesExistOnDriveOrNotForRestoring(Context mCtx, List<File> files) {

        for (int i = 0; i < files.size(); i++) {
            String fileName = files.get(i).getName();

            if (fileName.contains("selmeren_database.db")) {

                //Check whether "/Backups" is exist or not

                String currentDBMovedToPath = CommonUtils.getInternalStorageDirectory() + "/Backups";
                java.io.File f = new java.io.File(currentDBMovedToPath);

                if (f.exists()) {
                    if (!f.isDirectory()) {
                        f.mkdir();
                    }
                } else {
                    f.mkdirs();
                }

                downLoad(mCtx, files.get(i).getId());
                break;
            }
        }

    }

    /**
     * Downloads a Drive file fully into memory on an AsyncTask, saves it as
     * Backups/selmeren_database_downloaded.db, then copies it over the app's "selmeren_database"
     * file.
     */
    public void downLoad(Context mCtx, String fileId) {
        new AsyncTask<Void, Void, OutputStream>() {
            @Override
            protected OutputStream doInBackground(Void... voids) {
                OutputStream outputStream = new ByteArrayOutputStream();
                try {

                    Drive.Files.Get request = mDriveService.files().get(fileId);
                    MediaHttpDownloader downloader = request.getMediaHttpDownloader();

                    // Set the chunk size
                    downloader.setProgressListener(new DriveProgressListener());
                    // The chunk size reuses the uploader's minimum constant, so large files arrive
                    // in several ranged requests that each update the listener.
                    downloader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);

                    // Execute the request
                    request.executeMediaAndDownloadTo(outputStream);

                } catch (Exception e) {
                    setProgress(666);

                    Log.e("TAG", "Error uploading file: ", e);
                    e.printStackTrace();
                    // Null tells onPostExecute the download failed; 666 is already set.
                    return null;
                }
                return outputStream;
            }

            @Override
            protected void onPostExecute(OutputStream result) {

                if (result == null) {
                    return;
                }

                try {
                    java.io.File fNew = new java.io.File(CommonUtils.getInternalStorageDirectory() + "/Backups" + "/selmeren_database_downloaded.db");
                    // Creates the Backups folder if it is still missing, so the FileOutputStream
                    // below can open the file.
                    fNew.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(fNew);
                    fos.write(((ByteArrayOutputStream) result).toByteArray());
                    fos.flush();
                    fos.close();

                    MediaScannerUtils.scannner(mCtx, new String[]{CommonUtils.getInternalStorageDirectory() + "/Backups" + "/selmeren_database_downloaded.db"});

                    // getParent gives the app's databases directory, where the live database file
                    // sits.
                    String dbFileLoc = mCtx.getDatabasePath("selmeren_database").getParent();

                    java.io.File f = new java.io.File(dbFileLoc);
                    if (f.exists()) {
                        if (!f.isDirectory()) {
                            f.mkdir();
                        }
                    } else {
                        // mkdir creates only the last directory level.
                        f.mkdir();
                    }
                    java.io.File sd = new java.io.File(dbFileLoc);
                    // If the database directory cannot be written, the restore ends silently
                    // without touching the database.
                    if (sd.canWrite()) {
                        String copiedDbFile = CommonUtils.getInternalStorageDirectory() + "/Backups" + "/selmeren_database_downloaded.db";
                        java.io.File copiedDbFileDB = new java.io.File(copiedDbFile);
                        java.io.File internalDbFile = new java.io.File(sd, "selmeren_database");
                        if (copiedDbFileDB.exists()) {
                            try (FileChannel src = new FileInputStream(copiedDbFileDB).getChannel();
                                 FileChannel dst = new FileOutputStream(internalDbFile).getChannel()) {
                                // Overwrites the live database file in place; the status may
                                // already read 999 here, since the download listener sets that on
                                // completion, before this copy.
                                dst.transferFrom(src, 0, src.size());
                            }

                        }
                    }

                } catch (Exception e) {

                    setProgress(666);


                    Log.i(TAG, String.valueOf(e.getLocalizedMessage()));

                }

            }
        }.execute();
    }


    /**
     * Callback type received by the constructor and kept in a field.
     */
    public interface CallBackInterface {
        void updateProgress(boolean type, int value, String msg);
    }

    /**
     * Turns Drive upload and download progress into status codes; states not listed in either
     * switch leave the status unchanged.
     */
    class DriveProgressListener implements MediaHttpUploaderProgressListener, MediaHttpDownloaderProgressListener {
        int maxProgress = 100;
        String TAG = DriveServiceHelper.class.getSimpleName();

        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
            if (uploader == null)
                return;

            // getProgress is a fraction from 0 to 1, so 0.456 times 100 gives 45.6, which intValue
            // truncates to 45.
            final double progress = uploader.getProgress() * maxProgress;
            Double progressD = new Double(progress);

            switch (uploader.getUploadState()) {
                case INITIATION_STARTED:
                    Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 2;
                    break;
                case INITIATION_COMPLETE:
                    Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 3;
                    break;
                case MEDIA_IN_PROGRESS:
                    Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = progressD.intValue();
                    break;
                case MEDIA_COMPLETE:
                    // 90 matches what upload's onPostExecute then sets, so the status does not
                    // move backwards when the upload callback runs.
                    Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 90;
                    break;
            }
        }

        @Override
        public void progressChanged(MediaHttpDownloader downloader) throws IOException {
            switch (downloader.getDownloadState()) {
                case MEDIA_IN_PROGRESS:

                    // Same scaling as the upload, e.g. 0.999 becomes 99; completion jumps straight
                    // to 999, the value readFile also uses for a finished backup.
                    double progress = downloader.getProgress() * maxProgress;

                    Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = new Double(progress).intValue();

                    break;
                case MEDIA_COMPLETE:
                    Constants.GOOGLE_DRIVE_BACKUP_PROGRESS_STATUS = 999;

                    break;
            }

        }


    }

}
