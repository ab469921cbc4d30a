/*
 * Lets the user pick recipients from local groups and contacts and send them content shared from
 * another app, chats forwarded from inside the app, or a new broadcast list. onCreate reads the
 * signed-in user and the intent, then loads contacts from the database or through a
 * permission-gated contact sync. gettingContactsList filters out blocked users, builds listItems
 * (groups first, then users) and turns the intent payload into chatListItemsList and, for media,
 * filesToUpload. updateSendList and selectAllSelection keep chatSendList in step with row
 * selections. Sending goes two ways: media is uploaded and stored as pending chats that
 * onUploadComplete hands to ChatSendJobService, while text and forwarded chats are posted to the
 * forward API and the returned chats are stored. Local CHAT_SENT and CHAT_SENT_FAILED broadcasts
 * close the screen or report the error.
 */
package com.app.selmeren.activities;

import selmeren.models.User;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.adapter.ExternalShareAdapter;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.ChatSendJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatAudio;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatDocument;
import com.app.selmeren.model.ChatGIF;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.ChatVideo;
import com.app.selmeren.model.ChatYTVideo;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaScannerUtils;
import com.app.selmeren.utils.fetchContactsAndDisplay;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the upload listener, the send button's click handler and the search box's query
 * listener, so all three kinds of event come back to this one instance.
 */
public class ExternalShareActivity extends AppCompatActivity
        implements UploadFileToAWS.Listener, View.OnClickListener,
        SearchView.OnQueryTextListener {

    //region Variables
    protected static final String TAG = "ExternalShareActivity";
    /**
     * Static, so it is shared by every instance in the process and is never reset. It is
     * incremented before each broadcast group is created, so broadcast ids run 2, 3, 4 and so on
     * for as long as the process lives.
     */
    public static long count = 1;
    /**
     * While true, the positions passed to updateSendList are read from filteredList rather than
     * listItems. Clearing the search text resets it, and so does select-all.
     */
    boolean issearch = false;
    // Contacts permission request code
    private static final int PERMISSION_READ_CONTACTS_REQUEST_CODE = 10011;
    String selectedPeopleStr=null;
    public String type;
    /**
     * Holds the intent action, which can be replaced by Constants.CHAT_FORWARD in onCreate. It
     * selects the branch taken in gettingContactsList, getAllGroupAndUserDetails,
     * sendChatToSelectedUsers and the select-all and filter adapter counts.
     */
    public String action;
    /**
     * Raw EXTRA_SUBJECT and EXTRA_STREAM values. Only the subject is read later, to single out
     * shared mp4 videos whose subject mentions GIF.
     */
    Object bundle_subject, bundle_stream;
    private Toolbar toolbar;
    MenuItem menuSelectAll;
    private Context context;
    Intent intent;
    int searchcounnt;
    private Tracker mTracker;
    /**
     * Read from the "first_time" preference. When it is false, the contacts already in the
     * database are used directly; when it is true, contacts are synced first, which may require
     * the READ_CONTACTS permission.
     */
    private boolean isFirstTime;
    private LinearLayout layoutChatPreview;
    private File appFolder;
    private String myUserName;
    private long myUserId;
    private RecyclerView recyclerViewMembers;
    private FloatingActionButton btnSendChat;
    /**
     * Chats waiting to be sent. It holds one built item for shared text or media, or the
     * deserialized list for forwarded chats. startFileUpload reads only its first item.
     */
    private List<ChatListItems> chatListItemsList;
    /**
     * Rows shown when not searching, with groups first and users after. The adapter also receives
     * a group count, so this order has to stay as it is.
     */
    private List<Object> listItems = new ArrayList<>();
    private List<Object> filteredList;
    /**
     * Selected recipients, a mix of UserLocal and GroupListItems. updateSendList keeps out
     * duplicates, and both send paths iterate over it.
     */
    private List<Object> chatSendList = new ArrayList<>();
    private List<User> usersArrayList;
    private DatabaseHandler databaseHandler;
    private List<UserLocal> userList = new ArrayList<>();
    /**
     * Files for the media send path. A non-empty list makes the send button upload instead of
     * calling the forward API. It holds one copied file, or the list of copies made from a png or
     * jpeg.
     */
    private List<File> filesToUpload = new ArrayList<>();
    private List<GroupListItems> groupList = new ArrayList<>();
    private SharedPreferences userPreferences;
    private ImageView imgSharedPic;
    private EditText edtTxtShareText;
    private ExternalShareAdapter adapter;
    private ProgressDialog progressDialog;
    private TextView txtSelectedUserName;
    TextView txtEmptyView;
    SearchView searchView;
    /**
     * The number of one-to-one groups (those with negative ids) listed in broadcast mode. It is
     * passed as the adapter's count argument in that mode.
     */
    public int p2pSize;

    /**
     * The current select-all state. The menu handler requests its opposite on each tap.
     */
    private boolean isSelectAll = false;
    //endregion

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below. Every setup step is wrapped
        // in one try, so any exception stops the remaining setup and is only logged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_share);
        try {
            context = ExternalShareActivity.this;
            mTracker = CommonUtils.obtainTrackerObject(context);
            userPreferences = getSharedPreferences("user_details", 0);
            databaseHandler = DatabaseHandler.getInstance(context);
            // -1 is the value for no signed-in user. In that case the activity shows a toast and
            // finishes before it reads the intent.
            myUserId = userPreferences.getLong("pref_user_id", -1);
            myUserName = userPreferences.getString("pref_user_name", "");
            isFirstTime = userPreferences.getBoolean("first_time", false);
            // Contacts are read from the database right away. When no sync is needed they are
            // passed straight to gettingContactsList.
            userList = databaseHandler.getAllContacts(true);
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setTitle(getString(R.string.send_to));
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            recyclerViewMembers = (RecyclerView) findViewById(R.id.recyclerViewMembers);
            recyclerViewMembers.setLayoutManager(new LinearLayoutManager(ExternalShareActivity.this));
            imgSharedPic = (ImageView) findViewById(R.id.imgSharedPic);
            layoutChatPreview = (LinearLayout) findViewById(R.id.layoutChatPreview);
            edtTxtShareText = (EditText) findViewById(R.id.edtTxtShareText);
            btnSendChat = (FloatingActionButton) findViewById(R.id.btnSendChat);
            txtSelectedUserName = (TextView) findViewById(R.id.txtSelectedUserName);
            txtEmptyView = (TextView) findViewById(R.id.txtEmptyView);
            btnSendChat.setOnClickListener(this);
            txtEmptyView.setText(getString(R.string.no_contacts_available));

            if (myUserId != -1) {
                intent = getIntent();
                action = intent.getAction();
                try {
                    // When the "share" extra is "shareimg", the screen behaves as a chat forward
                    // whatever action the intent carries. A missing extra throws inside this try,
                    // and the intent's own action stays.
                    String intentString = intent.getStringExtra("share");
                    if (intentString.equalsIgnoreCase("shareimg")) {
                        action = Constants.CHAT_FORWARD;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtils.showToast(context, getString(R.string.no_user_logged_in));
                finish();
                return;
            }
            // The type is read only after the signed-in check, because the early return above
            // skips it when no user is signed in.
            type = intent.getType();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                bundle_subject = extras.get(Intent.EXTRA_SUBJECT);
                bundle_stream = extras.get(Intent.EXTRA_STREAM);
            }
            // Not a first run: the database contacts are used as they are. A first run syncs
            // contacts, and on Android 6.0 and above the READ_CONTACTS permission is asked for
            // first if it is not yet granted.
            if (!isFirstTime) {
                gettingContactsList(userList);
            } else {
                /**
                 * Runtime permissions required for Android 6.0 and Above.
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // This request uses the constant 10011. onRequestPermissionsResult only
                        // reacts to the code from R.integer.contacts_read_permission_code, so its
                        // result reaches the sync only when the two values are equal.
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                PERMISSION_READ_CONTACTS_REQUEST_CODE);
                    } else {
                        syncContactsWithServer();
                    }
                } else {
                    syncContactsWithServer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * The context must be an Activity, because the single button casts it and finishes that
     * activity before it dismisses the dialog. The broadcast receiver uses this for failure
     * reasons other than being blocked.
     */
    public static void showErrorAlertDialog(final Context dialogContext, String message) {
        AlertDialogUtils.showAlertDialogWithSingleButton(dialogContext, message, new AlertDialogUtils.SingleListener() {
            @Override
            public void onButtonClick(DialogInterface dialogInterface) {
                ((Activity) dialogContext).finish();
                dialogInterface.dismiss();
            }
        });
    }

    private void syncContactsWithServer() {
        // Runs the contact fetch task. Fetched contacts arrive in afterGettingContacts, and if the
        // task reports that permission is needed, the request is made with the resource code so
        // that onRequestPermissionsResult will handle it.
        fetchContactsAndDisplay task = new fetchContactsAndDisplay(context, new fetchContactsAndDisplay.ContactsFetcherListener_() {
            @Override
            public void getContacts(List<UserLocal> contacts) {
                afterGettingContacts(contacts);
            }

            @Override
            public void permissionRequired() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            getResources().getInteger(R.integer.contacts_read_permission_code));
                }
            }
        });
        task.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission and result are checked. A grant restarts the contact sync,
        // while a denial or any other permission shows the denial dialog. An empty result array,
        // as when the request is cancelled, does nothing.
        if (requestCode == getResources().getInteger(R.integer.contacts_read_permission_code)
                && (permissions.length > 0) && (grantResults.length > 0)) {
            if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                syncContactsWithServer();
            } else {
                CommonUtils.showContactsPermissionDenielDialog(context);
            }
        }
    }

    private void afterGettingContacts(List<UserLocal> result) {
        try {
            // Wraps gettingContactsList so that an exception while building the list is logged
            // instead of escaping from the fetch callback.
            gettingContactsList(result);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void createChatList(String fileExternalSharedPath) {
        ChatData chatData = new ChatData();
        // The file type comes from the path. Only gif, pdf, image, video_sdcard and audio produce
        // a chat part; any other type leaves chatData null and nothing is built.
        int fileType = CommonUtils.getFileType(fileExternalSharedPath);
        if (fileType == Constants.FILE_TYPE.gif.ordinal()) {
            ChatGIF gifObject = new ChatGIF();
            gifObject.setGifUrl(fileExternalSharedPath);
            chatData.setChatGIF(gifObject);
        } else if (fileType == Constants.FILE_TYPE.pdf.ordinal()) {
            ChatDocument pdfObject = new ChatDocument();
            pdfObject.setDocUrl(fileExternalSharedPath);
            chatData.setChatDocument(pdfObject);
        } else if (fileType == Constants.FILE_TYPE.image.ordinal()) {
            ChatImage imageObject = new ChatImage();
            imageObject.setImageUrl(fileExternalSharedPath);
            chatData.setChatImage(imageObject);
        } else if (fileType == Constants.FILE_TYPE.video_sdcard.ordinal()) {
            ChatVideo videoObject = new ChatVideo();
            videoObject.setVideoUrl(fileExternalSharedPath);
            chatData.setChatVideo(videoObject);
        } else if (fileType == Constants.FILE_TYPE.audio.ordinal()) {
            ChatAudio audioObject = new ChatAudio();
            audioObject.setAudioUrl(fileExternalSharedPath);
            chatData.setChatAudio(audioObject);
        } else {
            chatData = null;
        }
        // chatListItemsList is replaced by a single-item list, so only the most recent file is
        // sent. The adapter is rebuilt using the group count.
        if (chatData != null) {
            ChatListItems chatListItem = buildChatObject(chatData);
            chatListItemsList = new ArrayList<>();
            chatListItemsList.add(chatListItem);
            setRecyclerViewAdapter(listItems, groupList.size());
        }
    }

    private void exitAppWithMessage() {
        // Shows the unsupported-file toast and finishes. It is also used for text shares with no
        // text and for paths inside the app's own data directory.
        CommonUtils.showToast(context, getString(R.string.file_type_not_supported));
        finish();
    }

    private void processSelectedFile(Uri contentUriOfExternalShare, String fileType, String fileExternalShareFolderPath) {
        try {
            File fileFromExternalShare = null;
            // A null URI does nothing at all, not even rebuilding the adapter.
            if (contentUriOfExternalShare != null) {
                String fileExternalSharedPath = null;
                if (contentUriOfExternalShare.toString().startsWith("file://")) {
                    fileExternalSharedPath = contentUriOfExternalShare.getPath();
                } else if (contentUriOfExternalShare.toString().startsWith("content://media/")) {
                    fileExternalSharedPath = CommonUtils.getPicturePaths(contentUriOfExternalShare, getContentResolver());
                } else if (contentUriOfExternalShare.toString().startsWith("content://com.mi.android")) {
                    fileExternalSharedPath = CommonUtils.getPicturePaths(contentUriOfExternalShare,
                            getContentResolver());
                } else {
                    // Any other content URI is read fully into memory and written to a new file
                    // whose kind depends on fileType. Only pdf, video, gif and audio are written
                    // here, so fileType has to be one of these for this branch to produce a file.
                    byte[] sharedFileBytes = CommonUtils.readBytes(getContentResolver().openInputStream(contentUriOfExternalShare));
                    if (fileType.equalsIgnoreCase(Constants.FILE_TYPE.pdf.name())) {
                        fileFromExternalShare = CommonUtils.convertBytesToPDFFile(sharedFileBytes);
                    } else if (fileType.equalsIgnoreCase(Constants.FILE_TYPE.video.name())) {
                        fileFromExternalShare = CommonUtils.convertBytesToFile(sharedFileBytes);
                    } else if (fileType.equalsIgnoreCase(Constants.FILE_TYPE.gif.name())) {
                        fileFromExternalShare = CommonUtils.convertBytesToGIFFile(sharedFileBytes);
                    } else if (fileType.equalsIgnoreCase(Constants.FILE_TYPE.audio.name())) {
                        fileFromExternalShare = CommonUtils.convertBytesToAUDIOFile(sharedFileBytes);
                    }
                    fileExternalSharedPath = fileFromExternalShare.getAbsolutePath();
                }

                // Only paths taken from the URI itself are checked, not files this method just
                // wrote. A path inside the app's data directory, such as <dataDir>/files/x.jpg,
                // ends the activity instead of being copied.
                if (fileFromExternalShare == null && fileExternalSharedPath != null
                        && isInAppDataDirectory(fileExternalSharedPath)) {
                    exitAppWithMessage();
                    return;
                }

                // The list is rebuilt before the file is copied. saveDataAndGetMediaFiles rebuilds
                // it again through createChatList when the copy succeeds.
                setRecyclerViewAdapter(listItems, groupList.size());
                if (fileExternalSharedPath != null) {
                    saveDataAndGetMediaFiles(new File(fileExternalSharedPath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private boolean isInAppDataDirectory(String path) {
        try {
            // Both paths are made canonical, so ".." segments and symlinks are resolved before
            // comparing. A path such as /sdcard/../<dataDir>/x is therefore caught as inside the
            // data directory.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonicalPath = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling directory whose name only begins with
            // the data directory's name does not match. For /data/data/app, the path
            // /data/data/app2/f gives false and /data/data/app/f gives true.
            return canonicalPath.equals(dataDir) || canonicalPath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            // If either path cannot be resolved, the path is treated as inside the data directory,
            // so callers reject it.
            return true;
        }
    }

    public void saveDataAndGetMediaFiles(File resultFileProcess) {
        String fileExternalSharedPath = resultFileProcess.getAbsolutePath();
        // Files over the allowed size never reach the copy step. The user sees a dialog whose
        // button closes the activity.
        boolean isFileSizeValid = CommonUtils.isAttachFileSizeValid(resultFileProcess);

        if (isFileSizeValid) {

            //to get the name of the particular file we remove / and get only name and we remove extension and add in end
            String name = null;
            try {
                // Takes the text between the last "/" and the last ".". For
                // "/storage/dl/my.photo.jpg" this gives "my.photo". If it throws, name stays null
                // and is passed to CommonUtils.getFileName as null.
                name = fileExternalSharedPath.substring(fileExternalSharedPath.lastIndexOf("/") + 1, fileExternalSharedPath.lastIndexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The new file keeps the source extension, taken from the last dot: "my.photo.jpg"
            // gives ".jpg". The appFolder field is overwritten with the copy target.
            appFolder = createImageFileInInternalStorage(CommonUtils.getFileName(name) + fileExternalSharedPath.substring(fileExternalSharedPath.lastIndexOf(".")));
            try {
                CommonUtils.copyFile(resultFileProcess, appFolder);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy deletes the empty target and returns. filesToUpload and
                // chatListItemsList keep their earlier contents.
                appFolder.delete();
                return;
            }
            // The chat is built from the copy's path, not the shared source, so later URL and path
            // handling works on the internal-storage file name. filesToUpload then holds exactly
            // this one file.
            createChatList(appFolder.getPath());
            filesToUpload.clear();
            filesToUpload.add(appFolder);
        } else {
            AlertDialogUtils.showAlertDialogWithSingleButton(context,
                    getString(R.string.video_size_should_not_be_more_twentyfive_mb),
                    new AlertDialogUtils.SingleListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
        }
    }

    private File createImageFileInInternalStorage(String fileNameTemp) {
        // The storage directory is created on demand. If the file already exists it is reused, not
        // truncated.
        File mediaStorageDirInternal = new File(CommonUtils.getInternalStorageDirectory());
        if (!mediaStorageDirInternal.exists()) {
            mediaStorageDirInternal.mkdirs();
        }
        try {
            // The field is assigned before createNewFile, so an IOException is only logged and the
            // method still returns the intended path, which may then not exist.
            appFolder = new File(mediaStorageDirInternal, fileNameTemp);
            if (!appFolder.exists()) {
                appFolder.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appFolder;
    }

    private void uploadFilesOnAWS(List<File> fileList, String fileType, String pathName) {
        UploadFileToAWS uploadFileToAWS = new UploadFileToAWS();
        // The context passed in is this activity, which implements UploadFileToAWS.Listener.
        // Completion is handled in onUploadComplete.
        uploadFileToAWS.uploadFilesOnAWS(context, fileList, fileType, pathName);
    }

    @Override
    public void onUploadComplete(Context context, String fileUrl) {
        try {
            // Only .jpg uploads touch local files. For a URL ending ".../abc_normal.jpg", path1 is
            // <internal>/abc_normal.jpg and path2 is <internal>/abc_pre_download.jpg. Both are
            // media-scanned, the abc_temp.jpg sibling is deleted if present, and then the
            // pre-download copy is deleted.
            if (fileUrl.endsWith(".jpg")) {
                String path1, path2;
                path1 = CommonUtils.getInternalStorageDirectory() + "/" + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                if (path1.contains("_normal")) {
                    path2 = path1.replace("_normal", "_pre_download");
                } else {
                    // Without "_normal" in the name there is no pre-download path. File("") does
                    // not exist, so the delete below is skipped.
                    path2 = "";
                }
                MediaScannerUtils.scannner(getApplicationContext(), new String[]{path1, path2});
                if (fileUrl.contains("_normal")) {
                    String fileUrlNormal = fileUrl.replace("_normal", "_temp");
                    String pathTemp = CommonUtils.getInternalStorageDirectory() + "/" + fileUrlNormal.substring(fileUrlNormal.lastIndexOf("/") + 1);
                    File fileTemp = new File(pathTemp);
                    if (fileTemp.exists()) {
                        Log.e("Delete_Source_Of_Temp", "File " + (fileTemp.delete() ? "" : "Not ") + "Deleted :" + pathTemp);
                    }
                }
                File requestPath = new File(path2);
                if (requestPath.exists()) {
                    if (requestPath.delete()) {
                        Log.e("Delete Source", "file Deleted :" + path2);
                    } else {
                        Log.e("Delete Source", "file not Deleted :" + path2);
                    }
                }
            }
            final DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
            // Finds every stored chat whose data contains the uploaded URL, such as the rows saved
            // per recipient by startFileUpload. Each one is set back to idle and pending and
            // handed to the job service, which does the actual send.
            final List<ChatListItems> chatList = dbHandler.getChatsByChatDataContent(fileUrl);
            if (chatList != null && !chatList.isEmpty()) {
                for (ChatListItems chat : chatList) {
                    chat = updateChatMultimediaDownloadStatus(chat, Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
                    chat.setChatStatus(Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                    sendChatService(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Assumes showProgressDialog ran first, because progressDialog is read without a null
        // check.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setRecyclerViewAdapter(List<Object> dataset, int p2p) {
        // A new adapter is created on every call, using the dataset and the count argument (the
        // group count, the number of matching groups, or p2pSize). An empty dataset swaps the list
        // for the empty-state text.
        adapter = new ExternalShareAdapter(context, dataset, p2p);
        recyclerViewMembers.setAdapter(adapter);
        showRecyclerView(dataset.size() > 0);
    }

    private ChatListItems buildChatObject(ChatData chatData) {
        CommonUtils.getUniqueToken();
        ChatListItems chatListItem = new ChatListItems();
        // The token and create time are both the current milliseconds. No chat id or recipient is
        // set, because only this item's ChatData is carried on when sending.
        chatListItem.setChatToken(System.currentTimeMillis());
        chatListItem.setChatFromId(myUserId);
        chatListItem.setChatFromName(myUserName);
        chatListItem.setChatCreateTime(System.currentTimeMillis());
        chatListItem.setChatData(chatData);
        chatListItem.setChatStatus(Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
        chatListItem.setChatUnread(false);
        return chatListItem;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendChat:
                // Pending files take the upload path. Otherwise the built chats are posted through
                // the forward API. In both cases the send button stays hidden until updateSendList
                // or the broadcast check shows it again.
                if (filesToUpload.size() > 0) {
                    AlertDialogUtils.showAlertDialogWithTwoButtons(context,
                            context.getString(R.string.message_image),
                            context.getString(R.string.send),
                            context.getString(R.string.cancel),
                            new AlertDialogUtils.Listener() {
                                @Override
                                public void onPositiveButtonClick(DialogInterface dialog) {
                                    btnSendChat.hide();
                                    startFileUpload(filesToUpload);
                                }

                                @Override
                                public void onNegativeButtonClick(DialogInterface dialog) {
                                }
                            });
                } else {
                    AlertDialogUtils.showAlertDialogWithTwoButtons(context,
                            context.getString(R.string.message_image),
                            context.getString(R.string.send),
                            context.getString(R.string.cancel),
                            new AlertDialogUtils.Listener() {
                                @Override
                                public void onPositiveButtonClick(DialogInterface dialog) {
                                    btnSendChat.hide();
                                    // This dialog stays open until the forward API's callbacks or
                                    // the broadcast-recipient check close it.
                                    progressDialog = CustomProgressDialog.showProgressDialog(context);
                                    sendChatToSelectedUsers();
                                }

                                @Override
                                public void onNegativeButtonClick(DialogInterface dialog) {
                                }
                            });
                }
                break;
        }
    }

    private void startFileUpload(List<File> fileList) {
        try {
            // Expects createChatList or the forward setup to have filled chatListItemsList. Only
            // the first file in the list decides the media type and the destination name.
            ChatData chatData = chatListItemsList.get(0).getChatData();
            String fileType = null, fileUploadPath = null;
            ChatListItems chatListItem;
            String gifSavingUrl = null, docSavingUrl = null, audioSavingUrl = null,
                    videoSavingUrl = null;

            int getFileType = CommonUtils.getFileType(fileList.get(0).getPath());
            int getImageType = Constants.FILE_TYPE.image.ordinal();

            // Each media branch shows a progress dialog, points the chat's media URL at the remote
            // destination and records the size where the model has a field for it. An image URL
            // has "_normal" swapped for "_pre_download", so "x_normal.jpg" is stored as
            // ".../chat/image/x_pre_download.jpg".
            if (getFileType == getImageType) {
                //set ProgressDialog
                progressDialog = CustomProgressDialog.showProgressDialog(context);
                fileType = Constants.FILE_TYPE.image.name();
                fileUploadPath = "chat/image/";
                String destinationUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/image/" + fileList.get(0).getName();
                final String imageUrlChanged = destinationUrl.replace("_normal", "_pre_download");
                chatData.getChatImage().setImageUrl(imageUrlChanged);
                // When offline, the user is told the message will go out later and the dialog is
                // closed. The upload and the database writes below still go ahead.
                if (!CommonUtils.isConnectionAvailable(context)) {
                    Toast.makeText(context, "Message will be sent, When data turned on.", Toast.LENGTH_LONG).show();
                    CustomProgressDialog.hideProgressDialog(progressDialog);
                }
                // Text the user typed alongside an image becomes the image caption. The other
                // media types carry no text.
                if (!edtTxtShareText.getText().toString().trim().isEmpty()) {
                    chatData.getChatImage().setImageText(edtTxtShareText.getText().toString().trim());
                }
            } else if (getFileType == Constants.FILE_TYPE.gif.ordinal()) {
                progressDialog = CustomProgressDialog.showProgressDialog(context);
                fileType = Constants.FILE_TYPE.gif.name();
                fileUploadPath = "chat/gif/";
                gifSavingUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/gif/" + fileList.get(0).getName();
                chatData.getChatGIF().setGifUrl(gifSavingUrl);
                chatData.setGifsize(CommonUtils.getFileSize(new File(fileList.get(0).getPath())));
                if (!CommonUtils.isConnectionAvailable(context)) {
                    Toast.makeText(context, "Message will be sent, When data turned on.", Toast.LENGTH_LONG).show();
                    CustomProgressDialog.hideProgressDialog(progressDialog);
                }
            } else if (getFileType == Constants.FILE_TYPE.pdf.ordinal()) {
                progressDialog = CustomProgressDialog.showProgressDialog(context);
                fileType = Constants.FILE_TYPE.pdf.name();
                fileUploadPath = "chat/doc/";
                docSavingUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/doc/" + fileList.get(0).getName();
                chatData.getChatDocument().setDocUrl(docSavingUrl);
                chatData.setFileName(fileList.get(0).getName().toString());
                chatData.setFilesize(CommonUtils.getFileSize(new File(fileList.get(0).getPath())));
                if (!CommonUtils.isConnectionAvailable(context)) {
                    Toast.makeText(context, "Message will be sent, When data turned on.", Toast.LENGTH_LONG).show();
                    CustomProgressDialog.hideProgressDialog(progressDialog);
                }
            } else if (getFileType == Constants.FILE_TYPE.video_sdcard.ordinal()) {
                progressDialog = CustomProgressDialog.showProgressDialog(context);
                // A file classified as video_sdcard is uploaded under the plain video type name,
                // into the chat/video/ folder.
                fileType = Constants.FILE_TYPE.video.name();
                fileUploadPath = "chat/video/";
                videoSavingUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/video/" + fileList.get(0).getName();
                chatData.getChatVideo().setVideoUrl(videoSavingUrl);
                chatData.setVediosize(CommonUtils.getFileSize(new File(fileList.get(0).getPath())));
                if (!CommonUtils.isConnectionAvailable(context)) {
                    Toast.makeText(context, "Message will be sent, When data turned on.", Toast.LENGTH_LONG).show();
                    CustomProgressDialog.hideProgressDialog(progressDialog);
                }
            } else if (getFileType == Constants.FILE_TYPE.audio.ordinal()) {
                progressDialog = CustomProgressDialog.showProgressDialog(context);
                fileType = Constants.FILE_TYPE.audio.name();
                fileUploadPath = "chat/audio/";
                audioSavingUrl = "https://s3.ap-south-1.amazonaws.com/sample-media-bucket/chat/audio/" + fileList.get(0).getName();
                chatData.getChatAudio().setAudioUrl(audioSavingUrl);
                chatData.setAudiosize(CommonUtils.getFileSize(new File(fileList.get(0).getPath())));
                if (!CommonUtils.isConnectionAvailable(context)) {
                    Toast.makeText(context, "Message will be sent, When data turned on.", Toast.LENGTH_LONG).show();
                    CustomProgressDialog.hideProgressDialog(progressDialog);
                }
            }

            // Only a recognised type leads to an upload. In that case one chat row per recipient
            // is saved with the multimedia status set to uploading, and onUploadComplete later
            // finds those rows by URL.
            if (fileType != null) {
                uploadFilesOnAWS(fileList, fileType, fileUploadPath);

                for (Object object : chatSendList) {
                    long toUserId = 0, myGroupId = 0;
                    String imageUrl = "", name = "";

                    if (object instanceof UserLocal) {
                        UserLocal user = (UserLocal) object;
                        toUserId = user.getUserID();
                        // For a user with id 42, toUserId is 42 and myGroupId is -42. A one-to-one
                        // group with id -42 maps to the same pair, while a real group with id 7
                        // gives 7 for both. A myGroupId of 0 skips the recipient.
                        myGroupId = -1 * toUserId;
                        name = user.getName();
                        imageUrl = user.getPic();
                    } else if (object instanceof GroupListItems) {
                        GroupListItems group = (GroupListItems) object;
                        if (group.getGroupId() < 0) {
                            toUserId = group.getGroupId() * -1;
                        } else {
                            toUserId = group.getGroupId();
                        }
                        myGroupId = group.getGroupId();
                        name = group.getGroupName();
                        imageUrl = group.getGroupPic();
                    }
                    if (myGroupId != 0) {
                        createGroupInDatabase(myGroupId, name, imageUrl);
                        // Serialising here and parsing again in createChatObject gives each
                        // recipient its own ChatData object. The status change below therefore
                        // does not leak between rows.
                        String jsonString = ChatData.toJson(chatData);
                        chatListItem = createChatObject(jsonString,
                                Constants.CHAT_STATUS.CHAT_PENDING.ordinal(), toUserId, myGroupId);
                        chatListItem = updateChatMultimediaDownloadStatus(chatListItem,
                                Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal());
                        databaseHandler.updateGroupVisibility(chatListItem);
                        databaseHandler.addNewChat(chatListItem, true);
                        databaseHandler.updateGroupLatestMessageTime(myGroupId, System.currentTimeMillis(), chatListItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the multimedia status on the chat's data.
     */
    private ChatListItems updateChatMultimediaDownloadStatus(ChatListItems chatListItems, int status) {
        // Mutates the chat in place and returns the same instance. The chat must already have a
        // multimedia status object.
        ChatData chatData = chatListItems.getChatData();
        chatData.getMultimediaStatus().setMultimediaStatus(status);
        chatListItems.setChatData(chatData);
        return chatListItems;
    }

    //region Local Methods

    private ChatListItems createChatObject(String jsonString, int chatStatus, long toUserId, long myGroupId) {
        // Local ids are kept negative. If the smallest stored id is 5, then 5 - 1 = 4, which is
        // not below 0, so -1 is used. If the smallest is -3, the new id is -4.
        CommonUtils.getUniqueToken();
        ChatListItems chatListItem = new ChatListItems();
        long chatId = databaseHandler.getMinimumChatId() - 1;
        chatListItem.setChatId(chatId >= 0 ? -1 : chatId);
        chatListItem.setChatToken(CommonUtils.getUniqueToken());
        // The sender is read again from preferences rather than from myUserId. Both come from the
        // same keys.
        chatListItem.setChatFromId(userPreferences.getLong("pref_user_id", -1));
        chatListItem.setChatFromName(userPreferences.getString("pref_user_name", ""));
        chatListItem.setChatToId(toUserId);
        chatListItem.setChatCreateTime(System.currentTimeMillis());
        chatListItem.setChatData(GsonUtils.getInstance().fromJson(jsonString, ChatData.class));
        chatListItem.setChatMyGroupId(myGroupId);
        chatListItem.setChatStatus(chatStatus);
        chatListItem.setChatUnread(false);
        return chatListItem;
    }

    /**
     * Method to send chats via API.
     */
    private void sendChatToSelectedUsers() {
        // A broadcast needs at least two recipients. With one or none, a toast appears, the
        // progress dialog closes and the activity stays open.
        if (action.equals(Constants.BROADCAST_FORWARD)) {
            // In broadcast mode no chat is sent. One broadcast group row is written with the fixed
            // id -100000 and a name such as "3 Recipiants", and then the screen closes.
            if (chatSendList.size() <= 1) {
                CommonUtils.showToast(context, getString(R.string.broadcast_toast));
                CustomProgressDialog.hideProgressDialog(progressDialog);
                btnSendChat.show();
            } else {
                count++;
                List<GroupListItems> broadcastAddTogroup = new ArrayList<>();
                GroupListItems groupListItems = new GroupListItems();
                groupListItems.setGroupId(-1 * 100000);
                groupListItems.setGroupName(chatSendList.size() + " Recipiants");
                groupListItems.setBroadcastId(count);
                groupListItems.setLatestMessageTime(System.currentTimeMillis());
                broadcastAddTogroup.add(groupListItems);
                databaseHandler.createGroups(broadcastAddTogroup, myUserId);
                finish();
            }
        } else {
            try {
                JSONObject sendChatsObject = new JSONObject();
                JSONArray p2pJSONArray = new JSONArray();
                JSONArray groupJSONArray = new JSONArray();
                JSONArray chatJSONArray = new JSONArray();
                String name, imageUrl;

                // Users, and groups with negative ids, are sent as user ids in toUserIDs. For
                // example, group -42 is sent as 42. Groups with positive ids go to groupIDs. Each
                // recipient also gets a local group row if it has none yet.
                for (Object object : chatSendList) {
                    long myGroupId = 0, toUserId;
                    name = "";
                    imageUrl = "";
                    if (object instanceof UserLocal) {
                        UserLocal user = (UserLocal) object;
                        toUserId = user.getUserID();
                        myGroupId = -1 * toUserId;
                        name = user.getName();
                        imageUrl = user.getPic();
                        p2pJSONArray.put(toUserId);
                    } else if (object instanceof GroupListItems) {
                        GroupListItems group = (GroupListItems) object;
                        if (group.getGroupId() < 0) {
                            toUserId = group.getGroupId() * -1;
                        } else {
                            toUserId = group.getGroupId();
                        }
                        myGroupId = group.getGroupId();
                        name = group.getGroupName();
                        imageUrl = group.getGroupPic();
                        if (group.getGroupId() < 0) {
                            p2pJSONArray.put(toUserId);
                        } else {
                            groupJSONArray.put(toUserId);
                        }
                    }
                    if (myGroupId != 0) {
                        createGroupInDatabase(myGroupId, name, imageUrl);
                    }
                }

                if (chatListItemsList != null && !chatListItemsList.isEmpty()) {
                    for (ChatListItems chatListItem : chatListItemsList) {
                        // Each chat's data is put into chatText as a JSON string, not as a nested
                        // object, so the array holds strings.
                        String chatData = GsonUtils.getInstance().toJson(chatListItem.getChatData());
                        chatJSONArray.put(chatData);
                    }
                }
                sendChatsObject.put("fromUserID", myUserId);
                sendChatsObject.put("toUserIDs", p2pJSONArray);
                sendChatsObject.put("groupIDs", groupJSONArray);
                sendChatsObject.put("chatText", chatJSONArray);
                callChatForwardApi(sendChatsObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Call chatForward api.
     */
    private void callChatForwardApi(JSONObject sendChatsObject) {
        // If encryption throws, the null result is still passed on to the request.
        String encryptString = null;
        try {
            encryptString = Encryption.encrypt(sendChatsObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, "https://server.example:8443/snais/chat/forwardChat", Encryption.getDataInKeyValuPair(encryptString)
                , false, new WebServiceResponseListener() {

                    @Override
                    public void onSuccessResponse(final JSONObject response) {
                        try {
                            // The returned chats are parsed and written to the database off the
                            // main thread. Finishing the activity waits for onPostExecute, after
                            // every chat has been stored.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        JSONArray p2pChats = response.getJSONArray("P2pChatDetails");
                                        JSONArray groupChats = response.getJSONArray("GroupChatDetails");
                                        // Points are requested at most once per kind of chat, and
                                        // only when that kind came back non-empty and the
                                        // preferences say points are due.
                                        if (p2pChats.length() > 0 && CommonUtils.arePointsNeedToBeGiven(userPreferences, false)) {
                                            CommonUtils.apiForPointsOnChat(context, false,false);
                                        }
                                        if (groupChats.length() > 0 && CommonUtils.arePointsNeedToBeGiven(userPreferences, true)) {
                                            CommonUtils.apiForPointsOnChat(context, false,true);
                                        }
                                        for (int i = 0; i < p2pChats.length(); i++) {
                                            String chatData = p2pChats.getString(i);
                                            JSONObject chatObj = new JSONObject(chatData);
                                            JSONObject data = chatObj.getJSONObject("data");
                                            ChatListItems chatListItem = constructChatObject(data);
                                            if (chatListItem != null) {
                                                chatListItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                                                ChatData chatDataObj = chatListItem.getChatData();
                                                // Server media URLs are rewritten to local file
                                                // paths before saving, so the sender's own copy is
                                                // shown from local storage.
                                                updateFilePath(chatDataObj, chatListItem);
                                                createGroupsIfDoesntExists(chatListItem);
                                                databaseHandler.updateGroupVisibility(chatListItem);
                                                databaseHandler.addNewChat(chatListItem, true);
                                                databaseHandler.updateGroupLatestMessageTime(chatListItem.getChatMyGroupId(), System.currentTimeMillis(), chatListItem);
                                                Constants.GROUP_FRAGMENT_STATUS = true;
                                                // Each stored chat is announced over a local
                                                // broadcast and the group-list flag is set. This
                                                // happens for both one-to-one and group results.
                                                sendBroadcastMessage("UPDATE_GROUP_LIST_ON_CHAT_SENT", chatListItem, 0, null);
                                            }
                                        }
                                        for (int i = 0; i < groupChats.length(); i++) {
                                            String chatData = groupChats.getString(i);
                                            JSONObject chatObj = new JSONObject(chatData);
                                            JSONObject data = chatObj.getJSONObject("data");
                                            ChatListItems chatListItem = crateChatObjectFromGroupChat(data);
                                            if (chatListItem != null) {
                                                chatListItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                                                ChatData chatDataObj = chatListItem.getChatData();
                                                updateFilePath(chatDataObj, chatListItem);
                                                createGroupsIfDoesntExists(chatListItem);
                                                databaseHandler.addNewChat(chatListItem, true);
                                                databaseHandler.updateGroupLatestMessageTime(chatListItem.getChatMyGroupId(), System.currentTimeMillis(), chatListItem);
                                                Constants.GROUP_FRAGMENT_STATUS = true;
                                                sendBroadcastMessage("UPDATE_GROUP_LIST_ON_CHAT_SENT", chatListItem, 0, null);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    CustomProgressDialog.hideProgressDialog(progressDialog);
                                    CommonUtils.showToast(context, context.getString(R.string.image_shared_successfully));
                                    finish();
                                }
                            }.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject errorResponse) {
                        try {
                            CustomProgressDialog.hideProgressDialog(progressDialog);
                            CommonUtils.showErrorAlertDialog(context, errorResponse.getString("reason"));
                            // The failure broadcast carries the token from the error so that
                            // receivers can identify the failed chat. An error without a "reason"
                            // or "token" stops the steps that follow it.
                            long token = errorResponse.getLong("token");
                            sendBroadcastMessage(Constants.CHAT_SENT_FAILED, null, token, errorResponse.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                        // A Volley error only closes the progress dialog. The activity stays open
                        // with the send button hidden.
                        CustomProgressDialog.hideProgressDialog(progressDialog);

                    }

                    @Override
                    public void onNetworkError(String errorResponse) {
                        try {
                            CustomProgressDialog.hideProgressDialog(progressDialog);
                            CommonUtils.showErrorAlertDialog(context, errorResponse);
                            // A token of 0 makes sendBroadcastMessage leave the token extra out.
                            sendBroadcastMessage(Constants.CHAT_SENT_FAILED, null, 0, errorResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds a one-to-one chat, with its local group id set to the negated recipient id: toUserID
     * 42 gives group -42. Any missing key or bad chatText returns null, and the caller skips that
     * entry.
     */
    private ChatListItems constructChatObject(JSONObject data) {
        ChatListItems chatListItem = new ChatListItems();
        try {
            long toUserId = data.getLong("toUserID");
            chatListItem.setChatId(data.getLong("chatID"));
            chatListItem.setChatFromId(data.getLong("fromUserID"));
            chatListItem.setChatToId(toUserId);
            chatListItem.setChatMyGroupId(-1 * toUserId);
            chatListItem.setChatToken(data.getLong("token"));
            chatListItem.setChatCreateTime(data.getLong("chatCreateTime"));
            chatListItem.setChatData(ChatData.fromJson(data.getString("chatText")));
            chatListItem.setChatFromName(data.getString("name"));
            chatListItem.setChatSelectedStatus(false);
        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatListItem;
    }

    /**
     * Builds a group chat from its own key names. No recipient id or sender name is set here, and
     * like the one-to-one builder it returns null on any missing key.
     */
    private ChatListItems crateChatObjectFromGroupChat(JSONObject data) {
        ChatListItems chatListItem = new ChatListItems();
        try {
            chatListItem.setChatId(data.getLong("groupChatID"));
            chatListItem.setChatFromId(data.getLong("userID"));
            chatListItem.setChatMyGroupId(data.getLong("groupID"));
            chatListItem.setChatData(ChatData.fromJson(data.getString("chatText")));
            chatListItem.setChatCreateTime(data.getLong("chatCreateTime"));
            chatListItem.setChatToken(data.getLong("token"));
            chatListItem.setChatSelectedStatus(false);
        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatListItem;
    }

    /**
     * Creates the group for the chat's recipient if it doesn't exist yet.
     *
     * @param chatData Attached Chat Data.
     */
    private void createGroupsIfDoesntExists(ChatListItems chatData) {
        // Negating the recipient gives the local id of a one-to-one chat: chatToId 42 gives -42. A
        // chat with no recipient id (0) creates nothing.
        final long toUserId = chatData.getChatToId() * -1;
        if (toUserId == 0) {
            return;
        }
        try {
            // A missing group is created with the sender's name and picture and marked as a
            // broadcast, with the sender as its owner.
            if (databaseHandler.getGroupFromGroupId(toUserId) == null) {
                GroupListItems groups = new GroupListItems();
                groups.setGroupId(toUserId);
                groups.setGroupName(chatData.getChatFromName());
                groups.setGroupPic(chatData.getChatFromPic());
                groups.setIs_broadcast(1);
                databaseHandler.createGroup(groups, chatData.getChatFromId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Method to update path of file.
     *
     * @param chatDataObj - Attached Chat Data.
     */
    private void updateFilePath(ChatData chatDataObj, ChatListItems chatListItem) {
        try {
            // Only the first media part found is rewritten. The remote file name is kept and moved
            // under internal storage.
            if (chatDataObj.getChatImage() != null) {
                ChatImage chatImage = chatDataObj.getChatImage();
                String imageUrl = chatImage.getImageUrl();
                String imageUrlName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                // For images, the name is cut at its first underscore and "_normal.jpg" is
                // appended. "abc_pre_download.jpg" becomes <internal>/abc_normal.jpg. A name with
                // no underscore throws, and the remote URL stays.
                String fileURl = imageUrlName.substring(0, imageUrlName.indexOf("_"));
                String localFilePath = CommonUtils.getInternalStorageDirectory() + "/" + fileURl + "_normal.jpg";
                chatImage.setImageUrl(localFilePath);
                chatDataObj.setChatImage(chatImage);
            } else if (chatDataObj.getChatGIF() != null) {
                ChatGIF chatGif = chatDataObj.getChatGIF();
                String fileUrl = chatGif.getGifUrl();
                String fileUrlName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                String localFilePath = CommonUtils.getInternalStorageDirectory() + "/" + fileUrlName;
                chatGif.setGifUrl(localFilePath);
                chatDataObj.setChatGIF(chatGif);
            } else if (chatDataObj.getChatDocument() != null) {
                ChatDocument chatDocument = chatDataObj.getChatDocument();
                String docUrl = chatDocument.getDocUrl();
                String docUrlName = docUrl.substring(docUrl.lastIndexOf("/") + 1);
                String localFilePath = CommonUtils.getInternalStorageDirectory() + "/" + docUrlName;
                chatDocument.setDocUrl(localFilePath);
                chatDataObj.setChatDocument(chatDocument);
            } else if (chatDataObj.getChatAudio() != null) {
                ChatAudio chatAudio = chatDataObj.getChatAudio();
                String audioUrl = chatAudio.getAudioUrl();
                String audioUrlName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1);
                String localFilePath = CommonUtils.getInternalStorageDirectory() + "/" + audioUrlName;
                chatAudio.setAudioUrl(localFilePath);
                chatDataObj.setChatAudio(chatAudio);
            } else if (chatDataObj.getChatVideo() != null) {
                ChatVideo chatVideo = chatDataObj.getChatVideo();
                String videoUrl = chatVideo.getVideoUrl();
                String videoUrlName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                String localFilePath = CommonUtils.getInternalStorageDirectory() + "/" + videoUrlName;
                chatVideo.setVideoUrl(localFilePath);
                chatDataObj.setChatVideo(chatVideo);
            }
            chatListItem.setChatData(chatDataObj);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Method to send broadcast message of receiving chat to ChatList And GroupList.
     *
     * @param intentAction - Intent Action
     * @param chatObject   - object of ChatListItems
     * @param token        - chat token
     * @param failedStr    - message
     */
    private void sendBroadcastMessage(String intentAction, ChatListItems chatObject, long token, String failedStr) {
        // Extras are added only when they carry a value: a null chat, a zero token or a null
        // message leaves that extra out, and receivers fall back to their defaults.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(intentAction);
        if (chatObject != null) {
            intent.putExtra("chat_object", chatObject);
            intent.putExtra("chatMyGroupId", chatObject.getChatMyGroupId());
            intent.putExtra("fromUserId", chatObject.getChatFromId());
        }
        if (token != 0) {
            intent.putExtra(Constants.TOKEN, token);
        }
        if (failedStr != null) {
            intent.putExtra(Constants.CHAT_FAILED_MESSAGE, failedStr);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Create Group in Database - Using GroupId.
     *
     * @param myGroupId - Local Id.
     * @param name      - Group Name.
     * @param pic       - Group Pic.
     */
    private void createGroupInDatabase(long myGroupId, String name, String pic) {
        // Creates the group only if no row with this id exists yet, so repeated sends to the same
        // recipient do not duplicate it. The owner is the signed-in user.
        if (databaseHandler.getGroupFromGroupId(myGroupId) == null) {
            GroupListItems groups = new GroupListItems();
            groups.setGroupId(myGroupId);
            groups.setGroupName(name);
            groups.setGroupPic(pic);
            databaseHandler.createGroup(groups, myUserId);
        }
    }

    /**
     * Update Send List.
     *
     * @param position
     * @param isSelected
     */
    public void updateSendList(int position, boolean isSelected) {
        //check if it's already selected and don't add more than once
        if (isSelected) {
            // The position is read from filteredList while searching and from listItems otherwise.
            // Anything that is not a UserLocal is cast to GroupListItems. Both contains and remove
            // rely on the models' equals.
            if (issearch == true) {
                Object obj = filteredList.get(position);
                if (obj instanceof UserLocal) {
                    UserLocal user = (UserLocal) obj;
                    if (!chatSendList.contains(user)) {
                        chatSendList.add(filteredList.get(position));
                    }
                } else {
                    GroupListItems group = (GroupListItems) obj;
                    if (!chatSendList.contains(group)) {
                        chatSendList.add(filteredList.get(position));
                    }
                }
            } else {
                Object obj = listItems.get(position);
                if (obj instanceof UserLocal) {
                    UserLocal user = (UserLocal) obj;
                    if (!chatSendList.contains(user)) {
                        chatSendList.add(listItems.get(position));
                    }
                } else {
                    GroupListItems group = (GroupListItems) obj;
                    if (!chatSendList.contains(group)) {
                        chatSendList.add(listItems.get(position));
                    }
                }
            }
        } else {
            if (issearch == true) {
                Object obj = filteredList.get(position);
                if (obj instanceof UserLocal) {
                    UserLocal user = (UserLocal) obj;
                    if (chatSendList.contains(user)) {
                        chatSendList.remove(filteredList.get(position));
                    }
                } else {
                    GroupListItems group = (GroupListItems) obj;
                    if (chatSendList.contains(group)) {
                        chatSendList.remove(filteredList.get(position));
                    }
                }
            } else {
                Object obj = listItems.get(position);
                if (obj instanceof UserLocal) {
                    UserLocal user = (UserLocal) obj;
                    if (chatSendList.contains(user)) {
                        chatSendList.remove(listItems.get(position));
                    }
                } else {
                    GroupListItems group = (GroupListItems) obj;
                    if (chatSendList.contains(group)) {
                        chatSendList.remove(listItems.get(position));
                    }
                }
            }
        }
        // The send button is shown only while at least one recipient is selected. With 3 selected,
        // the label shows the number_contacts_selected format filled in with 3.
        if (chatSendList.size() > 0) {
            btnSendChat.show();
            selectedPeopleStr = String.format(getString(R.string.number_contacts_selected), chatSendList.size());
        } else {
            btnSendChat.hide();
            selectedPeopleStr = getString(R.string.selected_users_to_forward);
        }
        txtSelectedUserName.setText(selectedPeopleStr);
    }

    private void sendChatService(ChatListItems chatObject) {
        // Being offline only triggers a notice and closes the dialog. The chat is still queued,
        // and the job service does the sending.
        if (!CommonUtils.isConnectionAvailable(context)) {
            Toast.makeText(context, "Message will be sent, When data turned on.", Toast.LENGTH_LONG).show();
            CustomProgressDialog.hideProgressDialog(progressDialog);
        }
        // JobService to send chats from activity.
        Intent intent = new Intent(context, ChatSendJobService.class);
        intent.putExtra("chat_object", chatObject);
        intent.putExtra("screen_name", "EXTRENAL_SHARE");
        // The chat is handed over as an intent extra, so the job service works on its own copy of
        // the object and this activity can finish independently.
        ChatSendJobService.enqueueWork(context, intent);
    }

    //region Broadcast Listeners
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            try {
                // The static flag is true only between onResume and onPause, so broadcasts that
                // arrive while the activity is started but not in front are ignored.
                if (Constants.EXTERNAL_SHARE_ACTIVITY_STATUS) {
                    if (intent.getAction().equals(Constants.CHAT_SENT)) {
                        CustomProgressDialog.hideProgressDialog(progressDialog);
                        CommonUtils.showToast(context, context.getString(R.string.image_shared_successfully));
                        ((Activity) context).finish();
                    } else if (intent.getAction().equals(Constants.CHAT_SENT_FAILED)) {
                        long token = intent.getLongExtra(Constants.TOKEN, 0);
                        String reason = intent.getStringExtra(Constants.CHAT_FAILED_MESSAGE);
                        // A "You are Blocked" failure only closes the progress dialog. Any other
                        // non-null reason shows a dialog whose button finishes the activity. A
                        // failure with no reason is ignored.
                        if ("You are Blocked".equalsIgnoreCase(reason)) {
                            CustomProgressDialog.hideProgressDialog(progressDialog);
                            removeChatOnError(token);
                        } else if (reason != null) {
                            showErrorAlertDialog(context, reason);
                            removeChatOnError(token);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    };

    private void removeChatOnError(long currentToken) {
        //TODO removeChat here
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Register BroadcastReceivers.
        IntentFilter intentFilter = new IntentFilter();
        // Registered in onStart and unregistered in onStop, so the receiver never outlives the
        // visible activity.
        intentFilter.addAction(Constants.CHAT_SENT);
        intentFilter.addAction(Constants.CHAT_SENT_FAILED);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        try {
            // When leaving this screen also puts the whole app into the background, the close-app
            // call is made. onResume makes the matching open call.
            if (CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.closeAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as active for the broadcast receiver. onPause clears the mark.
        Constants.EXTERNAL_SHARE_ACTIVITY_STATUS = true;
        try {
            CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constants.EXTERNAL_SHARE_ACTIVITY_STATUS = false;
    }

    /**
     * Method to update group's last chat time.
     */
    private void updateGroupLatestMessageTime(long myGroupId) {
        // Sets the group's latest time from its newest stored chat. A group with no chats gets
        // time 0 and a null chat.
        ChatListItems chatObject = databaseHandler.getLatestChatForGroup(myGroupId);
        if (chatObject != null) {
            databaseHandler.updateGroupLatestMessageTime(myGroupId, chatObject.getChatCreateTime(), chatObject);
        } else {
            databaseHandler.updateGroupLatestMessageTime(myGroupId, 0, chatObject);
        }
    }
    //endregion

    //region Menu Methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_external_share_activity, menu);

        // The search view reports queries to this activity. If the label was hidden earlier, as
        // for GIF-tagged videos, select-all and search are hidden here. The video branch does the
        // same when the menu already exists.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setPadding(0, 0, 0, 0);
        searchView.setQueryHint(getString(R.string.search_members));
        menuSelectAll = menu.findItem(R.id.actionSelectAll);
        if (txtSelectedUserName.getVisibility() == View.INVISIBLE) {
            menuSelectAll.setVisible(false);
            searchView.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.actionSelectAll:
                try {
                    // Each tap asks for the opposite of the current state. Exceptions from the
                    // toggle are swallowed.
                    selectAllSelection(!isSelectAll, item);
                } catch (Exception exception) {

                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    //endregion

    //region SelectAll
    private void selectAllSelection(boolean isSelectAll, MenuItem item) {
        // The flags are filled only once the recipient list has been built. Before that,
        // recipientSelection is null and is skipped.
        if (recipientSelection != null) {
            Arrays.fill(recipientSelection, isSelectAll);
        }
        if (isSelectAll) {
            // Recycled row views are dropped so that rebound rows show the new checked flags.
            recyclerViewMembers.getRecycledViewPool().clear();
            chatSendList.clear();
            // Select-all always copies the full list, not the search results, and marks every
            // entry as checked. Deselect clears the send list and unchecks every entry.
            chatSendList.addAll(listItems);

            item.setTitle(getString(R.string.deselect_all));
            btnSendChat.show();
            selectedPeopleStr = String.format(getString(R.string.number_contacts_selected), chatSendList.size());
            for (int count = 0; count < chatSendList.size(); count++) {
                Object obj = chatSendList.get(count);
                if (obj instanceof UserLocal) {
                    UserLocal user = (UserLocal) obj;
                    user.setChecked(true);
                } else {
                    GroupListItems group = (GroupListItems) obj;
                    group.setChecked(true);
                }
            }
        } else {
            recyclerViewMembers.getRecycledViewPool().clear();
            chatSendList.clear();
            item.setTitle(getString(R.string.select_all));
            btnSendChat.hide();
            selectedPeopleStr = getString(R.string.selected_users_to_forward);
            for (int count = 0; count < listItems.size(); count++) {
                Object obj = listItems.get(count);
                if (obj instanceof UserLocal) {
                    UserLocal user = (UserLocal) obj;
                    user.setChecked(false);
                } else {
                    GroupListItems group = (GroupListItems) obj;
                    group.setChecked(false);
                }
            }
        }
        txtSelectedUserName.setText(selectedPeopleStr);
        // Search mode is left and the full list is shown, using p2pSize as the count in broadcast
        // mode and the group count otherwise.
        this.isSelectAll = isSelectAll;
        issearch = false;
        setRecyclerViewAdapter(listItems, Constants.BROADCAST_FORWARD.equals(action) ? p2pSize : groupList.size());
    }
    //end

    //region Search
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting filters the list the same way as typing does. Returning false lets the search
        // view run its default submit handling.
        filterList(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchcounnt = newText.length();
        // Emptying the box leaves search mode, and filterList then shows the full list again.
        if (newText.length() == 0) {
            issearch = false;
            adapter.notifyDataSetChanged();
        } else {
            issearch = true;
        }
        filterList(newText);
        return false;
    }

    private void filterList(String query) {
        filteredList = new ArrayList<>();
        // Matching is a case-insensitive substring test, so an empty query matches everything.
        // Groups are placed before users in the result.
        query = query.toLowerCase();

        // Every user must have a non-null name, because each one is lowercased before matching.
        for (int count = 0; count < userList.size(); count++) {
            final UserLocal userLocal = userList.get(count);
            final String text = userLocal.getName().toLowerCase();
            if (text.contains(query)) {
                filteredList.add(userLocal);
            }
        }

        int groupCount = 0;
        for (int i = 0; i < groupList.size(); i++) {
            final GroupListItems groupLists = groupList.get(i);
            final String text = groupLists.getGroupName().toLowerCase();
            if (text.contains(query)) {
                // Inserting at groupCount keeps matching groups in their original order at the
                // front. If G1 and G2 match after user U1 was added, the list becomes [G1, G2, U1]
                // and groupCount is 2.
                filteredList.add(groupCount++, groupLists);
            }
        }

        // In search mode the adapter gets the filtered list, with the number of matching groups as
        // its count argument. Otherwise it gets the full list with its group count.
        if (issearch) {
            setRecyclerViewAdapter(filteredList, groupCount);
        } else {
            setRecyclerViewAdapter(listItems, Constants.BROADCAST_FORWARD.equals(action) ? p2pSize : groupList.size());
        }
    }
    //end

    // method to make any no contact yet visible or invisible
    private void showRecyclerView(boolean showRV) {
        // True shows the list and hides the empty-state text; false does the opposite.
        if (showRV) {
            txtEmptyView.setVisibility(View.GONE);
            recyclerViewMembers.setVisibility(View.VISIBLE);
        } else {
            txtEmptyView.setVisibility(View.VISIBLE);
            recyclerViewMembers.setVisibility(View.GONE);
        }
    }

    /**
     * One flag per entry in listItems. It is allocated when the list is built and filled by
     * select-all.
     */
    public boolean[] recipientSelection;

    /**
     * Fetches the blocked users, stores them in the block list and then builds the recipient list.
     */
    private void getAllBlockedUsers(long fromUserId) {
        // The request body is a one-element list holding {"blockedFromUserID": id}, serialised to
        // JSON and encrypted. A failed encryption passes null on.
        String url = Constants.GET_ALL_BlOCKED_USER;
        List<HashMap<String, String>> hashMapList = new ArrayList<>();
        HashMap<String, String> arrayMap = new HashMap<>();
        arrayMap.put("blockedFromUserID", String.valueOf(fromUserId));
        hashMapList.add(arrayMap);
        String notifyIdsJson = CommonUtils.getJsonData(hashMapList);
        String encryptedNotifyData = null;
        try {
            encryptedNotifyData = Encryption.encrypt(notifyIdsJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedNotifyData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                try {
                    // Each blocked user from the response is stored in the preference-backed block
                    // list. The recipient list is built only after that, so any failure leaves it
                    // unbuilt and shows at most an error dialog.
                    JSONArray blockUserArray = response.getJSONArray("data");
                    for (int i = 0; i < blockUserArray.length(); i++) {
                        JSONObject jsonObject = blockUserArray.getJSONObject(i);
                        User blockUserObj = new User();
                        blockUserObj.setUserID(jsonObject.getLong("blockedToUserID"));
                        blockUserObj.setName(jsonObject.getString("blockUserName"));
                        blockUserObj.setPic(jsonObject.getString("blockUserPic"));
                        CommonUtils.addUserToBlockList(userPreferences, blockUserObj);
                    }
                    getAllGroupAndUserDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject errorResponse) {
                try {
                    CommonUtils.showErrorAlertDialog(context, errorResponse.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String errorResponse) {
                CommonUtils.showErrorAlertDialog(context, errorResponse);
            }
        });
    }

    /**
     * Getting user and Group Details and adding them to listItems, then preparing the shared content.
     */
    public void getAllGroupAndUserDetails() {
        /**Removing groups whose relation status is 0 */
        for (int i = groupList.size() - 1; i >= 0; i--) {
            // Groups with relation status 0 are removed. Walking backwards keeps the indexes still
            // to be visited valid after each removal.
            if (groupList.get(i).getMyGroupRelation() == 0) {
                groupList.remove(i);
            }
        }

        /**
         * getting list of all blocked users and remove it from list
         */

        usersArrayList = CommonUtils.getAllBlockedUsers(userPreferences);
        for (int i = 0; i < usersArrayList.size(); i++) {
            long blockUserId = usersArrayList.get(i).getUserID();
            long toChatId = -1 * blockUserId;
            for (int j = 0; j < groupList.size(); j++) {
                // A blocked user's one-to-one group has the negated user id as its group id.
                // Blocking user 42 removes group -42 before the groups are added to listItems.
                if (groupList.get(j).getGroupId() == toChatId) {
                    groupList.remove(j);
                }
            }
        }
        // Groups are added first, and users are appended after the filtering below, which gives
        // the group-then-user order the adapter counts rely on.
        listItems.addAll(groupList);

        for (int i = 0; i < usersArrayList.size(); i++) {
            long blockUserId = usersArrayList.get(i).getUserID();
            for (int j = 0; j < userList.size(); j++) {
                if (userList.get(j).getUserID() == blockUserId) {
                    userList.remove(j);
                }
            }
        }

        /**
         * removing users from userList which are already present as a one-to-one group
         */
        for (int i = userList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < groupList.size(); j++) {
                long groupId = groupList.get(j).getGroupId();
                // A user who already has a one-to-one group is dropped: group -42 removes user 42,
                // so each person appears only once.
                if (groupId < 0 && groupId * -1 == userList.get(i).getUserID()) {
                    userList.remove(i);
                    break;
                }
            }
        }

        listItems.addAll(userList);
        recipientSelection = new boolean[listItems.size()];
        Arrays.fill(recipientSelection, false);

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Shared text fills the text box. Text containing a YouTube video id becomes a YouTube
            // chat with its extracted URL, and other text becomes plain chat text. A share with no
            // text ends the activity.
            if ("text/plain".equals(type)) {
                imgSharedPic.setVisibility(View.GONE);
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    edtTxtShareText.setText(sharedText);
                    ChatData chatData = new ChatData();
                    String youtubeVideoId = CommonUtils.getYoutubeVideoId(sharedText);
                    if (youtubeVideoId != null) {
                        ChatYTVideo chatYTVideo = new ChatYTVideo();
                        chatYTVideo.setYtVideoText(sharedText);
                        String extractedUrl = CommonUtils.extractUrlFromString(sharedText);
                        chatYTVideo.setYtVideoUrl(extractedUrl);
                        chatData.setChatYTVideo(chatYTVideo);
                    } else {
                        chatData.setText(sharedText);
                    }
                    ChatListItems chatListItem = buildChatObject(chatData);
                    chatListItemsList = new ArrayList<>();
                    chatListItemsList.add(chatListItem);
                    setRecyclerViewAdapter(listItems, groupList.size());
                } else {
                    exitAppWithMessage();
                }
            } else if (type.startsWith("image/")) {
                try {
                    Uri sharedImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String sharedFileType = getContentResolver().getType(sharedImage);
                    if (sharedImage != null) {
                        String fileExternalSharedPath = null;
                        if (sharedImage.toString().startsWith("file://")) {
                            fileExternalSharedPath = sharedImage.getPath();
                            // The preview is loaded only for paths outside the app's data
                            // directory. processSelectedFile repeats the check and exits for paths
                            // inside it.
                            if (!isInAppDataDirectory(fileExternalSharedPath)) {
                                Glide.with(context).load(new File(fileExternalSharedPath)).into(imgSharedPic);
                            }
                            processSelectedFile(sharedImage, Constants.FILE_TYPE.image.name(), "chat/image/");
                        } else if (sharedFileType.contains("/png") || sharedFileType.contains("/jpeg") || sharedFileType.contains("/jpg")) {
                            fileExternalSharedPath = CommonUtils.getPicturePath(sharedImage, getContentResolver());
                            if (fileExternalSharedPath != null && !isInAppDataDirectory(fileExternalSharedPath)) {
                                Glide.with(context).load(new File(fileExternalSharedPath)).into(imgSharedPic);
                                // The image is copied to a fresh "_normal.jpg" file. filesToUpload
                                // is then replaced by the copies CommonUtils makes with the
                                // "_pre_download" suffix, which decides what gets uploaded.
                                appFolder = createImageFileInInternalStorage(CommonUtils.getFileName(null) + "_normal.jpg");
                                CommonUtils.copyImageFile(fileExternalSharedPath, appFolder.getPath());//this is for png and jpg
                                filesToUpload = CommonUtils.createMultipleCopiesOfFile(appFolder, new String[]{"_pre_download"}, 70, 35);
                                try {
                                    createChatList(appFolder.getPath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.setErrorMessage(e.toString());
                                }
                            }
                        } else if (sharedFileType.contains("/gif")) {
                            layoutChatPreview.setVisibility(View.GONE);
                            processSelectedFile(sharedImage, Constants.FILE_TYPE.gif.name(), "chat/gif/");
                        }
                        setRecyclerViewAdapter(listItems, groupList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.startsWith("video/")) {
                try {
                    layoutChatPreview.setVisibility(View.GONE);
                    Uri sharedVideo = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    String sharedFileType = getContentResolver().getType(sharedVideo);

                    // A video without a subject, or with the text "null", is processed directly.
                    // An mp4 whose subject mentions GIF is not sent: the label is hidden and the
                    // empty view explains that it is not supported.
                    if (bundle_subject == null || bundle_subject.equals("null")) {
                        processSelectedFile(sharedVideo, Constants.FILE_TYPE.video.name(), "chat/video/");
                    } else {
                        if (sharedFileType.contains("video/mp4")) {
                            //GIF : this condition for gif
                            if (bundle_subject.toString().contains("GIF")) {
                                txtSelectedUserName.setVisibility(View.INVISIBLE);
                                txtEmptyView.setText(getString(R.string.label_doesnt_support));
                                // The menu may not exist yet. If it is null, onCreateOptionsMenu
                                // hides the same items later because the label is already
                                // invisible.
                                if (menuSelectAll != null) {
                                    menuSelectAll.setVisible(false);
                                    searchView.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                processSelectedFile(sharedVideo, Constants.FILE_TYPE.video.name(), "chat/video/");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.startsWith("application/pdf")) {
                try {
                    layoutChatPreview.setVisibility(View.GONE);
                    Uri sharedPdfDoc = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    processSelectedFile(sharedPdfDoc, Constants.FILE_TYPE.pdf.name(), "chat/doc/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.startsWith("audio/")) {
                try {
                    layoutChatPreview.setVisibility(View.GONE);
                    // Audio uses the same file path as pdf, with the audio type and folder.
                    Uri sharedPdfDoc = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    processSelectedFile(sharedPdfDoc, Constants.FILE_TYPE.audio.name(), "chat/audio/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                exitAppWithMessage();
            }
        }
        //This is for forwarding the chats passed in the intent
        else if (action.equals(Constants.CHAT_FORWARD)) {
            layoutChatPreview.setVisibility(View.GONE);
            // Forwarded chats arrive as a JSON array in the intent. Each one gets a new token and
            // the current user as sender, and only its data is sent on.
            String chats = getIntent().getStringExtra("chats_array_json");
            Type type = new TypeToken<List<ChatListItems>>() {
            }.getType();
            chatListItemsList = GsonUtils.getInstance().fromJson(chats, type);
            for (int i = 0; i < chatListItemsList.size(); i++) {
                CommonUtils.getUniqueToken();
                chatListItemsList.get(i).setChatToken(System.currentTimeMillis());
                chatListItemsList.get(i).setChatFromId(myUserId);
                chatListItemsList.get(i).setChatFromName(myUserName);
            }
            setRecyclerViewAdapter(listItems, groupList.size());
        } else if (action.equals(Constants.BROADCAST_FORWARD)) {
            layoutChatPreview.setVisibility(View.GONE);
            // In broadcast mode the adapter gets the one-to-one groups and p2pSize as its count.
            adapter = new ExternalShareAdapter(context, listItems, p2pSize);
            recyclerViewMembers.setAdapter(adapter);
            showRecyclerView(listItems.size() > 0);
        } else {
            CommonUtils.showToast(context, getString(R.string.no_user_logged_in));
            finish();
        }
    }

    public void gettingContactsList(List<UserLocal> userContactList) {
        // Skipped entirely when no user is signed in.
        if (myUserId != -1) {
            txtSelectedUserName.setText(R.string.selected_users_to_forward);
            if (action.equals(Constants.BROADCAST_FORWARD)) {
                // Broadcast mode lists only one-to-one groups, those with negative ids, and
                // p2pSize counts them. Users who already have such a group are removed from
                // userList, but no users are added to listItems in this mode.
                groupList = databaseHandler.getAllGroupsWihoutPagination("");

                for (GroupListItems group : groupList) {
                    if (group.getGroupId() < 0) {
                        listItems.add(group);
                    }
                }
                p2pSize = listItems.size();
                userList = userContactList;
                for (int count = userList.size() - 1; count >= 0; count--) {
                    for (int j = 0; j < groupList.size(); j++) {
                        final long myGroupId = groupList.get(j).getGroupId();
                        if (myGroupId < 0) {
                            if (myGroupId * -1 == userList.get(count).getUserID()) {
                                userList.remove(count);
                                break;
                            }
                        }
                    }
                }
            } else {
                groupList = databaseHandler.getAllGroupsWihoutPagination("");
                userList = userContactList;
                usersArrayList = CommonUtils.getAllBlockedUsers(userPreferences);
                try {
                    // A non-empty cached block list lets the recipient list be built at once. An
                    // empty cache fetches blocked users from the server first, and that request
                    // then builds the list.
                    if (usersArrayList.size() != 0) {
                        getAllGroupAndUserDetails();
                    } else {
                        getAllBlockedUsers(myUserId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        // Reads the MediaStore DATA column of the first matching row. loadInBackground runs
        // synchronously on the calling thread, and the cursor must have at least one row.
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    private File createImageFileInInternal(String name) {
        File mediaStorageDirInternal = new File(CommonUtils.getInternalStorageDirectory());
        File imageFile = new File("");
        if (!mediaStorageDirInternal.exists()) {
            mediaStorageDirInternal.mkdirs();
        }
        try {
            // Works like createImageFileInInternalStorage but leaves the appFolder field
            // untouched. An existing file is reused.
            imageFile = new File(mediaStorageDirInternal, name);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Upload errors change nothing on screen. The progress dialog stays until a broadcast or
     * another callback closes it.
     */
    @Override
    public void onUploadError(Exception ex) {

    }

    /**
     * Progress updates are not shown.
     */
    @Override
    public void onUploadProgressUpdate(int n, String message) {

    }

    //endregion
}
