/*
 * Captures a selfie, checks that it holds exactly one face, uploads it to S3, and then either
 * hands it to the profile editor or sends a profile update. The camera result bitmap is shown and
 * passed to an ML Kit face detector, and a single detected face enables the next button. Pressing
 * that button, after a connectivity check, shows a progress dialog, writes the bitmap as a JPEG
 * into the album folder and starts a public-read S3 upload. When the upload completes, the user is
 * asked whether to use the photo. The bitmap field and the static progress dialog are shared
 * across these steps, so checkImage must run before any path that calls setupUiForError.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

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
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.customviews.ShimmerLayout;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class MySelfie extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static and assigned only in checkImage; the upload callbacks and setupUiForError dismiss it,
     * so it must exist before they run.
     */
    private static ProgressDialog progressDialog;
    private CircularImageView circularImageView;
    private Context context;
    private CardView cardViewOpenCamera;
    private TransferUtility transferUtility;
    /**
     * A single instance reused for every upload; its content type is set again before each
     * transfer.
     */
    private ObjectMetadata metadata;
    private Tracker mTracker;
    /**
     * The image from the last successful capture; it stays null until then, and
     * copyCameraImageToLocalPath reports an error instead of uploading while it is null.
     */
    private Bitmap bitmap;
    private ShimmerLayout shimmerLayout;
    private ImageView imgNext;
    private TextView txtFaceDetectionError;
    private SharedPreferences userPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Read from the launching intent; it decides where declining the profile-photo prompt leads.
     */
    private boolean isFromRegistrationPage;
    private DatabaseHandler databaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_selfie);
        context = this;
        mTracker = CommonUtils.obtainTrackerObject(context);
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        editor = userPreferences.edit();
        databaseHandler = DatabaseHandler.getInstance(context);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                isFromRegistrationPage = intent.getBooleanExtra("isFromRegistrationPage", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initializeFindViewById();
        transferUtility = AWSUtils.getTransferUtilities(context);
        metadata = new ObjectMetadata();
    }

    private void initializeFindViewById() {
        shimmerLayout = findViewById(R.id.shimmerLayout);
        imgNext = findViewById(R.id.imgNext);
        imgNext.setOnClickListener(this);
        // Starts dimmed (alpha 0.2) and disabled. The detector's single-face branch enables it,
        // and setupUiForError also re-enables it.
        imgNext.setAlpha(0.2f);
        imgNext.setEnabled(false);
        txtFaceDetectionError = findViewById(R.id.txtFaceDetectionError);
        txtFaceDetectionError.setVisibility(View.GONE);
        circularImageView = findViewById(R.id.circularImageView);
        cardViewOpenCamera = findViewById(R.id.cardViewOpenCamera);
        cardViewOpenCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardViewOpenCamera:
                Intent cameraPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // ask for the front camera
                cameraPictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // The request code comes from an integer resource, and onActivityResult compares
                // against the same resource.
                startActivityForResult(cameraPictureIntent, getResources().getInteger(R.integer.getCameraSelfieImageResult));
                break;
            case R.id.imgNext:
                // Without a connection, a dialog offers Retry, which calls checkImage without
                // checking the connection again.
                if (CommonUtils.isConnectionAvailable(context)) {
                    checkImage();
                } else {
                    AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, getString(R.string.no_internet_connection), "Retry", "OK", new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                            checkImage();
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * The progress dialog is shown before the copy and upload so the later error and completion
     * paths have a dialog to dismiss. Stopping the shimmer ends the highlight started by a
     * successful detection.
     */
    private void checkImage() {
        progressDialog = CustomProgressDialog.showProgressDialog(context);
        copyCameraImageToLocalPath();
        shimmerLayout.stopShimmerAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture for the selfie request is handled; a cancelled capture leaves
        // the previous bitmap and button state untouched.
        if (requestCode == getResources().getInteger(R.integer.getCameraSelfieImageResult) && resultCode == RESULT_OK) {
            // For ACTION_IMAGE_CAPTURE without an output URI, the "data" extra holds a small
            // thumbnail bitmap.
            bitmap = (Bitmap) data.getExtras().get("data");
            circularImageView.setImageBitmap(bitmap);
            // Detection runs on a scaled bitmap of the same size, while the field keeps the bitmap
            // that is later saved and uploaded.
            runFaceDetector(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false));
        }
    }

    /**
     * Runs face detection asynchronously; the result arrives in the listeners below and only
     * changes the status text, the shimmer and the next button.
     */
    private void runFaceDetector(Bitmap bmp) {
        txtFaceDetectionError.setVisibility(View.VISIBLE);
        txtFaceDetectionError.setText("Detecting face in selfie...");
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bmp);

        // Uses accurate mode with all landmarks and classifications and with tracking enabled,
        // though only the number of faces found is used below.
        FirebaseVisionFaceDetectorOptions options =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
                        .setLandmarkMode(FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS)
                        .setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
                        .enableTracking()
                        .build();

        FirebaseVisionFaceDetector detector = FirebaseVision.getInstance()
                .getVisionFaceDetector(options);

        Task<List<FirebaseVisionFace>> task = detector.detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<FirebaseVisionFace>>() {
                            @Override
                            public void onSuccess(List<FirebaseVisionFace> faces) {
                                // Zero faces, or two or more, leave the next button disabled;
                                // exactly one enables it and starts the shimmer. For example, a
                                // selfie with 2 faces shows "Only one face is allowed".
                                if (faces.size() > 0) {
                                    if (faces.size() > 1) {
                                        txtFaceDetectionError.setText("Only one face is allowed");
                                        shimmerLayout.stopShimmerAnimation();
                                        imgNext.setEnabled(false);
                                        imgNext.setAlpha(0.2f);
                                    } else {
                                        txtFaceDetectionError.setText("One Face detected");
                                        shimmerLayout.startShimmerAnimation();
                                        imgNext.setEnabled(true);
                                        imgNext.setAlpha(1.0f);
                                    }
                                } else {
                                    txtFaceDetectionError.setText("No Face detected");
                                    shimmerLayout.stopShimmerAnimation();
                                    imgNext.setEnabled(false);
                                    imgNext.setAlpha(0.2f);
                                    Toast.makeText(context, "No Face detected", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Task failed with an exception
                                txtFaceDetectionError.setText(e.getMessage());
                                // A detector error is treated like a no-face result: the shimmer
                                // stops and the next button is disabled.
                                shimmerLayout.stopShimmerAnimation();
                                imgNext.setEnabled(false);
                                imgNext.setAlpha(0.2f);
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Writes the current bitmap into the album folder and uploads it; a null bitmap or any
     * exception reports an error instead.
     */
    private void copyCameraImageToLocalPath() {
        if (bitmap != null) {
            String albumPath = CommonUtils.getInternalStorageDirectory() + File.separator + getString(R.string.folderAlbumUploads);
            try {

                String dstPreviewImagePath = CommonUtils.getInternalStorageDirectory();
                File preCacheDir = new File(dstPreviewImagePath);
                File cacheDir = new File(albumPath);
                // Creates the base directory and then the album folder inside it when they are
                // missing. mkdir is not recursive, so the base has to exist first.
                if (preCacheDir.exists()) {
                    if (cacheDir.exists()) {
                        if (!cacheDir.isDirectory()) {
                            cacheDir.mkdir();
                        }
                    } else {
                        cacheDir.mkdir();
                    }
                } else {
                    preCacheDir.mkdir();
                    cacheDir.mkdir();
                }


                // The suffix argument ends the created file name, here "_normal.jpg".
                File normalFile = createPreAndNormalFile(albumPath, "_normal.jpg");

                uploadPhotoToAwsServer(normalFile);
            } catch (Exception e) {
                setupUiForError("Something went wrong. Please try again");
            }
        } else {
            setupUiForError("Image is not proper. Please take Picture again");
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and writes it to albumPath plus the current
     * millis and the suffix, so millis 123 gives 123_normal.jpg. On IOException it reports the
     * error and returns null.
     */
    private File createPreAndNormalFile(String albumPath, String imageExtensionPNG) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String fileName = System.currentTimeMillis() + imageExtensionPNG;
            File file = new File(albumPath + File.separator + fileName);

            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            // The inner finally closes the stream even when the write fails, and the IOException
            // still reaches the outer catch.
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            return file;
        } catch (IOException e) {
            setupUiForError("Something went wrong. Please try again");
            return null;
        }
    }

    /**
     * Starts an S3 upload under "chat/image/" plus the local file name with public-read access,
     * then reacts to its state changes. Any exception while setting it up, including one from a
     * null file, goes to setupUiForError.
     */
    private void uploadPhotoToAwsServer(File file) {
        try {
            // The content type becomes the enum constant's name followed by "/jpeg".
            metadata.setContentType(Constants.FILE_TYPE.image.name() + "/jpeg");
            String filePath = file.getName();
            TransferObserver observer = transferUtility.upload(
                    "airitdata",
                    "chat/image/" + filePath,
                    file,
                    metadata,
                    CannedAccessControlList.PublicRead
            );
            // The mapper records the folder and file name so the completion callback can build the
            // object URL from the same key used for the upload.
            AWSFileMapper awsFileMapper = new AWSFileMapper();
            awsFileMapper.setFileName(filePath);
            awsFileMapper.setAwsFolderName("chat/image/");
            awsFileMapper.setFileId(observer.getId());
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only terminal states pass this filter, and of those only COMPLETED acts;
                    // other terminal states do nothing in this callback.
                    if (!state.equals(TransferState.IN_PROGRESS) && !state.equals(TransferState.PAUSED) && !state.equals(TransferState.WAITING_FOR_NETWORK)) {
                        if (state.equals(TransferState.COMPLETED)) {
                            progressDialog.dismiss();
                            // The URL is the regional S3 base followed by the bucket, the folder
                            // and the file name, which matches the upload key.
                            String selfieUrl = "https://s3.ap-south-1.amazonaws.com/airitdata/" + awsFileMapper.getAwsFolderName() + awsFileMapper.getFileName();
                            AlertDialogUtils.showAlertDialogWithTwoButtonsWithCustomTitle(context, getString(R.string.app_name), "Do you want to set this as profile photo", "YES", "NO", new AlertDialogUtils.Listener() {
                                @Override
                                public void onPositiveButtonClick(DialogInterface dialog) {
                                    // Yes opens EditProfileActivity with the new URL and flags the
                                    // launch as coming from the profile.
                                    startActivity(new Intent(context, EditProfileActivity.class).putExtra("selfieUrl", selfieUrl).putExtra("from_profile", true));
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegativeButtonClick(DialogInterface dialog) {


                                    // When the screen was opened from registration, declining
                                    // opens the profile editor with an empty selfie URL; otherwise
                                    // the stored profile is resent through createUserwithEdit.
                                    if (isFromRegistrationPage) {
                                        startActivity(new Intent(context, EditProfileActivity.class).putExtra("selfieUrl", ""));
                                    } else {
                                        // Otherwise the profile is rebuilt from preferences,
                                        // including bio and login type. Missing values default to -1
                                        // for the id, 0 for the birth date and empty strings
                                        // elsewhere.
                                        User user=new User();
                                        user.setBio(userPreferences.getString("pref_user_bio",""));
                                        user.setLoginType(userPreferences.getString("pref_user_login_type",""));
                                        user.setUserID(userPreferences.getLong("pref_user_id",-1));
                                        user.setEmail(userPreferences.getString("pref_user_email",""));
                                        user.setName(userPreferences.getString("pref_user_name",""));
                                        user.setPic(userPreferences.getString("pref_user_pic",""));
                                        user.setPhone(userPreferences.getString("pref_user_mobile",""));
                                        user.setGender(userPreferences.getString("pref_user_gender",""));
                                        user.setDob(userPreferences.getLong("pref_user_birth_date",0));
                                        user.setPlace(userPreferences.getString("pref_user_location",""));
                                        user.setGcm(userPreferences.getString("pref_user_fcm",""));
                                        createUserwithEdit(user,selfieUrl);
                                    }

                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {
                    // Integer percentage, so 512 of 2048 bytes logs "25%".
                    long percentage = (current * 100) / total;
                    Log.i("onStateChanged", String.valueOf(percentage) + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    // Transfer errors go through setupUiForError, which dismisses the progress
                    // dialog and re-enables the next button.
                    setupUiForError(ex.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            setupUiForError(e.getLocalizedMessage());
        }
    }

    /**
     * Serialises the user with Gson, encrypts it and posts it to the edit-profile endpoint. On
     * success the returned user overwrites the stored preferences and the screen closes.
     */
    private void createUserwithEdit(User user, String selfieURL) {




        String request = GsonUtils.getInstance().toJson(user);
        String encryptedUserData = null;
        // An IOException here leaves encryptedUserData null, and it is still passed on.
        try {
            encryptedUserData = Encryption.encrypt(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.EDITNEW_PROFILE, Encryption.getDataInKeyValuPair(encryptedUserData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // The updated user is read from the "data" object; if that key is missing or
                    // parsing fails, the exception is printed and nothing is saved.
                    JSONObject userObject = response.getJSONObject("data");
                    User user = GsonUtils.getInstance().fromJson(userObject.toString(), User.class);
                    // save the data to shared pref.
                    editor.putLong("pref_user_id", user.getUserID());
                    editor.putString("pref_user_email", user.getEmail());
                    editor.putString("pref_user_name", user.getName());
                    editor.putString("pref_user_pic", user.getPic());
                    editor.putString("pref_user_bio", user.getBio());
                    editor.putString("pref_user_mobile", user.getPhone());
                    editor.putString("pref_user_fcm", user.getGcm());
                    editor.putString("pref_user_gender", user.getGender());
                    editor.putLong("pref_user_birth_date", user.getDob());
                    editor.putString("pref_user_location", user.getPlace());
                    // Also marks the user as logged in, and apply writes the preferences
                    // asynchronously.
                    editor.putBoolean("pref_is_logged_in", true);
                    editor.putString("pref_user_login_type", user.getLoginType());
                    editor.apply();
                    Constants.isNeedToGetUserDetails = true;
                    // finish only schedules the close, so the offline update below still runs.
                    finish();
                    // The offline record is keyed by the negated user id, so id 42 is stored under
                    // -42.
                    long userID=user.getUserID()*-1;
                    CommonUtils.updateOfflineData(databaseHandler,userID,userObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorJson) {
                try {
                    // Server-side failures show the "reason" field in an error dialog, while
                    // Volley errors are only printed.
                    CommonUtils.showErrorAlertDialog(context, errorJson.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();

            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }
    /**
     * Shared error path that re-enables the next button, dismisses the progress dialog, then logs
     * and toasts the message.
     */
    private void setupUiForError(String message) {
        imgNext.setEnabled(true);
        progressDialog.dismiss();
        Log.i("onStateChanged", message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // Reports the screen's class name to analytics on every resume, before the superclass
        // call.
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
