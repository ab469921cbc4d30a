package com.app.airit.activities;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.app.airit.adapter.ChatListAdapter;
import com.app.airit.awsmanager.DownloadFileFromAWS;
import com.app.airit.awsmanager.UploadFileToAWS;
import com.app.airit.constants.Constants;
import com.app.airit.custom.AudioStatus;
import com.app.airit.customviews.CircularImageView;
import com.app.airit.database.DatabaseHandler;
import com.app.airit.model.BroadcastCreateGroup;
import com.app.airit.model.ChatAudio;
import com.app.airit.model.ChatData;
import com.app.airit.model.ChatDocument;
import com.app.airit.model.ChatEvent;
import com.app.airit.model.ChatGIF;
import com.app.airit.model.ChatImage;
import com.app.airit.model.ChatListItems;
import com.app.airit.model.ChatVideo;
import com.app.airit.model.UserLocal;
import com.app.airit.utils.CommonUtils;
import com.app.airit.utils.GsonUtils;
import com.app.airit.utils.MediaPlayerUtils;
import com.app.airit.utils.MediaScannerUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, UploadFileToAWS.Listener,
        MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {

    /**
     * A negative value refers to a single user whose id is the absolute value.
     */
    public long groupId;

    public boolean isLongPressed = false;
    public boolean isFromBroadcastGroup = false;
    public List<AudioStatus> audioStatusList = new ArrayList<>();
    public String fileNameWithoutExtension = null;
    private Context context;
    private Intent intents;
    private DatabaseHandler databaseHandler;
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private CircularImageView imgUserPic;
    private RecyclerView recyclerViewChatList;
    private ChatListAdapter adapter;
    private Parcelable state;
    private ChatEvent calenderEvent;

    /**
     * Lock for the marker-file check in onUploadComplete.
     */
    private Object fileOperations = new Object();

    public void handleChatObjectUpdateUI(final String file_normal, final String filename, final String filepath) {
        try {
            // The file type is taken from this full URL, so the extension of filename decides the
            // branch.
            String chatUrl = "https://s3.ap-south-1.amazonaws.com/appdata/" + file_normal + filename;

                ChatData chatData = new ChatData();
                int filetype = CommonUtils.getFileType(chatUrl);
                if (filetype == Constants.FILE_TYPE.gif.ordinal()) {
                    ChatGIF chatGIFGIF = new ChatGIF();
                    chatGIFGIF.setGifUrl(chatUrl);
                    chatData.setChatGIF(chatGIFGIF);
                    // A size is recorded only when a local path was given. A type that matches
                    // none of these branches is still stored, just without any media payload.
                    if (filepath != null)
                        chatData.setGifsize(CommonUtils.getFileSize(new File(filepath)));
                } else if (filetype == Constants.FILE_TYPE.pdf.ordinal()) {
                    ChatDocument chatDocument = new ChatDocument();
                    chatDocument.setDocUrl(chatUrl);
                    chatData.setChatDocument(chatDocument);
                    if (filepath != null)
                        chatData.setFilesize(CommonUtils.getFileSize(new File(filepath)));
                    // Only documents carry fileNameWithoutExtension; it may still be null here.
                    chatData.setFileName(this.fileNameWithoutExtension);
                } else if (filetype == Constants.FILE_TYPE.audio.ordinal()) {
                    ChatAudio chatAudio = new ChatAudio();
                    chatAudio.setAudioUrl(chatUrl);
                    chatData.setChatAudio(chatAudio);
                    if (filepath != null)
                        chatData.setAudiosize(CommonUtils.getFileSize(new File(filepath)));
                } else if (filetype == Constants.FILE_TYPE.image.ordinal()) {
                    // Images are stored under their "_pre_download" URL, and onUploadComplete
                    // relies on this to find the chat. The local file path goes into the image
                    // text rather than into a size field.
                    chatUrl = chatUrl.replace("_normal", "_pre_download");
                    ChatImage chatImage = new ChatImage();
                    chatImage.setImageText(filepath);
                    chatImage.setImageUrl(chatUrl);
                    chatData.setChatImage(chatImage);
                } else if (filetype == Constants.FILE_TYPE.video_sdcard.ordinal()) {
                    ChatVideo chatVideo = new ChatVideo();
                    chatVideo.setVideoUrl(chatUrl);
                    chatData.setChatVideo(chatVideo);
                    if (filepath != null)
                        chatData.setVediosize(CommonUtils.getFileSize(new File(filepath)));
                }

                // Insert Into DB and add Chat Object
                if (isFromBroadcastGroup) {
                    // The chat is stored as pending with its media marked as uploading.
                    // onUploadComplete later sets the media status to idle and sends it.
                    storeBroadcastChatInDatabaseAndUpdateRecyclerView(updateBroadcastChatMultimediaDownloadStatus(createBroadcastChatObject(ChatData.toJson(chatData), Constants.CHAT_STATUS.CHAT_PENDING.ordinal()), Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal()));
                } else {
                    storeChatInDatabaseAndUpdateRecyclerView(updateChatMultimediaDownloadStatus(createChatObject(ChatData.toJson(chatData), Constants.CHAT_STATUS.CHAT_PENDING.ordinal()), Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal()));
                }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Changes the given object in place and returns it, so the calls can be chained. This relies
     * on getMultimediaStatus() being non-null.
     */
    private ChatListItems updateChatMultimediaDownloadStatus(ChatListItems chat_listitems, int status) {
        ChatData chatData = chat_listitems.getChatData();
        chatData.getMultimediaStatus().setMultimediaStatus(status);
        chat_listitems.setChatData(chatData);
        return chat_listitems;
    }

    /**
     * Broadcast chat data is kept as a JSON string, so it is parsed, changed and serialized again.
     */
    private BroadcastCreateGroup updateBroadcastChatMultimediaDownloadStatus(BroadcastCreateGroup broadcastCreateGroup, int status) {
        ChatData chatData = GsonUtils.getInstance().fromJson(broadcastCreateGroup.getChatData(), ChatData.class);
        chatData.getMultimediaStatus().setMultimediaStatus(status);
        broadcastCreateGroup.setChatData(GsonUtils.getInstance().toJson(chatData));
        return broadcastCreateGroup;
    }


    public void updateNameAndPic(String title, String pic) {

        toolbar = (Toolbar) findViewById(com.app.airit.R.id.toolbar);
        setUpToolbar(toolbar);

        // A negative group id refers to a single user, stored by its positive id
        if (this.groupId < 0) {
            try {
                UserLocal userLocal = databaseHandler.getUserById(-1 * this.groupId);
                if (userLocal != null)
                    toolbarTitle.setText(userLocal.getName());
                else
                    toolbarTitle.setText(title);
            } catch (Exception e) {
                e.printStackTrace();
                toolbarTitle.setText(title);
            }
        } else {
            toolbarTitle.setText(title);
        }

        // Glide throws IllegalArgumentException when a load starts for a destroyed activity. That
        // case is ignored so the title update still stands.
        try {
            Glide.with(context).load(pic).override(CommonUtils.dpToPx(context, 40), CommonUtils.dpToPx(context, 40)).into(imgUserPic);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public void addEventToCalender(ChatEvent chatEvent) {
        calenderEvent = chatEvent;
        getResultsFromApi();
    }

    /**
     * The steps run in order: Play Services must be usable, then an account must be chosen, and
     * only then is the event added. Each missing step returns here once it is resolved.
     */
    private void getResultsFromApi() {
        try {
            if (!isGooglePlayServicesAvailable()) {
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                chooseAccount();
            } else {
                try {
                    new AsyncTaskAddEventToCalender(mCredential).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void acquireGooglePlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // Only user-resolvable errors get a dialog; otherwise nothing happens and the event is not
        // added.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                (Activity) context,
                connectionStatusCode,
                ChatListActivity1.REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    private void chooseAccount() {
        SharedPreferences settings =
                getPreferences(Context.MODE_PRIVATE);
        // A saved account name is reused and the chain restarts. Without one, the picker result
        // arrives under REQUEST_ACCOUNT_PICKER.
        String accountName = settings.getString("accountName", null);
        if (accountName != null) {
            mCredential.setSelectedAccountName(accountName);
            getResultsFromApi();
        } else {
            startActivityForResult(
                    mCredential.newChooseAccountIntent(),
                    ChatListActivity1.REQUEST_ACCOUNT_PICKER);
        }
    }

    GoogleAccountCredential mCredential;

    /**
     * Request codes used to match activity results to the account picker and the Play Services
     * dialog.
     */
    private static int REQUEST_ACCOUNT_PICKER = 1021;
    private static int REQUEST_GOOGLE_PLAY_SERVICES = 1023;


    @Override
    public void startActivity(Intent intent) {
        try {
            // A VIEW intent arriving while isLongPressed is set clears the flag.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW") && this.isLongPressed) {
                this.isLongPressed = !this.isLongPressed;
            }
            // Branch order matters: album and group links are matched before the generic http(s)
            // case, which would otherwise take them. A VIEW intent with no data throws here and is
            // only reported.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW") && intent.getData().toString().toLowerCase().contains(getString(com.app.airit.R.string.subscribeAlbumLink))) {
                intent.getData().toString().split("/");
            } else if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW") && intent.getData().toString().toLowerCase().contains("/album/")) {
                intent.getData().toString().split("/");
            } else if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW") && (intent.getData().toString().contains("https://web.messenger.example/groups") || intent.getData().toString().contains("http://web.messenger.example/groups"))) {
                // For a path like "/groups/<name>", segment 1 is the group's unique name.
                String uniqueName = intent.getData().getPathSegments().get(1);
                intents = intent;
                goToChatScreen(uniqueName);
            } else if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW") && (intent.getData().toString().contains("https://") || intent.getData().toString().contains("http://"))) {
                // This re-enters this override, but intent4 has no action, so it falls through to
                // super.startActivity.
                Intent intent4 = new Intent(context, WebViewActivity.class);
                intent4.putExtra("webUrl", intent.getData().toString().replaceAll("\u00A0", ""));
                startActivity(intent4);
            } else {
                super.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    @Override
    public void onAudioComplete() {
        try {
            // Every row is reset to idle, with one entry per chat so that list indexes match
            // adapter positions. The scroll state is saved before the adapter is rebuilt and
            // restored after.
            state = recyclerViewChatList.getLayoutManager().onSaveInstanceState();
            audioStatusList.clear();
            for (int i = 0; i < chatArrayList.size(); i++) {
                audioStatusList.add(new AudioStatus(AudioStatus.AUDIO_STATE.IDLE.ordinal(), 0));
            }
            setChatListAdapter(chatArrayList);
            if (state != null)
                recyclerViewChatList.getLayoutManager().onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onAudioUpdate(int progress) {
        try {
            int position = -1;
            // The first playing entry's index is used as the adapter position, and that row is
            // assumed to be an audio row. When it is off screen, the holder is null and the update
            // is dropped.
            for (int i = 0; i < audioStatusList.size(); i++) {
                if (audioStatusList.get(i).getAudioState() == AudioStatus.AUDIO_STATE.PLAYING.ordinal()) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                ChatListAdapter.AudioViewHolder holder = (ChatListAdapter.AudioViewHolder) recyclerViewChatList.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.seekBarAudio.setProgress(progress);
                    holder.txtAudioTime.setText(adapter.updateTime(progress));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /*****************  Aws Download Methods *****************/


    @Override
    public void onDownloadProgressUpdate(int progress, long chatId, long chatMyGroupId) {
        try {
            handleProgressChanges(progress, chatId, chatMyGroupId);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /*****************  Aws Upload Methods *****************/

    @Override
    public void onUploadComplete(Context context, String fileName) {
        try {
            if (fileName.contains(".jpg")) {
                // Both names are derived from whichever variant finished. For example,
                // "x/abc_normal.jpg" gives "x/abc_pre_download.jpg", and the paths become the
                // storage directory plus "/abc_pre_download.jpg" and "/abc_normal.jpg".
                String normalFilre = fileName.replace("_pre_download", "_normal");
                String preDownloadFileName = fileName.replace("_normal", "_pre_download");
                String downloadPath = CommonUtils.getInternalStorageDirectory() + "/" + preDownloadFileName.substring(preDownloadFileName.lastIndexOf("/") + 1);
                String fullSizeDownloadPath = CommonUtils.getInternalStorageDirectory() + "/" + normalFilre.substring(normalFilre.lastIndexOf("/") + 1);
                MediaScannerUtils.scannner(getApplicationContext(), new String[]{fullSizeDownloadPath, downloadPath});
                File file1 = new File(downloadPath);
                File file2 = new File(fullSizeDownloadPath);

                // Mark the uploaded variant with a "_" file; once both variants are marked the chat is sent
                if (fileName.toLowerCase().contains("_normal")) {
                    if (file2.exists()) {
                        try {
                            new File(fullSizeDownloadPath + "_").createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (file1.exists()) {
                        try {
                            new File(downloadPath + "_").createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                synchronized (fileOperations) {
                    // The two upload callbacks for one image can finish in either order, so this
                    // lock makes the check and the creation of the "_Completed" marker one step.
                    // Without it, both callbacks could see the other's marker and send the chat
                    // twice. The "_Completed" marker keeps a late or repeated callback from
                    // sending again.
                    if (((fileName.toLowerCase().contains("_normal") && new File(downloadPath + "_").exists()) || (fileName.toLowerCase().contains("_pre_download") && new File(fullSizeDownloadPath + "_").exists())) && !new File(downloadPath + "_Completed").exists()) {
                        try {
                            new File(downloadPath + "_Completed").createNewFile();
                        } catch (Exception e) {
                            Log.i("getLocalizedMessage_", String.valueOf(e.getLocalizedMessage()));
                            e.printStackTrace();
                        }

                        // Both "_" markers are removed once "_Completed" exists. From then on,
                        // only the "_Completed" file records that this pair was handled.
                        try {
                            new File(fullSizeDownloadPath + "_").delete();
                        } catch (Exception e) {
                            Log.i("getLocalizedMessage", String.valueOf(e.getLocalizedMessage()));
                            e.printStackTrace();
                        }
                        try {
                            new File(downloadPath + "_").delete();
                        } catch (Exception e) {
                            Log.i("getLocalizedMessage_", String.valueOf(e.getLocalizedMessage()));
                            e.printStackTrace();
                        }

                        // For a "_normal" upload this names the local "_temp" copy. For example,
                        // "abc_normal.jpg" gives "abc_temp.jpg".
                        String tempFileName = fileName.replace("_normal", "_temp");
                        String path = CommonUtils.getInternalStorageDirectory() + "/" + tempFileName.substring(tempFileName.lastIndexOf("/") + 1);
                        File file = new File(path);
                        if (file.exists())
                            Log.e("Delete_Source_Of_Temp", "File " + (file.delete() ? "" : "Not ") + "Deleted :" + path);
                        /** Update Chat and send it */
                        DatabaseHandler db = DatabaseHandler.getInstance(context);
                        if (isFromBroadcastGroup) {
                            // The chat is looked up by the "_pre_download" name, because
                            // handleChatObjectUpdateUI stored image URLs with "_normal" rewritten
                            // to "_pre_download".
                            BroadcastCreateGroup chat = updateBroadcastChatMultimediaDownloadStatus(db.getBroadcastChatByChatDataContent(preDownloadFileName), Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
                            chat.setBroadcastChatStatus(Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                            sendChatBroadcastService(chat);
                        } else {
                            ChatListItems chatListItems = db.getChatByChatDataContent(preDownloadFileName);
                            if (chatListItems != null) {
                                ChatListItems chat = updateChatMultimediaDownloadStatus(chatListItems, Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
                                chat.setChatStatus(Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                                sendChatService(chat);
                            }
                        }

                        // The local pre-download copy is removed only after the chat has been
                        // handed to the send service.
                        if (downloadPath.endsWith(".jpg")) {
                            if (file1.delete()) {
                                Log.e("Delete Source", "file Deleted :" + downloadPath);
                            } else {
                                Log.e("Delete Source", "file not Deleted :" + downloadPath);
                            }
                        }
                    }
                }
            } else {
                /** Update Chat and send it */
                DatabaseHandler db = DatabaseHandler.getInstance(context);
                if (isFromBroadcastGroup) {
                    BroadcastCreateGroup chat = updateBroadcastChatMultimediaDownloadStatus(db.getBroadcastChatByChatDataContent(fileName), Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
                    chat.setBroadcastChatStatus(Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                    sendChatBroadcastService(chat);
                } else {
                    ChatListItems chatListItems = db.getChatByChatDataContent(fileName);
                    if (chatListItems != null) {
                        ChatListItems chat = updateChatMultimediaDownloadStatus(chatListItems, Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
                        chat.setChatStatus(Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
                        sendChatService(chat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onUploadProgressUpdate(int progress, String filename) {
        try {
            DatabaseHandler db = DatabaseHandler.getInstance(context);
            // Only direct chats are looked up here; broadcast uploads find no row and show no
            // progress.
            ChatListItems chatListItems = db.getChatByChatDataContent(filename);
            if (chatListItems != null)
                handleProgressChanges(progress, chatListItems.getChatId(), chatListItems.getChatMyGroupId());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public void onUploadError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /*****************  Aws Upload Methods *****************/


    /*******************  Util Methods  ********************/

    private void handleProgressChanges(int progress, long chatId, long chatMyGroupId) {
        // The row must match both ids, since a chat id alone can match rows of another group.
        int indexPosition = -1;
        for (int i = 0; i < chatArrayList.size(); i++) {
            ChatListItems chat = chatArrayList.get(i);
            if (chat != null) {
                /**
                 * Match on chatMyGroupId as well as chatId
                 */
                if (chat.getChatId() == chatId
                        && chat.getChatMyGroupId() == chatMyGroupId
                        ) {
                    indexPosition = i;
                    break;
                }
            }
        }
        if (indexPosition != -1) {
            // Rows that are not on screen have no holder, so their progress is not shown until the
            // next bind. Holders without a progress bar are ignored.
            RecyclerView.ViewHolder holder = recyclerViewChatList.findViewHolderForAdapterPosition(indexPosition);
            if (holder != null) {
                ProgressBar progressBar = null;
                if (holder instanceof ChatListAdapter.ImageViewHolder) {
                    progressBar = ((ChatListAdapter.ImageViewHolder) holder).progressBar;
                } else if (holder instanceof ChatListAdapter.GIFViewHolder) {
                    progressBar = ((ChatListAdapter.GIFViewHolder) holder).progressBar;
                } else if (holder instanceof ChatListAdapter.AudioViewHolder) {
                    progressBar = ((ChatListAdapter.AudioViewHolder) holder).progressBar;
                } else if (holder instanceof ChatListAdapter.DocumentViewHolder) {
                    progressBar = ((ChatListAdapter.DocumentViewHolder) holder).progressBar;
                } else if (holder instanceof ChatListAdapter.VideoSdCardViewHolder) {
                    progressBar = ((ChatListAdapter.VideoSdCardViewHolder) holder).progressBar;
                }
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        }

    }

    /*******************  Util Methods  ********************/

}
