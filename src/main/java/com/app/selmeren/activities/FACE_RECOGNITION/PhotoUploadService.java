/*
 * Runs as a job that uploads two images per entry of a JSON array from the job extras, a preview
 * and a full-size file, to S3 through TransferUtility. It then posts the entry's two URLs to the
 * album-photo API and deletes the local files once the post succeeds. startUploadingPhotos writes
 * each transfer id into the shared jsonArray so that listener callbacks, which receive only the
 * id, can find their entry. Completions store URLs there, checkIfAllFilesUploaded picks the
 * entries ready to post, and transfersLeft counts down to end the job. Full-size transfers show
 * progress notifications keyed by transfer id.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.awsmanager.AWSUtils;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.utils.CommonUtils;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadService extends JobService {
    /**
     * Set in the background task before any upload is queued; getTransferObserver depends on it.
     */
    private TransferUtility transferUtility;
    /**
     * Shared by the queuing loop and every transfer callback; it gains fileIdPre, fileIdNormal,
     * filePreUrl, fileNormalUrl and an updated status as the uploads run.
     */
    private JSONArray jsonArray;
    /**
     * Used both as the notification title and as the channel name on Android O and later.
     */
    private String headLine = "Uploading File";
    /**
     * Kept so a transfer listener can call jobFinished long after onStartJob has returned.
     */
    private JobParameters jobParameters;
    /** Transfers queued and not ended yet; the job is finished when the last one ends. */
    private int transfersLeft;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        this.jobParameters = jobParameters;
        // JobService callbacks run on the main thread, so parsing the array and queuing transfers
        // is moved to a background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                final Context context =  getApplicationContext();
                Log.i("PhotoUploadService", "onStartJob");
                // With no extras, or with an empty string, nothing is queued, transfersLeft stays
                // 0, and onPostExecute ends the job.
                if (jobParameters.getExtras() != null) {
                    String jsonArrayOfimagePath = jobParameters.getExtras().getString("jsonArrayOfimagePath");
                    try {
                        if (!TextUtils.isEmpty(jsonArrayOfimagePath)) {
                            // Each entry needs fileGalleryPreUrl and fileGalleryNormalUrl as local
                            // paths; albumID, uploadedByUserID, fileNameForNormal and status are
                            // read later when the entry is posted.
                            jsonArray = new JSONArray(jsonArrayOfimagePath);
                            transferUtility = AWSUtils.getTransferUtilities(context);
                            final int fileSize = jsonArray.length();
                            // Two transfers per entry: with 3 entries the counter starts at 6, and
                            // the job ends when the sixth transfer reaches a terminal state.
                            transfersLeft = 2 * fileSize;
                            for(int k=0;k<fileSize;k++)
                            {
                                File file = new File(jsonArray.getJSONObject(k).getString("fileGalleryPreUrl"));
                                File fileActualPath = new File(jsonArray.getJSONObject(k).getString("fileGalleryNormalUrl"));
                                // Preview and full-size uploads share index k, so both ids land on
                                // the same entry.
                                startUploadingPhotos(file, jsonArray.getJSONObject(k), context, k);
                                startUploadingPhotos(fileActualPath, jsonArray.getJSONObject(k), context, k);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends the loop here; transfers already queued keep
                        // running.
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Nothing was queued, so nothing will end the job later.
                if (transfersLeft == 0) {
                    jobFinished(jobParameters, false);
                }
            }
        }.execute();

        // The uploads go on after this returns; the job is finished when the last one ends.
        return true;
    }

    /**
     * Queues one upload, records its id on entry pos, and attaches a listener that turns state
     * changes into URL updates, notifications and the job's countdown.
     */
    private void startUploadingPhotos(File file, JSONObject mainJsonObject, Context context, int pos) {
        try {
            // The file name becomes the S3 key suffix, the name stored in the URL, and the test
            // for which slot the id fills.
            final String fileName = file.getName();
            TransferObserver uploadObserver = getTransferObserver(file);
            final AWSFileMapper awsFileMapper = new AWSFileMapper();
            awsFileMapper.setFileName(fileName);
            awsFileMapper.setAwsFolderName("chat/image/");
            int fileId = uploadObserver.getId();
            awsFileMapper.setFileId(fileId);
            // Any name containing "_normal" counts as the full-size image and every other name as
            // the preview, so the caller's file naming must keep this split.
            if (fileName.contains("_normal")) {
                jsonArray.getJSONObject(pos).put("fileIdNormal", fileId);
            } else {
                jsonArray.getJSONObject(pos).put("fileIdPre", fileId);
            }

            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Listener callbacks can arrive at any time, so each scans the whole array to
                    // find the entry carrying this id.
                    final int lengthOfJsonArray = jsonArray.length();
                    if (state.equals(TransferState.PAUSED) ||
                            state.equals(TransferState.WAITING_FOR_NETWORK)) {
                        for (int k = 0; k < lengthOfJsonArray; k++) {

                            try {
                                // Only full-size transfers raise notifications; an entry without
                                // fileIdNormal yet makes getInt throw, which is logged and
                                // skipped.
                                if (jsonArray.getJSONObject(k).getInt("fileIdNormal") == id) {
                                    addNotification("File Upload Paused", id, context, "paused", "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (state.equals(TransferState.COMPLETED)) {
                        for (int k = 0; k < lengthOfJsonArray; k++) {
                            try {
                                if (jsonArray.getJSONObject(k).getInt("fileIdNormal") == id) {
                                    // The URL ends with folder plus file name, the same key used
                                    // in getTransferObserver; for "a_normal.jpg" it ends in
                                    // "chat/image/a_normal.jpg".
                                    String fileUrl = "https://s3.ap-south-1.amazonaws.com/example-bucket/"
                                            + awsFileMapper.getAwsFolderName() + awsFileMapper.getFileName();

                                    jsonArray.getJSONObject(k).put("fileNormalUrl", fileUrl);
                                    addNotification("File Uploaded", id, context, String.valueOf(100), fileUrl);
                                    // An entry is posted on the first completion, of either of
                                    // its files, that finds both of its URLs present.
                                    checkIfAllFilesUploaded(lengthOfJsonArray, id, context);
                                    break;
                                } else if (jsonArray.getJSONObject(k).getInt("fileIdPre") == id) {
                                    String fileUrl = "https://s3.ap-south-1.amazonaws.com/example-bucket/"
                                            + awsFileMapper.getAwsFolderName() + awsFileMapper.getFileName();

                                    jsonArray.getJSONObject(k).put("filePreUrl", fileUrl);
                                    checkIfAllFilesUploaded(lengthOfJsonArray, id, context);
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // COMPLETED, FAILED and CANCELED each count once toward the end; when the last
                    // of the 2 × entries transfers arrives, the job is finished without a
                    // reschedule.
                    if ((state.equals(TransferState.COMPLETED) || state.equals(TransferState.FAILED)
                            || state.equals(TransferState.CANCELED)) && --transfersLeft == 0) {
                        jobFinished(jobParameters, false);
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {
                    final int lengthOfJsonArray = jsonArray.length();
                    // Integer percentage of bytes sent: 512 of 2048 bytes gives (100 × 512) / 2048
                    // = 25.
                    Long percentageCurrent = new Long((100 * current) / total);
                    for (int k = 0; k < lengthOfJsonArray; k++) {
                        try {
                            if (jsonArray.getJSONObject(k).getInt("fileIdNormal") == id) {
                                // The text shows the raw byte count, while the bar gets the
                                // percentage.
                                addNotification(String.valueOf(current), id, context,
                                        String.valueOf(percentageCurrent.intValue()), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    final int lengthOfJsonArray = jsonArray.length();
                    for (int k = 0; k < lengthOfJsonArray; k++) {

                        try {
                            // The failure notice uses the transfer id, so it replaces that
                            // transfer's progress notification.
                            if (jsonArray.getJSONObject(k).getInt("fileIdNormal") == id) {
                                addNotification("File Upload Failed", id, context, "failed", "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Any failure while queuing or attaching the listener is only logged, so that file is
            // never uploaded.
            Log.i("onStateChanged", e.getLocalizedMessage());
        }
    }

    /**
     * Queues the upload with content type "image/jpeg", built from the enum name, under key
     * "chat/image/" plus the file name, with public-read access; the observer returns at once
     * while the transfer runs in the background.
     */
    private TransferObserver getTransferObserver(File file) {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        objectMetadata.setContentType(Constants.FILE_TYPE.image.name() + "/jpeg");

        TransferObserver uploadObserver = transferUtility.upload("example-bucket",
                "chat/image/" + file.getName(),
                file, objectMetadata, CannedAccessControlList.PublicRead);

        return uploadObserver;
    }

    /**
     * Scans every entry, not just the one with this id, and posts each entry whose status is still
     * "in_complete" and whose two URLs are both present.
     */
    private void checkIfAllFilesUploaded(int lengthOfJsonArray, int ID, Context context) {
        for (int k = 0; k < lengthOfJsonArray; k++) {
            try {
                // getString throws when a URL key is absent, so an entry still waiting for either
                // upload falls into the catch and is skipped.
                String filePreUrl = jsonArray.getJSONObject(k).getString("filePreUrl");
                String fileNormalUrl = jsonArray.getJSONObject(k).getString("fileNormalUrl");

                if (jsonArray.getJSONObject(k).getString("status").equalsIgnoreCase("in_complete")
                        && !TextUtils.isEmpty(filePreUrl)
                        && !TextUtils.isEmpty(fileNormalUrl)) {
                    // The status is set to "complete" before posting, so the other file's later
                    // completion finds nothing to post and the entry is sent only once.
                    jsonArray.getJSONObject(k).put("status", "complete");
                    uploadUrlToServer(lengthOfJsonArray, context, jsonArray.getJSONObject(k));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Builds the album-photo payload for one entry, encrypts it, posts it, and deletes both local
     * files after a successful reply.
     */
    private void uploadUrlToServer(int lengthOfJsonArray, final Context context, final JSONObject completedJsonObject) {
        JSONObject mainJsonObject;
        JSONArray fileJsonArray = new JSONArray();
        String uploadedBy = "";
        String albumId = "";
        try {
            // If any of these keys is missing, the catch leaves uploadedBy and albumId empty and
            // the photo list empty, and the post below still goes out.
            albumId = completedJsonObject.getString("albumID");
            uploadedBy = completedJsonObject.getString("uploadedByUserID");

            JSONObject url = new JSONObject();
            url.put("name", completedJsonObject.getString("fileNameForNormal"));
            url.put("tag", "photo");
            url.put("originalUrl", completedJsonObject.getString("fileNormalUrl"));
            url.put("thumbUrl", completedJsonObject.getString("filePreUrl"));

            fileJsonArray.put(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mainJsonObject = new JSONObject();
            mainJsonObject.put("uploadedByUserID", uploadedBy);
            mainJsonObject.put("albumID", albumId);
            // albumPhotos is sent as a JSON string holding an array of one photo, not as a nested
            // array.
            mainJsonObject.put("albumPhotos", fileJsonArray.toString());

            // The whole payload is encrypted and wrapped as key/value form data before the call.
            final String encryptedData = Encryption.encrypt(mainJsonObject.toString());
            WebServices.callPostAPI(context, Constants.UPLOAD_PHOTOS_IN_ALBUM, Encryption.getDataInKeyValuPair
                    (encryptedData), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    Log.i("response", response.toString());
                    try {
                        // Local files are removed only on success; any other reply just logs, so
                        // the files stay on the device.
                        File file = new File(completedJsonObject.getString("fileGalleryNormalUrl"));
                        file.delete();
                        file = new File(completedJsonObject.getString("fileGalleryPreUrl"));
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    Log.i("response", response.toString());
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    Log.i("response", error.toString());
                }

                @Override
                public void onNetworkError(String string) {
                    Log.i("response", string);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.i("PhotoUploadService", "onStopJob");
        return false;
    }


    /**
     * Posts or updates the notification with this transfer id; progressOrid is a percentage,
     * "paused" or "failed", and 100 or "failed" turns it into a dismissible final notice.
     */
    private void addNotification(String info, int id, Context context, String progressOrid, String normalUrl) {

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(new Intent(getApplicationContext(), SplashActivity.class));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = null;
        // The channel id comes from resources, and the same id is used for the channel created
        // below.
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        try {
            // progressOrid may also be "paused" or "failed", which carry no progress value
            notificationBuilder =
                    new NotificationCompat.Builder(PhotoUploadService.this)
                            .setOngoing(true)
                            .setContentTitle(headLine)
                            .setContentText(info)
                            .setProgress(100, TextUtils.isDigitsOnly(progressOrid) ? Integer.parseInt(progressOrid) : 0, false)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(info))
                            .setSmallIcon(R.mipmap.ic_launcher_small)
                            .setAutoCancel(false)
                            .setOnlyAlertOnce(true)
                            .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
                            .setSound(CommonUtils.getDefaultNotificationUri())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setChannelId(CHANNEL_ID);

            // Tapping opens SplashActivity with the back stack built above.
            notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels are required from Android O on
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, headLine, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // A failed upload drops ongoing and enables auto-cancel so the user can dismiss it.
            if (progressOrid.equalsIgnoreCase("failed")) {
                notificationBuilder.setContentTitle("Upload is failed")
                        .setContentText("")
                        .setOngoing(false)
                        .setSmallIcon(R.mipmap.ic_launcher_small)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher));
            } else if (TextUtils.isDigitsOnly(progressOrid) && Integer.parseInt(progressOrid) == 100) {
                notificationBuilder.setContentTitle("Upload is successfully")
                        .setContentText("100 %")
                        .setOngoing(false)
                        .setSmallIcon(R.mipmap.ic_launcher_small)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher));
                // The ongoing notice is removed first, so the final notice is posted again rather
                // than as a silent update under setOnlyAlertOnce.
                mNotificationManager.cancel(id);
            }

            // Using the transfer id as the notification id makes each full-size upload update a
            // single notification in place.
            mNotificationManager.notify(id, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image at url on a background thread, then shows a completion notification with
     * it as a large picture that opens SplashActivity when tapped.
     */
    private void addNotificationWithImage(final String info, final int id, final Context context, final String url) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                URL myFileUrl = null;
                Bitmap bmImg = null;

                try {
                    // A bad URL or a failed download is logged and leaves bmImg null.
                    myFileUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    InputStream is = conn.getInputStream();

                    bmImg = BitmapFactory.decodeStream(is);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Null on any failure, so the notification below is then built without a picture.
                return bmImg;

            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                super.onPostExecute(bm);
                Intent resultIntent = new Intent(context, SplashActivity.class);

                // Request code 100 with FLAG_ONE_SHOT gives an intent that can be sent only once.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        context,
                        100,
                        resultIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );

                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification.BigPictureStyle bigPictureStyle = new Notification
                        .BigPictureStyle()
                        .bigPicture(bm);

                Notification notif = new Notification.Builder(context)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle("Upload Completed")
                        .setContentText(info)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bm)
                        .setStyle(bigPictureStyle)
                        .build();

                notif.flags |= Notification.FLAG_AUTO_CANCEL;
                // The fixed id 2222 means each call replaces the previous completion notification
                // rather than adding a new one.
                mNotifyManager.notify(2222, notif);

            }
        };
    }
}
