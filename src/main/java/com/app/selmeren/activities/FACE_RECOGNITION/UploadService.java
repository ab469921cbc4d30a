/*
 * Uploads image files to S3 from a background IntentService. For each intent, it builds JPEG
 * metadata and gets a TransferUtility. It then makes sure the storage folders exist, refills the
 * file list and starts one public-read upload per file under a fixed key prefix. A transfer is
 * tagged as "normal" or "thumb" by a substring of its file name. The listener uses the stored
 * normal id to log progress only for that transfer. State changes and errors are only logged, and
 * a paused transfer is paused through the shared TransferUtility.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.app.selmeren.R;
import com.app.selmeren.awsmanager.AWSUtils;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadService extends IntentService {

    /**
     * Kept in a field so the transfer listener can call pause on it.
     */
    private TransferUtility transferUtility;
    public UploadService() {
        super("UploadService");
    }
    private Context context;
    private  int result=0;
    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    /**
     * Broadcast action and extra keys used by publishResults.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";

    private String uploadedNormalImageUrl;
    private String uploadedThumbImageUrl;
    /**
     * Transfer ids recorded in onHandleIntent. onProgressChanged compares incoming ids against
     * fileIdForNormal.
     */
    private int fileIdForNormal;
    private  int fileIdForThumb;


    /**
     * Shared list of files to upload. It is cleared at the start of each upload loop.
     */
    List<File> file= new ArrayList<>();

    /**
     * Used when the service is built by hand with a context. When the system creates it through
     * the no-argument constructor, context stays null.
     */
    public UploadService(Context context) {
        super("UploadService");
        this.context=context;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            ObjectMetadata objectMetadata = new ObjectMetadata();

            // The enum constant's name() gives "image", so the content type becomes "image/jpeg".
            objectMetadata.setContentType(Constants.FILE_TYPE.image.name() + "/jpeg");

             // Falls back to the application context when no context was passed in.
             transferUtility = AWSUtils.getTransferUtilities(context != null ? context : getApplicationContext());
              uploadedNormalImageUrl="";
              uploadedThumbImageUrl="";
            String TestUploading="";
             File file;
            TestUploading=CommonUtils.getInternalStorageDirectory()+ File.separator+"TestUploading";
            file=new File(TestUploading);

            String intentlyDir = CommonUtils.getInternalStorageDirectory();

            // mkdir creates only one level, so the storage directory is created before the
            // TestUploading folder inside it.
            File newdir = new File(intentlyDir);

            // Make sure the storage directory and the upload test folder exist
            if (newdir.exists()) {

                if (file.exists()) {
                    if (!file.isDirectory()) {
                        file.mkdir();
                    }

                } else
                    file.mkdir();
            } else {
                newdir.mkdir();
                file.mkdir();
            }

            // Clearing first stops a previous intent's entries from being uploaded again by this
            // intent.
            this.file.clear();
            this.file.add(new File(CommonUtils.getInternalStorageDirectory() + File.separator + getString(R.string.folderAlbumUploads) + File.separator + "abc.jpg"));
            for (int i = 0; i < this.file.size(); i++) {
              String nameFile=  this.file.get(i).getName();
              // Each file becomes the object "chat/image/<name>" with a public-read ACL. The
              // returned observer's id identifies this transfer in the listener callbacks.
              TransferObserver transferObserver = transferUtility.upload("airitdata",
                        "chat/image/" + nameFile, this.file.get(i), objectMetadata, CannedAccessControlList.PublicRead);

                AWSFileMapper awsFileMapper = new AWSFileMapper();
                awsFileMapper.setFileName(nameFile);
                awsFileMapper.setAwsFolderName("chat/image/");
                // Names containing "_normal" set the normal id, and names containing
                // "_pre_download" set the thumb id. Any other name leaves both ids as they were.
                if (awsFileMapper.getFileName().contains("_normal"))
                {
                    fileIdForNormal=transferObserver.getId();
                    awsFileMapper.setFileId(fileIdForNormal);
                }
                else if (awsFileMapper.getFileName().contains("_pre_download"))
                {
                    fileIdForThumb=transferObserver.getId();
                    awsFileMapper.setFileId(fileIdForThumb);
                }


                transferObserver.setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        Log.i("onStateChanged",state.name());
                        if (state.equals(TransferState.IN_PROGRESS)) {
                            Log.i("onStateChanged","IN_PROGRESS");
                        }
                        else if (state.equals(TransferState.PAUSED) || state.equals(TransferState.WAITING_FOR_NETWORK)) {
                            // Only PAUSED triggers a pause call; WAITING_FOR_NETWORK is just
                            // logged.
                            if (state.equals(TransferState.PAUSED)) {
                                transferUtility.pause(id);
                            }
                            Log.i("onStateChanged","PAUSED");
                        }
                        else if (state.equals(TransferState.COMPLETED))
                        {
                            Log.i("onStateChanged","COMPLETED");
                        }
                    }



                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {



                        // Percentage is computed in long arithmetic. For example, 512 of 2048
                        // bytes gives 51200 / 2048 = 25, which is logged as "25%".
                        if (id==fileIdForNormal)
                        {
                            long percentage = 0;
                            percentage = ((long) (bytesCurrent * 100 / bytesTotal));
                            String temp = String.valueOf(percentage) + "%";
                            Log.i("onStateChanged", temp);
                        }
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        Log.i("onStateChanged",String.valueOf(ex.getLocalizedMessage()));
                    }

                });
            }

        } catch (Exception ex) {
            // Any failure while preparing or starting uploads is only logged, and the intent ends
            // without a broadcast.
            Log.i("onStateChanged",ex.getLocalizedMessage());
        }
    }


    /**
     * Creates a file named by the current time in milliseconds followed by pathType, for example
     * "<millis>_normal", inside the given folder. It returns the file, or null if an IOException
     * occurs.
     */
    private File createPreAndNormalFile(String TestUploading,String pathType) {
       String normalPathType="_normal";
       pathType.contains(normalPathType);


        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            String filename = System.currentTimeMillis() +pathType;
            File file = new File(TestUploading + File.separator + filename);
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(outputStream.toByteArray());
            fileOutputStream.close();

            return file;

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Broadcasts an intent with action NOTIFICATION carrying the output path and result code under
     * FILEPATH and RESULT.
     */
    private void publishResults(String outputPath,int result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, outputPath);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }



}
