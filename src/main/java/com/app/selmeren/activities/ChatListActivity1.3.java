package com.app.selmeren.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.app.selmeren.R;
import com.app.selmeren.activities.BROADCAST_GROUP.BroadcastInfoActivity;
import com.app.selmeren.adapter.ChatListAdapter;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.AsyncTaskCallChatReadService;
import com.app.selmeren.background.ChatSendJobService;
import com.app.selmeren.background.ScheduleChatSendJobService;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.AudioStatus;
import com.app.selmeren.custom.HideShowScrollListener;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.ScheduleChat;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vanniktech.emoji.EmojiEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, UploadFileToAWS.Listener, MediaPlayerUtils.Listener, DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {

    /**
     * Each request code must differ from the others used in this activity, including 98 and 123,
     * so results can be told apart.
     */
    private static int AUDIO_PERMISSION_CODE = 1014;
    private static int PLACE_PICKER_REQUEST_CODE = 1008;
    private static int RC_OPEN_GROUOP_DETAILS = 1013;
    private static int PERMISSION_REQUEST_CODE = 1099;
    private ChatListAdapter adapter;
    public String chatToIds;
    private Context context;
    private DatabaseHandler databaseHandler;
    private EmojiEditText edtTxtChatMessage;
    private FloatingActionButton fab;
    public long groupChatId;
    public long groupId;
    private GroupListItems groupListItems;
    public String groupName;
    public String groupPic;
    private Tracker mTracker;
    private MediaRecorder mediaRecorder;
    private Menu menu;
    public long myUserId;
    private RecyclerView recyclerViewChatList;
    private Parcelable state;
    public long toUserId;
    private SharedPreferences userPreferences;
    public boolean isFromBroadcastGroup = false;
    public boolean isUnreadNotified = false;
    public List<AudioStatus> audioStatusList = new ArrayList<>();
    public long unreadMessagesCount = 0;
    public long scheduleTimeChat = 0;
    public String AudioSavePathInDevice = null;
    private List<ChatListItems> chatArrayList = new ArrayList<>();

    private void featureGroup() {
        // When groupId is not positive, groupListItems is never read, so it may be null for
        // one-to-one chats.
        if (groupId > 0 && !groupListItems.isGroupIsPrivate()) { // only public groups can be featured
            Intent intent = new Intent(context, PaymentProcedureActivity.class);
            intent.putExtra("groupID", groupId);
            intent.putExtra("groupname", groupName);
            intent.putExtra("grouppic", groupPic);
            intent.putExtra("Key", "Group");
            startActivityForResult(intent, 123);
        }
    }

    private void viewDetailsOfUserOrDetails() {
        try {
            // The broadcast check comes first, so broadcasts never open group details whatever the
            // sign of groupId.
            if (isFromBroadcastGroup) {
                Intent intent = new Intent(ChatListActivity1.this, BroadcastInfoActivity.class);
                intent.putExtra(Constants.GROUP_ID, groupId);
                intent.putExtra("broadcastToIDsArray", chatToIds);
                startActivityForResult(intent, 98);
            } else if (groupId > 0) {
                Intent intent = new Intent(context, GroupDetailsActivity.class);
                intent.putExtra(Constants.GROUP_ID, groupId);
                startActivityForResult(intent, RC_OPEN_GROUOP_DETAILS);
            } else {
                // A groupId of 0 also lands here and yields userId 0.
                long userId = groupId * -1; // one-to-one chats carry the negated user id as group id
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra(Constants.USER_ID, userId);
                intent.putExtra(Constants.GROUP_PIC, groupListItems.getGroupPic());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * MediaRecorder needs the source, then the format, then the encoder, in this order.
     * AudioSavePathInDevice must be set before calling. prepare and start are not called here.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(ChatListActivity1.this, new
                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_CODE);
    }

    /**
     * Returns true only when both storage and audio recording are granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    public void sendAudio(String audioPath) throws IOException {
        try {
            File audioFile = new File(audioPath);
            if (CommonUtils.isAttachFileSizeValid(audioFile)) {
                String baseName = null;
                try {
                    // If the last "." comes before the last "/", or is missing, substring throws.
                    // baseName then stays null. For "/rec/a1.3gp" it is "a1".
                    baseName = audioPath.substring(audioPath.lastIndexOf("/") + 1, audioPath.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String fileName = CommonUtils.getFileName(baseName) + audioPath.substring(audioPath.lastIndexOf("."));
                String copyPath = CommonUtils.getInternalStorageDirectory() + "/" + fileName;
                File copyFile = new File(copyPath);
                // The upload uses the copy in internal storage. The UI entry below keeps the
                // original path next to the copy's name.
                CommonUtils.copyFile(audioFile, copyFile);
                List<File> files = new ArrayList<>();
                files.add(copyFile);
                uploadFilesOnAWS(files, Constants.FILE_TYPE.audio.name(), "chat/audio/");
                handleChatObjectUpdateUI("chat/audio/", files.get(0).getName(), audioPath);
            } else {
                // Files over the size limit are neither copied nor uploaded; only an alert is
                // shown.
                CommonUtils.showErrorAlertDialog(context,
                        getString(R.string.video_size_should_not_be_more_twentyfive_mb));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private BroadcastCreateGroup getBroadcastChatData(String msgData) {
        BroadcastCreateGroup broadcastChatObject = new BroadcastCreateGroup();
        broadcastChatObject.setBroadcastID(groupId);
        // Locally created chats get ids below every stored id and always negative. For example, a
        // minimum of 5 gives 4, which becomes -1, and a minimum of -3 gives -4. This keeps them
        // apart from positive ids.
        long chatId = databaseHandler.getMinimumChatId() - 1;
        // Negative, below every stored id, and at most -1.
        broadcastChatObject.setBroadcastChatID(chatId >= 0 ? -1 : chatId);
        broadcastChatObject.setChatFromId(myUserId);
        broadcastChatObject.setChatFromName(userPreferences.getString("pref_user_name", ""));
        broadcastChatObject.setChatToId(chatToIds);
        broadcastChatObject.setChatData(msgData);
        broadcastChatObject.setChatCreateTime(System.currentTimeMillis());
        broadcastChatObject.setToken(System.currentTimeMillis());
        broadcastChatObject.setBroadcastChatStatus(Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
        return broadcastChatObject;
    }

    private void createGroupIfDoesntExists() {
        // A local group row is created only for non-broadcast chats that have no stored group yet.
        if (!isFromBroadcastGroup && groupListItems == null) {
            CommonUtils.createGroupIfDoesntExists(context, databaseHandler, myUserId, groupId, groupName, groupPic, true);
        }
    }


    private void startPlacePicker() {
        try {
            Intent intent = new Intent(context, CustomMapActivity.class);
            startActivityForResult(intent, PLACE_PICKER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AUDIO_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                // The indexes follow the order of the array in requestPermission: storage at 0,
                // record audio at 1.
                boolean StoragePermission = grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED;
                boolean RecordPermission = grantResults[1] ==
                        PackageManager.PERMISSION_GRANTED;
                if (StoragePermission && RecordPermission) {
                    Toast.makeText(this, "Audio Recording Permission Granted",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(this, "Audio Recording Permission Denied",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(requestCode == PERMISSION_REQUEST_CODE){ if (CommonUtils.getNonGrantedPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).size() == 0) { // check if all the permission are granted
            // call the below method with menu item
            onOptionsItemSelected(menu.findItem(R.id.actionAttachment)); } else { CommonUtils.showPermissionsDeniedDialog(context); } }
        }

    private void storeChatInDatabaseAndUpdateRecyclerView(ChatListItems chatObject) {
        // Sending a message clears the unread counter for this chat.
        unreadMessagesCount = 0;
        chatObject = updateIfRepliedMessage(chatObject);
        insertItemRecyclerView(chatObject);
        edtTxtChatMessage.setText("");
        databaseHandler.updateGroupVisibility(chatObject);
        // A quoted message that itself quotes another has its own reply data cleared before
        // saving. The stored reply data therefore holds only one level of nesting.
        if (chatObject.getIdInReplyOf() > 0) {
            ChatListItems chatObjectInReplyOf = GsonUtils.getInstance().fromJson(chatObject.getDataInReplyOf(), ChatListItems.class);
            if (chatObjectInReplyOf.getIdInReplyOf() > 0) {
                chatObjectInReplyOf.setIdInReplyOf(0);
                chatObjectInReplyOf.setDataInReplyOf("");
                chatObject.setDataInReplyOf(GsonUtils.getInstance().toJson(chatObjectInReplyOf));
            }
        }
        databaseHandler.addNewChat(chatObject, true);
        databaseHandler.updateGroupLatestMessageTime(groupId, System.currentTimeMillis(), chatObject);
    }

    private void storeBroadcastChatInDatabaseAndUpdateRecyclerView(BroadcastCreateGroup broadcastChatObject) {
        try {
            ChatListItems chatObject = convertBroadcastToChatListItem(broadcastChatObject);
            insertItemRecyclerView(chatObject);
            edtTxtChatMessage.setText("");
            databaseHandler.addNewBroadcastChat(broadcastChatObject);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Builds a display item from a broadcast chat. The broadcast's JSON chat data string is parsed
     * into ChatData.
     */
    private ChatListItems convertBroadcastToChatListItem(BroadcastCreateGroup broadcastChatObject) {
        ChatListItems chatListItems = new ChatListItems();
        chatListItems.setChatStatus(broadcastChatObject.getBroadcastChatStatus());
        chatListItems.setChatToken(broadcastChatObject.getToken());
        chatListItems.setChatId(broadcastChatObject.getBroadcastChatID());
        chatListItems.setChatCreateTime(broadcastChatObject.getChatCreateTime());
        chatListItems.setChatData(GsonUtils.getInstance().fromJson(broadcastChatObject.getChatData(), ChatData.class));
        chatListItems.setChatFromId(broadcastChatObject.getChatFromId());
        chatListItems.setChatFromName(broadcastChatObject.getChatFromName());
        chatListItems.setChatMyGroupId(broadcastChatObject.getBroadcastID());
        chatListItems.setChatSelectedStatus(false);

        return chatListItems;
    }

    private void insertItemRecyclerView(ChatListItems chatObject) {
        // The size is read before the add, so position is the index of the new item.
        final int position = chatArrayList.size();
        chatArrayList.add(chatObject);
        adapter.notifyItemInserted(position);
        adapter.notifyItemRangeInserted(position, adapter.getItemCount());
        // This runs only on the first insert of this activity instance, because the flag is never
        // reset here.
        if (!isUnreadNotified) {
            adapter.notifyItemChanged(ChatListAdapter.tempPos);
            isUnreadNotified = true;
        }
        // The scroll is posted so it runs after the RecyclerView has handled the insert
        // notifications.
        recyclerViewChatList.post(new Runnable() {
            @Override
            public void run() {
                recyclerViewChatList.smoothScrollToPosition(position);
            }
        });
        showRecyclerView(chatArrayList.size() <= 0 ? false : true);
    }

    private ChatListItems createChatObject(String msgData, int chatStatus) {
        ChatListItems chatListItems = new ChatListItems();
        // Same id rule as the broadcast path: the minimum stored id minus one, clamped to -1
        // whenever that would not be negative.
        long chatId = databaseHandler.getMinimumChatId() - 1;
        chatListItems.setChatId(chatId >= 0 ? -1 : chatId);
        chatListItems.setChatToken(System.currentTimeMillis());
        // -1 is stored as the sender when no user id is saved in preferences.
        chatListItems.setChatFromId(userPreferences.getLong("pref_user_id", -1));
        chatListItems.setChatFromName(userPreferences.getString("pref_user_name", ""));
        // Group chats are addressed to the group id. One-to-one chats, with groupId zero or
        // negative, are addressed to toUserId.
        if (groupId > 0) {
            chatListItems.setChatToId(groupId);
        } else {
            chatListItems.setChatToId(toUserId);
        }
        chatListItems.setChatCreateTime(System.currentTimeMillis());
        chatListItems.setChatData(GsonUtils.getInstance().fromJson(msgData, ChatData.class));
        chatListItems.setChatMyGroupId(groupId);
        chatListItems.setChatStatus(chatStatus);
        chatListItems.setChatUnread(false);
        chatListItems.setChatSelectedStatus(false);
        return chatListItems;
    }

    private BroadcastCreateGroup createBroadcastChatObject(String msgData, int chatStatus) {
        BroadcastCreateGroup chatListItems = new BroadcastCreateGroup();
        // Same id rule again. Broadcast chats draw from the same minimum as regular chats.
        long chatId = databaseHandler.getMinimumChatId() - 1;
        chatListItems.setBroadcastChatID(chatId >= 0 ? -1 : chatId);
        chatListItems.setBroadcastID(groupId);
        chatListItems.setToken(System.currentTimeMillis());
        chatListItems.setChatFromId(userPreferences.getLong("pref_user_id", -1));
        chatListItems.setChatFromName(userPreferences.getString("pref_user_name", ""));
        chatListItems.setChatToId(chatToIds);
        chatListItems.setChatCreateTime(System.currentTimeMillis());
        chatListItems.setChatData(msgData);
        chatListItems.setBroadcastChatStatus(chatStatus);
        return chatListItems;
    }

    private void sendChatService(ChatListItems chatObject) {
        Intent intent = new Intent(context, ChatSendJobService.class);
        intent.putExtra("chat_object", chatObject);
        intent.putExtra("screen_name", "CHAT_LIST");
        intent.putExtra("isFromBroadcast", false);
        intent.putExtra("contact_unique_name", groupName);
        ChatSendJobService.enqueueWork(context, intent);
    }

    private void sendChatBroadcastService(BroadcastCreateGroup broadcastChatObject) {
        Intent intent = new Intent(context, ChatSendJobService.class);
        intent.putExtra("chat_object", broadcastChatObject);
        intent.putExtra("screen_name", "CHAT_LIST");
        intent.putExtra("isFromBroadcast", true);
        ChatSendJobService.enqueueWork(context, intent);
    }

    private void notifySendChat(ChatListItems chatObject, String msgData) {
        // Zero means send now. Any other value is a schedule time, and it is reset to 0 afterwards
        // so the next message is sent at once.
        if (scheduleTimeChat == 0) {
            sendChatService(chatObject);
        } else {
            // The schedule time is also used as the token of the scheduled chat.
            CommonUtils.androidSchedulechat(context,scheduleTimeChat);
            ScheduleChat scheduleChat = new ScheduleChat();
            scheduleChat.setChatScheduleTime(scheduleTimeChat);
            scheduleChat.setToken(scheduleTimeChat);
            scheduleChat.setFromUserID(myUserId);
            scheduleChat.setToUserIDs(String.valueOf(toUserId));
            scheduleChat.setChatText(msgData);

            Intent intent = new Intent(context, ScheduleChatSendJobService.class);
            intent.putExtra("chat_object", chatObject);
            ScheduleChatSendJobService.enqueueWork(context, intent);

            scheduleTimeChat = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is true only between onResume and onPause of this screen.
        Constants.CHAT_ACTIVITY_STATUS = false;
        pauseAudioIfPlaying();
        hideKeyBoard();
        if (recyclerViewChatList != null) {
            // The list scroll state is saved here and restored in onResume, so returning keeps the
            // same position.
            state = recyclerViewChatList.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, context.getClass().getSimpleName());
        // A groupId of 0 is reported as a group chat.
        CommonUtils.sendEventDataToAnalytics(mTracker, context.getString(R.string.chat_page),
                (groupId < 0 ? "User Chat" : "Group Chat") + " Opened",
                CommonUtils.getOtherUserNameAndUserId(groupName, groupId) + ", "
                        + CommonUtils.getMyNameAndUserId(context));
        Constants.CHAT_ACTIVITY_STATUS = true;
        toggleKeyBoard();
        if (state != null) {
            recyclerViewChatList.getLayoutManager().onRestoreInstanceState(state);
        }
        if (groupId < 0) {
            // Unread ids are fetched before markAllChatsReadForGroup runs below. In the other
            // order the list would always be empty. Read receipts are sent only for one-to-one
            // chats, where groupId is negative.
            sendChatIdsAsReadToServer(databaseHandler.getUnreadChatIds(groupId, myUserId));
        }
        databaseHandler.markAllChatsReadForGroup(groupId);
        if (groupListItems != null) {
            updateNameAndPic(groupListItems.getGroupName(), groupListItems.getGroupPic());
        }
        // -1 means no chat was picked to scroll to.
        if (groupChatId != -1) {
            scrollToSelectedChat(groupChatId);
        }
        CommonUtils.removeAllStatusbarNotifications(context, userPreferences);
        if (recyclerViewChatList != null) {
            recyclerViewChatList.addOnScrollListener(new HideShowScrollListener() {
                @Override
                public void onHide() {
                }

                @Override
                public void onShow() {
                }
            });
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerViewChatList.smoothScrollToPosition(recyclerViewChatList.getAdapter().getItemCount());
                }
            });
        }
        try {
            // The open-app call is made only while the app is in the foreground. Failures are only
            // logged.
            if (!CommonUtils.isAppIsInBackground(context)) {
                CommonUtils.openAppapi(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToSelectedChat(long chatId) {
        try {
            int size = chatArrayList.size();
            // A fallback position is scrolled to and passed to highlightChats. Only a real match
            // reaches highlightSelectedChat.
            int position = size - 1; // falls back to the last chat when the id is not found
            boolean found = false;
            for (int i = 0; i < size; i++) {
                if (chatArrayList.get(i).getChatId() == chatId) {
                    found = true;
                    position = i;
                    break;
                }
            }
            if (adapter != null && size != 0 && found) {
                adapter.highlightSelectedChat(position);
            }
            recyclerViewChatList.scrollToPosition(position);
            highlightChats(position);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void sendChatIdsAsReadToServer(List<Long> chatIds) {
        // An empty list is a no-op. Ids go into the pending acknowledgement buffer before the read
        // call is started.
        if (chatIds.size() > 0) {
            CommonUtils.addChatIdToPendingReadAcknowledgeBuffer(context, chatIds);
            new AsyncTaskCallChatReadService(context, chatIds).execute();
        }
    }

    private void setChatListAdapter(List<ChatListItems> chatList) {
        if (recyclerViewChatList != null) {
            // One IDLE audio status is appended per chat, so indexes line up with chatList only if
            // audioStatusList starts empty.
            for (int i = 0; i < chatList.size(); i++) {
                audioStatusList.add(new AudioStatus(AudioStatus.AUDIO_STATE.IDLE.ordinal(), 0));
            }

            adapter = new ChatListAdapter(context, chatList, new ChatListAdapter.ReplyClicked() {
                @Override
                public void sendPositionOfReplyMsg(long chatID) {
                    // The replied-to chat is searched by id. The toast appears only after the last
                    // item fails to match, so an empty list shows nothing.
                    for (ChatListItems items : chatList) {
                        if (items.getChatId() == chatID) {
                            int position = chatList.indexOf(items);
                            recyclerViewChatList.scrollToPosition(position);
                            highlightChats(position);
                            break;
                        } else {
                            if (chatList.size() - 1 == chatList.indexOf(items))
                                Toast.makeText(context, "This Message was deleted.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            recyclerViewChatList.setAdapter(adapter);
            showRecyclerView(chatList.size() <= 0 ? false : true);
        }
    }

}
