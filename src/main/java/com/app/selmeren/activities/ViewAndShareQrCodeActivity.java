/*
 * Shows a group's QR code image and a "Join" caption, using a GroupListItems read from the JSON
 * intent extra "groupListItems". The share button follows one of two paths. If the group has no
 * screenshot URL, it captures the root layout to a local JPEG, uploads it to S3, posts the
 * resulting URL to the backend and then shares. Otherwise it shares at once, first recapturing the
 * screenshot if the local file is missing. The fields imageFile, progressDialog and the screenshot
 * path are shared across these steps and their asynchronous callbacks, so takeScreenShot must run
 * before uploadQrCodeToServer.
 */
package com.app.selmeren.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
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
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;
import com.app.selmeren.utils.MediaScannerUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewAndShareQrCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private ImageView imgQrCode;
    /**
     * Set by takeScreenShot and read by uploadQrCodeToServer for both the upload source and the
     * key name.
     */
    private File imageFile;
    private Button btnShareQRCode;
    /**
     * Shown when capture starts and hidden at the end of whichever step finishes the chain,
     * success or failure.
     */
    private Dialog progressDialog;
    private TextView txtGroupName;
    private GroupListItems groupListItems;

    /**
     * Fixed in onCreate from the group name; the capture step writes to it and the share step
     * reads from it.
     */
    private String qrScreenShotFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_qr_code);

        try {
            context = this;

            imgQrCode = findViewById(R.id.imgQRCode);
            btnShareQRCode = findViewById(R.id.btnShareQRCode);
            txtGroupName = findViewById(R.id.txtGroupName);

            btnShareQRCode.setOnClickListener(this);

            try {
                Type groupListItemType = new TypeToken<GroupListItems>() {
                }.getType();
                // Gson needs the TypeToken's Type to build a GroupListItems from the extra's JSON
                // string.
                groupListItems = GsonUtils.getInstance().fromJson(getIntent().getStringExtra("groupListItems"), groupListItemType);
            } catch (Exception e) {
                e.printStackTrace();
                // finish() only schedules closing; the lines below still run, and anything they
                // throw is caught by the outer catch.
                finish();
            }

            Picasso.get().load(groupListItems.getQrCodeURL()).into(imgQrCode);

            // For example, a group named Hikers shows as: Join "Hikers".
            txtGroupName.setText("Join \"" + groupListItems.getGroupName() + "\"");

            // Slashes and backslashes become underscores, so the name can't add path segments:
            // "A/B" gives "<internal dir>/A_BScreenShot_normal.jpg", and a null name gives
            // "nullScreenShot_normal.jpg".
            qrScreenShotFilePath = CommonUtils.getInternalStorageDirectory()
                    + "/"
                    + String.valueOf(groupListItems.getGroupName()).replace('/', '_').replace('\\', '_')
                    + "ScreenShot_normal.jpg";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // A null or empty screenshot URL means nothing has been uploaded yet, so the full capture,
        // upload, backend and share chain runs.
        if (TextUtils.isEmpty(groupListItems.getScreenShotqrCodeURL())) {
            takeScreenShot(true);
        } else {
            shareScreenShot();
        }
    }


    /**
     * true continues to upload after capture; false is used by shareScreenShot when the local file
     * is missing and goes straight back to sharing.
     */
    private void takeScreenShot(boolean isOnlyTakeScreenShot) {
        // The button is hidden during capture and made visible again on both the success and
        // exception paths below.
        btnShareQRCode.setVisibility(View.GONE);
        progressDialog = CustomProgressDialog.showCustomProgressDialog(context, "Preparing...");

        imageFile = new File(qrScreenShotFilePath);

        try {
            View root = ((Activity) context).findViewById(R.id.rootViewLayout);
            // The drawing cache gives the root's rendered pixels; createBitmap copies them because
            // disabling the cache at the next step releases it.
            root.setDrawingCacheEnabled(true);

            Bitmap bitmap = Bitmap.createBitmap(root.getDrawingCache());

            root.setDrawingCacheEnabled(false);

            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);

            try {
                // Quality 100 is the highest JPEG setting; the finally closes the stream even if
                // compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

            // Registers the new file with the media scanner so other apps can find it.
            MediaScannerUtils.scannner(context, new String[]{imageFile.toString()});

            // The pixels are already on disk, so the bitmap's memory is freed before continuing.
            if (bitmap != null)
                bitmap.recycle();
            bitmap = null;

            Logger.showLog("ScreenShot_Bitmap_Logger", "bitmap is " + (bitmap == null ? "Cleared." : "Not Cleared."));

            btnShareQRCode.setVisibility(View.VISIBLE);

            // On the upload path the dialog stays open; the upload and backend callbacks close it.
            if (isOnlyTakeScreenShot) {
                uploadQrCodeToServer();
            } else {
                progressDialog.dismiss();

                shareScreenShot();
            }

        } catch (Exception e) {
            e.printStackTrace();
            btnShareQRCode.setVisibility(View.VISIBLE);
            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
        }
    }

    // uploads the QR code screenshot to AWS
    private void uploadQrCodeToServer() {
        try {
            ObjectMetadata myObjectMetadata = new ObjectMetadata();
            // Builds the content type from the enum constant's name followed by "/jpg".
            myObjectMetadata.setContentType(Constants.FILE_TYPE.image.name() + "/jpg");
            // For example, group id 42 and the file "HikersScreenShot_normal.jpg" give the key
            // "42_HikersScreenShot_normal.jpg".
            String fileName = groupListItems.getGroupId() + "_" + imageFile.getName();

            // The upload is public-read under chat/image/ and is keyed by the group id and the
            // local file name, so groups with the same name upload to different keys.
            TransferObserver uploadTransferObserver = AWSUtils.getTransferUtilities(context)
                    .upload("airitdata", "chat/image/" + fileName, imageFile, myObjectMetadata, CannedAccessControlList.PublicRead);

            // Holds the folder and name so the completion callback can build the public URL; it is
            // final so the anonymous listener can capture it.
            final AWSFileMapper fileMapper = new AWSFileMapper();
            fileMapper.setFileName(fileName);
            fileMapper.setAwsFolderName("chat/image/");

            uploadTransferObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED moves the chain forward; the other listed states are just
                    // logged.
                    if (state.equals(TransferState.IN_PROGRESS)) {
                        Log.i("onStateChanged", state.name());
                    } else if (state.equals(TransferState.PAUSED)) {
                        Log.i("onStateChanged", state.name());
                    } else if (state.equals(TransferState.WAITING_FOR_NETWORK)) {
                        Log.i("onStateChanged", state.name());
                    } else if (state.equals(TransferState.COMPLETED)) {
                        // send url to backend
                        updateQrCodeUrlToBackend(fileMapper);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    // An upload error ends the chain with the dialog hidden and nothing shared.
                    CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                }
            });
        } catch (Exception e) {
            Log.i("onStateChanged", e.getLocalizedMessage());
            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
        }
    }

    private void updateQrCodeUrlToBackend(AWSFileMapper fileMapper) {
        // The URL is the storage base, then the folder, then the file name, for example
        // ".../chat/image/42_HikersScreenShot_normal.jpg".
        String screenShotURL = "https://storage.example/"
                + fileMapper.getAwsFolderName() + fileMapper.getFileName();

        // Stored in memory before the backend call, so later taps in this activity go straight to
        // sharing even if the post fails.
        groupListItems.setScreenShotqrCodeURL(screenShotURL);

        // With no connection, the dialog is hidden and the URL is neither posted nor shared.
        if (CommonUtils.isConnectionAvailable(context)) {
            try {
                JSONObject finalJSON = new JSONObject();
                finalJSON.put("groupID", groupListItems.getGroupId());
                finalJSON.put("qrCodeURL", groupListItems.getQrCodeURL());
                finalJSON.put("screenShotqrCodeURL", groupListItems.getScreenShotqrCodeURL());

                // The JSON is encrypted and then wrapped as a key-value pair for the POST body.
                String encryptedJSON = Encryption.encrypt(finalJSON.toString());

                WebServices.callPostAPI(context, Constants.UPLOAD_QR_CODE_IMAGE, Encryption.getDataInKeyValuPair(encryptedJSON), false,
                        new WebServiceResponseListener() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                Log.i("onNetworkError", response.toString());

                                CustomProgressDialog.hideCustomProgressDialog(progressDialog);

                                // Only a successful backend response leads to sharing on the
                                // upload path.
                                shareScreenShot();
                            }

                            @Override
                            public void onFailResponseError(JSONObject response) {
                                CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            }

                            @Override
                            public void onVolleyError(VolleyError error) {
                                CustomProgressDialog.hideCustomProgressDialog(progressDialog);
                            }

                            @Override
                            public void onNetworkError(String error) {
                                // The dialog is dismissed directly here, while the other failure
                                // callbacks go through hideCustomProgressDialog.
                                progressDialog.dismiss();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                CustomProgressDialog.hideCustomProgressDialog(progressDialog);
            }
        } else {
            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
        }
    }

    private void shareScreenShot() {
        try {

            // Wraps the screenshot URL as a one-item chat list with an empty caption, serialized
            // under "chats_array_json" for receivers that read that extra.
            ChatImage chatImage = new ChatImage();
            chatImage.setImageUrl(groupListItems.getScreenShotqrCodeURL());
            chatImage.setImageText("");

            ChatData chatData = new ChatData();
            chatData.setChatImage(chatImage);

            ChatListItems chatListItems = new ChatListItems();
            chatListItems.setChatData(chatData);

            List<ChatListItems> chatListItemsList = new ArrayList<>();
            chatListItemsList.add(chatListItems);

            Type chatType = new TypeToken<List<ChatListItems>>() {
            }.getType();
            String chatToShareGson = GsonUtils.getInstance().toJson(chatListItemsList, chatType);

            File file = new File(qrScreenShotFilePath);
            // If the local file is missing, takeScreenShot(false) rewrites it and then calls this
            // method again, so sharing continues once the file exists.
            if (file.exists()) {
                Uri uri = CommonUtils.getUriFromPath(context, file);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra("share", "shareimg");
                shareIntent.putExtra("chats_array_json", chatToShareGson);
                shareIntent.setType("image/*");
                // Grants the receiving app read access to the content URI for the attached image.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } else {
                takeScreenShot(false);
            }

        } catch (Exception e) {
            // Any failure while building or starting the share intent is only printed, and nothing
            // is shared.
            e.printStackTrace();
        }
    }
}
