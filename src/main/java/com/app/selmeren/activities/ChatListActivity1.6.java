package com.app.selmeren.activities;

import selmeren.models.GroupChat;
import selmeren.models.User;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import com.app.selmeren.R;
import com.app.selmeren.adapter.ChatListAdapter;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.model.ChatAudio;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatDocument;
import com.app.selmeren.model.ChatGIF;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.ChatVideo;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FileUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        UploadFileToAWS.Listener, MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {
    /**
     * These codes tell camera results apart from gallery results in the activity result callback.
     */
    private static int CAMERA_PICKER_REQUEST_CODE = 1001;
    private static int GALLERY_PICKER_REQUEST_CODE = 1002;
    private SharedPreferences userPreferences;
    private DatabaseHandler databaseHandler;
    private ChatListAdapter adapter;
    private TextView titleName;
    public ChatListItems chatToReply;
    private CardView cardBottomReplyView;
    private LinearLayout bottomReplyView;
    public HashSet<Long> starredMessageChatIds = new HashSet<>();
    public long groupId;
    public String groupName;
    public long myUserId;
    private Context context;
    private TextView chatBody;
    private ImageView replyImage;
    File appFolder;
    private File appTempFolder;
    private String imageFileName;

    private void replyMessage(ChatListItems chatListItems) {
        // The fifth row and schedule panel are hidden even when the argument is null. The reply
        // bar is only shown for a non-null message.
        findViewById(R.id.fifthRow).setVisibility(View.GONE);
        findViewById(R.id.linearSchedule).setVisibility(View.INVISIBLE);
        chatToReply = chatListItems;
        //set the first layout of message with sender name and text of the message
        if (chatToReply != null) {
            cardBottomReplyView.setVisibility(View.VISIBLE);
            bottomReplyView.setVisibility(View.VISIBLE);

            // Multimedia messages are checked first, so their branches win over the other chat
            // kinds.
            if (CommonUtils.isMultimediaChat(chatToReply.getChatData())) {
                replyImage.setVisibility(View.VISIBLE);
                String thumb_url = "";
                String chat_body = "";
                ChatData chatData = chatToReply.getChatData();
                if (chatData.getChatImage() != null) {
                    thumb_url = chatData.getChatImage().getImageUrl();
                    chat_body = TextUtils.isEmpty(chatData.getChatImage().getImageText()) ? "Image" : chatData.getChatImage().getImageText();
                } else if (chatData.getChatVideo() != null) {
                    thumb_url = chatData.getChatVideo().getVideoUrl();
                    String fileLength = "";
                    // The video size comes from getVediosize first, then getFilesize. If both are
                    // null the text reads "Video ()".
                    if (chatData.getVediosize() != null) {
                        fileLength = chatData.getVediosize();
                    } else if (chatData.getFilesize() != null) {
                        fileLength = chatData.getFilesize();
                    }
                    chat_body = "Video (" + fileLength + ")";
                } else if (chatData.getChatGIF() != null) {
                    thumb_url = chatData.getChatGIF().getGifUrl();
                    chat_body = "Gif";
                } else if (chatData.getChatAudio() != null) {
                    String fileLength = "";
                    if (chatData.getAudiosize() != null) {
                        fileLength = chatData.getAudiosize();
                    } else if (chatData.getFilesize() != null) {
                        fileLength = chatData.getFilesize();
                    }
                    chat_body = "Audio(" + fileLength + ")";
                } else if (chatData.getChatDocument() != null) {
                    chat_body = "Document (" + (chatData.getFilesize() != null ? chatData.getFilesize() : "") + ")";
                }
                // Audio and documents leave thumb_url empty, so the reply image is hidden for
                // them.
                if (!TextUtils.isEmpty(thumb_url))
                    Glide.with(context).load(thumb_url).centerCrop().into(replyImage);
                else
                    replyImage.setVisibility(View.GONE);
                chatBody.setText(chat_body);
            } else if (chatToReply.getChatData().getChatYTVideo() != null) {
                // The thumbnail is the default image of the YouTube video, built from its id.
                String thumb_url = "http://img.youtube.com/vi/" + CommonUtils.getYoutubeVideoId(chatToReply.getChatData().getChatYTVideo().getYtVideoUrl()) + "/default.jpg";
                String chat_body = chatToReply.getChatData().getChatYTVideo().getYtVideoText();
                Glide.with(context).load(thumb_url).centerCrop().into(replyImage);
                chatBody.setText(chat_body);
            } else if (chatToReply.getChatData().getChatContact() != null) {
                String thumb_url = chatToReply.getChatData().getChatContact().getPic();
                String chat_body = "Contact : " + chatToReply.getChatData().getChatContact().getName();
                Glide.with(context).load(thumb_url).placeholder(R.drawable.ic_default_profile_pic).centerCrop().into(replyImage);
                chatBody.setText(chat_body);
            } else if (chatToReply.getChatData().getChatLocation() != null) {
                String thumb_url = chatToReply.getChatData().getChatLocation().getLocationImageUrl();
                Glide.with(context).load(thumb_url).placeholder(R.drawable.location_thumb).centerCrop().into(replyImage);
                chatBody.setText("Location");
            } else if (chatToReply.getChatData().getChatPoll() != null) {
                replyImage.setVisibility(View.GONE);
                chatBody.setText("Poll");
            } else if (chatToReply.getChatData().getChatEvent() != null) {
                replyImage.setVisibility(View.GONE);
                String chat_body = "Event : " + chatToReply.getChatData().getChatEvent().getName();
                chatBody.setText(chat_body);
            } else if (chatToReply.getChatData().getChatNews() != null) {
                replyImage.setVisibility(View.GONE);
                chatBody.setText("News");
            } else {
                replyImage.setVisibility(View.GONE);
                // Plain text is rendered as HTML, so markup in the message is interpreted.
                chatBody.setText(Html.fromHtml(chatToReply.getChatData().getText()));
            }
            if (chatToReply.getChatFromId() == myUserId) {
                titleName.setText(getString(R.string.you));
            } else {
                try {
                    // A negative groupId makes the reply header show the group name instead of the
                    // sender's name. That name is also written back into chatToReply. If anything
                    // here throws, the header falls back to the sender name already stored on the
                    // message.
                    String name = groupId < 0 ? groupName : chatToReply.getChatFromName();
                    titleName.setText(name);
                    chatToReply.setChatFromName(name);
                } catch (Exception e) {
                    titleName.setText(chatToReply.getChatFromName());
                }
            }

        }
    }

    private void updateGroupLatestMessageTime() {
        ChatListItems chatListItems = databaseHandler.getLatestChatForGroup(groupId);
        if (chatListItems != null) {
            databaseHandler.updateGroupLatestMessageTime(groupId, chatListItems.getChatCreateTime(), chatListItems);
        } else {
            // When the group has no chats left, its latest-message time is reset to 0 with a null
            // item.
            databaseHandler.updateGroupLatestMessageTime(groupId, 0, chatListItems);
        }
    }

    private void spamSelectedMessages(List<ChatListItems> selectedItems) {
        try {
            // Only the first selected message is reported. An empty list throws here and is caught
            // and logged. Ids of zero or below are never sent.
            long chatID = selectedItems.get(0).getChatId();
            Toast.makeText(this, "" + chatID, Toast.LENGTH_SHORT).show();
            if (chatID > 0) {

                spamSelectedChatId(chatID);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void spamSelectedChatId(long chatID) {
        String spamGroupUrl = Constants.GROUP_CHAT_SPAM;
        GroupChat groupChat = new GroupChat();
        groupChat.setGroupChatID(chatID);
        // If no user is stored, the request goes out with user id -1 and empty name and pic.
        long userId = userPreferences.getLong("pref_user_id", -1);
        String userName = userPreferences.getString("pref_user_name", "");
        String userPic = userPreferences.getString("pref_user_pic", "");

        User user = new User();
        user.setUserID(userId);
        user.setName(userName);
        user.setPic(userPic);

        groupChat.setFromUser(user);

        // converting POJO class into json string and encrypting it
        String groupChatJsonString = null;
        try {
            groupChatJsonString = Encryption.encrypt(GsonUtils.getInstance().toJson(groupChat));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // wrapping the encrypted string in a key value pair
        groupChatJsonString = Encryption.getDataInKeyValuPair(groupChatJsonString);

        WebServices.callPostAPI(context, spamGroupUrl, groupChatJsonString, true, null);
    }


    private void collectForwardChatData(List<ChatListItems> selectedItems) {
        try {
            for (int index = 0; index < selectedItems.size(); index++) {
                ChatListItems chatItem = selectedItems.get(index);
                ChatData chatData = chatItem.getChatData();
                // Types are matched by CHAT_TYPE ordinal, so reordering that enum changes which
                // branch runs. Types not listed here are forwarded unchanged.
                int chatType = ChatData.getChatDataType(chatData);

                if (chatType == Constants.CHAT_TYPE.TEXT.ordinal()) {
                    // The scheduled-message marker is stripped so forwarded text does not carry
                    // it.
                    if (chatData.getText().contains(context.getString(R.string.scheduled_chat_unique_text))) {
                        chatData.setText(chatData.getText().replace(context.getString(R.string.scheduled_chat_unique_text), ""));
                    } else {
                        chatData.setText(chatData.getText());
                    }

                } else if (chatType == Constants.CHAT_TYPE.IMAGE.ordinal()) {
                    String fileUrl = getAwsFileUrl(chatData.getChatImage().getImageUrl(), "chat/image/");
                    // Image forwards point at the "_pre_download" variant, so "abc_normal.jpg"
                    // becomes "abc_pre_download.jpg". String.replace changes every occurrence in
                    // the full URL, not only in the file name.
                    fileUrl = fileUrl.replace("_normal", "_pre_download");
                    ChatImage chatImage = chatData.getChatImage();
                    chatImage.setImageUrl(fileUrl);
                    chatImage.setImageText("");
                    chatData.setChatImage(chatImage);

                } else if (chatType == Constants.CHAT_TYPE.GIF.ordinal()) {
                    String fileUrl = getAwsFileUrl(chatData.getChatGIF().getGifUrl(), "chat/gif/");
                    ChatGIF chatGIF = chatData.getChatGIF();
                    chatGIF.setGifUrl(fileUrl);
                    chatData.setChatGIF(chatGIF);

                } else if (chatType == Constants.CHAT_TYPE.AUDIO.ordinal()) {
                    String fileUrl = getAwsFileUrl(chatData.getChatAudio().getAudioUrl(), "chat/audio/");
                    ChatAudio chatAudio = chatData.getChatAudio();
                    chatAudio.setAudioUrl(fileUrl);
                    chatData.setChatAudio(chatAudio);

                } else if (chatType == Constants.CHAT_TYPE.DOCUMENT.ordinal()) {
                    String fileUrl = getAwsFileUrl(chatData.getChatDocument().getDocUrl(), "chat/doc/");
                    ChatDocument chatDocument = chatData.getChatDocument();
                    chatDocument.setDocUrl(fileUrl);
                    chatData.setChatDocument(chatDocument);

                } else if (chatType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) {
                    String fileUrl = getAwsFileUrl(chatData.getChatVideo().getVideoUrl(), "chat/video/");
                    ChatVideo chatVideo = chatData.getChatVideo();
                    chatVideo.setVideoUrl(fileUrl);
                    chatData.setChatVideo(chatVideo);
                }

                chatItem.setChatData(chatData);
                // The caller's list is overwritten in place with the rewritten items before it is
                // serialized.
                selectedItems.set(index, chatItem);
            }

            // convert Arraylist of ChatListItems in Json and pass to ExternalShareActivity
            Type type = new TypeToken<List<ChatListItems>>() {
            }.getType();
            String json = GsonUtils.getInstance().toJson(selectedItems, type);
            Intent intent = new Intent(context, ExternalShareActivity.class);
            intent.setAction(Constants.CHAT_FORWARD);
            intent.putExtra("chats_array_json", json);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getAwsFileUrl(String url, String aws_folder_path) {
        // Keeps only the last path segment and rebuilds the URL under the bucket base plus the
        // given folder. For example ".../x/abc_normal.jpg" with "chat/image/" becomes base +
        // "chat/image/abc_normal.jpg". A URL with no slash gives index -1 + 1 = 0, so the whole
        // string is used as the file name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String fileBucketName = "https://s3.ap-south-1.amazonaws.com/example-bucket/";
        fileName = fileBucketName + aws_folder_path + fileName;
        return fileName;
    }

    private void copySelectedMessages(List<ChatListItems> selectedItems) {
        String copyString = "";
        for (ChatListItems item : selectedItems) {

            ChatData chatData = item.getChatData();
            if (chatData.getText() != null) {
                String text = chatData.getText();
                // This looks for a literal backslash followed by "n", not a newline. The regex
                // "\\\\n" turns each such pair into a real line break.
                if (text.trim().contains("\\n")) {
                    text = text.replaceAll("\\\\n", "\n");
                    // Each message is followed by a double line break. The final trim removes the
                    // trailing one. Messages with null text are skipped, so an all-media selection
                    // copies an empty string.
                    copyString += text + getString(R.string.double_line_break);
                } else {
                    text = chatData.getText();
                    copyString += text + getString(R.string.double_line_break);
                }
            }


        }
        CommonUtils.copyTextToClipBoard(context, copyString.trim());
        CommonUtils.showToast(context, getString(R.string.copied));
    }

    private void starMessages(List<ChatListItems> selectedItems) {
        List<String> selectedKeys = new ArrayList<>();
        for (ChatListItems item : selectedItems) {
            // Persisted keys combine group and chat id, e.g. group 12 and chat 345 give "12_345".
            // The in-memory set holds chat ids only.
            selectedKeys.add(item.getChatMyGroupId() + "_" + item.getChatId());
        }

        CommonUtils.addStarredMessage(userPreferences, selectedKeys);
        CommonUtils.showToast(context, getString(R.string.messages_starred));

        for (ChatListItems item : selectedItems) {
            starredMessageChatIds.add(item.getChatId());
        }


        // The whole list is redrawn so the adapter can show star marks from starredMessageChatIds.
        adapter.notifyDataSetChanged();
    }

    private void pickImage() {
        String options[] = {getString(R.string.camera), getString(R.string.gallery)};
        AlertDialogUtils.showAlertDialogWithListOptions(context, options, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int option) {

                // New file names are generated on every option pick, before the permission check.
                // Both files are created even when the gallery is chosen or camera permission is
                // denied.
                imageFileName = CommonUtils.getFileName(null) + "_normal" + ".jpg";
                String tempFile = CommonUtils.getFileName(null) + "_temp" + ".jpg";
                // creating new image file in internal storage before launching camera to capture image
                appFolder = createImageFileInInternalStorage(imageFileName, tempFile);
                if (option == 0) {
                    Intent intent;
                    // Below Android M, permissions are granted at install time, so no runtime
                    // check is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            // The camera writes into the temp file, while appFolder holds the
                            // "_normal" file name.
                            intent = FileUtils.handleCameraIntent(context, appTempFolder);
                            startActivityForResult(intent, CAMERA_PICKER_REQUEST_CODE);
                        } else CommonUtils.showPermissionsDeniedDialog(context);
                    } else {
                        intent = FileUtils.handleCameraIntent(context, appTempFolder);
                        startActivityForResult(intent, CAMERA_PICKER_REQUEST_CODE);
                    }
                } else {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("From_Activity", "ChatListActivity");
                    startActivityForResult(intent, GALLERY_PICKER_REQUEST_CODE);
                }
            }
        });
    }

    /* Creating new file to capture image to upload using camera */
    final File createImageFileInInternalStorage(String imageFileName, String tempFileName) {
        File storageDir = new File(CommonUtils.getInternalStorageDirectory());
        // The result of mkdirs is not checked. A failure shows up as an IOException from
        // createNewFile below.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        try {
            // These assignments also set the activity fields, so appTempFolder is ready for the
            // camera intent once this returns.
            appFolder = new File(storageDir, imageFileName);
            appTempFolder = new File(storageDir, tempFileName);
            // Existing files are kept, not recreated. After an IOException the returned File may
            // not exist on disk.
            if (!appFolder.exists()) {
                appFolder.createNewFile();
            }
            if (!appTempFolder.exists()) {
                appTempFolder.createNewFile();
            }
        } catch (IOException e) {
            // Error occurred while creating the File
            e.printStackTrace();
        }
        return appFolder;
    }


}
