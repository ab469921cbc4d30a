/*
 * Takes a selfie and sends it for face matching against one album. onClick opens the camera, and
 * its picture arrives in onActivityResult, which enables the search button. findMyPhotos writes
 * the picture to a file, makes the second copy and starts two S3 uploads. The uploads run side by
 * side and share normalUrl and preUrl: whichever finishes second finds both filled and calls
 * sendPreAndNormalUrl. Upload and request failures go through setupUiForError, which closes the
 * progress dialog and lets the user search again.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.awsmanager.AWSUtils;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * "Find my photos" of an album (ShowPhotosInAlbum's search item and card, album id in the
 * "albumId" extra): the user takes a selfie, which is saved as a normal and a "_pre_download"
 * copy, both are uploaded to S3, and their URLs are posted to SEND_PRE_AND_NORMAL_URL, where the
 * server matches the face against the album's photos. Once the server has taken the request, the
 * result RESULT_OK with "isFinishActivity" = "finishActivity" (and the "albumId") goes back.
 */
public class UploadMyPhotoToAlbum extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Tracker mTracker;
    private SharedPreferences userPreferences;
    private long myUserId;
    private String albumId;

    private ImageView imgMyPhoto;
    private Button btnTakeMyPhoto, btnFindMyPhotos;
    /**
     * Created in findMyPhotos and hidden on success or on error.
     */
    private ProgressDialog progressDialog;

    /** The camera's picture; null until one is taken. */
    private Bitmap myPhoto;
    /** S3 URLs of the two uploaded copies; each stays empty until its upload completes. */
    private String normalUrl = "", preUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_my_photo_to_album);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        // -1 when no user id is stored; the value is sent to the server as it is.
        myUserId = userPreferences.getLong("pref_user_id", -1);
        // Null when the extra is missing; it is passed unchanged into the request and the result.
        albumId = getIntent().getStringExtra("albumId");

        setToolBar();
        imgMyPhoto = findViewById(R.id.imgMyPhoto);
        btnTakeMyPhoto = findViewById(R.id.btnTakeMyPhoto);
        btnFindMyPhotos = findViewById(R.id.btnFindMyPhotos);
        btnTakeMyPhoto.setOnClickListener(this);
        btnFindMyPhotos.setOnClickListener(this);
        // Nothing to search with until a photo is taken.
        btnFindMyPhotos.setEnabled(false);
    }

    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Find my photos");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakeMyPhoto:
                Intent cameraPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // ask for the front camera
                cameraPictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // The request code is read from resources, the same value onActivityResult
                // compares against.
                startActivityForResult(cameraPictureIntent, getResources().getInteger(R.integer.getCameraSelfieImageResult));
                break;
            case R.id.btnFindMyPhotos:
                // Checked before anything is written or uploaded, so no file is made and no upload
                // starts while offline.
                if (CommonUtils.isConnectionAvailable(context)) {
                    findMyPhotos();
                } else {
                    CommonUtils.showErrorAlertDialog(context, getString(R.string.no_internet_connection));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, or one that returns no extras, leaves the previous photo and button
        // state as they were.
        if (requestCode == getResources().getInteger(R.integer.getCameraSelfieImageResult) && resultCode == RESULT_OK
                && data != null && data.getExtras() != null) {
            // Without an output URI the camera hands back its picture in the "data" extra.
            myPhoto = (Bitmap) data.getExtras().get("data");
            // A missing bitmap leaves the search disabled unless a photo was taken earlier.
            if (myPhoto != null) {
                imgMyPhoto.setImageBitmap(myPhoto);
                btnFindMyPhotos.setEnabled(true);
            }
        }
    }

    /**
     * Saves the photo as "&lt;millis&gt;_normal.jpg" in the album upload folder with its
     * "_pre_download" copy beside it, and uploads both.
     */
    private void findMyPhotos() {
        // Disabled at once so a second tap cannot start a second pair of uploads; setupUiForError
        // turns it back on.
        btnFindMyPhotos.setEnabled(false);
        progressDialog = CustomProgressDialog.showProgressDialog(context);
        // Reset so that a retry waits for both new uploads instead of reusing a URL from an
        // earlier attempt.
        normalUrl = "";
        preUrl = "";
        try {
            CommonUtils.createSelmerenFoldersIfNotExist(context);
            // Example: at 5000 ms since the epoch the name is "5000" followed by
            // Constants.AWS_IMAGE_TYPE_NORMAL and ".jpg".
            File normalFile = new File(CommonUtils.getInternalStorageDirectory() + File.separator
                    + getString(R.string.folderAlbumUploads), System.currentTimeMillis() + Constants.AWS_IMAGE_TYPE_NORMAL + ".jpg");
            FileOutputStream out = new FileOutputStream(normalFile);
            try {
                // Quality 100 is JPEG's highest setting, so the saved file keeps the full quality
                // of the picture.
                myPhoto.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closed in finally so the file is released even when compress throws; the
                // exception still reaches the catch below.
                out.close();
            }
            // The normal file first, then its "_pre_download" copy.
            List<File> files = CommonUtils.createMultipleCopiesOfFile(normalFile,
                    new String[]{Constants.AWS_IMAGE_TYPE_PRE_DOWNLOAD}, 70, 50);
            // Both uploads share one TransferUtility and start together; the order in which they
            // complete does not matter.
            TransferUtility transferUtility = AWSUtils.getTransferUtilities(context);
            upload(transferUtility, files.get(0), true);
            upload(transferUtility, files.get(1), false);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure before the uploads start, whether with the folders, the file or the
            // copies, ends here with a generic message.
            setupUiForError("Something went wrong. Please try again");
        }
    }

    /**
     * Uploads one copy (public-read, under the chat image folder) and keeps its URL when done;
     * once both URLs are there, the search is sent.
     */
    private void upload(TransferUtility transferUtility, File file, final boolean isNormal) {
        ObjectMetadata metadata = new ObjectMetadata();
        // Constants.FILE_TYPE.image.name() gives "image", so the content type is "image/jpg".
        metadata.setContentType(Constants.FILE_TYPE.image.name() + "/jpg");
        // The key is the chat image folder plus the file's own name, so the two copies land under
        // distinct keys.
        final String key = Constants.AWS_FOLDER_CHAT_IMAGE + file.getName();
        TransferObserver observer = transferUtility.upload(Constants.AWS_BUCKET_NAME, key, file, metadata,
                CannedAccessControlList.PublicRead);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is handled here; any other state passes without effect.
                if (state == TransferState.COMPLETED) {
                    // The URL is AWS_BASE_PATH, the bucket, "/" and the key, pointing at the
                    // public-read object just uploaded.
                    String url = Constants.AWS_BASE_PATH + Constants.AWS_BUCKET_NAME + "/" + key;
                    if (isNormal) {
                        normalUrl = url;
                    } else {
                        preUrl = url;
                    }
                    // The upload that completes second finds both URLs set and sends the request.
                    // Example: the pre-download copy finishes first and sets preUrl; the normal
                    // copy then sets normalUrl and triggers the request.
                    if (!normalUrl.isEmpty() && !preUrl.isEmpty()) {
                        sendPreAndNormalUrl();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // The check avoids dividing by zero while the total size is still unknown.
                // Example: 512 of 2048 bytes logs "25%".
                if (bytesTotal > 0) {
                    Log.i("UploadMyPhotoToAlbum", (bytesCurrent * 100 / bytesTotal) + "%");
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // The transfer's own error message is shown in the toast.
                setupUiForError(ex.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts the album, the user and the two URLs of the photo to match.
     */
    private void sendPreAndNormalUrl() {
        String encryptedData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("albumID", albumId);
            jsonObject.put("userID", myUserId);
            jsonObject.put("fileNormalUrl", normalUrl);
            jsonObject.put("filePreUrl", preUrl);
            encryptedData = Encryption.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The encrypted JSON is sent as the key-value pair that Encryption.getDataInKeyValuPair
        // builds.
        WebServices.callPostAPI(context, Constants.SEND_PRE_AND_NORMAL_URL, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // The dialog closes first, and the screen itself only finishes once the user
                // dismisses the confirmation.
                CustomProgressDialog.hideProgressDialog(progressDialog);
                // Set right away so the caller gets this result however the screen closes
                // afterwards, Back included.
                setResult(RESULT_OK, new Intent().putExtra("isFinishActivity", "finishActivity").putExtra("albumId", albumId));
                AlertDialogUtils.showAlertDialogWithSingleButton(context,
                        "Your photo is sent. The photos of you in this album will be found for you.",
                        new AlertDialogUtils.SingleListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }

            @Override
            public void onFailResponseError(JSONObject response) {
                // The server's "reason" is shown when present, otherwise the generic text.
                setupUiForError(response.optString("reason", getString(R.string.somethingWentWrong)));
            }

            @Override
            public void onVolleyError(VolleyError error) {
                setupUiForError(getString(R.string.somethingWentWrong));
            }

            @Override
            public void onNetworkError(String message) {
                setupUiForError(message);
            }
        });
    }

    /**
     * Ends the wait and lets the user try again.
     */
    private void setupUiForError(String message) {
        CustomProgressDialog.hideProgressDialog(progressDialog);
        // Enabled again only when a picture exists to retry with.
        btnFindMyPhotos.setEnabled(myPhoto != null);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen by its class name every time it comes to the front.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
    }
}
