package com.app.selmeren.activities;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import com.app.selmeren.R;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.CaptionImages;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatEvent;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.ChatLocation;
import com.app.selmeren.model.PlacesNearBy;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.Logger;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.app.selmeren.utils.MediaScannerUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity collects attachments from picker activities, copies them into internal storage,
 * uploads them, and adds a pending chat row for each one. It also handles the results of account
 * and authorization requests and of group screens.
 */
public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, UploadFileToAWS.Listener, MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {
    /**
     * Each request code must be unique, because onActivityResult routes results only by code. All
     * codes stay below 65536, the limit FragmentActivity puts on request codes.
     */
    private static int REQUEST_ACCOUNT_PICKER = 1021;
    private static int REQUEST_AUTHORIZATION = 1022;
    private static int CAMERA_PICKER_REQUEST_CODE = 1001;
    private static int GALLERY_PICKER_REQUEST_CODE = 1002;
    private static int GIF_PICKER_REQUEST_CODE = 1003;
    private static int PDF_PICKER_REQUEST_CODE = 1004;
    private static int AUDIO_PICKER_REQUEST_CODE = 1005;
    private static int ADD_CAPTION_REQUEST_CODE = 1006;
    private static int VIDEO_SDCARD_PICKER_REQUEST_CODE = 1007;
    private static int PLACE_PICKER_REQUEST_CODE = 1008;
    private static int ADD_EVENT_REQUEST_CODE = 1009;
    private static int ADD_CONTACT_REQUEST_CODE = 1010;
    private static int ADD_POLL_REQUEST_CODE = 1011;
    private static int ADD_SCEDULE_REQUEST_CODE = 3001;
    private static int RC_ENABLE_GPS = 1012;
    private static int RC_OPEN_GROUOP_DETAILS = 1013;
    private static int DRAW_PICKER_REQUEST_CODE = 10041;
    private static int ADD_FORMS_REQUEST_CODE = 1015;
    private static int COLLAGE_PICTURE_REQUEST_CODE = 2018;
    private static int ADD_CAPTION_REQUEST_CODE_FOR_MULTIPLE_IMAGES = 2019;
    private static int CAMERA_VIDEO_CAPTURE = 2017;
    private Context context;
    private LinearLayout bottomReplyView;
    private TextView toolbarTitle;

    //cardview for reply layout
    private CardView cardBottomReplyView;

    GoogleAccountCredential mCredential;

    public boolean isFromBroadcastGroup = false;
    public boolean multipleImageProcessing = false;
    public long scheduleTimeChat = 0;

    File appFolder;
    private File appTempFolder;

    public String chatToIds,fileNameWithoutExtension = null;
    public int uploadFilesCount = 0;


    public String camVideoFilePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This call is kept first so that fragments hosted here also receive their results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_PICKER_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        List<String> result = data.getStringArrayListExtra("myResult");
                        ArrayList<CaptionImages> capTionsImageList = new ArrayList<>();
                        // A missing "myResult" list makes result null. The NullPointerException is
                        // caught below and reported through setErrorMessage.
                        for (int i = 0; i < result.size(); i++) {
                            capTionsImageList.add(i, new CaptionImages(result.get(i), ""));
                        }
                        // The list goes out as JSON under "ImagesForCaption" and comes back under
                        // the different key "capTionImageList".
                        String jsonString = new Gson().toJson(capTionsImageList);
                        Intent intent1 = new Intent(context, AddCaptionToMultipleImagesActivity.class);
                        intent1.putExtra("ImagesForCaption", jsonString);
                        startActivityForResult(intent1, ADD_CAPTION_REQUEST_CODE_FOR_MULTIPLE_IMAGES);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == ADD_CAPTION_REQUEST_CODE_FOR_MULTIPLE_IMAGES) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        String jsonStringCapList = data.getExtras().getString("capTionImageList");
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds CaptionImages objects instead of maps.
                        Type type = new TypeToken<ArrayList<CaptionImages>>() {
                        }.getType();
                        ArrayList<CaptionImages> capTionsImageList = new Gson().fromJson(jsonStringCapList, type);
                        ArrayList<File> uploadFiles = new ArrayList<>();
                        String MSG_TYPE = Constants.FILE_TYPE.image.name();
                        String uploadFolderType = "chat/image/";
                        multipleImageProcessing = true;
                        cardBottomReplyView.setVisibility(View.GONE);
                        bottomReplyView.setVisibility(View.GONE);
                        // The copying runs on a background thread so the UI stays responsive while
                        // several images are copied. The reply views stay hidden and
                        // multipleImageProcessing stays true until onPostExecute restores them on
                        // the UI thread.
                        new AsyncTask<Void, Void, List<String>>() {
                            @Override
                            protected List<String> doInBackground(Void... voids) {
                                // Copies every picked image and collects the files to upload
                                List<String> names = new ArrayList<>();
                                try {
                                    for (CaptionImages captionImage : capTionsImageList) {
                                        appFolder = createImageFileInInternalStorage(CommonUtils.getFileName(null) + ".jpg", CommonUtils.getFileName(null) + "_temp" + ".jpg");
                                        CommonUtils.copyImageFile(captionImage.getImagePath(), appFolder.getPath());
                                        List<File> multipleFiles = CommonUtils.createMultipleCopiesOfFile(appFolder, new String[]{"_pre_download"}, 70, 35);
                                        uploadFiles.addAll(multipleFiles);
                                        // Only the first file of each set becomes the message file
                                        // name. An exception stops the whole loop rather than
                                        // skipping one image, so names[i] always belongs to
                                        // capTionsImageList[i] for the images that finished.
                                        names.add(multipleFiles.get(0).getName());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.setErrorMessage(String.valueOf(e));
                                }
                                return names;
                            }

                            @Override
                            protected void onPostExecute(List<String> names) {
                                multipleImageProcessing = false;
                                cardBottomReplyView.setVisibility(View.VISIBLE);
                                bottomReplyView.setVisibility(View.VISIBLE);
                                // If nothing was copied, no upload starts and no chat rows are
                                // added. The reply views have already been restored above.
                                if (uploadFiles.isEmpty()) {
                                    return;
                                }
                                // This is set before any upload starts and counts every file from
                                // every image. For example, if each copy call returns two files,
                                // three images give a count of 6, not 3.
                                uploadFilesCount = uploadFiles.size();
                                uploadFilesOnAWS(uploadFiles, MSG_TYPE, uploadFolderType);
                                for (int i = 0; i < names.size(); i++) {
                                    handleChatObjectUpdateUI(uploadFolderType, names.get(i), capTionsImageList.get(i).getCaption());
                                }
                            }
                        }.execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }

            }
        } else if (requestCode == COLLAGE_PICTURE_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String selectedImage = data.getStringExtra("myCollage");
                        try {
                            // The inner catch handles only NullPointerException, and only with a
                            // stack trace. Any other exception reaches the outer catch and is
                            // reported.
                            appFolder = createImageFileInInternalStorage(CommonUtils.getFileName(null) + "_normal" + ".jpg", CommonUtils.getFileName(null) + "_temp" + ".jpg");
                            CommonUtils.copyImageFile(selectedImage, appFolder.getPath());
                            List<File> multipleFiles = CommonUtils.createMultipleCopiesOfFile(appFolder, new String[]{"_pre_download"}, 70, 35);
                            uploadFilesCount = multipleFiles.size();
                            uploadFilesOnAWS(multipleFiles, Constants.FILE_TYPE.image.name(), "chat/image/");
                            // The first file of the set names the chat message, and every file in
                            // the set is uploaded under "chat/image/".
                            handleChatObjectUpdateUI("chat/image/", multipleFiles.get(0).getName(), null);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == DRAW_PICKER_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String selectedImage = data.getStringExtra("myDrawImg");
                        try {
                            appFolder = createImageFileInInternalStorage(CommonUtils.getFileName(null) + "_normal" + ".jpg", CommonUtils.getFileName(null) + "_temp" + ".jpg");
                            CommonUtils.copyImageFile(selectedImage, appFolder.getPath());
                            List<File> multipleFiles = CommonUtils.createMultipleCopiesOfFile(appFolder, new String[]{"_pre_download"}, 70, 35);
                            uploadFilesCount = multipleFiles.size();
                            uploadFilesOnAWS(multipleFiles, Constants.FILE_TYPE.image.name(), "chat/image/");
                            handleChatObjectUpdateUI("chat/image/", multipleFiles.get(0).getName(), null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == ADD_SCEDULE_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        // A missing or non-numeric value throws, and scheduleTimeChat keeps its
                        // previous value. Its default is 0.
                        scheduleTimeChat = Long.parseLong(data.getStringExtra("scheduleTime"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == CAMERA_PICKER_REQUEST_CODE) {
            // There is no null check on data here. The camera writes to appTempFolder, whose path
            // is passed on to the caption screen.
            if (resultCode == RESULT_OK) {
                try {
                    Intent intent1 = new Intent(context, AddCaptionActivity.class);
                    intent1.putExtra(Constants.CHAT_IMAGE, appTempFolder.getPath());
                    startActivityForResult(intent1, ADD_CAPTION_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(String.valueOf(e));
                }
            }
        } else if (requestCode == ADD_CAPTION_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String filePath = data.getStringExtra(Constants.CHAT_IMAGE);
                        String caption = data.getStringExtra(Constants.CHAT_TEXT);
                        // This relies on appFolder already pointing at the destination file set up
                        // before the camera was launched. The captioned image is copied over that
                        // file before the extra copies are made.
                        CommonUtils.copyImageFile(filePath, appFolder.getPath());
                        List<File> multipleFiles = CommonUtils.createMultipleCopiesOfFile(appFolder, new String[]{"_pre_download"}, 70, 35);
                        uploadFilesCount = multipleFiles.size();
                        uploadFilesOnAWS(multipleFiles, Constants.FILE_TYPE.image.name(), "chat/image/");
                        handleChatObjectUpdateUI("chat/image/", multipleFiles.get(0).getName(), caption);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == GIF_PICKER_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String filePath = data.getStringExtra(Constants.PICKED_FILE_PATH);
                        File gifFile = new File(filePath);
                        String internalFileNamewithoutExt = null;
                        try {
                            // If the name has no extension, or the last "." comes before the last
                            // "/", substring throws. The name then stays null and is passed to
                            // getFileName as null, as the image paths do.
                            internalFileNamewithoutExt = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The copy always gets ".gif" as its extension, whatever the source file's
                        // extension was.
                        String internalFileNamewithExt = CommonUtils.getFileName(internalFileNamewithoutExt) + ".gif";
                        String newFilePath = CommonUtils.getInternalStorageDirectory() + "/" + internalFileNamewithExt;
                        File file = new File(newFilePath);
                        CommonUtils.copyFile(gifFile, file);
                        List<File> multipleFiles = new ArrayList<>();
                        multipleFiles.add(file);
                        uploadFilesOnAWS(multipleFiles, Constants.FILE_TYPE.gif.name(), "chat/gif/");
                        handleChatObjectUpdateUI("chat/gif/", multipleFiles.get(0).getName(), filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == PDF_PICKER_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String filePath = data.getStringExtra(Constants.PICKED_FILE_PATH);
                        File pdfFile = new File(filePath);
                        // The size check runs before anything is copied. An oversized file only
                        // shows the error dialog and is never uploaded.
                        if (CommonUtils.isAttachFileSizeValid(pdfFile)) {
                            try {
                                fileNameWithoutExtension = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If the path has no ".", lastIndexOf returns -1 and substring(-1)
                            // throws. The outer catch then drops the pick with only a stack trace
                            // and no error message.
                            String ext = filePath.substring(filePath.lastIndexOf("."));
                            fileNameWithoutExtension = filePath.substring(filePath.lastIndexOf("/") + 1);
                            String internalFileNamewithExt = CommonUtils.getFileName(fileNameWithoutExtension) + ext;
                            String newFilePath = CommonUtils.getInternalStorageDirectory() + "/" + internalFileNamewithExt;
                            File file = new File(newFilePath);
                            CommonUtils.copyFile(pdfFile, file);
                            List<File> multipleFiles = new ArrayList<>();
                            multipleFiles.add(file);
                            uploadFilesOnAWS(multipleFiles, Constants.FILE_TYPE.pdf.name(), "chat/doc/");
                            handleChatObjectUpdateUI("chat/doc/", multipleFiles.get(0).getName(), filePath);
                        } else {
                            CommonUtils.showErrorAlertDialog(context, getString(R.string.video_size_should_not_be_more_twentyfive_mb));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == AUDIO_PICKER_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String filePath = data.getStringExtra(Constants.PICKED_FILE_PATH);
                        File audioFile = new File(filePath);
                        if (CommonUtils.isAttachFileSizeValid(audioFile)) {
                            String internalFileNamewithoutExt = null;
                            try {
                                internalFileNamewithoutExt = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String ext = filePath.substring(filePath.lastIndexOf("."));
                            String internalFileNamewithExt = CommonUtils.getFileName(internalFileNamewithoutExt) + ext;
                            String newFilePath = CommonUtils.getInternalStorageDirectory() + "/" + internalFileNamewithExt;
                            File file = new File(newFilePath);
                            CommonUtils.copyFile(audioFile, file);
                            List<File> multipleFiles = new ArrayList<>();
                            multipleFiles.add(file);
                            uploadFilesOnAWS(multipleFiles, Constants.FILE_TYPE.audio.name(), "chat/audio/");
                            handleChatObjectUpdateUI("chat/audio/", multipleFiles.get(0).getName(), filePath);
                        } else {
                            CommonUtils.showErrorAlertDialog(context, getString(R.string.video_size_should_not_be_more_twentyfive_mb));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == VIDEO_SDCARD_PICKER_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String filePath = data.getStringExtra(Constants.PICKED_FILE_PATH);
                        File videoFile = new File(filePath);
                        if (CommonUtils.isAttachFileSizeValid(videoFile)) {
                            String internalFileNamewithoutExt = null;
                            try {
                                internalFileNamewithoutExt = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String ext = filePath.substring(filePath.lastIndexOf("."));
                            String internalFileNamewithExt = CommonUtils.getFileName(internalFileNamewithoutExt) + ext;
                            String newFilePath = CommonUtils.getInternalStorageDirectory() + "/" + internalFileNamewithExt;
                            File file = new File(newFilePath);
                            CommonUtils.copyFile(videoFile, file);
                            // The second argument is "false" here and "true" for camera captures.
                            // It is the only difference between the two paths into
                            // VideoCompressor.
                            String[] taskArgs = new String[]{newFilePath, "false"};
                            // THREAD_POOL_EXECUTOR runs the task in parallel. Otherwise it would
                            // wait behind other AsyncTasks on the default serial executor.
                            new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskArgs);
                        } else {
                            CommonUtils.showErrorAlertDialog(context, getString(R.string.video_size_should_not_be_more_twentyfive_mb));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == CAMERA_VIDEO_CAPTURE) {
            if (resultCode == RESULT_OK) {
                try {
                    File videoFile;
                    Uri uri;
                    // Camera apps may return no Intent, or an Intent without a Uri. Both cases
                    // fall back to the path stored in camVideoFilePath.
                    if (data == null) {
                        videoFile = new File(camVideoFilePath);
                        uri = Uri.fromFile(videoFile);
                    } else if (data.getData() != null) {
                        uri = data.getData();
                    } else {
                        videoFile = new File(camVideoFilePath);
                        uri = Uri.fromFile(videoFile);
                    }
                    // Only the Uri's last path segment is kept. It is resolved under the public
                    // Downloads directory, so the captured file must exist there under that name.
                    String filePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + uri.getLastPathSegment();
                    File videoFileNew = new File(filePath);
                    MediaScannerUtils.scannner(context, new String[]{videoFileNew.toString()});
                    String internalFileNamewithoutExt = null;
                    try {
                        internalFileNamewithoutExt = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String ext = filePath.substring(filePath.lastIndexOf("."));
                    String internalFileNamewithExt = CommonUtils.getFileName(internalFileNamewithoutExt) + ext;
                    String newFilePath = CommonUtils.getInternalStorageDirectory() + "/" + internalFileNamewithExt;
                    File file = new File(newFilePath);
                    CommonUtils.copyFile(videoFileNew, file);
                    String[] taskArgs = new String[]{newFilePath, "true"};
                    new VideoCompressor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskArgs);
                    // The Downloads file is deleted only after it has been copied to internal
                    // storage, and the compressor is handed the internal copy. The outcome is only
                    // logged.
                    if (videoFileNew.exists()) {
                        Logger.showLog("Delete Source", "file " + (videoFileNew.delete() ? "" : "not ") + "Deleted :" + filePath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(String.valueOf(e));
                }
            }
        } else if (requestCode == PLACE_PICKER_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        String selectedPlace = data.getExtras().getString("place_object");
                        Type type = new TypeToken<PlacesNearBy>() {
                        }.getType();
                        PlacesNearBy place = new Gson().fromJson(selectedPlace, type);
                        // This builds "lat,lng", for example "12.5,77.25". The same string fills
                        // both placeholders of the static map URL format.
                        String mapImageLocationUrl = place.getLatLng().latitude + "," + place.getLatLng().longitude;
                        String imageUrl = String.format(context.getString(R.string.google_static_map_api_url), mapImageLocationUrl, mapImageLocationUrl);
                        String placeName = "", placeAddress = "";
                        if (place.getPlaceAddress() != null) {
                            placeAddress = place.getPlaceAddress();
                        }
                        if (place.getPlaceName() != null) {
                            placeName = place.getPlaceName();
                        }
                        // The place name comes first, then the address on a new line. For example,
                        // name "Cafe" and address "Main St" give "Cafe\nMain St". With no name,
                        // the text starts with "\n". With neither, it is empty.
                        String locationString = "";

                        if (!TextUtils.isEmpty(placeName)) {
                            locationString += placeName;
                        }
                        if (!TextUtils.isEmpty(placeAddress)) {
                            locationString += "\n" + placeAddress;
                        }
                        ChatData chatData = new ChatData();
                        ChatLocation chatLocation = new ChatLocation();
                        chatLocation.setLocationText(locationString);
                        chatLocation.setLocationImageUrl(imageUrl);
                        chatData.setChatLocation(chatLocation);
                        String chatDataString = ChatData.toJson(chatData);
                        // Broadcast groups use their own object type, storage and send service.
                        // Every message is created as CHAT_PENDING and stored before it is sent,
                        // so it appears in the list at once.
                        if (isFromBroadcastGroup) {
                            BroadcastCreateGroup chatObject = createBroadcastChatObject(chatDataString, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                            storeBroadcastChatInDatabaseAndUpdateRecyclerView(chatObject);
                            sendChatBroadcastService(chatObject);
                        } else {
                            ChatListItems chatObject = createChatObject(chatDataString, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                            storeChatInDatabaseAndUpdateRecyclerView(chatObject);
                            sendChatService(chatObject);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == ADD_EVENT_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        ChatEvent chatEvent = (ChatEvent) data.getSerializableExtra("event_object");
                        if (chatEvent != null) {
                            ChatData chatData = new ChatData();
                            chatData.setChatEvent(chatEvent);
                            String chatDataString = ChatData.toJson(chatData);
                            // Events always take the normal chat path, even when
                            // isFromBroadcastGroup is true.
                            ChatListItems chatObject = createChatObject(chatDataString, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                            storeChatInDatabaseAndUpdateRecyclerView(chatObject);
                            sendChatService(chatObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == ADD_CONTACT_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    // The contact is read only after the user confirms. The returned Intent is
                    // captured by the listener and read when the button is pressed.
                    AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.message_contact), context.getString(R.string.send), context.getString(R.string.cancel), new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialogInterface) {
                            try {
                                readPickedContact(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.setErrorMessage(String.valueOf(e));
                            }
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialogInterface) {

                        }
                    });
                }
            }
        } else if (requestCode == ADD_POLL_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        readPollData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == ADD_FORMS_REQUEST_CODE) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    try {
                        readFormData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(String.valueOf(e));
                    }
                }
            }
        } else if (requestCode == REQUEST_ACCOUNT_PICKER) {
            if (resultCode == RESULT_OK && data != null &&
                    data.getExtras() != null) {
                try {
                    String accountName = data.getStringExtra(
                            AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The account name is saved in this activity's private preferences under
                        // "accountName". The credential is updated before the API call is retried,
                        // so the retry uses the chosen account.
                        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.apply();
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(String.valueOf(e));
                }

            }
        } else if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                try {
                    getResultsFromApi();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(String.valueOf(e));
                }
            }
        } else if (requestCode == RC_ENABLE_GPS) {
            // resultCode is ignored here. The place picker opens whether or not the user enabled
            // GPS.
            try {
                startPlacePicker();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(String.valueOf(e));
            }
        } else if (requestCode == RC_OPEN_GROUOP_DETAILS) {
            if (resultCode == RESULT_OK && data != null) {
                // The chat screen closes when the group details screen reports that the group was
                // left or deleted.
                if (data.getAction().equals(Constants.GROUP_UNSUBSCRIBED) || data.getAction().equals(Constants.GROUP_DELETED)) {
                    finish();
                }
            }

        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                try {
                    String groupName = data.getStringExtra("groupName");
                    toolbarTitle.setText(groupName);
                    chatToIds  = data.getStringExtra("toUserIDs");
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(String.valueOf(e));
                }
            }
        } else if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                try {
                    // A deleted group closes the chat. Otherwise the title and recipient ids are
                    // replaced with the values that were returned.
                    boolean isDeleted =  data.getBooleanExtra("deletedGroup",false);
                    if (isDeleted){
                        finish();
                    }else {
                        String groupName = data.getStringExtra("groupName");
                        toolbarTitle.setText(groupName);
                        chatToIds  = data.getStringExtra("toUserIDs");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(String.valueOf(e));
                }
            }
        }

    }
}
