/*
 * Lets the user create a new photo album or edit an existing one, then returns the saved details
 * to the calling screen. The Intent extra isCreatingNewAlbum picks the mode; edit mode pre-fills
 * the form from Constants.SELECTED_ALBUM_DETAILS. Saving runs as a chain: onClick,
 * checkAlbumInputs, checkStoragePermission, copyImageToFaceFolder, uploadImage, and then
 * createOrUpdateAlbum once the S3 transfer completes. The permission prompt can pause the chain;
 * onRequestPermissionsResult resumes it. Every failure path re-enables the save button and
 * dismisses progressDialog so the user can try again, and the temp field stops duplicate server
 * requests.
 */
package com.app.selmeren.activities.FACE_RECOGNITION;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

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
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewAlbum extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    private CircularImageView imgViewAlbumPic;
    private EditText etAlbumName, etAlbumDescription;
    private RadioGroup radioGroupAlbumPublicOrPrivate;
    private RadioButton radioBtnPublic, radioBtnPrivate;
    private FloatingActionButton createOrUpdateAlbume;
    private SharedPreferences userPreferences;
    /**
     * Public URL of the uploaded album picture. onClick clears it before each save, and
     * uploadImage sets it once the upload completes.
     */
    private String albumPicURl;
    private ProgressDialog progressDialog;
    /**
     * Fixed in onCreate from the launching Intent; false means edit mode. It chooses both the
     * request payload and the endpoint.
     */
    private boolean isCreatingNewAlbum, isAlbumCreated;
    /**
     * Picture picked from the gallery, or null if none was picked or decoding failed. A non-null
     * value makes the save go through the copy-and-upload path.
     */
    private Bitmap bitmapGalleryImage;
    private Context context;
    /**
     * Guard for createOrUpdateAlbum. It is set to 1 when a request is sent and reset to 0 when it
     * fails, so this screen sends at most one create or update request at a time.
     */
    private int temp = 0;
    /*For uploading image*/
    private TransferUtility transferUtility;
    private Tracker mTracker;
    private Dialog dialogUploading;
    private ProgressBar progress_bar_uploading;
    private LinearLayout layoutUploadingError;
    private AlertDialog.Builder aBuilder;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private int STORAGE_PERMISSION = 11;
    private Toolbar toolbar;


    /**
     * Views must be bound before setInputsForAlbumDetails fills them. The edit title is set after
     * setUpToolbar, so it replaces the create title set there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_album);
        context = this;

        mTracker = CommonUtils.obtainTrackerObject(context);
        toolbar = findViewById(R.id.toolbar);
        setUpToolbar(toolbar);

        // Holds the logged-in user's id, which createOrUpdateAlbum reads under pref_user_id.
        userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        isCreatingNewAlbum = getIntent().getBooleanExtra("isCreatingNewAlbum", false);

        initializeFindViewById();
        // In edit mode the stored album picture URL is kept as the default, and the form shows the
        // current values.
        if (!isCreatingNewAlbum) {
            albumPicURl = Constants.SELECTED_ALBUM_DETAILS.getAlbumPic();
            setInputsForAlbumDetails();
            toolbar.setTitle(getString(R.string.edit_album));
        }
        transferUtility = AWSUtils.getTransferUtilities(context);
        dialogUploading = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialogUploading.setContentView(R.layout.layout_uploading_status);
        progress_bar_uploading = dialogUploading.findViewById(R.id.progress_bar_uploading);
        layoutUploadingError = dialogUploading.findViewById(R.id.layoutUploadingError);
        aBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so the user cannot dismiss it while an upload or request is running.
        // Each success and failure path dismisses it in code.
        progressDialog = new ProgressDialog(context, R.style.ProgressDialogCustomTheme);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);

    }

    /**
     * Does nothing when the layout has no toolbar. The back arrow acts like the system back
     * button.
     */
    private void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.create_new_album));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private void initializeFindViewById() {
        etAlbumName = findViewById(R.id.etAlbumName);
        etAlbumDescription = findViewById(R.id.etAlbumDescription);
        radioGroupAlbumPublicOrPrivate = findViewById(R.id.radioGroupAlbumPublicOrPrivate);
        radioBtnPublic = findViewById(R.id.radioBtnPublic);
        radioBtnPrivate = findViewById(R.id.radioBtnPrivate);
        createOrUpdateAlbume = findViewById(R.id.createOrUpdateAlbume);
        createOrUpdateAlbume.setOnClickListener(this);
        imgViewAlbumPic = findViewById(R.id.imgAlbumPic);
        imgViewAlbumPic.setOnClickListener(this);
    }

    /**
     * Fills the form from the globally selected album and checks the radio button that matches its
     * isPublic flag.
     */
    private void setInputsForAlbumDetails() {
        etAlbumName.setText(Constants.SELECTED_ALBUM_DETAILS.getAlbumName());
        etAlbumDescription.setText(Constants.SELECTED_ALBUM_DETAILS.getDescription());
        Picasso.get().load(Constants.SELECTED_ALBUM_DETAILS.getAlbumPic()).into(imgViewAlbumPic);
        if (Constants.SELECTED_ALBUM_DETAILS.isPublic) {
            radioBtnPublic.setChecked(true);
            radioBtnPrivate.setSelected(false);
        } else {
            radioBtnPublic.setSelected(false);
            radioBtnPrivate.setChecked(true);
        }
    }

    /**
     * The save button is disabled first so it cannot be tapped twice. Each path that stops early
     * must enable it again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createOrUpdateAlbume:
                createOrUpdateAlbume.setEnabled(false);
                if (CommonUtils.isConnectionAvailable(context)) {
                    // Clearing the URL means an edit with no new picture falls back to the stored
                    // picture in createOrUpdateAlbum.
                    albumPicURl = "";
                    checkAlbumInputs();
                } else {
                    createOrUpdateAlbume.setEnabled(true);
                    Toast.makeText(context, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgAlbumPic:
                selectAlbumPicFromGallery();
                break;
        }
    }

    //Method to select album pic
    private void selectAlbumPicFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
        // The same integer resource identifies this request again in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selectAlbumPic)), getResources().getInteger(R.integer.getNewAlbumPicRequestCode));
    }

    /**
     * The result code is not checked. If the picker returns no data, data.getData() throws, the
     * catch sets the bitmap to null, and the save path treats that as no picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getInteger(R.integer.getNewAlbumPicRequestCode)) {
            try {
                Uri selectedFileUri = data.getData();
                // The preview loads from the Uri, while the full bitmap decoded below is the one
                // saved and uploaded.
                Glide.with(context).load(selectedFileUri).into(imgViewAlbumPic);
                bitmapGalleryImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedFileUri);
            } catch (Exception e) {
                bitmapGalleryImage = null;
                e.printStackTrace();
            }
        }
    }

    //Method to check all fields before creating or updating the album
    private void checkAlbumInputs() {
        if (TextUtils.isEmpty(etAlbumName.getText().toString())) {
            showErrorToastMessage(getString(R.string.enterAlbumName));
        } else if (TextUtils.isEmpty(etAlbumDescription.getText().toString())) {
            showErrorToastMessage(getString(R.string.enterAlbumDesc));
        } else if (isCreatingNewAlbum) {
            if (bitmapGalleryImage != null) {
                checkStoragePermission();
            } else {
                showErrorToastMessage(getString(R.string.selectAlbumPic));
            }
        } else if (bitmapGalleryImage != null) {
            checkStoragePermission();
        } else {
            createOrUpdateAlbum();
        }
    }

    /**
     * On API 23 and above a missing permission starts a request, and the flow resumes in
     * onRequestPermissionsResult. Otherwise the file is written at once under a name made unique
     * by the current millisecond count.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            } else {
                String imageName = "Album_pic_" + System.currentTimeMillis() + ".jpg";
                copyImageToFaceFolder(imageName);
            }
        } else {
            String imageName = "Album_pic_" + System.currentTimeMillis() + ".jpg";
            copyImageToFaceFolder(imageName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array means the request was interrupted; nothing happens then and
        // the button stays disabled.
        if (requestCode == STORAGE_PERMISSION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String imageName = "Album_pic_" + System.currentTimeMillis() + ".jpg";
                copyImageToFaceFolder(imageName);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                createOrUpdateAlbume.setEnabled(true);
                // If the system will still show the prompt, the user is offered another try
                // through checkStoragePermission. Otherwise a dialog from CommonUtils is shown
                // instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialogUtils.showAlertDialogUsingTwoButtondialogCancel(context, "Please allow permission", "Allow", "Cancle", new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {
                            checkStoragePermission();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    CommonUtils.showPermissionsDeniedDialog(context);
                }

            }

        }
    }

    /**
     * Writes the picked bitmap as a JPEG file into the app's album uploads folder, then passes
     * that file to uploadImage. The progress dialog shown here stays up until the upload or the
     * server request ends.
     */
    private void copyImageToFaceFolder(String imageName) {
        try {
            progressDialog.show();

            if (bitmapGalleryImage != null) {
                CommonUtils.createSelmerenFoldersIfNotExist(context);
                // createSelmerenFoldersIfNotExist runs first so that this folder exists before the
                // file is created in it.
                String folderPath = CommonUtils.getInternalStorageDirectory() + File.separator + getString(R.string.folderAlbumUploads);
                ByteArrayOutputStream bOS = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 80, whatever format the original had.
                bitmapGalleryImage.compress(Bitmap.CompressFormat.JPEG, 80, bOS);
                File newFile = new File(folderPath + File.separator + imageName);
                newFile.createNewFile();
                FileOutputStream fo = new FileOutputStream(newFile);
                try {
                    fo.write(bOS.toByteArray());
                } finally {
                    // The stream is closed in finally, so a failed write still releases the file;
                    // the outer catch then resets the UI.
                    fo.close();
                }
                List<File> fileList = new ArrayList<>();
                fileList.add(newFile);
                uploadImage(fileList);
            } else {
                // With no bitmap there is nothing to upload, so the UI is reset without sending a
                // request.
                createOrUpdateAlbume.setEnabled(true);
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            createOrUpdateAlbume.setEnabled(true);
            progressDialog.dismiss();
        }
    }

    /**
     * Uploads only the first file in the list, as a public-read JPEG, under the image folder key
     * plus the file name. The listener fires createOrUpdateAlbum once the transfer reaches
     * COMPLETED.
     */
    private void uploadImage(List<File> fileList) {
        try {
            ObjectMetadata myObjectMetadata = new ObjectMetadata();
            myObjectMetadata.setContentType(Constants.FILE_TYPE.image.name() + "/jpeg");
            TransferObserver uploadObserver = transferUtility.upload("airitdata", "chat/image/" + fileList.get(0).getName(), fileList.get(0), myObjectMetadata, CannedAccessControlList.PublicRead);

            // Records the folder and name so the completion callback can rebuild the object's
            // public URL.
            AWSFileMapper awsFileMapper = new AWSFileMapper();
            awsFileMapper.setFileName(fileList.get(0).getName());
            awsFileMapper.setAwsFolderName("chat/image/");

            uploadObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.i("onStateChanged", state.name());
                    // Only COMPLETED moves the flow on. Other states, such as waiting for the
                    // network, are just logged while the progress dialog stays up.
                    if (state.equals(TransferState.COMPLETED)) {
                        albumPicURl = "https://s3.ap-south-1.amazonaws.com/airitdata/" + awsFileMapper.getAwsFolderName() + awsFileMapper.getFileName();
                        createOrUpdateAlbum();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // The check prevents division by zero. For example, 512 of 2048 bytes logs 25.
                    if (bytesTotal > 0) {
                        long percentage = bytesCurrent * 100 / bytesTotal;
                        Log.i("onStateChanged", String.valueOf(percentage));
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.i("onStateChanged", ex.getLocalizedMessage());
                    progressDialog.dismiss();
                    createOrUpdateAlbume.setEnabled(true);
                }

            });
        } catch (Exception ex) {
            Log.i("onStateChanged", ex.getLocalizedMessage());
            progressDialog.dismiss();
            createOrUpdateAlbume.setEnabled(true);
        }
    }

    private void retryUpload(int id, String state) {
        if (state.contains("WAITING_FOR_NETWORK")) {
            progress_bar_uploading.setVisibility(View.GONE);
            layoutUploadingError.setVisibility(View.VISIBLE);

        } else if (state.contains("IN_PROGRESS")) {
            progress_bar_uploading.setVisibility(View.VISIBLE);
            layoutUploadingError.setVisibility(View.GONE);
        }
    }

    //Method to create or update album if internet available
    private void createOrUpdateAlbum() {
        // The temp guard means a second call is ignored while a request is pending. temp goes back
        // to 0 only through showErrorDialog or the catch below, so after a failure the user can
        // save again.
        if (CommonUtils.isConnectionAvailable(context)) {
            try {
                if (temp != 0) {
                    return;
                }
                temp = 1;
                String albumUrl;
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("albumName", etAlbumName.getText().toString());
                jsonBody.put("description", etAlbumDescription.getText().toString());
                // The radio group gives true only when the public button is checked; nothing
                // checked counts as private.
                jsonBody.put("isPublic", (radioGroupAlbumPublicOrPrivate.getCheckedRadioButtonId() == R.id.radioBtnPublic ? true : false));
                // -1 is sent when no user id is stored in preferences.
                jsonBody.put("modifiedByAdmin", userPreferences.getLong("pref_user_id", -1));
                if (isCreatingNewAlbum) {
                    jsonBody.put("albumPic", albumPicURl);
                    albumUrl = Constants.CREATE_NEW_ALBUM;
                    jsonBody.put("albumCreatorUserID", userPreferences.getLong("pref_user_id", -1));
                } else {
                    // Example: an edit with no new picture leaves albumPicURl empty, so the
                    // picture already stored for the album is sent again.
                    jsonBody.put("albumPic", (TextUtils.isEmpty(albumPicURl) ? Constants.SELECTED_ALBUM_DETAILS.getAlbumPic() : albumPicURl));
                    jsonBody.put("albumID", Constants.SELECTED_ALBUM_DETAILS.getAlbumID());
                    jsonBody.put("isAlbumDeleted", false);
                    albumUrl = Constants.CREATE_UPDATE_ALBUM;
                }

                // The JSON is encrypted and wrapped as key-value form data by Encryption before
                // posting.
                String ecryptedData = Encryption.encrypt(jsonBody.toString());
                WebServices.callPostAPI(context, albumUrl, Encryption.getDataInKeyValuPair(ecryptedData), false, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObject) {
                        Intent intent = new Intent();
                        // The picture is read back from the request body, so the caller gets the
                        // URL that was actually sent: new, or kept.
                        intent.putExtra("albumPic", jsonBody.optString("albumPic"));
                        intent.putExtra("albumName", etAlbumName.getText().toString());
                        intent.putExtra("albumDesc", etAlbumDescription.getText().toString());
                        intent.putExtra("isAlbumPublic", (radioGroupAlbumPublicOrPrivate.getCheckedRadioButtonId() == R.id.radioBtnPublic ? true : false));
                        setResult(RESULT_OK, intent);

                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailResponseError(JSONObject errorObject) {
                        progressDialog.dismiss();
                        showErrorDialog(getString(R.string.u_donot_hv_any_album));
                    }

                    @Override
                    public void onVolleyError(VolleyError errorObject) {
                        progressDialog.dismiss();
                        showErrorDialog(errorObject.getLocalizedMessage());
                    }

                    @Override
                    public void onNetworkError(String message) {
                        progressDialog.dismiss();
                        Log.i("response", message);
                        showErrorDialog(getString(R.string.no_internet_connection));
                    }
                });
            } catch (JSONException | IOException e) {
                // A failure to build or encrypt the body resets the guard and the button so the
                // user can retry.
                temp = 0;
                progressDialog.dismiss();
                createOrUpdateAlbume.setEnabled(true);
                e.printStackTrace();
            }

        } else {
            // No connection: showErrorDialog resets the guard and re-enables the button.
            showErrorDialog(getString(R.string.no_internet_connection));
            progressDialog.dismiss();
        }
    }


    /**
     * Despite its name it shows a toast. It is the common reset after a failed request: it clears
     * the temp guard and re-enables saving.
     */
    private void showErrorDialog(String message) {
        temp = 0;
        createOrUpdateAlbume.setEnabled(true);
        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used for input problems found before any request; the temp guard stays as it is.
     */
    private void showErrorToastMessage(String message) {
        createOrUpdateAlbume.setEnabled(true);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Reports this screen's class name to analytics each time it comes to the front.
     */
    @Override
    protected void onResume() {
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        super.onResume();
    }
}
