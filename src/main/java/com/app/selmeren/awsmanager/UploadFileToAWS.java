/*
 * Uploads a list of local files to an S3 bucket under a folder prefix given by the caller.
 * Completion and errors go back to the calling Context through the Listener interface, and
 * progress goes out as local broadcasts. For each file it starts a transfer, resumes it, and
 * stores a record of transfer id, file name and folder in the shared "user_details" preferences.
 * The transfer callbacks read that record by id to rebuild the object's public URL. If the upload
 * call throws for a file and a connection is available at that moment, that file alone is retried
 * after five seconds on a new thread. A static helper starts a thread that sends the collected log
 * lines, encrypted, to a logger API once a minute.
 */
package com.app.selmeren.awsmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.android.volley.VolleyError;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.model.Loggers;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadFileToAWS {

    /**
     * Holds the transfer-id records written before each upload and read and removed in the
     * callbacks.
     */
    private SharedPreferences userPreferences;
    private Context context;
    /**
     * Read from preferences on each upload call, with -1 when no id is stored. Its only use in
     * this class is to decide whether showLoggerMsg writes anything.
     */
    private long myUserId;
    private DatabaseHandler databaseHandler;
    int count = 0;
    TransferObserver observer;

    /**
     * Static, so it is shared by every instance. The logger thread takes the whole list and puts a
     * new empty list in its place instead of clearing it.
     */
    public static List<String> logString = new ArrayList<>();

    /**
     * Method to upload file to AWS server.
     *
     * @param context Context of Activity
     * @param files   File to be uploaded.
     */
    public void uploadFilesOnAWS(final Context context, final List<File> files, final String lFileType, final String lAWSFolderName) {

        try {

            this.context = context;

            userPreferences = context.getSharedPreferences("user_details",
                    Context.MODE_PRIVATE);

            myUserId = userPreferences.getLong("pref_user_id", -1);

            databaseHandler = DatabaseHandler.getInstance(context);

            try {

                showLoggerMsg("---------------Start of try before upload method call----------------");

                // One TransferUtility serves every file in this call, for upload, resume and
                // listening.
                TransferUtility transferUtility = AWSUtils.getTransferUtilities(context);

                // A single metadata object is shared by every file in the loop. Its content type
                // is set again just before each upload call.
                ObjectMetadata metadata = new ObjectMetadata();

                showLoggerMsg("context:" + context.toString());
                showLoggerMsg("Android Version:" + String.valueOf(Build.VERSION.SDK_INT));
                showLoggerMsg("Exact Android Version:" + Build.VERSION.RELEASE + "Device: " + Build.DEVICE
                        + "Manufacture: " + Build.MANUFACTURER + "Model: " + Build.MODEL);

                showLoggerMsg("Start of resumeAllWithType");
                // Resumes every paused upload this TransferUtility knows about, not only the files
                // passed to this call.
                transferUtility.resumeAllWithType(TransferType.UPLOAD);
                showLoggerMsg("End of resumeAllWithType");

                for (final File fl : files) {

                    String fileName = fl.getName();
                    // The extension is the text after the last dot, so "photo.jpg" with lFileType
                    // "image" gives content type "image/jpg". A name with no dot uses the whole
                    // name.
                    String file_type = fileName.substring(fileName.lastIndexOf(".") + 1);

                    showLoggerMsg("UserId: " + String.valueOf(myUserId));
                    showLoggerMsg("fileName: " + fileName);
                    showLoggerMsg("fileType: " + lFileType);
                    showLoggerMsg("time: " + System.currentTimeMillis());
                    showLoggerMsg("awsFolderName: " + lAWSFolderName);

                    showLoggerMsg("bucketName: sample-media-bucketKEY: "
                            + lAWSFolderName + fileName);

                    showLoggerMsg("Before Upload method call: ");

                    metadata.setContentType(lFileType + "/" + file_type);

                    TransferObserver observer;
                    try {
                        // The key is the folder prefix joined directly to the file name, so any
                        // separator must be part of lAWSFolderName, for example "chat/12/" +
                        // "a.jpg". The public-read ACL is what lets the plain URL built on
                        // completion be fetched.
                        observer = transferUtility.upload(
                                "sample-media-bucket",     /* The bucket to upload to */
                                lAWSFolderName + fileName,    /* The key for the uploaded object */
                                fl,                         /* The file where the data to upload exists */
                                metadata, CannedAccessControlList.PublicRead
                        );
                    } catch (Exception e) {
                        // Each failing file gets its own thread, which waits five seconds and then
                        // runs this whole method again with only that file, including
                        // resumeAllWithType. With no connection the file is skipped and no
                        // callback reports it.
                        if (CommonUtils.isConnectionAvailable(context)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(5 * 1000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    List<File> files = new ArrayList<>();
                                    files.add(fl);
                                    uploadFilesOnAWS(context, files, lFileType, lAWSFolderName);
                                }
                            }).start();
                        }
                        // Skips the record and the listener for this file and moves on to the next
                        // one.
                        continue;
                    }

                    showLoggerMsg("After Upload method call: ");

                    int FileId = observer.getId();

                    showLoggerMsg("Start of resume with id:  " + FileId + " time: " + System.currentTimeMillis());
                    // Resumes the transfer just created, by its id.
                    transferUtility.resume(FileId);
                    showLoggerMsg("End of resume with id:  " + FileId + " time:" + System.currentTimeMillis());

                    AWSFileMapper awsFileMapper = new AWSFileMapper();
                    awsFileMapper.setFileId(FileId);
                    // Only the bare name is stored, together with the folder, so the completion
                    // callback can rebuild the key as folder plus name.
                    awsFileMapper.setFileName(fileName);
                    awsFileMapper.setAwsFolderName(lAWSFolderName);
                    CommonUtils.addToAWSFileMapper(userPreferences, awsFileMapper);
                    Logger.showLog("TEST_TEST_TEST", "addToAWSFileMapper(): " + awsFileMapper.toString());

                    // The calling Context must implement Listener. If it does not, the cast
                    // throws, the catch below logs it, and the remaining files in the list are not
                    // uploaded.
                    final Listener awsFileUploadListener = (Listener) context;

                    TransferListeners.listen(transferUtility, observer, new TransferListener() {
                        @Override
                        public void onStateChanged(int id, TransferState state) {

                            try {

                                if (state.equals(TransferState.COMPLETED)) {

                                    try {

                                        showLoggerMsg("entered if of onStateCompleted");

                                        showLoggerMsg("Start Of Upload Complete");

                                        // The record is removed as soon as the upload completes,
                                        // so a repeated COMPLETED for this id finds nothing and
                                        // reports nothing. The URL is the fixed bucket URL plus
                                        // folder plus name, for example
                                        // ".../sample-media-bucket/chat/12/a.jpg".
                                        AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapper(userPreferences, id);

                                        if (null != awsFileMapper) {
                                            Logger.showLog("TEST_TEST_TEST", "removeFromAWSFileMapper() : " + awsFileMapper.toString());
                                            CommonUtils.removeFromAWSFileMapper(userPreferences, awsFileMapper.getFileId());
                                            String fileUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/" + awsFileMapper.getAwsFolderName() +
                                                    awsFileMapper.getFileName();
                                            awsFileUploadListener.onUploadComplete(context, fileUrl);

                                            Log.d("awsImageUrl", fileUrl);
                                            showLoggerMsg("Upload complete" + fileUrl + " time :" + System.currentTimeMillis());
                                            showLoggerMsg("---------------End Of Upload Complete----------------");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CommonUtils.setErrorMessage(e.toString());
                                    }
                                } else {
                                    // States other than COMPLETED are only logged.
                                    showLoggerMsg("state: onStateCompleted else:  " + state);

                                    showLoggerMsg("Entered else of onStateCompleted");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.setErrorMessage(e.toString());
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            try {
                                showLoggerMsg("Entered on progress");
                                // A zero total is skipped to avoid dividing by zero. For example,
                                // 750 of 3000 bytes gives 25. The broadcast carries the file URL
                                // so receivers can tell which upload the percentage belongs to.
                                if (bytesTotal != 0) {
                                    showLoggerMsg("Entered if in progress and bytesTotal > 0");
                                    AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapper(userPreferences, id);
                                    if (null != awsFileMapper) {
                                        String fileUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/" + awsFileMapper.getAwsFolderName() + awsFileMapper.getFileName();
                                        int percentage = (int) ((bytesCurrent * 100) / bytesTotal);

                                        Intent intent = new Intent(Constants.FILE_UPLOAD_PROGRESS_UPDATE);
                                        intent.putExtra(Constants.FILE_TRANSFER_PRECENT, percentage);
                                        intent.putExtra(Constants.FILE_URL, fileUrl);
                                        sendBroadcastToActivity(intent);
                                        showLoggerMsg("In progress and bytesTotal >0");
                                        showLoggerMsg("In progressImage url: " + fileUrl + "Time: " + System.currentTimeMillis());
                                        showLoggerMsg("In progresspercentage: " + percentage);
                                        showLoggerMsg("In progress end");
                                    } else {
                                        showLoggerMsg("Entered else of AWS mapper is null");
                                    }
                                } else {
                                    showLoggerMsg("Entered else of bytesTotal=0");
                                    showLoggerMsg("In progress and bytesTotal equal to 0");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.setErrorMessage(e.toString());
                            }
                        }

                        @Override
                        public void onError(int id, final Exception ex) {
                            try {
                                // The listener is told first, so it is still notified even if
                                // building the log lines below throws, for example when ex has no
                                // cause.
                                awsFileUploadListener.onUploadError(ex);
                                showLoggerMsg("---------------Start AWS Exception----------------");
                                showLoggerMsg("In upload exception " + Log.getStackTraceString(ex));
                                showLoggerMsg("In upload exception Status code: " + ex.getCause().getMessage());
                                showLoggerMsg("In upload exception: id:" + id + "error time:" + System.currentTimeMillis());

                                showLoggerMsg("---------------End AWS Exception----------------");
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.setErrorMessage(e.toString());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception that reaches this catch stops the loop, so files after the failing
                // one are not started.
                e.printStackTrace();
                showLoggerMsg("---------------Start Normal Exception----------------");
                showLoggerMsg("context: " + context.toString());
                showLoggerMsg("Android Version:" + String.valueOf(Build.VERSION.SDK_INT));
                showLoggerMsg("Exact Android Version: " + Build.VERSION.RELEASE);
                showLoggerMsg("In function start exception" + Log.getStackTraceString(e));
                showLoggerMsg("In function exceptionStatus code:" + e.getCause());
                showLoggerMsg("In function exception:error time:" + System.currentTimeMillis());
                showLoggerMsg("-----------------End Normal Exception--------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Method send the broadcast to the activity based on the received intent.
     *
     * @param intent which is to be sent as a broadcast.
     */
    private void sendBroadcastToActivity(Intent intent) {
        try {
            // A null intent is ignored and nothing is sent.
            if (null != intent) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Interface used by the activity and fragment, to know the stats of upload on
     * AWS server.
     */
    public interface Listener {

        void onUploadProgressUpdate(int id, String fileName);

        void onUploadError(Exception ex);

        /**
         * Receives the full public object URL built from the bucket URL, folder and file name.
         */
        void onUploadComplete(Context context, String AWSUrl);
    }

    /**
     * Method defined to initialise and start the thread, which every minute sends the collected
     * logger details to the logger api and clears them.
     *
     * @param context of Activity.
     * @return Thread clearLogger thread that is to be initialised.
     */
    private static Thread initialiseThread(final Context context) {
        Thread clearLogger = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop never ends. An interrupted sleep is only printed, and the flush check
                // still runs.
                while (true) {
                    try {
                        Thread.sleep(1 * 60 * 1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    if (logString.size() > 0) {
                        // The list is swapped out before it is read, so lines added while it is
                        // being sent go into the new list.
                        List<String> message = logString;
                        logString = new ArrayList<>();
                        // Lines are joined with no separator between them.
                        String tempMsg = "";
                        for (int i = 0; i < message.size(); i++) {
                            tempMsg += message.get(i);
                        }
                        Loggers loggers = new Loggers();
                        loggers.setError("error");
                        loggers.setData(tempMsg);
                        String loggerDataJson = GsonUtils.getInstance().toJson(loggers);

                        String encryptedString = null;
                        try {
                            encryptedString = Encryption.encrypt(loggerDataJson);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        String loggerUrl = Constants.LOGGER_API;

                        // The batch has already been removed from logString and is not put back if
                        // the request fails. The callbacks only read the status field or print the
                        // Volley error.
                        WebServices.callPostAPI(context, loggerUrl,
                                Encryption.getDataInKeyValuPair(encryptedString),
                                false,
                                new WebServiceResponseListener() {
                                    @Override
                                    public void onSuccessResponse(JSONObject response) {
                                        try {
                                            response.getString("status");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailResponseError(JSONObject response) {

                                    }

                                    @Override
                                    public void onNetworkError(String error) {

                                    }

                                    @Override
                                    public void onVolleyError(VolleyError error) {
                                        error.printStackTrace();
                                    }
                                });
                    }
                }
            }
        });
        clearLogger.start();
        return clearLogger;
    }

    /**
     * Messages are written to the log only for the two user ids listed and dropped for every other
     * user; nothing drains logString, so they are not kept there.
     */
    public void showLoggerMsg(String msg) {
        if (myUserId == 4955 || myUserId == 17507)
            Log.i("UploadFileToAWS", msg);
    }
}
